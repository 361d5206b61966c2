/*
 * Pairs an int position with a name and parcels them as an int followed by a string. The protected
 * Parcel constructor and readFromParcel must both read in that same order.
 */
package com.selbenix.sdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class OutletEntity implements Parcelable {
	private int pos;
	private String name;

	/**
	 * Leaves pos at 0 and name at null.
	 */
	public OutletEntity() {

	}

	public OutletEntity(int pos, String name) {
		this.pos = pos;
		this.name = name;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.pos);
		dest.writeString(this.name);
	}

	/**
	 * createFromParcel routes through the named helper, which calls the protected Parcel
	 * constructor; the anonymous class can reach that constructor because it is nested in this
	 * class.
	 */
	public static final Parcelable.Creator<OutletEntity> CREATOR = new Parcelable.Creator<OutletEntity>() {
		public OutletEntity createOutletEntityFromParcel(Parcel in) {
			return new OutletEntity(in);
		}

		public OutletEntity[] newOutletEntityArray(int size) {
			return new OutletEntity[size];
		}

		@Override
		public OutletEntity createFromParcel(Parcel source) {
			return createOutletEntityFromParcel(source);
		}

		@Override
		public OutletEntity[] newArray(int size) {
			return newOutletEntityArray(size);
		}
	};

	protected OutletEntity(Parcel in) {
		this.pos = in.readInt();
		this.name = in.readString();
	}

	protected void readFromParcel(Parcel in) {
		this.pos = in.readInt();
		this.name = in.readString();
	}

}
