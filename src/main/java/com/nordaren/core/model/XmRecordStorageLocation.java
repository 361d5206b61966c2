/*
 * Holds the recording storage choice as one integer mode with a getter and setter; a new instance
 * reads 0, which the class comment maps to the TF card.
 */
package com.nordaren.core.model;

/**
 * Where a camera records: 0 TF card, 1 cloud.
 */
public class XmRecordStorageLocation implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private int mode;

    public XmRecordStorageLocation() {
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public String toString() {
        return "XmRecordStorageLocation{" + "mode=" + mode + "}";
    }
}
