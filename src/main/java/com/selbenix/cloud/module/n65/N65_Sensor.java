/*
 * Holds the settings of one sensor and passes it between screens as a Parcelable. writeToParcel
 * and the Parcel constructor write and read the fields in the same fixed order, with the added
 * flag as one byte, and CREATOR builds instances from a parcel.
 */
package com.selbenix.cloud.module.n65;

import android.os.Parcel;
import android.os.Parcelable;

public class N65_Sensor implements Parcelable{

    public int num;
    public String name;
    /**
     * 属性
     */
    public int attr;
    /**
     * 报警类型
     */
    public int stype;
    /**
     * 延时警报时间
     */
    public int delayarm;
    /**
     * 延时警报音量
     */
    public int delayarming;
    /**
     * 传感器信息的二维码(sensorNo)
     */
    public String sno;
    /**
     * 进入时间
     */
    public int itime;
    /**
     * 布防后出去的时间
     */
    public int stime;
    /**
     * 布防报警状态
     */
    public int arming;
    /**是否已添加*/
    public boolean isadd;

    /**
     * Lists every field, for logging.
     */
    @Override
    public String toString() {
        return "N65_Sensor{" +
                "name='" + name + '\'' +
                ", num=" + num +
                ", attr=" + attr +
                ", stype=" + stype +
                ", delayarm=" + delayarm +
                ", delayarming=" + delayarming +
                ", sno='" + sno + '\'' +
                ", itime=" + itime +
                ", stime=" + stime +
                ", arming=" + arming +
                ", isadd=" + isadd +
                '}';
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no special contents are flagged.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor exactly, starting with name and then num; a
        // new field must go in at the same place in both.
        dest.writeString(this.name);
        dest.writeInt(this.num);
        dest.writeInt(this.attr);
        dest.writeInt(this.stype);
        dest.writeInt(this.delayarm);
        dest.writeInt(this.delayarming);
        dest.writeString(this.sno);
        dest.writeInt(this.itime);
        dest.writeInt(this.stime);
        dest.writeInt(this.arming);
        // The flag is written as a byte, 1 for true and 0 for false.
        dest.writeByte(this.isadd ? (byte) 1 : (byte) 0);
    }

    /**
     * Empty constructor for building a sensor field by field.
     */
    public N65_Sensor() {
    }

    protected N65_Sensor(Parcel in) {
        this.name = in.readString();
        this.num = in.readInt();
        this.attr = in.readInt();
        this.stype = in.readInt();
        this.delayarm = in.readInt();
        this.delayarming = in.readInt();
        this.sno = in.readString();
        this.itime = in.readInt();
        this.stime = in.readInt();
        this.arming = in.readInt();
        // Any nonzero byte reads back as true.
        this.isadd = in.readByte() != 0;
    }

    public static final Creator<N65_Sensor> CREATOR = new Creator<N65_Sensor>() {
        @Override
        public N65_Sensor createFromParcel(Parcel source) {
            return new N65_Sensor(source);
        }

        @Override
        public N65_Sensor[] newArray(int size) {
            // Gives an array of the requested size, filled with nulls.
            return new N65_Sensor[size];
        }
    };
}
