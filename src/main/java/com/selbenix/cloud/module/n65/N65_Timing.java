/*
 * Holds one scheduled entry, either an arming timer or a socket on/off timer, and lets it travel
 * between screens as a Parcelable extra. The order in writeToParcel must match the read order in
 * the Parcel constructor field for field, including armStatus coming before onOffStatus in both.
 */
package com.selbenix.cloud.module.n65;

import android.os.Parcel;
import android.os.Parcelable;

public class N65_Timing implements Parcelable {

    public int groupNum;
    public int isSet;//定时中group定义否，0未定义，1定义过
    public int isEnable;//定时否有效，1有效，0无效
    /**
     * Day bitmask, shown by N65_TimingAdapter with bit 0 as Monday through bit 6 as Sunday.
     */
    public int week;
    /**
     * Held as display text, for example "7:05" as built from cached hour and minute values.
     */
    public String time;
    public int onOffStatus;
    public int armStatus;
    public int socketNum;


    public static final Creator<N65_Timing> CREATOR = new Creator<N65_Timing>() {
        @Override
        public N65_Timing createFromParcel(Parcel source) {

            return new N65_Timing(source);
        }

        @Override
        public N65_Timing[] newArray(int size) {
            return new N65_Timing[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(groupNum);
        dest.writeInt(isSet);
        dest.writeInt(isEnable);
        dest.writeInt(week);
        dest.writeString(time);
        dest.writeInt(armStatus);
        dest.writeInt(onOffStatus);
        dest.writeInt(socketNum);
    }

    /**
     * Empty constructor for entries filled in field by field from server replies or the cache.
     */
    public N65_Timing() {

    }

    protected N65_Timing(Parcel in) {
        groupNum = in.readInt();
        isSet = in.readInt();
        isEnable = in.readInt();
        week = in.readInt();
        time = in.readString();
        armStatus = in.readInt();
        onOffStatus = in.readInt();
        socketNum = in.readInt();
    }
}
