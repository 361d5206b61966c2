/*
 * Serializable pair of int arrays, mode and reserve1, that holds a camera's switches.
 */
package com.nordaren.core.model;

/**
 * A camera's alarm (motion push) switches.
 */
public class XmAlarmInfo implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private int[] mode;
    private int[] reserve1;

    public XmAlarmInfo() {
    }

    public int[] getMode() {
        return mode;
    }

    /**
     * Keeps the caller's array itself, not a copy, so later writes to that array show through
     * getMode.
     */
    public void setMode(int[] mode) {
        this.mode = mode;
    }

    public int[] getReserve1() {
        return reserve1;
    }

    public void setReserve1(int[] reserve1) {
        this.reserve1 = reserve1;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the contents, such as [1, 0], or null for an array that is
        // missing.
        return "XmAlarmInfo{" + "mode=" + java.util.Arrays.toString(mode) + ", " + "reserve1=" + java.util.Arrays.toString(reserve1) + "}";
    }
}
