/*
 * Extends File with media playback state: loaded wave bytes, a duration string, seek progress, a
 * play status and a status height. A MediaFile is either built empty or copied from a File, and it
 * can load its wave bytes from firstLocalLocation. It counts as equal to another MediaFile only
 * when the File part and the playback fields both match.
 */
package com.mitevan.data.room.rawObject.childObjects;

import com.mitevan.data.room.model.File;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.Log;
import com.mitevan.utilities.ObjectComparator;

import java.io.FileInputStream;
import java.io.Serializable;

public class MediaFile extends File implements Serializable {

    public byte[] waveBytes;
    public String currentDuration;
    public int seekBarProgress = 0;
    public static final int played = 11;
    public static final int stopped = 13;
    /**
     * A new object starts as stopped.
     */
    public int playStatus = stopped;
    public int mediaStatusHeight;

    public MediaFile() {
    }

    /**
     * Copies fifteen File fields one by one and leaves the playback fields at their defaults; a
     * field added to File is not copied unless it is listed here.
     */
    public MediaFile(File file) {
        this.id = file.id;
        this.type = file.type;
        this.direction = file.direction;
        this.status = file.status;
        this.firstLocalLocation = file.firstLocalLocation;
        this.secondLocalLocation = file.secondLocalLocation;
        this.remoteLocation = file.remoteLocation;
        this.caption = file.caption;
        this.fileKey = file.fileKey;
        this.secondRemoteLocation = file.secondRemoteLocation;
        this.fileSize = file.fileSize;
        this.duration = file.duration;
        this.forwardCounter = file.forwardCounter;
        this.format = file.format;
        this.title = file.title;
    }


    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MediaFile) {
            // The File part is compared first, so the playback fields are checked only when base
            // equality holds.
            if (super.equals((MediaFile) obj)) {
                MediaFile mediaFile = (MediaFile) obj;
                return ObjectComparator.compare(mediaFile.currentDuration, currentDuration)
                        && mediaFile.seekBarProgress == seekBarProgress
                        && mediaFile.playStatus == playStatus
                        && mediaFile.waveBytes == waveBytes
                        && mediaFile.mediaStatusHeight == mediaStatusHeight
                        && mediaFile.playStatus == playStatus;
            }
        }
        return false;
    }

    /**
     * Loads the file at firstLocalLocation into waveBytes; on any failure it logs it and leaves
     * waveBytes unchanged.
     */
    public void loadWaveBytes() {
        try {
            // A null firstLocalLocation makes the java.io.File constructor throw
            // NullPointerException, which the catch below also handles.
            waveBytes = AndroidUtilities.readBytes(new FileInputStream(new java.io.File(firstLocalLocation)));
        }catch (Exception e){
            Log.exception(e);
        }
    }
}
