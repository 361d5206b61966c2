/*
 * Stores version-related strings and booleans in one private shared-preferences file. init must
 * run first, because every other method uses the static prefs that it sets.
 */
package com.nordaren.core.util;

import android.content.Context;
import android.content.SharedPreferences;

public class VersionPrefs {
    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences("__XM_CAMERA_VERSION_SP", context.MODE_PRIVATE);
    }

    public static void saveString(String key, String value) {
        // commit writes to disk before returning, so the value is stored when this call ends.
        prefs.edit().putString(key, value).commit();
    }

    public static String getString(String key) {
        // A missing key reads back as "".
        String string = prefs.getString(key, "");
        return string;
    }

    public static void saveBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key,value).commit();
    }

}
