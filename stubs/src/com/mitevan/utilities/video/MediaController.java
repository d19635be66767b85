/*
 * Stand-in for the app's video MediaController (missing from the first commit). A video's thumbnail
 * is taken with the platform's MediaMetadataRetriever. Re-encoding a video needs a transcoder that
 * no served package gives and that would outgrow its callers, so convertVideo reports that the video
 * was not converted, and the callers then send the original.
 */
package com.mitevan.utilities.video;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.mitevan.utilities.Log;

import java.io.File;

public class MediaController {

    /** The frame at timeUs microseconds into the video, or a representative frame for a negative time; null if none. */
    public static Bitmap getVideoThumFromVideoPath(String path, long timeUs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return timeUs < 0 ? retriever.getFrameAtTime() : retriever.getFrameAtTime(timeUs);
        } catch (Exception e) {
            Log.exception(e);
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public boolean convertVideo(VideoEditedInfo info, boolean compress, File outputFile) {
        return false;
    }
}
