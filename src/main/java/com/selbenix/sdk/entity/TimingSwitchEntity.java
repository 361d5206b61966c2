/*
 * Models one timed on/off entry (group number, set and enable flags, on/off status, week value,
 * zone number and an "hour:minute" time string) and converts it to Parcels and JSON.
 * writeToParcel, the Parcel constructor and readFromParcel must keep the same order: six ints and
 * then the time string. toJson splits time on ':' and parses both parts as ints, so time must hold
 * at least two numeric parts. clones returns a field-by-field copy that shares the time String.
 */
package com.selbenix.sdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TimingSwitchEntity implements Parcelable, Cloneable {
    private int groupNum;   //组号
    private int isSet;      //是否设置
    private int isEnable;   //是否使能
    private int onoffStatus;   //开关状态
    private int week;       //星期
    private int zone;       //防区
    private String time;    //时间

    public TimingSwitchEntity() {
    }

    /**
     * Arguments follow the field order, with zone just before time, which is also the Parcel
     * order.
     */
    public TimingSwitchEntity(int groupNum, int isSet, int isEnable, int onoffStatus, int week, int zone, String time) {
        this.groupNum = groupNum;
        this.isSet = isSet;
        this.isEnable = isEnable;
        this.onoffStatus = onoffStatus;
        this.week = week;
        this.zone = zone;
        this.time = time;
    }

    public int getGroupNum() {
        return groupNum;
    }

    public void setGroupNum(int groupNum) {
        this.groupNum = groupNum;
    }

    public int getIsSet() {
        return isSet;
    }

    public void setIsSet(int isSet) {
        this.isSet = isSet;
    }

    public int getIsEnable() {
        return isEnable;
    }

    public void setIsEnable(int isEnable) {
        this.isEnable = isEnable;
    }

    public int getOnoffStatus() {
        return onoffStatus;
    }

    public void setOnoffStatus(int onoffStatus) {
        this.onoffStatus = onoffStatus;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public int getZone() {
        return zone;
    }

    public void setZone(int zone) {
        this.zone = zone;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.groupNum);
        dest.writeInt(this.isSet);
        dest.writeInt(this.isEnable);
        dest.writeInt(this.onoffStatus);
        dest.writeInt(this.week);
        dest.writeInt(this.zone);
        // time is written last with writeString; a null time survives the round trip as null.
        dest.writeString(this.time);
    }

    /**
     * Reads six ints and then the string; any change to writeToParcel's order must be repeated
     * here and in readFromParcel.
     */
    protected TimingSwitchEntity(Parcel in) {
        this.groupNum = in.readInt();
        this.isSet = in.readInt();
        this.isEnable = in.readInt();
        this.onoffStatus = in.readInt();
        this.week = in.readInt();
        this.zone = in.readInt();
        this.time = in.readString();
    }

    protected void readFromParcel(Parcel dest) {
        this.groupNum = dest.readInt();
        this.isSet = dest.readInt();
        this.isEnable = dest.readInt();
        this.onoffStatus = dest.readInt();
        this.week = dest.readInt();
        this.zone = dest.readInt();
        this.time = dest.readString();
    }

    public static final Parcelable.Creator<TimingSwitchEntity> CREATOR = new Parcelable.Creator<TimingSwitchEntity>() {
        @Override
        public TimingSwitchEntity createFromParcel(Parcel source) {
            return createEntity(source);
        }

        @Override
        public TimingSwitchEntity[] newArray(int size) {
            return createEntityArray(size);
        }

        public TimingSwitchEntity createEntity(Parcel in) {
            return new TimingSwitchEntity(in);
        }

        public TimingSwitchEntity[] createEntityArray(int size) {
            return new TimingSwitchEntity[size];
        }
    };


    /****
     * 定时开关 JSON，time 格式为 "时:分"
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // A null time throws NullPointerException, a missing ':' throws
            // ArrayIndexOutOfBoundsException at strs[1], and non-numeric text throws
            // NumberFormatException; none is caught here, so the caller gets the exception instead
            // of a partly filled object.
            String[] strs = time.split(":");
            json.put("setup", isSet);
            json.put("enable", isEnable);
            // For time "21:30", hour becomes 21 and min 30; leading zeros are dropped by parseInt,
            // so "08:05" gives 8 and 5.
            json.put("hour", Integer.parseInt(strs[0]));
            json.put("min", Integer.parseInt(strs[1]));
            json.put("week", week);
            // onoffStatus goes out as "onoff" and zone as "idx"; groupNum is left out of the JSON.
            json.put("onoff", onoffStatus);
            json.put("idx", zone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * The class implements Cloneable, so Object.clone copies all seven fields and the catch branch
     * returning null is not reached.
     */
    public TimingSwitchEntity clones() {
        try {
            return (TimingSwitchEntity) clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }
}
