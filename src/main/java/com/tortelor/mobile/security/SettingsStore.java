package com.tortelor.mobile.security;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** The app's persistent settings. Every value is kept as a string, so restored device settings
 * (putAll) read back through any of the typed getters.
 */
public final class SettingsStore {

    private static SettingsStore instance;

    private final Context context;
    private final SharedPreferences preferences;

    private SettingsStore(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static synchronized SettingsStore getInstance(Context context) {
        final Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new SettingsStore(appContext);
        }
        return instance;
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        try {
            return Integer.parseInt(getString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void putInt(String key, int value) {
        putString(key, Integer.toString(value));
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void putLong(String key, long value) {
        putString(key, Long.toString(value));
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }

    public void putBoolean(String key, boolean value) {
        putString(key, Boolean.toString(value));
    }

    /** Whether the flag is on. */
    public boolean isEnabled(String key) {
        return getBoolean(key);
    }

    /** Turns the flag on when it is off and off when it is on. */
    public void toggle(String key) {
        putBoolean(key, !getBoolean(key));
    }

    /** Turns the flag off. */
    public void disable(String key) {
        remove(key);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public ArrayList<String> getList(String key) {
        final ArrayList<String> list = new ArrayList<>();
        try {
            final JSONArray array = new JSONArray(getString(key));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (Exception e) {
            // unset or not a list: empty
        }
        return list;
    }

    public void putList(String key, List<String> list) {
        putString(key, new JSONArray(list).toString());
    }

    /** Stores every value of the given object (restored device settings). */
    public void putAll(JSONObject values) {
        final SharedPreferences.Editor editor = preferences.edit();
        for (Iterator<String> it = values.keys(); it.hasNext(); ) {
            final String key = it.next();
            editor.putString(key, values.optString(key));
        }
        editor.apply();
    }

    /** The device got its id from the first sign-in. */
    public boolean isRegistered() {
        return !getString("device_id").isEmpty();
    }

    /** A sign-in happened on this device and its password is stored. */
    public boolean isLoggedIn() {
        return !getString("_password").isEmpty();
    }
}
