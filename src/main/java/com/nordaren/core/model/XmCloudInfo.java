/*
 * Serializable entry of a cloud index: a file name, and the start and end of its recording as
 * longs in seconds.
 */
package com.nordaren.core.model;

/**
 * One recording listed in a cloud index file; times in seconds.
 */
public class XmCloudInfo implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private String fileName;
    /**
     * The duration is endTime minus startTime, e.g. 1000 to 1060 gives 60 seconds. The class does
     * not check that the end comes after the start.
     */
    private long startTime;
    private long endTime;

    public XmCloudInfo() {
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    @Override
    public String toString() {
        return "XmCloudInfo{" + "fileName=" + fileName + ", " + "startTime=" + startTime + ", " + "endTime=" + endTime + "}";
    }
}
