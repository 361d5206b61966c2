/*
 * Carries panorama correction bytes together with sensor and lens names and a long type code, all
 * fixed at construction; the type code is the only field with a getter.
 */
package com.nordaren.core.model;

/**
 * Panorama correction data of one sensor and lens.
 */
public class XmPanoEx implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private long mPanoTypeEx;
    private String sensor;
    private String lens;
    private byte[] data;

    public XmPanoEx(long mPanoTypeEx, String sensor, String lens, byte[] data) {
        this.mPanoTypeEx = mPanoTypeEx;
        this.sensor = sensor;
        this.lens = lens;
        this.data = data;
    }

    public long getmPanoTypeEx() {
        return mPanoTypeEx;
    }

    @Override
    public String toString() {
        // Arrays.toString prints every byte of data, so the string grows with the data length.
        return "XmPanoEx{" + "mPanoTypeEx=" + mPanoTypeEx + ", " + "sensor=" + sensor + ", " + "lens=" + lens + ", " + "data=" + java.util.Arrays.toString(data) + "}";
    }
}
