/*
 * Builds a contact from one row of a joined query, reading each column by name and leaving a field
 * at its default when its column is SQL NULL. Participant supplies the identity, notification,
 * background, key and file fields filled here. A nonzero file_id adds a File built from the file
 * columns of the same row.
 */
package com.mitevan.legacydatabase.model;

import android.database.Cursor;

import java.io.Serializable;

public class Contact extends Participant implements Serializable {
    /**
     * Kept when status_message is NULL; UserProfile uses the same default text.
     */
    public String statusMessage = "Let's BlaBla";
    public int presence;
    public String publicKey;
    /**
     * Stays 1 when is_blocked is NULL.
     */
    public int isBlocked = 1;
    /**
     * Stored as an ordinal, 0 for SEEN_ENABLE and 1 for SEEN_DISABLE, so the order of the
     * constants must not change.
     */
    public static enum SeenEnabled {SEEN_ENABLE, SEEN_DISABLE};
    /**
     * Filled from the subsrcribtion column, not from type, which belongs to the attached file.
     */
    public int type;
    public SeenEnabled seenEnabled = SeenEnabled.SEEN_ENABLE;

    /**
     * Precondition: the cursor is on a row. Every column is looked up by name, so the query must
     * select all the columns named here.
     */
    public Contact(Cursor c) {
        // phone is read with no null check and becomes the jid.
        this.jid = c.getString(c.getColumnIndex("phone"));
        if (!c.isNull(c.getColumnIndex("name")))
            this.name = c.getString(c.getColumnIndex("name"));
        if (!c.isNull(c.getColumnIndex("status_message")))
            this.statusMessage = c.getString(c.getColumnIndex("status_message"));
        if (!c.isNull(c.getColumnIndex("presence")))
            this.presence = c.getInt(c.getColumnIndex("presence"));
        if (!c.isNull(c.getColumnIndex("subsrcribtion")))
            this.type = c.getInt(c.getColumnIndex("subsrcribtion"));
        if (!c.isNull(c.getColumnIndex("mute_Notification")))
            this.muteNotification = c.getInt(c.getColumnIndex("mute_Notification"));
        if (!c.isNull(c.getColumnIndex("prevent_notification")))
            this.preventNotification = c.getInt(c.getColumnIndex("prevent_notification"));
        if (!c.isNull(c.getColumnIndex("mute_internal_notification")))
            this.muteInternalNotification = c.getInt(c.getColumnIndex("mute_internal_notification"));
        if (!c.isNull(c.getColumnIndex("inchat_background")))
            this.InChatBackground = c.getString(c.getColumnIndex("inchat_background"));
        if (!c.isNull(c.getColumnIndex("is_blocked")))
            this.isBlocked = c.getInt(c.getColumnIndex("is_blocked"));
        if (!c.isNull(c.getColumnIndex("seen_is_enabled")))
            this.seenEnabled = SeenEnabled.values()[c.getInt(c.getColumnIndex("seen_is_enabled"))];
        if (!c.isNull(c.getColumnIndex("public_key")))
            this.publicKey = c.getString(c.getColumnIndex("public_key")).replace("\n", "").replace(" ", "");
        if (!c.isNull(c.getColumnIndex("message_key")))
            this.messageKey = c.getString(c.getColumnIndex("message_key")).replace("\n", "").replace(" ", "");
        if (!c.isNull(c.getColumnIndex("file_id"))) {
            int fileId = c.getInt(c.getColumnIndex("file_id"));
            // A file_id of 0 is treated like NULL, and file stays null.
            if (fileId != 0) {
                file = new File();
                file.id = fileId;
                if (!c.isNull(c.getColumnIndex("direction")))
                    file.direction = c.getInt(c.getColumnIndex("direction"));
                // The file's type comes from the type column; the contact's own type came from
                // subsrcribtion.
                if (!c.isNull(c.getColumnIndex("type")))
                    file.type = c.getInt(c.getColumnIndex("type"));
                if (!c.isNull(c.getColumnIndex("remote_image_id")))
                    file.remoteImageId = c.getString(c.getColumnIndex("remote_image_id"));
                if (!c.isNull(c.getColumnIndex("status")))
                    file.status = c.getInt(c.getColumnIndex("status"));
                if (!c.isNull(c.getColumnIndex("first_local_location")))
                    file.firstLocalLocation = c.getString(c.getColumnIndex("first_local_location"));
                if (!c.isNull(c.getColumnIndex("second_local_location")))
                    file.secondLocalLocation = c.getString(c.getColumnIndex("second_local_location"));
                if (!c.isNull(c.getColumnIndex("remote_location")))
                    file.remoteLocation = c.getString(c.getColumnIndex("remote_location"));
                if (!c.isNull(c.getColumnIndex("second_remote_location")))
                    file.secondRemoteLocation = c.getString(c.getColumnIndex("second_remote_location"));
                if (!c.isNull(c.getColumnIndex("file_size")))
                    file.fileSize = c.getString(c.getColumnIndex("file_size"));
                if (!c.isNull(c.getColumnIndex("duration")))
                    file.duration = c.getString(c.getColumnIndex("duration"));
            }
        }
    }
}
