package com.nordaren.util;

/**
 * The app keys sent to the config server; nothing sets them, so they stay empty.
 */
public class KeyProvider {

    private static String key = "";
    private static String ntpKey = "";

    public static String getKey() {
        return key;
    }

    public static String getNtpKey() {
        return ntpKey;
    }
}
