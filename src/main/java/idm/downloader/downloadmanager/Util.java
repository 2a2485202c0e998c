/*
 * Static helpers shared by the download screens. They take a file name from a URL path, read a
 * remote file's size with a blocking HEAD request, and format sizes as text. They also look up
 * MIME types and open or pick icons for files with the matching installed app.
 */
package idm.downloader.downloadmanager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Toast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.List;

public class Util {
    /**
     * Shared static state for getFileSizeFromuURL: the URL being looked up and its answer.
     */
    public static long length = -1;
    /**
     * Set by getFileSizeFromuURL for its worker thread to read.
     */
    public static String urlGlobal;

    /**
     * Hàm lấy tên file
     *
     * @param fullName : tên file đầy đủ
     * @return : tên file
     */
    public static String getFileName(String fullName) {
        String fileNames = "";
        String extention = "";
        String[] listNames = fullName.split("[\\\\/]");
        if (listNames != null) {
            String lastName = listNames[listNames.length - 1];
            String[] names = lastName.split("\\.");
            if (names != null) {
                int listsize = names.length;
                if (names.length > 1) {
                    for (int i = 0; i < listsize; i++) {
                        if (i < (names.length - 1)) {
                            fileNames += names[i];
                            // A dot is inserted between name parts except after the last one
                            // before the extension.
                            if (i < (listsize - 2)) {
                                fileNames += ".";
                            }
                        }
                    }
                    extention = names[listsize - 1];
                    System.out.println("Name: " + fileNames);
                    fileNames += "." + extention;

                    System.out.println("Extension: " + extention);
                    System.out.println("Filename: " + fileNames);
                }
            }
        }
        return fileNames;
    }

    /**
     * Hàm lấy kích thước tệp từ url
     *
     * @param url : url cần lấy kích thước
     * @return : kích thước của url này, -1 nếu không lấy được
     */
    public static synchronized long getFileSizeFromuURL(String url) {
        // The request runs on a new thread, which Android requires for network access, and this
        // method waits for it, so the length returned is this URL's. Only http and https URLs are
        // looked up, as the connection is an HttpURLConnection.
        urlGlobal = url;
        // Reset before each lookup, so a non-network URL returns -1 rather than the previous URL's
        // size.
        length = -1;
        if (URLUtil.isNetworkUrl(url)) {
            //xu li laays url
            try {
                Thread getLength = new Thread() {
                    @Override
                    public void run() {
                        URL urlC = null;
                        try {
                            urlC = new URL(urlGlobal);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                        HttpURLConnection conn = null;
                        try {
                            conn = (HttpURLConnection) urlC.openConnection();
                            conn.setRequestMethod("HEAD");
                            // getContentLength gives -1 when the server sends no usable
                            // Content-Length.
                            length = conn.getContentLength();
                            Log.d("length", length + "");

                        } catch (IOException e) {
                            length = -1;
                            e.printStackTrace();
                        } finally {
                            if (conn != null) {
                                conn.disconnect();
                            }
                        }
                    }

                };
                getLength.start();
                // join blocks the caller until the request finishes, so length holds this
                // request's result.
                getLength.join();

            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
        return length;
    }

    /**
     * Hàm lấy kích thước từ url và tạo thành text hiển thị
     */
    public static String getFileSizeText(Context context, String url) {
        // Example: 3145728 bytes is 3072 KB, which falls in the MB range and prints as "3MB". A
        // result of -1 becomes 0 KB after integer division and gives an empty string.
        long fileSizeKb = Util.getFileSizeFromuURL(url) / 1024;
        DecimalFormat df = new DecimalFormat("#.##");
        String filesize = "";
        if (fileSizeKb >= 1024 && fileSizeKb < 1024 * 1024) //MB
            filesize = context.getString(R.string.filesize) + " " + df.format((double) fileSizeKb / 1024) + "MB";
        else if (fileSizeKb >= 1024 * 1024) //GB
            filesize = context.getString(R.string.filesize) + " " + df.format((double) fileSizeKb / (1024 * 1024)) + "GB";
        else if (fileSizeKb <= 0)
            filesize = "";
        else //KB
            filesize = context.getString(R.string.filesize) + " " + fileSizeKb + "KB";

        return filesize;
    }

    /**
     * Returns the icon of the first activity that can view this file type. Falls back to the
     * launcher icon when the type is unknown or no activity matches.
     */
    public static Drawable getDrawableByFileType(Uri nameFile) {
        if (Util.getMimeType(nameFile.toString()) != null) {
            Intent myIntent = new Intent(Intent.ACTION_VIEW);
            myIntent.setDataAndType(nameFile, Util.getMimeType(nameFile.toString()));
            PackageManager mPackageManager = DownloadApplication.CONTEXT.getPackageManager();
            //query the PackageManager for a list of apps that can open this document
            List<ResolveInfo> mList = mPackageManager.queryIntentActivities(myIntent, 0);
            for (ResolveInfo info : mList) {
                return info.loadIcon(mPackageManager);
            }
        }
        return ContextCompat.getDrawable(DownloadApplication.CONTEXT, R.mipmap.ic_launcher);
    }

    public static void openAppAssociateFile(Context mContext, Uri nameFile) {
        // Does nothing when no MIME type is known for the file's extension.
        if (Util.getMimeType(nameFile.toString()) != null) {
            Intent myIntent = new Intent();
            myIntent.setAction(Intent.ACTION_VIEW);
            myIntent.setDataAndType(nameFile, Util.getMimeType(nameFile.toString()));
            if (myIntent.resolveActivity(mContext.getPackageManager()) != null) {
                mContext.startActivity(myIntent);
            } else {
                Toast.makeText(mContext, "No Application found", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Uses the same 10240 KB threshold as the list rows. For example, 20971520 bytes gives "20MB".
     */
    public static String formatSizeNumber(long size) {
        long kb = size / 1024;
        if (kb < 10 * 1024) { //small size KB
            return kb + "KB";
        } else { //upper size MB
            DecimalFormat df = new DecimalFormat("#.#");
            return df.format((double) size / (1024 * 1024)) + "MB";
        }
    }

    /**
     * Maps a MIME type to a file-type icon. contentType must not be null, since startsWith on null
     * throws.
     */
    public static int getResFileTypeByMime(String contentType) {
        int res;
        if (contentType.startsWith("audio")) {
            res = R.drawable.mp3_icon;
        } else if (contentType.startsWith("video")) {
            res = R.drawable.video_icon;
        } else if (contentType.startsWith("text/html")) {
            res = R.drawable.html_icon;
        } else if ( //check doc
                contentType.startsWith("application/msword")
                        || contentType.startsWith("application/vnd.openxmlformats-officedocument.wordprocessingml.document")
                ) {
            res = R.drawable.doc_icon;
        } else if ( //check xls
                contentType.startsWith("application/vnd.ms-excel")
                        || contentType.indexOf("spreadsheetml") > 0
                ) {
            res = R.drawable.xls_icon;
        } else if ( //check ppt
                contentType.startsWith("application/vnd.ms-powerpoint")
                        || contentType.indexOf("presentationml") > 0
                ) {
            res = R.drawable.ppt_icon;
        } else if (contentType.startsWith("application/pdf")) {
            res = R.drawable.pdf_icon;
        } else if (contentType.startsWith("text")) {
            res = R.drawable.txt_icon;
        } else if (contentType.startsWith("image")) {
            res = R.drawable.image_icon;
        } else if (contentType.equals("application/zip")
                || contentType.equals("application/rar")
                ) {
            res = R.drawable.zip_icon;
        } else {
            res = R.drawable.bin_icon;
        }

        return res;
    }
}
