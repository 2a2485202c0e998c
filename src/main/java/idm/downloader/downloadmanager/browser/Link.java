/*
 * One browser history entry: a URL, a title and the name of its favicon image file, all kept as
 * Serializable fields. getFavicon and deleteFileFavIcon both build the file's path from the
 * app-private "favbrowser" directory and faviconFileName.
 */
package idm.downloader.downloadmanager.browser;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.Serializable;

public class Link implements Serializable {
  private String url;
  private String faviconFileName;
  private String title;

  public Link() {
  }

  public Link(String url) {

    this.url = url;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  /**
   * BitmapFactory returns null when the file is missing or cannot be decoded, including when
   * faviconFileName is null.
   */
  public Bitmap getFavicon(Context context) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    Bitmap bitmap =
        BitmapFactory.decodeFile(getsaveDirectory(context) + "/" + faviconFileName, options);
    return bitmap;
  }

  /**
   * getDir creates the directory when it is missing, so the mkdir call only runs if it is still
   * absent.
   */
  public String getsaveDirectory(Context context) {
    ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
    File directory = cw.getDir("favbrowser", Context.MODE_PRIVATE);
    // Create imageDir
    if (!directory.exists()) {
      directory.mkdir();
    }
    return directory.getAbsolutePath();
  }

  public void deleteFileFavIcon(Context context) {
    File file = new File(getsaveDirectory(context) + "/" + faviconFileName);
    // A missing file is skipped, and the result of delete is not checked.
    if (file.exists()) {
      file.delete();
    }
  }

  public String getTitle() {
    return title;
  }

  public String getFaviconFileName() {
    return faviconFileName;
  }

  public void setFaviconFileName(String faviconFileName) {
    this.faviconFileName = faviconFileName;
  }

  public void setTitle(String title) {
    this.title = title;
  }
}
