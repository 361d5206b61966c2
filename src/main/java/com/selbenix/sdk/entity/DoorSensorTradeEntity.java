/*
 * Describes one balance transaction and carries it across Android Parcels or Java serialization.
 * It holds a type string, two identifier strings, a user name, a time, a phone number, an amount,
 * and the balance before and after. getTradeTypeNum maps the type string to a small integer for
 * callers that branch on it. writeToParcel, the Parcel constructor and readFromParcel all use one
 * order: six strings followed by three doubles.
 */
package com.selbenix.sdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class DoorSensorTradeEntity implements Parcelable, Serializable, Cloneable {

    /**
     * Starts as an empty string rather than null, so getTradeTypeNum on a freshly built instance
     * returns -1 instead of throwing. The switch in getTradeTypeNum throws NullPointerException
     * only if null is stored here later.
     */
    private String tradeType = "";
    private String managerId;
    private String usercode;
    private String username;
    private String time;
    private String phone;
    private double money;
    private double lastBalance;
    private double currentBalance;

    public DoorSensorTradeEntity() {
    }

    /**
     * Reads the six strings and then the three doubles in writeToParcel's order. A null tradeType
     * that was written comes back as null, replacing the empty-string default.
     */
    protected DoorSensorTradeEntity(Parcel in) {
        tradeType = in.readString();
        managerId = in.readString();
        usercode = in.readString();
        username = in.readString();
        time = in.readString();
        phone = in.readString();
        money = in.readDouble();
        lastBalance = in.readDouble();
        currentBalance = in.readDouble();
    }

    /**
     * Stores each argument as given, so passing null for tradeType replaces the empty-string
     * default and makes getTradeTypeNum throw.
     */
    public DoorSensorTradeEntity(String tradeType, String managerId, String usercode, String username, String time,
                                 String phone, double money, double lastBalance, double currentBalance) {
        this.tradeType = tradeType;
        this.managerId = managerId;
        this.usercode = usercode;
        this.username = username;
        this.time = time;
        this.phone = phone;
        this.money = money;
        this.lastBalance = lastBalance;
        this.currentBalance = currentBalance;
    }

    /**
     * Maps exact, case-sensitive type strings to the numbers 0 through 4, in the order
     * wd3recharge, callrefund, smsrefund, call, sms. Any other value, including the default empty
     * string, yields -1. For example, "sms" gives 4 and "SMS" gives -1.
     */
    public int getTradeTypeNum() {
        switch (tradeType) {
            case "wd3recharge":
                return 0;
            case "callrefund":
                return 1;
            case "smsrefund":
                return 2;
            case "call":
                return 3;
            case "sms":
                return 4;
            default:
                return -1;
        }
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTradeType() {
        return tradeType;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

    public String getManagerId() {
        return managerId;
    }

    public void setManagerId(String managerId) {
        this.managerId = managerId;
    }

    public String getUsercode() {
        return usercode;
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public double getLastBalance() {
        return lastBalance;
    }

    public void setLastBalance(double lastBalance) {
        this.lastBalance = lastBalance;
    }

    public double getCurrentBalance() {
        return currentBalance;
    }

    public void setCurrentBalance(double currentBalance) {
        this.currentBalance = currentBalance;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes tradeType first, and the three doubles follow all six strings. flags is unused
     * because no nested objects are written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tradeType);
        dest.writeString(managerId);
        dest.writeString(usercode);
        dest.writeString(username);
        dest.writeString(time);
        dest.writeString(phone);
        dest.writeDouble(money);
        dest.writeDouble(lastBalance);
        dest.writeDouble(currentBalance);
    }

    /**
     * Refills this instance in the same order as writeToParcel, and the Parcel must be positioned
     * at the start of the record. Being protected, it can be called only from this package and
     * from subclasses.
     */
    protected void readFromParcel(Parcel in) {
        tradeType = in.readString();
        managerId = in.readString();
        usercode = in.readString();
        username = in.readString();
        time = in.readString();
        phone = in.readString();
        money = in.readDouble();
        lastBalance = in.readDouble();
        currentBalance = in.readDouble();
    }

    /**
     * Gives Android the hook it uses to rebuild instances from a Parcel by delegating to the
     * protected Parcel constructor. newArray supplies typed arrays of null slots.
     */
    public static final Creator<DoorSensorTradeEntity> CREATOR = new Creator<DoorSensorTradeEntity>() {
        @Override
        public DoorSensorTradeEntity createFromParcel(Parcel source) {
            return new DoorSensorTradeEntity(source);
        }

        @Override
        public DoorSensorTradeEntity[] newArray(int size) {
            return new DoorSensorTradeEntity[size];
        }
    };
}
