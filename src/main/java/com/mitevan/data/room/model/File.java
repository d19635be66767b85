/*
 * Room-backed record for a message attachment: local and remote locations, key, size, duration,
 * caption, plus integer type, direction and status codes from the nested constant classes. The
 * instance methods insert, update and delete pass the object itself to the FileDAO of the
 * AppDatabase singleton. The static helpers look up or remove rows by id. Both full constructors
 * end by calling ModifyDurationIfItWasInOldFormat, so building a finished general file or voice
 * message can open the media at firstLocalLocation and recompute its duration in milliseconds.
 */
package com.mitevan.data.room.model;

import android.media.MediaPlayer;

import com.mitevan.data.room.AppDatabase;
import com.mitevan.utilities.Log;
import com.mitevan.utilities.ObjectComparator;

import java.io.Serializable;

public class File implements Serializable {

    /**
     * Row id, 0 until insert stores the generated value; the 15-argument constructor leaves it at
     * 0.
     */
    public long id;
    public int type;
    public String remoteImageId;
    public int direction;
    public int status;
    public String firstLocalLocation;
    public String secondLocalLocation;
    public String remoteLocation;
    public String secondRemoteLocation;
    public String fileKey;
    public String fileSize;
    public String duration;
    public String caption;
    /**
     * The default of 1 applies only to the no-argument constructor, since both full constructors
     * assign it.
     */
    public int forwardCounter = 1;
    public String title;
    public String format;

    public File() {
    }

    /**
     * Parameter order differs from the other constructor: here forwardCounter, title, format and
     * fileKey come last, so moving a call from one constructor to the other without reordering
     * silently shifts values between String fields.
     */
    public File(int type, String remoteImageId, int direction, int status, String firstLocalLocation,
                String secondLocalLocation, String remoteLocation, String secondRemoteLocation,
                String fileSize, String duration, String caption, int forwardCounter, String title, String format, String fileKey) {
        this.type = type;
        this.remoteImageId = remoteImageId;
        this.direction = direction;
        this.status = status;
        this.firstLocalLocation = firstLocalLocation;
        this.secondLocalLocation = secondLocalLocation;
        this.remoteLocation = remoteLocation;
        this.secondRemoteLocation = secondRemoteLocation;
        this.fileKey = fileKey;
        this.fileSize = fileSize;
        this.duration = duration;
        this.caption = caption;
        this.format = format;
        this.title = title;
        this.forwardCounter = forwardCounter;
        ModifyDurationIfItWasInOldFormat();
    }

    public File(long id, int type, String remoteImageId, int direction, int status, String firstLocalLocation, String secondLocalLocation, String remoteLocation, String secondRemoteLocation, String fileKey, String fileSize, String duration, String caption, String title, String format, int forwardCounter) {
        this.id = id;
        this.type = type;
        this.remoteImageId = remoteImageId;
        this.direction = direction;
        this.status = status;
        this.firstLocalLocation = firstLocalLocation;
        this.secondLocalLocation = secondLocalLocation;
        this.remoteLocation = remoteLocation;
        this.secondRemoteLocation = secondRemoteLocation;
        this.fileKey = fileKey;
        this.fileSize = fileSize;
        this.duration = duration;
        this.caption = caption;
        this.title = title;
        this.format = format;
        this.forwardCounter = forwardCounter;
        ModifyDurationIfItWasInOldFormat();
    }

    /**
     * Two files are equal only when every persisted field matches, id included, so an instance not
     * yet inserted (id 0) does not equal its stored row.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof File)) {
            return false;
        }
        File file = (File) obj;
        return file.id == id && file.type == type && ObjectComparator.compare(file.remoteImageId, remoteImageId) &&
                file.direction == direction && file.status == status
                && ObjectComparator.compare(file.firstLocalLocation, firstLocalLocation)
                && ObjectComparator.compare(file.secondLocalLocation, secondLocalLocation)
                && ObjectComparator.compare(file.remoteLocation, remoteLocation)
                && ObjectComparator.compare(file.secondRemoteLocation, secondRemoteLocation)
                && ObjectComparator.compare(file.fileKey, fileKey)
                && ObjectComparator.compare(file.fileSize, fileSize)
                && ObjectComparator.compare(file.duration, duration)
                && ObjectComparator.compare(file.caption, caption)
                && ObjectComparator.compare(file.title, title)
                && ObjectComparator.compare(file.format, format)
                && file.forwardCounter == forwardCounter;
    }

    /**
     * Returns true when the DAO reports at least one removed row; VideoEditedInfo.deleteFile runs
     * first whatever that outcome is.
     */
    public boolean delete() {
        VideoEditedInfo.deleteFile();
        return AppDatabase.getInstance().FileDAO().delete(this) > 0;
    }

    public long insert() {
        // Keeps the generated row id on this object so later update and delete calls target the
        // same row.
        id = AppDatabase.getInstance().FileDAO().insert(this);
        return id;
    }

    public boolean update() {
        return AppDatabase.getInstance().FileDAO().update(this) > 0;
    }

    public static void deleteFile(final long fileId) {
        VideoEditedInfo.deleteFile();
    }

    public static File getFileById(int fileId) {
        return AppDatabase.getInstance().FileDAO().getFileById(fileId);
    }

    public static void deleteMultipleFiles(int[] ids) {
        AppDatabase.getInstance().FileDAO().deleteMultiple(ids);
    }

    public static void deleteAll() {
        AppDatabase.getInstance().FileDAO().deleteAll();
    }

    /**
     * Only general files and voice messages in SUCCESS status are checked. A null or empty
     * duration, or one Long.valueOf cannot parse, triggers getDuration: "83000" parses and is
     * kept, while "1:23" throws NumberFormatException and is replaced by the media length. Any
     * other type or status keeps duration exactly as given.
     */
    public void ModifyDurationIfItWasInOldFormat() {
        if ((type == FILE_TYPE.GENERAL_FILE || type == FILE_TYPE.VOICE_MESSAGE)
                && status == FILE_STATUS.SUCCESS) {
            if (duration == null || duration.equals("")) {
                getDuration();
            } else {
                try {
                    Long.valueOf(duration);
                } catch (NumberFormatException e) {
                    getDuration();
                }
            }
        }
    }

    // NOT ON MAIN THREAD
    public synchronized void getDuration() {
        MediaPlayer mp = new MediaPlayer();
        mp.reset();
        try {
            mp.setDataSource(firstLocalLocation);
            mp.prepare();
            // MediaPlayer.getDuration reports milliseconds, so an 83-second clip yields "83000", a
            // form the check above accepts next time.
            duration = String.valueOf(mp.getDuration());
        } catch (Exception e) {
            Log.exception(e);
        } finally {
            // Released in finally so the player is freed even when setDataSource or prepare
            // throws.
            mp.release();
        }
    }

    /**
     * Constants stored as-is in the type field.
     */
    public class FILE_TYPE {
        public static final int GENERAL_FILE = 0;
        public static final int VIDEO = 1;
        public static final int LOCATION = 2;
        public static final int IMAGE = 3;
        public static final int VCARD = 5;
        public static final int VOICE_MESSAGE = 6;
    }

    public class FILE_DIRECTION {
        public static final int DOWNLOAD = 0;
        public static final int UPLOAD = 1;
    }

    /**
     * Codes stored in status; only SUCCESS makes the constructors check the duration.
     */
    public class FILE_STATUS {
        public static final int PENDING = 0;
        public static final int SUCCESS = 1;
        public static final int DOWNLOADING = 2;
        public static final int UPLOADING = 3;
        public static final int COMPRESSING = 4;
        public static final int PENDING_COMPRESSION = 5;
        public static final int FAILED = 6;
    }


}
