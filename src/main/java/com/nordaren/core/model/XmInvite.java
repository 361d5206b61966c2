/*
 * Serializable call from a camera, with a device id and a software version string. It has only
 * getters, so a fresh instance reads 0 and null.
 */
package com.nordaren.core.model;

/**
 * A camera's call to the app.
 */
public class XmInvite implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private int mDeviceId;
    private String mSoftwareVersion;

    public int getmDeviceId() {
        return mDeviceId;
    }

    public String getmSoftwareVersion() {
        return mSoftwareVersion;
    }

    @Override
    public String toString() {
        return "XmInvite{" + "mDeviceId=" + mDeviceId + ", " + "mSoftwareVersion=" + mSoftwareVersion + "}";
    }
}
