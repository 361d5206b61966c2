/*
 * Serializable short form of a device with four values: camera id, uuid, name and device type, the
 * same as the fields of the same names in XmDevice.
 */
package com.nordaren.core.model;

/**
 * Short form of a device in the list.
 */
public class XmDeviceBriefInfo implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private int mCameraId;
    private String mUuid;
    private String mName;
    private int mDevType;

    public XmDeviceBriefInfo() {
    }

    public int getmCameraId() {
        return mCameraId;
    }

    public void setmCameraId(int mCameraId) {
        this.mCameraId = mCameraId;
    }

    public String getmUuid() {
        return mUuid;
    }

    public void setmUuid(String mUuid) {
        this.mUuid = mUuid;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public int getmDevType() {
        return mDevType;
    }

    public void setmDevType(int mDevType) {
        this.mDevType = mDevType;
    }

    @Override
    public String toString() {
        // Ints start at 0 and strings at null, printed as they are, e.g.
        // XmDeviceBriefInfo{mCameraId=0, mUuid=null, mName=null, mDevType=0}.
        return "XmDeviceBriefInfo{" + "mCameraId=" + mCameraId + ", " + "mUuid=" + mUuid + ", " + "mName=" + mName + ", " + "mDevType=" + mDevType + "}";
    }
}
