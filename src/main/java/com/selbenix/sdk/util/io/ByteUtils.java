package com.selbenix.sdk.util.io;

import java.util.Locale;

/**
 * Byte and bit-string helpers. Multi-byte numbers are big-endian (network order), the order the
 * frame header of the cloud protocol uses.
 */
public class ByteUtils {

    public static int byte2Int(byte[] b) {
        return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
    }

    public static byte[] int2Byte(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    public static byte[] shortToBytes(short value) {
        return new byte[]{(byte) (value >>> 8), (byte) value};
    }

    /**
     * Binary digits, most significant first, padded with zeros to at least 8: 5 gives "00000101".
     */
    public static String int2Erjinzhi(int value) {
        StringBuilder s = new StringBuilder(Integer.toBinaryString(value));
        while (s.length() < 8) {
            s.insert(0, '0');
        }
        return s.toString();
    }

    /**
     * Two upper-case hex digits: 127 gives "7F", 5 gives "05".
     */
    public static String int2HaxString(int value) {
        return String.format(Locale.US, "%02X", value);
    }

    /**
     * A hex byte as 8 binary digits: "85" gives "10000101".
     */
    public static String hexString2binaryString(String hex) {
        return int2Erjinzhi(Integer.parseInt(hex.trim(), 16) & 0xFF);
    }

    /**
     * True when every character is a hex digit, as in the 6-digit code of a sensor's QR label.
     */
    public static boolean isstring(String str) {
        return str != null && str.matches("[0-9A-Fa-f]+");
    }
}
