package idm.downloader.downloadmanager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The app's own table of the MIME types a download manager meets, keyed by file extension.
 */
public class MimeUtils {
    private static final Map<String, String> EXTENSION_TO_MIME = new HashMap<>();

    static {
        String[] pairs = {
                "zip", "application/zip", "rar", "application/rar", "7z", "application/x-7z-compressed",
                "apk", "application/vnd.android.package-archive", "exe", "application/x-msdownload",
                "mp3", "audio/mpeg", "m4a", "audio/mp4", "wav", "audio/x-wav", "ogg", "audio/ogg",
                "mp4", "video/mp4", "mkv", "video/x-matroska", "avi", "video/x-msvideo",
                "3gp", "video/3gpp", "flv", "video/x-flv", "webm", "video/webm",
                "pdf", "application/pdf", "doc", "application/msword",
                "docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "xls", "application/vnd.ms-excel",
                "xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                "ppt", "application/vnd.ms-powerpoint",
                "pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                "txt", "text/plain", "html", "text/html", "htm", "text/html",
                "jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif"
        };
        for (int i = 0; i < pairs.length; i += 2) {
            EXTENSION_TO_MIME.put(pairs[i], pairs[i + 1]);
        }
    }

    /**
     * Returns null for an extension the table doesn't hold.
     */
    public static String guessMimeTypeFromExtension(String extension) {
        return extension == null ? null : EXTENSION_TO_MIME.get(extension.toLowerCase(Locale.US));
    }
}
