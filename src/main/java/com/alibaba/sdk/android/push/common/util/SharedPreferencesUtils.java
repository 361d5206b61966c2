/*
 * Stores and reads long values by key in the app's default SharedPreferences; setLong writes
 * synchronously with commit, and getLong returns 0 for an absent key.
 */
package com.alibaba.sdk.android.push.common.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class SharedPreferencesUtils {

    public static void setLong(Context context, String key, long value){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).commit();
    }

    public static long getLong(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, 0);
    }
}
