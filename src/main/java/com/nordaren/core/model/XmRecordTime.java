/*
 * Holds a daily recording window as begin and end offsets with getters and setters. The setters
 * check nothing, so an end earlier than the begin, or a value past 86400, passes through. For
 * example, 8:00 to 18:00 is stored as 28800 to 64800.
 */
package com.nordaren.core.model;

/**
 * The daily recording window in seconds of the day.
 */
public class XmRecordTime implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private int begin_time;
    private int end_time;

    public XmRecordTime() {
    }

    public int getBegin_time() {
        return begin_time;
    }

    public void setBegin_time(int begin_time) {
        this.begin_time = begin_time;
    }

    public int getEnd_time() {
        return end_time;
    }

    public void setEnd_time(int end_time) {
        this.end_time = end_time;
    }

    @Override
    public String toString() {
        return "XmRecordTime{" + "begin_time=" + begin_time + ", " + "end_time=" + end_time + "}";
    }
}
