/*
 * Carries one video's edit settings (trim times, source and result sizes, bitrate, rotation, paths
 * and two flags) and converts them between a video_edited_info table row, an Android Parcel and an
 * underscore-joined string. A value of -1 marks an unset id or time, and null marks an unset
 * string; getContentValues drops those, and the ContentValues constructor skips -1 when reading
 * back. Table access goes through the DataBaseCreator singleton. insert stores the new row id in
 * id, which update and delete then use as their key, while deleteFile and getFileInfoById select
 * by file_id.
 */
package com.mitevan.utilities.video;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import com.mitevan.model.DataBaseCreator;

import java.util.Locale;

public class VideoEditedInfo implements Parcelable {

    /**
     * A value of -1 means no time is set; getContentValues then omits the column, and the row
     * constructor keeps -1.
     */
    public long startTime = -1;
    public long endTime = -1;
    /**
     * Sizes and bitrate start at 0, not -1, so a fresh object writes 0 for each of them.
     */
    public int bitrate;
    public int originalWidth;
    public int originalHeight;
    public int resultWidth;
    public int resultHeight;
    public boolean compress;
    public String originalPath;
    public String outputFilePath;
    public String rotationValue = null;
    /**
     * id is the table's _id and stays -1 until insert or a loaded row sets it.
     */
    public int fileId = -1;
    public int id = -1;
    public boolean videoRecordedInBlaBla;

    public VideoEditedInfo() {

    }

    public VideoEditedInfo(ContentValues contentValues) {
        // _id and file_id are unboxed with no null check, so the row must carry both keys; a
        // stored -1 keeps the default.
        int integerReader = contentValues.getAsInteger(FIELD_ID);
        if (integerReader != -1)
            id = integerReader;

        integerReader = contentValues.getAsInteger(FIELD_FILE_ID);
        if (integerReader != -1)
            fileId = integerReader;

        String stringReader = null;
        // Testing the string form first means a missing or null column leaves startTime at -1
        // instead of failing on unboxing.
        if (contentValues.getAsString(FIELD_startTime) != null) {
            // Read as a long, so stored times beyond the int range keep their full value.
            long longReader = contentValues.getAsLong(FIELD_startTime);
            if (longReader != -1) {
                startTime = longReader;
            }
        }

        stringReader = contentValues.getAsString(FIELD_rotationValue);
        if (stringReader != null)
            rotationValue = stringReader;

        if (contentValues.getAsString(FIELD_endTime) != null) {
            long longReader = contentValues.getAsLong(FIELD_endTime);
            if (longReader != -1) {
                endTime = longReader;
            }
        }

        // A missing column or a stored -1 leaves the dimension at its default of 0, not -1.
        if (contentValues.getAsString(FIELD_originalWidth) != null) {
            integerReader = contentValues.getAsInteger(FIELD_originalWidth);
            if (integerReader != -1) {
                originalWidth = integerReader;
            }
        }

        if (contentValues.getAsString(FIELD_originalHeight) != null) {
            integerReader = contentValues.getAsInteger(FIELD_originalHeight);
            if (integerReader != -1) {
                originalHeight = integerReader;
            }
        }

        if (contentValues.getAsString(FIELD_resultWidth) != null) {
            integerReader = contentValues.getAsInteger(FIELD_resultWidth);
            if (integerReader != -1) {
                resultWidth = integerReader;
            }
        }

        if (contentValues.getAsString(FIELD_resultHeight) != null) {
            integerReader = contentValues.getAsInteger(FIELD_resultHeight);
            if (integerReader != -1) {
                resultHeight = integerReader;
            }
        }

        if (contentValues.getAsString(FIELD_bitrate) != null) {
            integerReader = contentValues.getAsInteger(FIELD_bitrate);
            if (integerReader != -1) {
                bitrate = integerReader;
            }
        }

        stringReader = contentValues.getAsString(FIELD_originalPath);
        if (stringReader != null)
            originalPath = stringReader;

        stringReader = contentValues.getAsString(FIELD_outputFilePath);
        if (stringReader != null)
            outputFilePath = stringReader;

        // A missing column gives false; otherwise the value must read as the integer 1 to give
        // true.
        if (contentValues.getAsBoolean(FIELD_compress) != null && 1 == contentValues.getAsInteger(FIELD_compress)) {
            compress = true;
        } else
            compress = false;

        if (contentValues.getAsBoolean(FIELD_videoRecordedInBlaBla) != null && 1 == contentValues.getAsInteger(FIELD_videoRecordedInBlaBla)) {
            videoRecordedInBlaBla = true;
        } else
            videoRecordedInBlaBla = false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, with booleans as bytes where
     * any nonzero value is true; reordering either side shifts every later field. addToDatabase
     * travels only through this path.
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
        dest.writeByte((byte)(videoRecordedInBlaBla ? 1 : 0));
        dest.writeByte((byte) (addToDatabase ? 1 : 0));
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<VideoEditedInfo> CREATOR = new Parcelable.Creator<VideoEditedInfo>() {
        @Override
        public VideoEditedInfo createFromParcel(Parcel in) {
            return new VideoEditedInfo(in);
        }

        @Override
        public VideoEditedInfo[] newArray(int size) {
            return new VideoEditedInfo[size];
        }
    };

    public String getString() {
        // The leading -1 fills slot 0, which parseString skips, and Locale.US keeps the digits
        // ASCII. Ids, outputFilePath and both flags are left out, and bitrate comes before the
        // result size: 0, 5000, "90", 1920x1080, 2000000, 640x360 and "/a/b_c.mp4" give
        // -1_0_5000_90_1920_1080_2000000_640_360_/a/b_c.mp4.
        return String.format(Locale.US, "-1_%d_%d_%s_%d_%d_%d_%d_%d_%s", startTime, endTime, rotationValue, originalWidth, originalHeight, bitrate, resultWidth, resultHeight, originalPath);
    }

    public void parseString(String string) {
        // A string shorter than 6 characters, or one that splits into fewer than 10 parts, leaves
        // every field unchanged.
        if (string.length() < 6) {
            return;
        }
        String[] args = string.split("_");
        if (args.length >= 10) {
            // A non-numeric part throws NumberFormatException, and any fields assigned before it
            // stay changed.
            startTime = Long.parseLong(args[1]);
            endTime = Long.parseLong(args[2]);
            rotationValue = args[3];
            originalWidth = Integer.parseInt(args[4]);
            originalHeight = Integer.parseInt(args[5]);
            bitrate = Integer.parseInt(args[6]);
            resultWidth = Integer.parseInt(args[7]);
            resultHeight = Integer.parseInt(args[8]);
            // the path may itself contain underscores, so rejoin the remaining parts
            for (int i = 9; i < args.length; i++) {
                // For the sample string, with originalPath starting null, args[9] "/a/b" and
                // args[10] "c.mp4" rebuild "/a/b_c.mp4".
                if (originalPath == null) {
                    originalPath = args[i];
                } else {
                    originalPath += "_" + args[i];
                }
            }
        }
    }

    /*
    For saving data in Database
     */
    public ContentValues getContentValues() {
        // _id is never put, so update cannot rewrite the key, and insert takes the row id from the
        // helper instead. Both flags are always written.
        ContentValues cv = new ContentValues();

        if (fileId != -1)
            cv.put(FIELD_FILE_ID, this.fileId);

        if (startTime != -1)
            cv.put(FIELD_startTime, this.startTime);

        if (endTime != -1)
            cv.put(FIELD_endTime, this.endTime);

        if (originalWidth != -1)
            cv.put(FIELD_originalWidth, this.originalWidth);

        if (rotationValue != null)
            cv.put(FIELD_rotationValue, this.rotationValue);


        if (originalHeight != -1)
            cv.put(FIELD_originalHeight, this.originalHeight);

        if (resultWidth != -1)
            cv.put(FIELD_resultWidth, this.resultWidth);

        if (resultHeight != -1)
            cv.put(FIELD_resultHeight, this.resultHeight);

        if (bitrate != -1)
            cv.put(FIELD_bitrate, this.bitrate);

        if (originalPath != null)
            cv.put(FIELD_originalPath, this.originalPath);

        if (outputFilePath != null)
            cv.put(FIELD_outputFilePath, this.outputFilePath);

        cv.put(FIELD_compress, this.compress);

        cv.put(FIELD_videoRecordedInBlaBla, this.videoRecordedInBlaBla);

        return cv;
    }

    /**
     * Inserts this row and stores the returned row id in {@code id}.
     */
    public int insert() {
        // The long returned by the helper is narrowed to int, stored as id and returned, so later
        // update and delete calls target the new row.
        return this.id = (int) DataBaseCreator.getInstance().insert(VIDEO_EDIT_NAME, this.getContentValues());
    }

    public boolean update() {
        // The clause is built from id, so an object that was never inserted or loaded targets _id
        // = -1.
        return DataBaseCreator.getInstance().update(VIDEO_EDIT_NAME, FIELD_ID + " = " + this.id, this.getContentValues());
    }

    public boolean delete() {
        return DataBaseCreator.getInstance().delete(VIDEO_EDIT_NAME, FIELD_ID + " = " + this.id);
    }

    public static boolean deleteFile(int fileId) {
        // Removes every row linked to fileId, not just one.
        return DataBaseCreator.getInstance().delete(VIDEO_EDIT_NAME, FIELD_FILE_ID + " = '" + fileId + "'");
    }

    /*
    For getting all edited data for a file
     */
    public static VideoEditedInfo getFileInfoById(int fileId){
        // Only the first matching row is returned: the loop body returns on its first pass, and
        // the finally block closes the cursor before that value leaves. When no row matches, the
        // result is null.
        String sql = "SELECT * FROM "+VIDEO_EDIT_NAME+" WHERE "+FIELD_FILE_ID+" = '"+fileId+"'";

        Cursor c = DataBaseCreator.getInstance().db.rawQuery(sql, null);

        try{
            if (c.moveToFirst()) {
                do {
                    ContentValues cv = new ContentValues();

                    DatabaseUtils.cursorRowToContentValues(c, cv);

                    return new VideoEditedInfo(cv);

                } while (c.moveToNext());
            }
        }finally {
            c.close();
        }
        return null;

    }

    public static final String VIDEO_EDIT_NAME = "video_edited_info";
    
    /**
     * Defaults to true and is carried only by the Parcel form, never by the table row or the
     * string.
     */
    public boolean addToDatabase = true;
    // Column names of the video_edited_info table
    public static final String FIELD_ID = "_id";
    public static final String FIELD_FILE_ID = "file_id";
    public static final String FIELD_startTime = "startTime";
    public static final String FIELD_rotationValue = "rotationValue";
    public static final String FIELD_endTime = "endTime";
    public static final String FIELD_originalWidth = "originalWidth";
    public static final String FIELD_originalHeight = "originalHeight";
    public static final String FIELD_resultWidth = "resultWidth";
    public static final String FIELD_resultHeight = "resultHeight";
    public static final String FIELD_bitrate = "bitrate";
    public static final String FIELD_originalPath = "originalPath";
    public static final String FIELD_outputFilePath = "outputFilePath";
    public static final String FIELD_compress = "compress";
    public static final String FIELD_videoRecordedInBlaBla = "videoRecordedInBlaBla";


}
