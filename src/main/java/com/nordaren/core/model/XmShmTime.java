package com.nordaren.core.model;

/**
 * A calendar time as the device protocol carries it; month 1-12.
 */
public class XmShmTime implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private int nYear;
    private int nMonth;
    private int nDay;
    private int nHour;
    private int nMinute;
    private int nSecond;

    public XmShmTime() {
    }

    public int getNYear() {
        return nYear;
    }

    public void setNYear(int nYear) {
        this.nYear = nYear;
    }

    public int getNMonth() {
        return nMonth;
    }

    public void setNMonth(int nMonth) {
        this.nMonth = nMonth;
    }

    public int getNDay() {
        return nDay;
    }

    public void setNDay(int nDay) {
        this.nDay = nDay;
    }

    public int getNHour() {
        return nHour;
    }

    public void setNHour(int nHour) {
        this.nHour = nHour;
    }

    public int getNMinute() {
        return nMinute;
    }

    public void setNMinute(int nMinute) {
        this.nMinute = nMinute;
    }

    public int getNSecond() {
        return nSecond;
    }

    public void setNSecond(int nSecond) {
        this.nSecond = nSecond;
    }

    @Override
    public String toString() {
        return "XmShmTime{" + "nYear=" + nYear + ", " + "nMonth=" + nMonth + ", " + "nDay=" + nDay + ", " + "nHour=" + nHour + ", " + "nMinute=" + nMinute + ", " + "nSecond=" + nSecond + "}";
    }
}
