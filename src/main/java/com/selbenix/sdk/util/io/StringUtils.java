package com.selbenix.sdk.util.io;

import android.util.Base64;

import java.nio.charset.Charset;

public class StringUtils {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final byte[] KEY = "selbenix".getBytes(UTF8);

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * The form a password is stored in and sent to the cloud at login: the UTF-8 bytes mixed with
     * a fixed key and position, then Base64 (no line breaks). decryptPwd gives the text back.
     */
    public static String encryptPwd(String pwd) {
        if (isEmpty(pwd)) {
            return "";
        }
        return Base64.encodeToString(mix(pwd.getBytes(UTF8)), Base64.NO_WRAP);
    }

    /**
     * Undoes encryptPwd; anything that is not its output gives "".
     */
    public static String decryptPwd(String enc) {
        if (isEmpty(enc)) {
            return "";
        }
        try {
            return new String(mix(Base64.decode(enc, Base64.NO_WRAP)), UTF8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    // XOR is its own inverse, so the same call encodes and decodes.
    private static byte[] mix(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ KEY[i % KEY.length] ^ (i * 31));
        }
        return out;
    }
}
