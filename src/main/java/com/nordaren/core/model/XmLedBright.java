/*
 * Carries a camera light setting as three plain fields with getters and setters and no checks
 * between them; toString prints the values array element by element through Arrays.toString, or
 * "null" when it was never set.
 */
package com.nordaren.core.model;

/**
 * Brightness mode and level of a camera's lights.
 */
public class XmLedBright implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private int mode;
    private int bright;
    private int[] values;

    public XmLedBright() {
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getBright() {
        return bright;
    }

    public void setBright(int bright) {
        this.bright = bright;
    }

    public int[] getValues() {
        return values;
    }

    /**
     * Keeps the caller's array reference as given, so later changes to that array show through
     * here.
     */
    public void setValues(int[] values) {
        this.values = values;
    }

    @Override
    public String toString() {
        return "XmLedBright{" + "mode=" + mode + ", " + "bright=" + bright + ", " + "values=" + java.util.Arrays.toString(values) + "}";
    }
}
