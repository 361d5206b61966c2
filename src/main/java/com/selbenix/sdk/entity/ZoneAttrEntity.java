/*
 * Stores settings of one zone: name, number, siren and delay times, an event key, single-character
 * flags, a binary attribute code string and a sensorAttr int. It crosses Parcel boundaries with
 * the char flags widened to int and cast back, and emits zone JSON through toJson. The "attr"
 * value in that JSON comes from getAttr, which joins zoneAttrCode with several char flags into a
 * binary string. The Parcel constructor, writeToParcel and readFromParcel must keep one shared
 * field order.
 */
package com.selbenix.sdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ZoneAttrEntity implements Parcelable {

    /**
     * Public and also behind accessors, so code can change it without going through setName.
     */
    public String name;
    private int zoneNum;                    //防区编号
    private int sirenTime;               //报警时长
    private int armDelayTime;            //布防延迟时间
    private int alarmDelayTime;          //报警延迟时间
    private String zoneEventKey;         //防区事件key
    /**
     * getAttr treats outSiren, innerSiren and armDisarmStatus as binary digits, so they must hold
     * '0' or '1' by then; the no-argument constructor leaves them as the zero char, which is not a
     * digit.
     */
    private char outSiren;                    //外部警号提示
    private char innerSiren;                  //内部警号提示
    /**
     * With the no-argument constructor, delayAlarm and delayArm start as '1'; the full constructor
     * overwrites both.
     */
    private char delayAlarm='1';                  //延时报警
    private char delayArm='1';                    //延时布防
    private char armDisarmStatus;       //布防/撤防状态
    /**
     * Supplies the high-order bits of getAttr's value, so it must contain only '0' and '1'.
     */
    private String zoneAttrCode;        //防区属性码（二进制位串）

    private int sensorAttr;         //防区属性

    public ZoneAttrEntity() {
    }

    public ZoneAttrEntity(int zoneNum, String name, int sirenTime, int armDelayTime, int alarmDelayTime, String zoneEventKey, char outSiren, char innerSiren, char delayAlarm, char delayArm, char armDisarmStatus, String zoneAttrCode, int sensorAttr) {
        this.zoneNum = zoneNum;
        this.name = name;
        this.sirenTime = sirenTime;
        this.armDelayTime = armDelayTime;
        this.alarmDelayTime = alarmDelayTime;
        this.zoneEventKey = zoneEventKey;
        this.outSiren = outSiren;
        this.innerSiren = innerSiren;
        this.delayAlarm = delayAlarm;
        this.delayArm = delayArm;
        this.armDisarmStatus = armDisarmStatus;
        this.zoneAttrCode = zoneAttrCode;
        this.sensorAttr = sensorAttr;
    }

    /**
     * Each char flag is read as an int and narrowed back to char; the order must match
     * writeToParcel.
     */
    protected ZoneAttrEntity(Parcel in) {
        zoneNum = in.readInt();
        name = in.readString();
        sirenTime = in.readInt();
        armDelayTime = in.readInt();
        alarmDelayTime = in.readInt();
        zoneEventKey = in.readString();
        outSiren = (char) in.readInt();
        innerSiren = (char) in.readInt();
        delayAlarm = (char) in.readInt();
        delayArm = (char) in.readInt();
        armDisarmStatus = (char) in.readInt();
        zoneAttrCode = in.readString();
        sensorAttr=in.readInt();
    }

    public int getZoneNum() {
        return zoneNum;
    }

    public void setZoneNum(int zoneNum) {
        this.zoneNum = zoneNum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSirenTime() {
        return sirenTime;
    }

    public void setSirenTime(int sirenTime) {
        this.sirenTime = sirenTime;
    }

    public int getArmDelayTime() {
        return armDelayTime;
    }

    public void setArmDelayTime(int armDelayTime) {
        this.armDelayTime = armDelayTime;
    }

    public int getAlarmDelayTime() {
        return alarmDelayTime;
    }

    public void setAlarmDelayTime(int alarmDelayTime) {
        this.alarmDelayTime = alarmDelayTime;
    }

    public String getZoneEventKey() {
        return zoneEventKey;
    }

    public void setZoneEventKey(String zoneEventKey) {
        this.zoneEventKey = zoneEventKey;
    }

    public char getOutSiren() {
        return outSiren;
    }

    public void setOutSiren(char outSiren) {
        this.outSiren = outSiren;
    }

    public char getInnerSiren() {
        return innerSiren;
    }

    public void setInnerSiren(char innerSiren) {
        this.innerSiren = innerSiren;
    }

    public char getDelayAlarm() {
        return delayAlarm;
    }

    public void setDelayAlarm(char delayAlarm) {
        this.delayAlarm = delayAlarm;
    }

    public char getDelayArm() {
        return delayArm;
    }

    public void setDelayArm(char delayArm) {
        this.delayArm = delayArm;
    }

    public char getArmDisarmStatus() {
        return armDisarmStatus;
    }

    public void setArmDisarmStatus(char armDisarmStatus) {
        this.armDisarmStatus = armDisarmStatus;
    }

    public String getZoneAttrCode() {
        return zoneAttrCode;
    }

    public void setZoneAttrCode(String zoneAttrCode) {
        this.zoneAttrCode = zoneAttrCode;
    }

    public int getSensorAttr() {
        return sensorAttr;
    }

    public void setSensorAttr(int sensorAttr) {
        this.sensorAttr = sensorAttr;
    }

    public static final Creator<ZoneAttrEntity> CREATOR = new Creator<ZoneAttrEntity>() {
        @Override
        public ZoneAttrEntity createFromParcel(Parcel source) {
            return createEntity(source);
        }

        @Override
        public ZoneAttrEntity[] newArray(int size) {
            return createEntityArray(size);
        }

        public ZoneAttrEntity createEntity(Parcel in) {
            return new ZoneAttrEntity(in);
        }

        public ZoneAttrEntity[] createEntityArray(int size) {
            return new ZoneAttrEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.zoneNum);
        dest.writeString(this.name);
        dest.writeInt(this.sirenTime);
        dest.writeInt(this.armDelayTime);
        dest.writeInt(this.alarmDelayTime);
        dest.writeString(this.zoneEventKey);
        // A char widens to its UTF-16 code, so '1' is written as 49 and the cast back restores
        // '1'.
        dest.writeInt(this.outSiren);
        dest.writeInt(this.innerSiren);
        dest.writeInt(this.delayAlarm);
        dest.writeInt(this.delayArm);
        dest.writeInt(this.armDisarmStatus);
        dest.writeString(this.zoneAttrCode);
        dest.writeInt(this.sensorAttr);
    }

    protected void readFromParcel(Parcel dest) {
        this.zoneNum = dest.readInt();
        this.name = dest.readString();
        this.sirenTime = dest.readInt();
        this.armDelayTime = dest.readInt();
        this.alarmDelayTime = dest.readInt();
        this.zoneEventKey = dest.readString();
        this.outSiren = (char) dest.readInt();
        this.innerSiren = (char) dest.readInt();
        this.delayAlarm = (char) dest.readInt();
        this.delayArm = (char) dest.readInt();
        this.armDisarmStatus = (char) dest.readInt();
        this.zoneAttrCode = dest.readString();
        this.sensorAttr=dest.readInt();
    }

    // 将属性各位拼成二进制串后解析为整数
    public int getAttr() {
        // Bits from high to low are zoneAttrCode, armDisarmStatus, two fixed 1s, innerSiren,
        // outSiren; code "10" with status '1', inner '0' and out '1' gives "1011101", which is 93.
        String wd7attr=zoneAttrCode + armDisarmStatus + "1" + "1" + innerSiren + outSiren;
        // Throws NumberFormatException on any non-binary character, e.g. a null zoneAttrCode
        // (appended as "null") or a flag still holding the zero char, and when the value exceeds
        // Integer.MAX_VALUE, such as 32 digits led by a 1.
        return Integer.parseInt(wd7attr, 2);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // armDelayTime goes out as "armingdelay", alarmDelayTime as "armdelay" and sirenTime
            // as "armtime".
            json.put("ekey", zoneEventKey);
            json.put("armingdelay", armDelayTime);
            json.put("armdelay", alarmDelayTime);
            json.put("armtime", sirenTime);
            json.put("attr", getAttr());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
