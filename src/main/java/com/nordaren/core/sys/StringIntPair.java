/*
 * Mutable holder pairing a String with an int; the no-argument constructor leaves text null and
 * number 0.
 */
package com.nordaren.core.sys;

public class StringIntPair {
    public String text;
    public int number;

    public StringIntPair() {
    }

    public StringIntPair(String text, int number) {
        this.text = text;
        this.number = number;
    }
}
