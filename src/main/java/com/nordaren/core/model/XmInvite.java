package com.nordaren.core.model;

/**
 * A camera's call to the app.
 */
public class XmInvite implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private int mDeviceId;
    private String mSoftwareVersion;

    public XmInvite() {
    }

    public int getmDeviceId() {
        return mDeviceId;
    }

    public void setmDeviceId(int mDeviceId) {
        this.mDeviceId = mDeviceId;
    }

    public String getmSoftwareVersion() {
        return mSoftwareVersion;
    }

    public void setmSoftwareVersion(String mSoftwareVersion) {
        this.mSoftwareVersion = mSoftwareVersion;
    }

    @Override
    public String toString() {
        return "XmInvite{" + "mDeviceId=" + mDeviceId + ", " + "mSoftwareVersion=" + mSoftwareVersion + "}";
    }
}
