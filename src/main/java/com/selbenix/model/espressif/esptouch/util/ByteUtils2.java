/*
 * Static helpers that convert between chars, bytes, nibbles and hex text. Chars are handled as
 * single bytes in the range 0 to 255, which matches the ISO-8859-1 encoding used by stringToBytes.
 * Bytes are read as unsigned through a 0xFF mask.
 */
package com.selbenix.model.espressif.esptouch.util;

import java.io.UnsupportedEncodingException;

public class ByteUtils2 {
    public static byte charToByte(char c) {
        if (c > 255) {
            throw new RuntimeException("Out of Boundary");
        }
        return (byte)c;
    }

    public static char byteToChar(byte b) {
        // Masking with 0xFF reads the byte as unsigned, so byte -1 becomes char 255 rather than
        // 65535.
        return (char)(b & 0xFF);
    }

    public static String byteToHex(byte b) {
        return Integer.toHexString(byteToChar(b));
    }

    public static String charToHex(char c) {
        return Integer.toHexString(c);
    }

    /**
     * Splits a char into its two hex digits as separate byte values, high digit first. For
     * example, 'A' (0x41) gives {4, 1}, and char 10 gives hex "a", so {0, 10}.
     */
    public static byte[] charToBytes(char c) {
        if (c < 0 || c >255 ) {
            throw new RuntimeException("Out of Boundary");
        }
        byte[] result = new byte[2];
        String hexStr = charToHex(c);
        if (hexStr.length() > 1) {
            result[0] = (byte) Integer.parseInt(hexStr.substring(0, 1), 16);
            result[1] = (byte) Integer.parseInt(hexStr.substring(1, 2), 16);
        } else {
            result[0] = 0;
            result[1] = (byte) Integer.parseInt(hexStr.substring(0, 1), 16);
        }
        return result;
    }

    public static byte nibblesToByte(byte high, byte low) {
        if (high < 0 || high > 15) {
            throw new RuntimeException("Out of Boundary");
        }

        if (low < 0 || low > 15) {
            throw new RuntimeException("Out of Boundary");
        }
        // Joins two 4-bit values into one byte; for example, high 3 and low 10 give 0x3A.
        return (byte) ((high << 4) | low);
    }

    public static char bytesToChar(byte high, byte low) {
        // Builds a 16-bit char with high as the upper byte, so 0x12 and 0xFF give 0x12FF.
        return (char) ((byteToChar(high) << 8) | byteToChar(low));
    }

    /**
     * Returns c bytes, each the ASCII character '1'. If c is 0, the array is empty.
     */
    public static byte[] createFilledArray(char c) {
        byte[] result = new byte[c];
        for (int i = 0; i < c; ++i) {
            result[i] = '1';
        }
        return result;
    }

    public static String bytesRangeToHex(byte[] bytes, int offset, int count) {
        byte[] bytes2 = new byte[count];
        for (int i = 0; i < count; ++i) {
            bytes2[i] = bytes[i + offset];
        }
        return bytesToHex(bytes2);
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        String str;
        int tmp;
        for (int i = 0; i < bytes.length; ++i) {
            tmp = (bytes[i] & 0xFF);
            str = Integer.toHexString(tmp);
            // Pads single-digit values with a zero so each byte takes exactly two hex characters;
            // for example, 0x0A becomes "0a".
            if (tmp < 0x10) {
                str = "0" + str;
            }
            sb.append(str);
        }
        return sb.toString();
    }

    public static byte[] stringToBytes(String str) {
        byte[] result = null;
        try {
            result = str.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException("the charset is invalid");
        }
        return result;
    }
}
