/*
 * Holds nine int status values, one named remote and eight numbered detector1 to detector8, and
 * carries them across Android Parcel boundaries. writeToParcel flattens the fields in a fixed
 * order, and both the Parcel constructor and readFromParcel read them back in that same order, so
 * all three must change together. CREATOR rebuilds instances for the framework by delegating to
 * the Parcel constructor. Apart from parceling, the class is plain mutable state: the setters
 * store any int without checks.
 */
package com.selbenix.sdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SensorStatusEntity implements Parcelable {
    /**
     * Stays 0 when the no-argument constructor is used and no setter is called; the same default
     * applies to each detector field.
     */
    private int remote;
    private int detector1;
    private int detector2;
    private int detector3;
    private int detector4;
    private int detector5;
    private int detector6;
    private int detector7;
    private int detector8;

    public SensorStatusEntity() {
    }

    /**
     * Arguments map one to one onto the fields in declaration order and are stored unchecked.
     */
    public SensorStatusEntity(int remote, int detector1, int detector2, int detector3, int detector4, int detector5, int detector6, int detector7, int detector8) {
        this.remote = remote;
        this.detector1 = detector1;
        this.detector2 = detector2;
        this.detector3 = detector3;
        this.detector4 = detector4;
        this.detector5 = detector5;
        this.detector6 = detector6;
        this.detector7 = detector7;
        this.detector8 = detector8;
    }

    public int getRemote() {
        return remote;
    }

    public void setRemote(int remote) {
        this.remote = remote;
    }

    public int getDetector1() {
        return detector1;
    }

    public void setDetector1(int detector1) {
        this.detector1 = detector1;
    }

    public int getDetector2() {
        return detector2;
    }

    public void setDetector2(int detector2) {
        this.detector2 = detector2;
    }

    public int getDetector3() {
        return detector3;
    }

    public void setDetector3(int detector3) {
        this.detector3 = detector3;
    }

    public int getDetector4() {
        return detector4;
    }

    public void setDetector4(int detector4) {
        this.detector4 = detector4;
    }

    public int getDetector5() {
        return detector5;
    }

    public void setDetector5(int detector5) {
        this.detector5 = detector5;
    }

    public int getDetector6() {
        return detector6;
    }

    public void setDetector6(int detector6) {
        this.detector6 = detector6;
    }

    public int getDetector7() {
        return detector7;
    }

    public void setDetector7(int detector7) {
        this.detector7 = detector7;
    }

    public int getDetector8() {
        return detector8;
    }

    public void setDetector8(int detector8) {
        this.detector8 = detector8;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.remote);
        dest.writeInt(this.detector1);
        dest.writeInt(this.detector2);
        dest.writeInt(this.detector3);
        dest.writeInt(this.detector4);
        dest.writeInt(this.detector5);
        dest.writeInt(this.detector6);
        dest.writeInt(this.detector7);
        dest.writeInt(this.detector8);
    }

    /**
     * Mirrors writeToParcel field for field; reading in any other order would assign each value to
     * the wrong detector.
     */
    protected SensorStatusEntity(Parcel in) {
        this.remote = in.readInt();
        this.detector1 = in.readInt();
        this.detector2 = in.readInt();
        this.detector3 = in.readInt();
        this.detector4 = in.readInt();
        this.detector5 = in.readInt();
        this.detector6 = in.readInt();
        this.detector7 = in.readInt();
        this.detector8 = in.readInt();
    }

    /**
     * Refills an existing instance from a Parcel positioned at the start of the nine ints; despite
     * the parameter name, it only reads.
     */
    protected void readFromParcel(Parcel dest) {
        this.remote = dest.readInt();
        this.detector1 = dest.readInt();
        this.detector2 = dest.readInt();
        this.detector3 = dest.readInt();
        this.detector4 = dest.readInt();
        this.detector5 = dest.readInt();
        this.detector6 = dest.readInt();
        this.detector7 = dest.readInt();
        this.detector8 = dest.readInt();
    }

    /**
     * createFromParcel and newArray both route through the helper methods below; newArray returns
     * an array whose slots are all null.
     */
    public static final Parcelable.Creator<SensorStatusEntity> CREATOR = new Parcelable.Creator<SensorStatusEntity>() {
        @Override
        public SensorStatusEntity createFromParcel(Parcel source) {
            return createEntity(source);
        }

        @Override
        public SensorStatusEntity[] newArray(int size) {
            return createEntityArray(size);
        }

        public SensorStatusEntity createEntity(Parcel in) {
            return new SensorStatusEntity(in);
        }

        public SensorStatusEntity[] createEntityArray(int size) {
            return new SensorStatusEntity[size];
        }
    };
}
