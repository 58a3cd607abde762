package com.quaberix.baselibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value strings of the app (PIN, jwtToken, login_token) in one SharedPreferences file.
 */
public class SharedPrefUtil {
    private static final String PREF_NAME = "baselibrary_prefs";
    private SharedPreferences preferences;

    private SharedPrefUtil(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** The framework caches the SharedPreferences file, so each call gives a light wrapper over the same store. */
    public static SharedPrefUtil getInstance(Context context) {
        return new SharedPrefUtil(context);
    }

    /** The stored value, or "" when the key is missing. */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void deleteAll() {
        preferences.edit().clear().apply();
    }
}
