/*
 * Holds a name with a checked flag and parcels them as a string, then one byte. Both read paths
 * must follow that order.
 */
package com.selbenix.sdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class PushEntity implements Parcelable {
	private String name;
	private boolean isChecked;

	/**
	 * The only public constructor requires both values; there is no no-argument form.
	 */
	public PushEntity(String name, boolean isChecked) {

		this.name = name;
		this.isChecked = isChecked;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean checked) {
		isChecked = checked;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		// The flag is encoded as byte 1 for true and 0 for false.
		dest.writeByte(this.isChecked ? (byte) 1 : (byte) 0);
	}

	public static final Parcelable.Creator<PushEntity> CREATOR = new Parcelable.Creator<PushEntity>() {
		public PushEntity createPushEntityFromParcel(Parcel in) {
			return new PushEntity(in);
		}

		public PushEntity[] newPushEntityArray(int size) {
			return new PushEntity[size];
		}

		@Override
		public PushEntity createFromParcel(Parcel source) {
			return createPushEntityFromParcel(source);
		}

		@Override
		public PushEntity[] newArray(int size) {
			return newPushEntityArray(size);
		}
	};

	protected PushEntity(Parcel in) {
		this.name = in.readString();
		// Any non-zero byte reads as true, so only 0 yields false; for example, a stored 1 gives
		// true.
		this.isChecked = in.readByte() != 0;
	}

	protected void readFromParcel(Parcel in) {
		this.name = in.readString();
		this.isChecked = in.readByte() != 0;
	}
}
