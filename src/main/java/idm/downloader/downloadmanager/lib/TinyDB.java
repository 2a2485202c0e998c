package idm.downloader.downloadmanager.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Keeps lists of objects in the default SharedPreferences, each list as one JSON string.
 */
public class TinyDB {
    private final SharedPreferences preferences;

    public TinyDB(Context appContext) {
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    /**
     * An absent key gives an empty list.
     */
    public <T> ArrayList<T> getListObject(String key, Class<T> mClass) {
        String json = preferences.getString(key, null);
        if (json == null) {
            return new ArrayList<>();
        }
        return new Gson().fromJson(json, TypeToken.getParameterized(ArrayList.class, mClass).getType());
    }

    public <T> void putListObject(String key, ArrayList<T> objArray) {
        preferences.edit().putString(key, new Gson().toJson(objArray)).apply();
    }
}
