/*
 * Keeps app-wide constants plus one shared set of FileModel entries, which is created on first
 * request and returned to every later caller.
 */
package idm.downloader.downloadmanager;

import idm.downloader.downloadmanager.model.FileModel;

import java.util.HashSet;
import java.util.regex.Pattern;

public class Const {
    public static int positionLongClick;
    public static String KEY_HISTORY_BROWSER = "history";
    public static String KEY_HISTORY_INTENT = "history_intent";
    public static String RESULT_ITEM_SELECTED = "item_selected";
    public static final Pattern urlPattern = Pattern.compile("^(https?|ftp|file)://(.*?)");
    public static String[] BIG_FILE_URLS = new String[]{};

    private static HashSet<FileModel> linkDownload;

    /**
     * Synchronized so that two callers arriving first at once still get the same set, not two
     * separate ones.
     */
    public synchronized static HashSet<FileModel> getLinkDownload() {
        if (  linkDownload == null) {
            linkDownload = new HashSet<>();
            return linkDownload;
        }
        return linkDownload;
    }

}
