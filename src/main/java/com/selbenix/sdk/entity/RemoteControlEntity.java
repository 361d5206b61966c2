/*
 * Stores an on/off flag with a zone string and parcels the flag first, as a byte, then the zone.
 * Both read paths decode in that order, so any reordering in writeToParcel must be mirrored in the
 * Parcel constructor and in readFromParcel.
 */
package com.selbenix.sdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class RemoteControlEntity implements Parcelable {
	private boolean onOff;
	private String zone;

	/**
	 * Leaves onOff false and zone null.
	 */
	public RemoteControlEntity() {

	}

	public RemoteControlEntity(boolean onOff, String zone) {
		this.onOff = onOff;
		this.zone = zone;
	}

	public boolean isOnOff() {
		return onOff;
	}

	public void setOnOff(boolean onOff) {
		this.onOff = onOff;
	}

	public String getZone() {
		return zone;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// true is written as byte 1 and false as 0; reading treats any non-zero byte as true.
		dest.writeByte(this.onOff ? (byte) 1 : (byte) 0);
		dest.writeString(this.zone);
	}

	public static final Parcelable.Creator<RemoteControlEntity> CREATOR = new Parcelable.Creator<RemoteControlEntity>() {
		public RemoteControlEntity createRemoteControlEntityFromParcel(Parcel in) {
			return new RemoteControlEntity(in);
		}

		public RemoteControlEntity[] newRemoteControlEntityArray(int size) {
			return new RemoteControlEntity[size];
		}

		@Override
		public RemoteControlEntity createFromParcel(Parcel source) {
			return createRemoteControlEntityFromParcel(source);
		}

		@Override
		public RemoteControlEntity[] newArray(int size) {
			return newRemoteControlEntityArray(size);
		}
	};

	protected RemoteControlEntity(Parcel in) {
		this.onOff = in.readByte() != 0;
		this.zone = in.readString();
	}

	/**
	 * Reuses an existing instance, replacing both fields from the Parcel's current position.
	 */
	protected void readFromParcel(Parcel in) {
		this.onOff = in.readByte() != 0;
		this.zone = in.readString();
	}
}
