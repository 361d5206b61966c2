/*
 * Holds one call-list slot: an index, a phone string and an int named isCall, usable through
 * Parcel, Java serialization and clone. writeToParcel, the Parcel constructor and readFromParcel
 * all use the order idx, phone, isCall.
 */
package com.selbenix.sdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * None of the three fields is transient, so default Java serialization writes all of them; the
 * static CREATOR is not serialized.
 */
public class WD3CallPhone implements Parcelable, Serializable, Cloneable {
    private int idx;
    private String phone;
    private int isCall;

    public WD3CallPhone() {
    }

    public WD3CallPhone(int idx, String phone, int isCall) {
        this.idx = idx;
        this.phone = phone;
        this.isCall = isCall;
    }


    public int getIsCall() {
        return isCall;
    }

    public void setIsCall(int isCall) {
        this.isCall = isCall;
    }

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public WD3CallPhone clone() {
        try {
            return (WD3CallPhone) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // phone sits between the two ints; moving it would make every reader pick up the wrong
        // values.
        dest.writeInt(this.idx);
        dest.writeString(this.phone);
        dest.writeInt(this.isCall);
    }

    protected WD3CallPhone(Parcel in) {
        this.idx = in.readInt();
        this.phone = in.readString();
        this.isCall = in.readInt();
    }

    protected void readFromParcel(Parcel dest) {
        this.idx = dest.readInt();
        this.phone = dest.readString();
        this.isCall = dest.readInt();
    }

    public static final Parcelable.Creator<WD3CallPhone> CREATOR = new Parcelable.Creator<WD3CallPhone>() {
        @Override
        public WD3CallPhone createFromParcel(Parcel source) {
            return createEntity(source);
        }

        @Override
        public WD3CallPhone[] newArray(int size) {
            return createEntityArray(size);
        }

        public WD3CallPhone createEntity(Parcel in) {
            return new WD3CallPhone(in);
        }

        public WD3CallPhone[] createEntityArray(int size) {
            return new WD3CallPhone[size];
        }
    };
}
