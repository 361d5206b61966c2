package com.nordaren.util;

/**
 * The app keys sent to the config server. The app sets them; empty until then.
 */
public class KeyProvider {

    private static String key = "";
    private static String ntpKey = "";

    public static void setKeys(String appKey, String appNtpKey) {
        key = appKey == null ? "" : appKey;
        ntpKey = appNtpKey == null ? "" : appNtpKey;
    }

    public static String getKey() {
        return key;
    }

    public static String getNtpKey() {
        return ntpKey;
    }
}
