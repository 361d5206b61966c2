/*
 * Small string helpers that tolerate null: an emptiness test and a character splitter that keeps
 * empty fields.
 */
package com.nordaren.common;

import java.util.ArrayList;
import java.util.List;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * Splits at every separator; empty parts are kept, so "a..b" gives [a, "", b].
     */
    public static List<String> split(String s, char separator) {
        List<String> parts = new ArrayList<>();
        // A null input gives an empty list, while "" gives [""] through the final add.
        if (s == null) return parts;
        int start = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == separator) {
                parts.add(s.substring(start, i));
                start = i + 1;
            }
        }
        // Adds the text after the last separator, so "a," gives [a, ""].
        parts.add(s.substring(start));
        return parts;
    }
}
