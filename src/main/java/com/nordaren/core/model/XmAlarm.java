/*
 * Serializable record of one camera alarm: the camera id, an alarm type code, the alarm time as a
 * long, and a picture file name. Each is read and written through plain getters and setters.
 */
package com.nordaren.core.model;

/**
 * An alarm of a camera.
 */
public class XmAlarm implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private int mCameraId;
    private int mAlarmType;
    /**
     * Stored and returned exactly as given; this class fixes no unit for the time.
     */
    private long mAlarmTime;
    /**
     * Null until set, and toString then prints "null".
     */
    private String mPicName;

    public XmAlarm() {
    }

    public int getmCameraId() {
        return mCameraId;
    }

    public void setmCameraId(int mCameraId) {
        this.mCameraId = mCameraId;
    }

    public int getmAlarmType() {
        return mAlarmType;
    }

    public void setmAlarmType(int mAlarmType) {
        this.mAlarmType = mAlarmType;
    }

    public long getmAlarmTime() {
        return mAlarmTime;
    }

    public void setmAlarmTime(long mAlarmTime) {
        this.mAlarmTime = mAlarmTime;
    }

    public String getmPicName() {
        return mPicName;
    }

    public void setmPicName(String mPicName) {
        this.mPicName = mPicName;
    }

    @Override
    public String toString() {
        return "XmAlarm{" + "mCameraId=" + mCameraId + ", " + "mAlarmType=" + mAlarmType + ", " + "mAlarmTime=" + mAlarmTime + ", " + "mPicName=" + mPicName + "}";
    }
}
