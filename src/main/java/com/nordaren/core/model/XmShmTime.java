/*
 * Holds a calendar date and time as six integer fields in the device protocol's layout. Year,
 * month and day have getters and setters; hour, minute and second have setters only and are read
 * back through toString alone.
 */
package com.nordaren.core.model;

/**
 * A calendar time as the device protocol carries it; month 1-12.
 */
public class XmShmTime implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private int nYear;
    /**
     * Months count from 1, but java.util.Calendar months start at 0, so a value taken from a
     * Calendar needs +1: March is 3 here and 2 there.
     */
    private int nMonth;
    private int nDay;
    private int nHour;
    private int nMinute;
    private int nSecond;

    public XmShmTime() {
    }

    public int getnYear() {
        return nYear;
    }

    public void setnYear(int nYear) {
        this.nYear = nYear;
    }

    public int getnMonth() {
        return nMonth;
    }

    public void setnMonth(int nMonth) {
        this.nMonth = nMonth;
    }

    public int getnDay() {
        return nDay;
    }

    public void setnDay(int nDay) {
        this.nDay = nDay;
    }

    public void setnHour(int nHour) {
        this.nHour = nHour;
    }

    public void setnMinute(int nMinute) {
        this.nMinute = nMinute;
    }

    public void setnSecond(int nSecond) {
        this.nSecond = nSecond;
    }

    @Override
    public String toString() {
        return "XmShmTime{" + "nYear=" + nYear + ", " + "nMonth=" + nMonth + ", " + "nDay=" + nDay + ", " + "nHour=" + nHour + ", " + "nMinute=" + nMinute + ", " + "nSecond=" + nSecond + "}";
    }
}
