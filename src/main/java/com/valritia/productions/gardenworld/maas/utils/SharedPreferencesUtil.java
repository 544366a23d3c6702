/*
 * Reads and writes string and boolean settings in one SharedPreferences file named maas_settings.
 */
package com.valritia.productions.gardenworld.maas.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的设置（键名见 config.SharedPreferencesConstants）
 */
public class SharedPreferencesUtil {

    private static final String PREFERENCES_NAME = "maas_settings";
    private SharedPreferences preferences;

    public SharedPreferencesUtil(Context context) {
        // MODE_PRIVATE restricts the file to this app.
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public String getValue(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getValue(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void setValue(String key, String value) {
        // commit writes synchronously on the calling thread before returning.
        preferences.edit().putString(key, value).commit();
    }

    public void setValue(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }
}
