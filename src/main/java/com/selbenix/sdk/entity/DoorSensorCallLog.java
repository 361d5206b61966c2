/*
 * Records the outcome of one outgoing call or SMS: the target number, the request, start, answer
 * and end times, the raw response text and the response code. It also holds usage counters and a
 * balance, and can be passed through an Android Parcel or through Java serialization. Most
 * accessors return fields as stored, but getCallType and getCallResponse translate the raw strings
 * into small integer codes, and the type decides which code table getCallResponse consults. Parcel
 * data is positional, so writeToParcel, the Parcel constructor and readFromParcel share one order:
 * eight strings, four ints, then the balance as a double.
 */
package com.selbenix.sdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class DoorSensorCallLog implements Parcelable, Serializable, Cloneable {

    private String callType;
    private String phone;
    private String requestTime;
    private String startCallTime;
    private String answerTime;
    private String endCallTime;
    private String callResponse;
    private String callResponseCode;
    private int smsTimes;
    private int freeSmsTimes;
    private int callTimes;
    private int freeCallTimes;
    private double balance;

    /**
     * Leaves the strings null and the numbers zero. callType and callResponseCode must be set
     * before calling getCallType or getCallResponse, because both methods call equals on them.
     */
    public DoorSensorCallLog() {
    }

    /**
     * @param callType       call/sms type
     * @param phone          will call/sms number
     * @param requestTime    will call/sms request time
     * @param startCallTime  call/sms start time
     * @param answerTime     call answer time
     * @param endCallTime    call/sms end time
     * @param callResponse   call/sms response message
     * @param callResponseCode  call/sms response messageCode
     * @param smsTimes       sms sent times
     * @param freeSmsTimes   free sms sent times
     * @param callTimes      calls made successfully
     * @param freeCallTimes  free calls made successfully
     * @param balance        balance
     */
    public DoorSensorCallLog(String callType, String phone, String requestTime, String startCallTime, String answerTime,
                             String endCallTime, String callResponse, String callResponseCode, int smsTimes, int freeSmsTimes, int callTimes,
                             int freeCallTimes,
                             double balance) {
        this.callType = callType;
        this.phone = phone;
        this.requestTime = requestTime;
        this.startCallTime = startCallTime;
        this.answerTime = answerTime;
        this.endCallTime = endCallTime;
        this.callResponse = callResponse;
        this.callResponseCode = callResponseCode;
        this.smsTimes = smsTimes;
        this.freeSmsTimes = freeSmsTimes;
        this.callTimes = callTimes;
        this.freeCallTimes = freeCallTimes;
        this.balance=balance;
    }

    public String getCallResponseCode() {
        return callResponseCode;
    }

    public void setCallResponseCode(String callResponseCode) {
        this.callResponseCode = callResponseCode;
    }

    public int getSmsTimes() {
        return smsTimes;
    }

    public void setSmsTimes(int smsTimes) {
        this.smsTimes = smsTimes;
    }

    public int getFreeSmsTimes() {
        return freeSmsTimes;
    }

    public void setFreeSmsTimes(int freeSmsTimes) {
        this.freeSmsTimes = freeSmsTimes;
    }

    public int getCallTimes() {
        return callTimes;
    }

    public void setCallTimes(int callTimes) {
        this.callTimes = callTimes;
    }

    public int getFreeCallTimes() {
        return freeCallTimes;
    }

    public void setFreeCallTimes(int freeCallTimes) {
        this.freeCallTimes = freeCallTimes;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    /*
     * 拨打类型 0：SMS短信，1：其他（CALL电话）
     */
    public int getCallType() {
        // Compares case-sensitively against "sms", so "SMS", "call" or any other text gives 1. A
        // null callType throws NullPointerException from equals instead of falling into the 1
        // branch.
        return callType.equals("sms") ? 0 : 1;
    }

    /*
     * 短信：0 已送达，1 失败；
     * 电话：0 正常，1 呼叫失败，2 其他。
     */
    public int getCallResponse() {
        // Chooses the code table from getCallType, and callResponseCode must be non-null. For SMS,
        // any of the eight listed delivery or acceptance codes gives 0, and anything else,
        // including an empty string, gives 1. For calls, "200000" or "200001" gives 0, "200003"
        // gives 1 and any other code gives 2. For example, code "200404" returns 2 when callType
        // is "call" and 1 when it is "sms". The result depends only on callResponseCode, never on
        // the callResponse text.
        if (this.getCallType() == 0) {
            return (callResponseCode.equals("DELIVERED")||callResponseCode.equals("DELIVRD")||callResponseCode.equals("OK")
                    ||callResponseCode.equals("AP:0")||callResponseCode.equals("MB:0000")|| callResponseCode.equals("0")
                    ||callResponseCode.equals("000")
                    ||callResponseCode.equals("ACCEPTD"))
                    ? 0 : 1;
        } else {
            if(callResponseCode.equals("200001")||callResponseCode.equals("200000")){
                return 0;
            }else if(callResponseCode.equals("200003")){
                return 1;
            }
            return 2;
        }
    }

    public String getPhone() {
        return phone;
    }



    public String getRequestTime() {
        return requestTime;
    }

    public String getStartCallTime() {
        return startCallTime;
    }

    public String getAnswerTime() {
        return answerTime;
    }

    public String getEndCallTime() {
        return endCallTime;
    }





    /*--------------------setter方法-----------------------------*/


    public void setCallType(String callType) {
        // Stores the raw type string, whereas getCallType returns only the derived 0 or 1. The raw
        // string itself is carried only in the Parcel and serialized forms.
        this.callType = callType;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }



    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }

    public void setStartCallTime(String startCallTime) {
        this.startCallTime = startCallTime;
    }

    public void setAnswerTime(String answerTime) {
        this.answerTime = answerTime;
    }

    public void setEndCallTime(String endCallTime) {
        this.endCallTime = endCallTime;
    }


    /**
     * Sets the free-text response, which travels in the Parcel and serialized forms.
     * getCallResponse does not read this text; it works from callResponseCode instead.
     */
    public void setCallResponse(String callResponse) {
        this.callResponse = callResponse;
    }

    /**
     * Returns 0 because only strings, ints and a double are written, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes eight strings, four ints and one double in field order; flags is unused because
     * nothing nested is written. Both readers must consume the same types in the same sequence, or
     * the ints and the double are read from the wrong bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.callType);
        dest.writeString(this.phone);
        dest.writeString(this.requestTime);
        dest.writeString(this.startCallTime);
        dest.writeString(this.answerTime);
        dest.writeString(this.endCallTime);
        dest.writeString(this.callResponse);
        dest.writeString(this.callResponseCode);
        dest.writeInt(this.smsTimes);
        dest.writeInt(this.freeSmsTimes);
        dest.writeInt(this.callTimes);
        dest.writeInt(this.freeCallTimes);
        dest.writeDouble(this.balance);
    }


    /**
     * Used by CREATOR, and mirrors writeToParcel step for step.
     */
    protected DoorSensorCallLog(Parcel in) {
        this.callType = in.readString();
        this.phone = in.readString();
        this.requestTime = in.readString();
        this.startCallTime = in.readString();
        this.answerTime = in.readString();
        this.endCallTime = in.readString();
        this.callResponse = in.readString();
        this.callResponseCode = in.readString();
        this.smsTimes = in.readInt();
        this.freeSmsTimes = in.readInt();
        this.callTimes = in.readInt();
        this.freeCallTimes = in.readInt();
        this.balance=in.readDouble();
    }
    /**
     * Refills an existing instance from a Parcel in the same order as writeToParcel. Being
     * protected, it can be called only from this package and from subclasses.
     */
    protected void readFromParcel(Parcel in) {
        this.callType = in.readString();
        this.phone = in.readString();
        this.requestTime = in.readString();
        this.startCallTime = in.readString();
        this.answerTime = in.readString();
        this.endCallTime = in.readString();
        this.callResponse = in.readString();
        this.callResponseCode = in.readString();
        this.smsTimes = in.readInt();
        this.freeSmsTimes = in.readInt();
        this.callTimes = in.readInt();
        this.freeCallTimes = in.readInt();
        this.balance=in.readDouble();
    }

    /**
     * Lets Android rebuild instances through the Parcel constructor and allocate typed arrays of
     * null slots through newArray.
     */
    public static final Parcelable.Creator<DoorSensorCallLog> CREATOR = new Parcelable.Creator<DoorSensorCallLog>() {
        @Override
        public DoorSensorCallLog createFromParcel(Parcel source) {
            return new DoorSensorCallLog(source);
        }

        @Override
        public DoorSensorCallLog[] newArray(int size) {
            return new DoorSensorCallLog[size];
        }
    };
}
