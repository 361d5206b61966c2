/*
 * Describes one recording on a camera's TF card by start and end time, name, path and size, and is
 * Parcelable so it can pass between Android components. writeToParcel and the Parcel constructor
 * must keep the same field order: two times, then name, path and size. writeTime writes each time
 * as a presence flag followed, when the time is set, by its epoch milliseconds, and readTime
 * reverses that.
 */
package com.nordaren.core.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.Time;

/**
 * A recording on a camera's TF card.
 */
public class XmRemoteFile implements Parcelable {

    private Time startTime;
    private Time endTime;
    private String fileName;
    private String filePath;
    private int fileSize;

    public XmRemoteFile() {
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them; reordering either side shifts
     * every later value.
     */
    protected XmRemoteFile(Parcel in) {
        startTime = readTime(in);
        endTime = readTime(in);
        fileName = in.readString();
        filePath = in.readString();
        fileSize = in.readInt();
    }

    private static Time readTime(Parcel in) {
        // A 0 flag means the time was null when written, and no millisecond value follows it.
        if (in.readInt() == 0) return null;
        Time t = new Time();
        t.set(in.readLong());
        return t;
    }

    private static void writeTime(Parcel dest, Time t) {
        dest.writeInt(t == null ? 0 : 1);
        // Only the instant travels; readTime rebuilds it in a new Time, which uses the default
        // time zone.
        if (t != null) dest.writeLong(t.toMillis(false));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeTime(dest, startTime);
        writeTime(dest, endTime);
        dest.writeString(fileName);
        dest.writeString(filePath);
        dest.writeInt(fileSize);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<XmRemoteFile> CREATOR = new Creator<XmRemoteFile>() {
        @Override
        public XmRemoteFile createFromParcel(Parcel in) {
            return new XmRemoteFile(in);
        }

        @Override
        public XmRemoteFile[] newArray(int size) {
            return new XmRemoteFile[size];
        }
    };

    public Time getStartTime() {
        return startTime;
    }

    public void setStartTime(Time startTime) {
        this.startTime = startTime;
    }

    public Time getEndTime() {
        return endTime;
    }

    public void setEndTime(Time endTime) {
        this.endTime = endTime;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    @Override
    public String toString() {
        // format2445 prints each time in RFC 2445 form, and a null time prints as null.
        return "XmRemoteFile{" + fileName + " " + (startTime == null ? null : startTime.format2445()) + "-"
                + (endTime == null ? null : endTime.format2445()) + "}";
    }
}
