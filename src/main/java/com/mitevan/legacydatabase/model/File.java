/*
 * Holds one stored file record, read from a ContentValues row and written back by
 * getContentValues. Unset numeric fields are -1 and unset strings are null, and getContentValues
 * puts only fields that are set, using the same column names the constructor reads. The
 * ContentValues constructor ends by calling ModifyDurationIfItWasInOldFormat. For completed media
 * files, that call re-measures a missing or non-numeric duration with MediaPlayer from
 * firstLocalLocation.
 */
package com.mitevan.legacydatabase.model;

import android.content.ContentValues;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.Serializable;

public class File implements Serializable{
    /**
     * -1 marks id, type, direction and status as unset, and getContentValues skips them in that
     * state.
     */
    public int id = -1;
    public int type = -1;
    public String remoteImageId;
    public int direction = -1;
    public int status = -1;
    public String firstLocalLocation;
    public String secondLocalLocation;
    public String remoteLocation;
    public String secondRemoteLocation;
    public String fileKey;
    /**
     * Size and duration are kept as text; getDuration stores the MediaPlayer length in
     * milliseconds as a decimal string.
     */
    public String fileSize;
    public String duration;
    /**
     * Starts at 1 and is always written by getContentValues.
     */
    public int forwardCounter = 1;
    public String caption;
    public String format;
    public String title;

    public File() {
    }

    /**
     * Numeric columns are unboxed from Integer to int, so _id, type, direction, status and
     * forward_counter must be present with a value. A string column replaces its default only when
     * it is non-null. The duration check runs after every field is set.
     */
    public File(ContentValues values) {
        int idhlafi = values.getAsInteger("_id");
        if (idhlafi != -1)
            id = idhlafi;
        int typehlafi = values.getAsInteger("type");
        if (typehlafi != -1)
            type = typehlafi;
        String remoteImageIdhlafi = values.getAsString("remote_image_id");
        if (remoteImageIdhlafi != null)
            remoteImageId = remoteImageIdhlafi;
        int idtaby = values.getAsInteger("_id");
        if (idtaby != -1)
            id = idtaby;
        int directiontaby = values.getAsInteger("direction");
        if (directiontaby != -1)
            direction = directiontaby;
        int statustaby = values.getAsInteger("status");
        if (statustaby != -1)
            status = statustaby;
        String firstLocalLocationtaby = values.getAsString("first_local_location");
        if (firstLocalLocationtaby != null)
            firstLocalLocation = firstLocalLocationtaby;
        String secondLocalLocationtaby = values.getAsString("second_local_location");
        if (secondLocalLocationtaby != null)
            secondLocalLocation = secondLocalLocationtaby;
        String remoteLocationtaby = values.getAsString("remote_location");
        if (remoteLocationtaby != null)
            remoteLocation = remoteLocationtaby;
        String secondRemoteLocationtaby = values.getAsString("second_remote_location");
        if (secondRemoteLocationtaby != null)
            secondRemoteLocation = secondRemoteLocationtaby;
        String fileKeytaby = values.getAsString("file_key");
        if (fileKeytaby != null)
            fileKey = fileKeytaby;
        String fileSizetaby = values.getAsString("file_size");
        if (fileSizetaby != null)
            fileSize = fileSizetaby;
        String durationtaby = values.getAsString("duration");
        if (durationtaby != null)
            duration = durationtaby;
        // Assigned with no -1 check, so the stored counter always replaces the default.
        forwardCounter = values.getAsInteger("forward_counter");
        String captiontaby = values.getAsString("caption");
        if (captiontaby != null)
            caption = captiontaby;
        String formattaby = values.getAsString("file_format");
        if (formattaby != null)
            format = formattaby;
        String tiletaby = values.getAsString("file_title");
        if (tiletaby != null)
            title = tiletaby;

        // Must stay last: it reads type, status, duration and firstLocalLocation, which are all
        // set above.
        ModifyDurationIfItWasInOldFormat();
    }

    // Re-measures the duration of completed media files whose stored duration is missing or not numeric
    private void ModifyDurationIfItWasInOldFormat() {
        // Only types 0 and 6 with status 1 are checked. For example, a duration of "83000" parses
        // as a long and is kept, while "1:23" throws in Long.valueOf and triggers a new
        // measurement.
        if ((type == 0 ||type == 6)&& status ==1){
            if (duration==null || duration.equals(""))
                getDuration();
            else{
                try {
                    Long.valueOf(duration);
                } catch (Exception e) {
                    getDuration();
                }
            }
        }
    }
    /**
     * Opens firstLocalLocation with a new MediaPlayer, prepares it synchronously and stores
     * getDuration(), the length in milliseconds, as text. On any failure the exception is logged
     * and duration keeps its old value. The player is released in finally either way.
     */
    private synchronized void getDuration(){
        final MediaPlayer mplayer = new MediaPlayer();
        mplayer.reset();
        try {
            mplayer.setDataSource(firstLocalLocation);
            mplayer.prepare();
            duration = String.valueOf(mplayer.getDuration());
        } catch (Exception e) {
            Log.e("","",e);
        }finally {
            mplayer.release();
        }

    }



    /**
     * Builds a map with only the fields that are set, plus forward_counter; id is never put into
     * it.
     */
    public ContentValues getContentValues() {
        final ContentValues values = new ContentValues();

        if (type != -1)
            values.put("type", type);

        if (remoteImageId != null)
            values.put("remote_image_id", remoteImageId);

        if (direction != -1)
            values.put("direction", direction);

        if (status != -1)
            values.put("status", status);

        if (firstLocalLocation != null)
            values.put("first_local_location", firstLocalLocation);

        if (secondLocalLocation != null)
            values.put("second_local_location", secondLocalLocation);

        if (remoteLocation != null)
            values.put("remote_location", remoteLocation);

        if (secondRemoteLocation != null)
            values.put("second_remote_location", secondRemoteLocation);

        if (fileKey != null)
            values.put("file_key", fileKey);

        if (fileSize != null)
            values.put("file_size", fileSize);

        if (duration != null)
            values.put("duration", duration);

        if (caption != null)
            values.put("caption", caption);

        if (format != null)
            values.put("file_format", format);

        if (title != null)
            values.put("file_title", title);

        values.put("forward_counter", forwardCounter);

        return values;
    }
}
