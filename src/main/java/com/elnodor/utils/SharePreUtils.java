package com.elnodor.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Values kept per camera in named preference files. */
public class SharePreUtils {

	private static SharedPreferences prefs(String file, Context context) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public static void putBoolean(String file, Context context, String key, boolean value) {
		prefs(file, context).edit().putBoolean(key, value).apply();
	}

	public static boolean getBoolean(String file, Context context, String key) {
		return prefs(file, context).getBoolean(key, false);
	}

	public static void putInt(String file, Context context, String key, int value) {
		prefs(file, context).edit().putInt(key, value).apply();
	}

	/** -1 when nothing is saved under the key. */
	public static int getInt(String file, Context context, String key) {
		return prefs(file, context).getInt(key, -1);
	}

	public static void removeKey(String file, Context context, String key) {
		prefs(file, context).edit().remove(key).apply();
	}
}
