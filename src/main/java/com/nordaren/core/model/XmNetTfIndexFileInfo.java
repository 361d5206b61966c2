/*
 * Reports how far a TF-card index transfer has got as a current and a total packet count, tagged
 * with the device, user and day it belongs to. A reader derives progress from the two counts; for
 * example, 3 of 12 packets is a quarter done. The class does no division itself, so a total of 0
 * must be handled by whoever computes the ratio.
 */
package com.nordaren.core.model;

/**
 * Progress of a TF-card index download, sent as an event.
 */
public class XmNetTfIndexFileInfo implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Nothing here keeps this value at or below totalPacketNum.
     */
    private int currentPacketNum;
    private int totalPacketNum;
    private int device_id;
    private int user_id;
    private int dayTime;

    public XmNetTfIndexFileInfo() {
    }

    public int getCurrentPacketNum() {
        return currentPacketNum;
    }

    public void setCurrentPacketNum(int currentPacketNum) {
        this.currentPacketNum = currentPacketNum;
    }

    public int getTotalPacketNum() {
        return totalPacketNum;
    }

    public void setTotalPacketNum(int totalPacketNum) {
        this.totalPacketNum = totalPacketNum;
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
        return "XmNetTfIndexFileInfo{" + "currentPacketNum=" + currentPacketNum + ", " + "totalPacketNum=" + totalPacketNum + ", " + "device_id=" + device_id + ", " + "user_id=" + user_id + ", " + "dayTime=" + dayTime + "}";
    }
}
