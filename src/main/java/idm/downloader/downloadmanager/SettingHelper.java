package idm.downloader.downloadmanager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The settings, kept in the "setting" SharedPreferences: the notify toggle, the connection count
 * and the space-separated file extensions that the browser's link catcher looks for.
 */
public class SettingHelper {
    private static final String KEY_NOTIFY = "notify";
    private static final String KEY_CONNECTION = "connection";
    private static final String KEY_FILE_TYPES = "file_types";
    private static final String DEFAULT_FILE_TYPES =
            "zip rar 7z apk exe mp3 m4a wav mp4 mkv avi 3gp flv pdf doc docx xls xlsx ppt pptx txt jpg png gif";
    private final SharedPreferences preferences;

    private SettingHelper(Context context) {
        preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    public static SettingHelper getInstance(Context context) {
        return new SettingHelper(context);
    }

    public boolean getNotifySetting() {
        return preferences.getBoolean(KEY_NOTIFY, true);
    }

    public void saveNotifySetting(boolean notify) {
        preferences.edit().putBoolean(KEY_NOTIFY, notify).apply();
    }

    public int getConnecionDownload() {
        return preferences.getInt(KEY_CONNECTION, 3);
    }

    public String getFileTypes() {
        return preferences.getString(KEY_FILE_TYPES, DEFAULT_FILE_TYPES);
    }

    public void saveFileTypes(String fileTypes) {
        preferences.edit().putString(KEY_FILE_TYPES, fileTypes).apply();
    }
}
