package com.elnodor.widget.stickygridview;

import android.os.Parcel;
import android.os.Parcelable;

/** A picture of the local picture grid: its path, its day (yyyy-MM-dd) and that day's section. */
public class GridItem implements Parcelable {
	private final String path;
	private final String time;
	private int section;

	public GridItem(String path, String time) {
		this.path = path;
		this.time = time;
	}

	public String getPath() {
		return path;
	}

	public String getTime() {
		return time;
	}

	public void setSection(int section) {
		this.section = section;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(path);
		dest.writeString(time);
		dest.writeInt(section);
	}

	public static final Creator<GridItem> CREATOR = new Creator<GridItem>() {
		@Override
		public GridItem createFromParcel(Parcel in) {
			GridItem item = new GridItem(in.readString(), in.readString());
			item.section = in.readInt();
			return item;
		}

		@Override
		public GridItem[] newArray(int size) {
			return new GridItem[size];
		}
	};
}
