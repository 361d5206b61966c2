/*
 * Describes one timed arm/disarm schedule entry (group number, set and enable flags, arm status,
 * week value and an "hour:minute" time string) and moves it between Parcels, JSON and a compact
 * string. writeToParcel, the Parcel constructor and readFromParcel share one field order with time
 * last. toJson and toWD3String both split time on ':' and so need it to hold at least two
 * colon-separated parts. clones hands out a field-by-field copy.
 */
package com.selbenix.sdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbenix.sdk.util.io.ByteUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TimingArmEntity implements Parcelable, Cloneable {
    private int groupNum;   //组号
    private int isSet;      //是否设置
    private int isEnable;   //是否使能
    private int armStatus;  //布撤防状态
    private int week;       //星期
    private String time;    //时间

    public TimingArmEntity() {
    }

    public TimingArmEntity(int groupNum, int isSet, int isEnable, int armStatus, int week, String time) {
        this.groupNum = groupNum;
        this.isSet = isSet;
        this.isEnable = isEnable;
        this.armStatus = armStatus;
        this.week = week;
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

    public int getArmStatus() {
        return armStatus;
    }

    public void setArmStatus(int armStatus) {
        this.armStatus = armStatus;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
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
        dest.writeInt(this.armStatus);
        dest.writeInt(this.week);
        // Written last with writeString, so a null time comes back as null from readString.
        dest.writeString(this.time);
    }

    /**
     * Reads the five ints and then the string in exactly the order writeToParcel wrote them.
     */
    protected TimingArmEntity(Parcel in) {
        this.groupNum = in.readInt();
        this.isSet = in.readInt();
        this.isEnable = in.readInt();
        this.armStatus = in.readInt();
        this.week = in.readInt();
        this.time = in.readString();
    }

    protected void readFromParcel(Parcel dest) {
        this.groupNum = dest.readInt();
        this.isSet = dest.readInt();
        this.isEnable = dest.readInt();
        this.armStatus = dest.readInt();
        this.week = dest.readInt();
        this.time = dest.readString();
    }

    public static final Parcelable.Creator<TimingArmEntity> CREATOR = new Parcelable.Creator<TimingArmEntity>() {
        @Override
        public TimingArmEntity createFromParcel(Parcel source) {
            return createEntity(source);
        }

        @Override
        public TimingArmEntity[] newArray(int size) {
            return createEntityArray(size);
        }

        public TimingArmEntity createEntity(Parcel in) {
            return new TimingArmEntity(in);
        }

        public TimingArmEntity[] createEntityArray(int size) {
            return new TimingArmEntity[size];
        }
    };

    /****
     * 定时布撤防 JSON，time 格式为 "时:分"
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // A null time throws NullPointerException, a time without ':' makes strs[1] throw
            // ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException;
            // none is a JSONException, so each reaches the caller and no JSON is returned.
            String[] strs = time.split(":");
            json.put("hour", Integer.parseInt(strs[0]));
            json.put("min", Integer.parseInt(strs[1]));
            // armStatus goes out under the key "bcf"; the int fields are copied unchanged.
            json.put("bcf", armStatus);
            json.put("week", week);
            json.put("setup", isSet);
            json.put("enable", isEnable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Because the class implements Cloneable, Object.clone copies all six fields and the null
     * branch is not reached; the copy shares the same time String object.
     */
    public TimingArmEntity clones() {
        try {
            return (TimingArmEntity) clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * WD3定时布撤防
     */
    public String toWD3String() {   //使能位，时分，星期
        // Hour and minute text is used as written, not padded: isEnable 1 with time "7:05" gives
        // "01" + "7" + "05" followed by the week text, one character shorter than "07:05" would
        // give; isEnable is appended in decimal, so a value above 9 adds extra digits.
        String[] strs = time.split(":");
        //0+1+09+40+7F
        return "0" + isEnable + strs[0] + strs[1] + ByteUtils.int2HaxString(week);
    }
}
