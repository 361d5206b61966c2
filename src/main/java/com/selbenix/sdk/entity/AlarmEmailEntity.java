/*
 * Holds one alarm e-mail entry (an address, a group number and an int send flag) as a mutable bean
 * that can be copied with clone or passed between Android components through a Parcel.
 * writeToParcel and the Parcel constructor, which CREATOR calls, must use the same field order:
 * email as a string, then groupNum, then isSend as ints.
 */
package com.selbenix.sdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AlarmEmailEntity implements Parcelable, Cloneable {

    private String email;
    private int groupNum;
    private int isSend;

    public AlarmEmailEntity() {
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getGroupNum() {
        return groupNum;
    }

    public void setGroupNum(int groupNum) {
        this.groupNum = groupNum;
    }

    public int getIsSend() {
        return isSend;
    }

    public void setIsSend(int isSend) {
        this.isSend = isSend;
    }

    /**
     * Makes a shallow copy through Object.clone. Because the class implements Cloneable, the catch
     * branch is not reached. The copy shares the same immutable email String.
     */
    @Override
    public AlarmEmailEntity clone() {
        try {
            return (AlarmEmailEntity) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.email);
        dest.writeInt(this.groupNum);
        dest.writeInt(this.isSend);
    }

    protected AlarmEmailEntity(Parcel in) {
        this.email = in.readString();
        this.groupNum = in.readInt();
        this.isSend = in.readInt();
    }

    public static final Parcelable.Creator<AlarmEmailEntity> CREATOR = new Parcelable.Creator<AlarmEmailEntity>() {
        @Override
        public AlarmEmailEntity createFromParcel(Parcel source) {
            return new AlarmEmailEntity(source);
        }

        @Override
        public AlarmEmailEntity[] newArray(int size) {
            return new AlarmEmailEntity[size];
        }
    };
}
