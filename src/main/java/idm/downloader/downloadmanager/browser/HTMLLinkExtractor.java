/*
 * Finds the href and src values of a, video, source, track and audio tags in a page's HTML, makes
 * relative ones absolute against the page URL, and probes each with a one-byte ranged GET in its
 * own AsyncTask on the thread pool. grabHTMLLinks rebuilds the MIME-type-to-extension map from the
 * file-type setting before any probe starts, and the background probes read that map. A probe
 * whose Content-Type is a key of the map adds a FileModel, sized from Content-Length or
 * Content-Range, to the shared set in Const. The context must be a BrowserActivity: its progress
 * circle is shown at the start and hidden once arrayTask is empty.
 */
package idm.downloader.downloadmanager.browser;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import idm.downloader.downloadmanager.Const;
import idm.downloader.downloadmanager.MimeUtils;
import idm.downloader.downloadmanager.SettingHelper;
import idm.downloader.downloadmanager.model.FileModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HTMLLinkExtractor {
  private Context               context;
  private Pattern               patternLink;
  private Matcher               matcherLink;
  private Matcher               matcherTag;
  private Pattern               pattternVideo;
  private Pattern               patternSource;
  private Pattern               patternTrack;
  private Pattern               patternAudio;
  /**
   * Probes started and not yet finished; each task removes itself in onPostExecute, and the last
   * removal hides the progress circle.
   */
  private ArrayList<ValidateLinkAsynTask> arrayTask = new ArrayList<ValidateLinkAsynTask>();

  /**
   * Key is the MIME type guessed from an extension, so two extensions with the same type keep only
   * the last one.
   */
  private HashMap<String, String> mapFileExtensionDownload;

  public HTMLLinkExtractor(Context context) {
    super();
    this.context = context;
    // `[^>]+?` stays inside the tag, so each tag on a line is matched on its own first
    // attribute. The captured value always has at least one character.
    patternLink = Pattern.compile("<a[^>]+?href=\"(.+?)\"");
    pattternVideo = Pattern.compile("<video[^>]+?src=\"(.+?)\"");
    patternSource = Pattern.compile("<source[^>]+?src=\"(.+?)\"");

    patternTrack = Pattern.compile("<track[^>]+?src=\"(.+?)\"");
    patternAudio = Pattern.compile("<audio[^>]+?src=\"(.+?)\"");
  }

  public void grabHTMLLinks(String url, String htmlContent) {
    // Substrings that mark a link to skip; see containsLink for how they match.
    List<String> listLink = Arrays.asList("#", "javascript", "youtube.com", "facebook.com",
        "google.com", "twitter.com");
    String[] fileTypes =
        SettingHelper.getInstance(context).getFileTypes().toLowerCase().split("[\\s]+");
    // Rebuilt on every call; probes still running from an earlier page read the new map.
    mapFileExtensionDownload = new HashMap<>();
    for (String type : fileTypes) {
      mapFileExtensionDownload.put(MimeUtils.guessMimeTypeFromExtension(type), type);
    }
    ((BrowserActivity) context).fabProgressCircle.show();

    // Each pattern scans the whole page, so a URL found twice is probed twice.
    grabLinkByPattern(patternLink, htmlContent, url, listLink);
    grabLinkByPattern(pattternVideo, htmlContent, url, listLink);
    grabLinkByPattern(patternSource, htmlContent, url, listLink);
    grabLinkByPattern(patternTrack, htmlContent, url, listLink);
    grabLinkByPattern(patternAudio, htmlContent, url, listLink);
    // With no link to probe, no task is left to hide the progress circle.
    if (arrayTask.size() == 0) {
      ((BrowserActivity) context).fabProgressCircle.hide();
    }
  }

  public void grabLinkByPattern(Pattern pattern, String htmlContent, String url, List<String> list) {
    Matcher matcher = pattern.matcher(htmlContent);
    int iIndexChar = url.lastIndexOf("/");
    if (iIndexChar > 0 && url.substring(iIndexChar, url.length()).indexOf(".") > 0) {
      url = url.substring(0, iIndexChar);
    }
    while (matcher.find()) {
      String href = matcher.group(1); // link
      if (containsLink(list, href) || href.endsWith(".html")) {
        continue;
      }
      if (!href.matches("^(http|https|ftp)://.*$")) {
        String lastChar = url.substring(url.length() - 1, url.length());
        String firstCharLinkSuffix = href.substring(0, 1);
        if (firstCharLinkSuffix.equals("/")) {
          // A root-relative link resolves against the page's origin, not its path.
          Uri page = Uri.parse(url);
          href = page.getScheme() + "://" + page.getAuthority() + href;
        }
        else if (lastChar.equals("/")) {
          href = url + href;
        }
        else {
          href = url + "/" + href;
        }
      }

      try {
        ValidateLinkAsynTask task = new ValidateLinkAsynTask();
        // Only spaces are encoded; any other character not allowed in a URI makes the HttpGet
        // constructor throw in doInBackground, where the outer catch absorbs it.
        href = href.replace(" ", "%20");
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, href);
        arrayTask.add(task);

      } catch (Exception e) {
        e.printStackTrace();
      }
    }

  }

  /**
   * Sends the same one-byte probe synchronously and only logs the Content-Type; as a blocking
   * network call it cannot run on Android's main thread.
   */
  public void getMimeType2(String s) {
    DefaultHttpClient httpClient = new DefaultHttpClient();
    HttpGet httpGet =
        new HttpGet(s);

    httpGet.setHeader("Accept-Ranges", "bytes");
    httpGet.setHeader("Range", "bytes=0-0");
    try {
      HttpResponse responce = httpClient.execute(httpGet);

      Log.d("content-type", responce.getFirstHeader("Content-Type").getValue() + "#");

    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      httpClient.getConnectionManager().shutdown();
    }
  }

  public boolean containsLink(List<String> list, String requestedLink) {
    if (requestedLink == null)
      return false;
    for (String link : list) {
      if (requestedLink.indexOf(link) > 0) {
        return true;
      }
    }
    return false;
  }

  public class ValidateLinkAsynTask extends AsyncTask<String, Void, Void> {

    @Override
    protected void onPreExecute() {
      super.onPreExecute();

    }

    @Override
    protected Void doInBackground(String... param) {
      try {

        String url = param[0];
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet =
            new HttpGet(url);

        httpGet.setHeader("Accept-Ranges", "bytes");
        // Asking for only byte 0 lets the probe read the headers without downloading the body.
        httpGet.setHeader("Range", "bytes=0-0");
        try {
          HttpResponse responce = httpClient.execute(httpGet);
          // With no Content-Type header, the link counts only if the map holds a key for
          // text/html.
          String mimeType = "text/html";
          Header headerContentType = responce.getFirstHeader("Content-Type");
          if (headerContentType != null) {
            mimeType = headerContentType.getValue();
          }
          if(mimeType != null) {
            // Exact match on the whole header value: "audio/mpeg" matches, but a value carrying
            // parameters after a ";" does not.
            if (mapFileExtensionDownload.containsKey(mimeType)) {
              long fileSize = -1;
              Header headerContentLength = responce.getFirstHeader("Content-Length");
              if (headerContentLength != null) {
                // A malformed number throws here; the outer catch drops the link.
                fileSize = Long.parseLong(headerContentLength.getValue());
              }
              // A 206 answer to the one-byte range gives the whole size after the "/".
              Header headerContentRange = responce.getFirstHeader("Content-Range");
              if (headerContentRange != null && !headerContentRange.getValue().endsWith("*")) {
                String range = headerContentRange.getValue();
                fileSize = Long.parseLong(range.substring(range.lastIndexOf('/') + 1).trim());
              }
              FileModel link = new FileModel(url, fileSize, mimeType);
              // The probes run in parallel and a HashSet is not thread-safe, so adds take Const's
              // lock; without it two links caught at once could leave one in the set.
              synchronized (Const.class) {
                Const.getLinkDownload().add(link);
              }
              return null;
            }
          }
        } catch (IOException e) {
          e.printStackTrace();
        } finally {
          // Closes the probe's connection.
          httpClient.getConnectionManager().shutdown();
        }


      } catch (Exception e) {
        e.printStackTrace();
      }
      return null;
    }


    @Override
    protected void onPostExecute(Void avoid) {
      super.onPostExecute(avoid);
      
      ((BrowserActivity) context).countDownload.setText(Const.getLinkDownload().size() + "");
      
      if(arrayTask.contains(this)){
        arrayTask.remove(this);
      }
      if(arrayTask.size() == 0){
        ((BrowserActivity) context).fabProgressCircle.hide();
      }
    }
  }

}
