/*
 * Serializable key naming one day's TF-card index: a device id, a user id and a dayTime int, all
 * zero until set.
 */
package com.nordaren.core.model;

/**
 * Names the downloaded TF-card index of one day to parse.
 */
public class XmAllNetTfIndexFile implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Accessor names follow the underscored field names, so getDevice_id rather than getDeviceId.
     */
    private int device_id;
    private int user_id;
    private int dayTime;

    public XmAllNetTfIndexFile() {
    }

    public int getDevice_id() {
        return device_id;
    }

    public void setDevice_id(int device_id) {
        this.device_id = device_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getDayTime() {
        return dayTime;
    }

    public void setDayTime(int dayTime) {
        this.dayTime = dayTime;
    }

    @Override
    public String toString() {
        return "XmAllNetTfIndexFile{" + "device_id=" + device_id + ", " + "user_id=" + user_id + ", " + "dayTime=" + dayTime + "}";
    }
}
