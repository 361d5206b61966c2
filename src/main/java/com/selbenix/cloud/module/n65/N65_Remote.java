/*
 * Carries one remote's name, number, sensor bit mask, per-sensor names and added flag, and makes
 * it Parcelable so it can travel in intent extras.
 */
package com.selbenix.cloud.module.n65;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class N65_Remote implements Parcelable {
    public String name;
    public int num;
    public int remote_sensors;
    public List<String> sensorName  = new ArrayList<>();
    public boolean isadd;
    public N65_Remote() {
    }

    /**
     * Reads fields in the exact order writeToParcel writes them; adding or reordering a field must
     * change both places together.
     */
    protected N65_Remote(Parcel in) {
        name = in.readString();
        num = in.readInt();
        remote_sensors = in.readInt();
        sensorName = in.createStringArrayList();
        isadd = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(num);
        dest.writeInt(remote_sensors);
        dest.writeStringList(sensorName);
        // The boolean goes out as a single byte, 1 for true and 0 for false, matching the read
        // above.
        dest.writeByte((byte) (isadd ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<N65_Remote> CREATOR = new Creator<N65_Remote>() {
        @Override
        public N65_Remote createFromParcel(Parcel in) {
            return new N65_Remote(in);
        }

        @Override
        public N65_Remote[] newArray(int size) {
            return new N65_Remote[size];
        }
    };
}
