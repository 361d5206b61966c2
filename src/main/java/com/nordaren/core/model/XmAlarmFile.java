/*
 * Serializable start and end of one alarm recording, as ints that are zero until set.
 */
package com.nordaren.core.model;

/**
 * An alarm recording on the TF card; times in seconds of the day.
 */
public class XmAlarmFile implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * In seconds of the day, 3600 means 01:00:00. Nothing here checks the range 0 to 86399, or
     * that the end is not before the start.
     */
    private int startTime;
    private int endTime;

    public XmAlarmFile() {
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    @Override
    public String toString() {
        return "XmAlarmFile{" + "startTime=" + startTime + ", " + "endTime=" + endTime + "}";
    }
}
