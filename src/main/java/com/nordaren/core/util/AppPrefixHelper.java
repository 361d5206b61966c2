/*
 * Adds and strips the "#prefix#" marker that ties a name string to the configured app, and maps
 * the system language to a small index. The app type and prefix come from the static values in
 * XmAppConstants, so results change with that configuration.
 */
package com.nordaren.core.util;

import android.content.Context;
import android.text.TextUtils;

import com.nordaren.core.config.XmAppConstants;
import com.nordaren.core.model.XmAppType;

import java.util.Locale;

public class AppPrefixHelper {

    /**
     * 添加前缀
     */
    public static String addPrefix(String originString) {
        // These four app types use no prefix: the string is only lowercased and trimmed, so "User
        // " becomes "user".
        if (XmAppConstants.appTypeId == XmAppType.SHOWMO.value
            || XmAppConstants.appTypeId == XmAppType.SHOWMO_COMPAT.value
            || XmAppConstants.appTypeId == XmAppType.IPC360.value
            || XmAppConstants.appTypeId == XmAppType.IPC360_COMPAT.value) {
            return originString.toLowerCase().trim();
        } else {
            String prefix = "#" + XmAppConstants.appPrefix + "#";
            // A string that already has the prefix, or any string when the prefix is empty, comes
            // back exactly as given, without lowercasing or trimming.
            if ((originString.startsWith(prefix)) || TextUtils.isEmpty(XmAppConstants.appPrefix)) {
                return originString;
            } else {
                // With appPrefix "ab", "User " becomes "#ab#user".
                String newString = prefix + originString.toLowerCase().trim();
                return newString;
            }
        }
    }

    /**
     * 去除前缀
     */
    public static String removePrefix(String originString) {
        // A null or empty string, or an empty prefix, is returned as given; with appPrefix "ab",
        // "#ab#cam" becomes "cam" and "cam" stays "cam".
        if (!TextUtils.isEmpty(originString) && !TextUtils.isEmpty(XmAppConstants.appPrefix)) {
            String prefix = "#" + XmAppConstants.appPrefix + "#";
            if (originString.startsWith(prefix)) {
                String newString = originString.substring(prefix.length(), originString.length());
                return newString;
            } else {
                return originString;
            }
        } else {
            return originString;
        }
    }

    /**
     * 获得当前语言对应的index
     * 中0，英1，日2，葡3，其他1
     */
    @SuppressWarnings("deprecation")
    public static int getLanguageIndex(Context context) {
        // Every language not listed falls back to 1, the same index as English.
        Locale locale = context.getResources().getConfiguration().locale;
        if (locale.getLanguage().equals("zh")) {
            return 0;
        } else if (locale.getLanguage().equals("en")) {
            return 1;
        } else if (locale.getLanguage().equals("ja")) {
            return 2;
        } else if (locale.getLanguage().equals("pt")) {
            return 3;
        } else {
            return 1;
        }
    }
}
