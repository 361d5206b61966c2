/*
 * Holds a position, a password string and a control-zone string. It parcels them in the order pos,
 * pwd, controlZone and offers toUser, a comma-joined text form of the two strings.
 */
package com.selbenix.sdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class UserEntity implements Parcelable {
    private int pos;            //位置
    private String pwd;         //密码
    private String controlZone; //控制防区

    public UserEntity(int pos, String pwd, String controlZone) {
        this.pos = pos;
        this.pwd = pwd;
        this.controlZone = controlZone;
    }

    public UserEntity() {
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getControlZone() {
        return controlZone;
    }

    public void setControlZone(String controlZone) {
        this.controlZone = controlZone;
    }

    /**
     * Joins pwd and controlZone with one comma and leaves out pos; pwd "abc" and controlZone "12"
     * give "abc,12", and a null field appears as the text "null".
     */
    public String toUser() {
        return pwd + "," + controlZone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // pos is written first as an int; the two strings follow and may be null.
        dest.writeInt(this.pos);
        dest.writeString(this.pwd);
        dest.writeString(this.controlZone);
    }

    /**
     * Must read pos, pwd and controlZone in the same order writeToParcel writes them;
     * readFromParcel repeats that order.
     */
    protected UserEntity(Parcel in) {
        this.pos = in.readInt();
        this.pwd = in.readString();
        this.controlZone = in.readString();
    }

    protected void readFromParcel(Parcel dest) {
        this.pos = dest.readInt();
        this.pwd = dest.readString();
        this.controlZone = dest.readString();
    }

    public static final Parcelable.Creator<UserEntity> CREATOR = new Parcelable.Creator<UserEntity>() {
        @Override
        public UserEntity createFromParcel(Parcel source) {
            return createEntity(source);
        }

        @Override
        public UserEntity[] newArray(int size) {
            return createEntityArray(size);
        }

        public UserEntity createEntity(Parcel in) {
            return new UserEntity(in);
        }

        public UserEntity[] createEntityArray(int size) {
            return new UserEntity[size];
        }
    };
}
