/*
 * Holds one alarm number slot (a position, a number string and an option string) and can turn it
 * into comma-joined text or travel through an Android Parcel. writeToParcel, the Parcel
 * constructor and readFromParcel all use the order int pos, num, numOpt, so changing one without
 * the others misreads the fields.
 */
package com.selbenix.sdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AlarmNumEntity implements Parcelable {

    private int pos;
    private String num;
    private String numOpt;

    public AlarmNumEntity(int pos, String num, String numOpt) {
        this.pos = pos;
        this.num = num;
        this.numOpt = numOpt;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getNumOpt() {
        return numOpt;
    }

    public void setNumOpt(String numOpt) {
        this.numOpt = numOpt;
    }

    public AlarmNumEntity() {

    }

    /**
     * Joins the three fields with commas. For example, pos 2, num "100" and numOpt "1" give
     * "2,100,1". A null string field appears as the text "null", and commas inside num or numOpt
     * are not escaped.
     */
    public String toAlarmNum() {
        return pos + "," + num + "," + numOpt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.pos);
        dest.writeString(this.num);
        dest.writeString(this.numOpt);
    }

    public void readFromParcel(Parcel source) {
        this.pos = source.readInt();
        this.num = source.readString();
        this.numOpt = source.readString();
    }

    protected AlarmNumEntity(Parcel in) {
        this.pos = in.readInt();
        this.num = in.readString();
        this.numOpt = in.readString();
    }

    public static final Parcelable.Creator<AlarmNumEntity> CREATOR = new Parcelable.Creator<AlarmNumEntity>() {
        @Override
        public AlarmNumEntity createFromParcel(Parcel source) {
            return new AlarmNumEntity(source);
        }

        @Override
        public AlarmNumEntity[] newArray(int size) {
            return new AlarmNumEntity[size];
        }
    };
}
