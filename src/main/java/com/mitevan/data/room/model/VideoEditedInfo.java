/*
 * Holds the settings for one edited video: source and output paths, original and result
 * dimensions, a start and end time, rotation, bitrate and several flags. It travels between
 * components as a Parcelable, with the parcel constructor reading fields in exactly the order
 * writeToParcel writes them. It is saved or removed through the VideoEditedInfo DAO that
 * AppDatabase's singleton returns.
 */
package com.mitevan.data.room.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.mitevan.data.room.AppDatabase;

public class VideoEditedInfo implements Parcelable {
    public int id;


    public boolean addToDatabase = true;
    public int fileId = -1;

    public boolean videoRecordedInBlaBla;
    public String originalPath;
    public String outputFilePath;
    public int resultWidth;
    public int originalWidth;
    public int resultHeight;
    public int originalHeight;
    /**
     * Both times start at -1 until set, and the parcel carries that value through unchanged.
     */
    public long startTime = -1L;
    public long endTime = -1L;
    public String rotationValue = null;
    public int bitrate;
    public boolean compress;


    public VideoEditedInfo() {
    }

    /**
     * Must read each field with the same type and in the same order that writeToParcel writes it;
     * adding a field to only one side shifts every later read. Booleans come back as bytes, where
     * any nonzero byte means true.
     */
    protected VideoEditedInfo(Parcel in) {
        fileId = in.readInt();
        id = in.readInt();
        startTime = in.readLong();
        endTime = in.readLong();
        rotationValue = in.readString();
        originalWidth = in.readInt();
        originalHeight = in.readInt();
        resultWidth = in.readInt();
        resultHeight = in.readInt();
        bitrate = in.readInt();
        originalPath = in.readString();
        outputFilePath = in.readString();
        compress = in.readByte() != 0;
        videoRecordedInBlaBla = in.readByte() != 0;
        addToDatabase = in.readByte() != 0;
    }


    /**
     * Returns the value the DAO's insert gives back for this object.
     */
    public long insert() {
        return AppDatabase.getInstance().VideoEditedInfoDAO().insert(this);
    }

    public void delete() {
        AppDatabase.getInstance().VideoEditedInfoDAO().delete(this);
    }

    public static void deleteFile() {
    }

    public static final Creator<VideoEditedInfo> CREATOR = new Creator<VideoEditedInfo>() {
        @Override
        public VideoEditedInfo createFromParcel(Parcel in) {
            return new VideoEditedInfo(in);
        }

        @Override
        public VideoEditedInfo[] newArray(int size) {
            return new VideoEditedInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans go out as 1 or 0 bytes, which the != 0 checks in the parcel constructor turn back
     * into true or false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(fileId);
        dest.writeInt(id);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeString(rotationValue);
        dest.writeInt(originalWidth);
        dest.writeInt(originalHeight);
        dest.writeInt(resultWidth);
        dest.writeInt(resultHeight);
        dest.writeInt(bitrate);
        dest.writeString(originalPath);
        dest.writeString(outputFilePath);
        dest.writeByte((byte) (compress ? 1 : 0));
        dest.writeByte((byte) (videoRecordedInBlaBla ? 1 : 0));
        dest.writeByte((byte) (addToDatabase ? 1 : 0));
    }
}
