/*
 * Extends File with playback state: duration texts, seek bar progress, a play status, an audio
 * session id and the bytes of the file at its first local path. The copy constructor lifts the
 * stored fields of a plain File, so this playback state can be kept alongside them.
 */
package com.mitevan.model;

import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.Log;

import java.io.FileInputStream;
import java.io.Serializable;

public class MediaFile extends File implements Serializable {
    public String currentDuration;
    public String durationText;
    public int maxDuration = 0;
    public int mediaStatusHeight;
    public int previousStatus;
    public int audioSessionId;
    public int seekBarProgress = 0;
    /**
     * Holds one of played, paused or stoped, and starts as stoped.
     */
    public int playStatus = stoped;
    public static final int played = 11;
    public static final int paused = 12;
    public static final int stoped = 13;
    public byte[] waveBytes;


    public MediaFile() {

    }

    /**
     * Copies fifteen File fields one by one; any File field not listed here keeps its default in
     * the new object.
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

    /**
     * Loads the whole file at firstLocalLocation into waveBytes. On failure the error is logged
     * and waveBytes keeps its previous value.
     */
    public void loadWaveBytes() {
        try {
            FileInputStream fis;
            fis = new FileInputStream(new java.io.File(firstLocalLocation));
            waveBytes = AndroidUtilities.readBytes(fis);
        } catch (Exception e) {
            Log.exception(e);
        }

    }
}
