/*
 * Stores audio or video rooms for each logged-in account in the rooms table, matched by server id
 * and user_id for update and delete. Builder gathers fields and build passes them to the full
 * constructor. getContentValues turns a room into a row, and the Cursor constructor turns a row
 * back. Enums are stored by ordinal, and dates and durations as the text of a long, so enum order
 * and those formats must agree between write and read. insertMultiple replaces a batch inside one
 * transaction.
 */
package com.mitevan.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.mitevan.utilities.Log;

import java.util.ArrayList;
import java.util.Date;

public class Room {

    public static final String ROOM_TABLE_NAME = "rooms";

    static final String FIELD_SERVER_ID = "server_id";
    static final String FIELD_OWNER_JID = "owner_jid";
    static final String FILED_GROUP_JID = "group_jid";
    static final String FIELD_NAME = "name";
    static final String FILED_TOKEN = "token";
    static final String FIELD_STATUS = "status";
    static final String FIELD_IS_GROUP = "is_group";
    static final String FIELD_CREATION_TIME = "created_date";
    static final String FIELD_USER_ID = "user_id";
    static final String FILED_TYPE = "type";
    static final String FIELD_DURATION = "duration";

    public String serverId;
    public String ownerJid;
    public String groupJid;
    public String name;
    public RoomStatus status;
    public RoomParticipantsType isGroup;
    public Date creationDate;
    public String token;
    public RoomType type;
    /**
     * Package-private, unlike the other fields; 0 also means not stored, since getContentValues
     * skips it.
     */
    long duration = 0;

    /**
     * Full constructor used by Builder.build; it stores each value as given, with no checks.
     */
    public Room(String serverId, String ownerJid, String groupJid, String name, String token, RoomStatus status, RoomParticipantsType isGroup, Date creationDate, RoomType type, long duration) {
        this.serverId = serverId;
        this.ownerJid = ownerJid;
        this.groupJid = groupJid;
        this.name = name;
        this.token = token;
        this.status = status;
        this.isGroup = isGroup;
        this.creationDate = creationDate;
        this.type = type;
        this.duration = duration;
    }

    /**
     * Reads the cursor's current row; each column that is NULL leaves its field at the default,
     * which is null, or 0 for duration.
     */
    public Room(Cursor c) {
        if (!c.isNull(c.getColumnIndex(FIELD_SERVER_ID))) {
            this.serverId = c.getString(c.getColumnIndex(FIELD_SERVER_ID));
        }
        if (!c.isNull(c.getColumnIndex(FIELD_OWNER_JID))) {
            this.ownerJid = c.getString(c.getColumnIndex(FIELD_OWNER_JID));
        }
        if (!c.isNull(c.getColumnIndex(FILED_GROUP_JID))) {
            this.groupJid = c.getString(c.getColumnIndex(FILED_GROUP_JID));
        }
        if (!c.isNull(c.getColumnIndex(FIELD_NAME))) {
            this.name = c.getString(c.getColumnIndex(FIELD_NAME));
        }
        if (!c.isNull(c.getColumnIndex(FIELD_CREATION_TIME))) {
            // created_date is stored as the text of epoch milliseconds and parsed back with
            // Long.parseLong, which throws on text that is not a whole number.
            this.creationDate = new Date(Long.parseLong(c.getString(c.getColumnIndex(FIELD_CREATION_TIME))));
        }
        if (!c.isNull(c.getColumnIndex(FIELD_STATUS))) {
            // Ordinals index into values(), so reordering or removing constants in RoomStatus,
            // RoomParticipantsType or RoomType remaps stored rows, and an ordinal past the end
            // throws ArrayIndexOutOfBoundsException.
            this.status = RoomStatus.values()[c.getInt(c.getColumnIndex(FIELD_STATUS))];
        }
        if (!c.isNull(c.getColumnIndex(FIELD_IS_GROUP))) {
            this.isGroup = RoomParticipantsType.values()[c.getInt(c.getColumnIndex(FIELD_IS_GROUP))];
        }
        if (!c.isNull(c.getColumnIndex(FILED_TOKEN))) {
            this.token = c.getString(c.getColumnIndex(FILED_TOKEN));
        }
        if (!c.isNull(c.getColumnIndex(FILED_TYPE))) {
            this.type = RoomType.values()[c.getInt(c.getColumnIndex(FILED_TYPE))];
        }
        if (!c.isNull(c.getColumnIndex(FIELD_DURATION))) {
            this.duration = Long.parseLong(c.getString(c.getColumnIndex(FIELD_DURATION)));
        }
    }

    public ContentValues getContentValues() {
        // Null fields and a 0 duration are left out, so update leaves those columns as stored.
        ContentValues cv = new ContentValues();
        try {
            if (serverId != null) {
                cv.put(FIELD_SERVER_ID, serverId);
            }
            // user_id always comes from the logged-in account, never from the room itself.
            cv.put(FIELD_USER_ID, UserProfile.loggedInAccount.id);
            if (ownerJid != null) {
                cv.put(FIELD_OWNER_JID, ownerJid);
            }
            if (groupJid != null) {
                cv.put(FILED_GROUP_JID, groupJid);
            }
            if (name != null) {
                cv.put(FIELD_NAME, name);
            }
            if (creationDate != null) {
                cv.put(FIELD_CREATION_TIME, creationDate.getTime() + "");
            }
            if (status != null) {
                cv.put(FIELD_STATUS, status.ordinal());
            }
            if (isGroup != null) {
                cv.put(FIELD_IS_GROUP, isGroup.ordinal());
            }
            if (token != null) {
                cv.put(FILED_TOKEN, token);
            }
            if (type != null) {
                cv.put(FILED_TYPE, type.ordinal());
            }
            // A duration of 0 is not written, so it reads back as 0 either way.
            if (duration != 0) {
                cv.put(FIELD_DURATION, duration + "");
            }

        } catch (Exception e) {
            Log.exception(e);
        }
        return cv;
    }

    public long insert() {
        return DataBaseCreator.getInstance().insert(ROOM_TABLE_NAME, getContentValues());
    }

    public long replace() {
        // Goes through DataBaseCreator.replace instead of insert; insertMultiple calls this for
        // every room.
        return DataBaseCreator.getInstance().replace(ROOM_TABLE_NAME, getContentValues());
    }

    public boolean update() {
        // serverId is escaped with sqlEscapeString, and String.valueOf turns a null id into the
        // text null; the match also requires this account's user_id.
        return DataBaseCreator.getInstance().update(ROOM_TABLE_NAME, FIELD_SERVER_ID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(serverId)) + " AND " + FIELD_USER_ID + "=" + UserProfile.loggedInAccount.id, getContentValues());
    }

    public boolean delete() {
        // Uses the same server-id-and-account match as update.
        return DataBaseCreator.getInstance().delete(ROOM_TABLE_NAME, FIELD_SERVER_ID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(serverId)) + " AND " + FIELD_USER_ID + "=" + UserProfile.loggedInAccount.id);
    }

    public static void deletAll() {
        // Removes every room of the logged-in account.
        DataBaseCreator.getInstance().delete(ROOM_TABLE_NAME, FIELD_USER_ID + "=" + UserProfile.loggedInAccount.id);
    }

    public static void insertMultiple(ArrayList<Room> rooms) {
        try {
            // Runs every replace in one transaction. If any call throws, the exception is logged,
            // setTransactionSuccessful is skipped and endTransaction rolls back the whole batch;
            // an empty list makes no change.
            DataBaseCreator.getInstance().db.beginTransaction();
            for (int i = 0; i < rooms.size(); i++) {
                rooms.get(i).replace();
            }
            DataBaseCreator.getInstance().db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.exception(e);
        } finally {
            DataBaseCreator.getInstance().db.endTransaction();
        }
    }

    public static ArrayList<Room> getAllRooms() {
        ArrayList<Room> rooms = new ArrayList<Room>();
        // Selects only this account's rooms, newest first by created_date; an exception while
        // reading is logged, and the rooms read so far are returned.
        String query = "SELECT * FROM " + ROOM_TABLE_NAME + " WHERE " + FIELD_USER_ID + " = '" + UserProfile.loggedInAccount.id + "' ORDER BY " + FIELD_CREATION_TIME + " DESC;";
        Cursor cursor = null;
        try {
            cursor = DataBaseCreator.getInstance().db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    Room room = new Room(cursor);
                    rooms.add(room);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.exception(e);
        } finally {
            cursor.close();
        }
        return rooms;
    }

    public static Room getRoomById(String roomId) {
        Room room = null;
        String query = "SELECT * FROM " + ROOM_TABLE_NAME + " WHERE " + FIELD_USER_ID + " = '" + UserProfile.loggedInAccount.id + "' AND " + FIELD_SERVER_ID + " = ?;";
        Cursor cursor = null;
        try {
            cursor = DataBaseCreator.getInstance().db.rawQuery(query, new String[]{String.valueOf(roomId)});
            if (cursor.moveToFirst()) {
                // Walks every match and keeps the last, so with duplicate server ids the last row
                // returned wins; the result is null when none match or a read fails first.
                do {
                    room = new Room(cursor);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.exception(e);
        } finally {
            cursor.close();
        }
        return room;
    }

    public enum RoomType {
        VIDEO, AUDIO
    }

    public enum RoomStatus {
        PENDING, CONNECTING, ONGOING, ENDED, FAILED, KICKED_OUT
    }

    public enum RoomParticipantsType {
        GROUP, SELECTED
    }

    /**
     * Mutable builder with public fields; any field not set reaches the room as null, and duration
     * as 0.
     */
    public static class Builder {
        public String serverId;
        public String ownerJid;
        public String groupJid;
        public String name;
        public RoomStatus status;
        public RoomParticipantsType isGroup;
        public Date creationDate;
        public String token;
        public long duration = 0;
        public RoomType type;

        public Room build() {
            return new Room(serverId, ownerJid, groupJid, name, token, status, isGroup, creationDate, type, duration);
        }

        public Builder serverId(String serverId) {
            this.serverId = serverId;
            return this;
        }

        public Builder ownerJid(String ownerJid) {
            this.ownerJid = ownerJid;
            return this;
        }

        public Builder groupJid(String groupJid) {
            this.groupJid = groupJid;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder token(String token) {
            this.token = token;
            return this;
        }

        public Builder status(RoomStatus status) {
            this.status = status;
            return this;
        }

        public Builder isGroup(RoomParticipantsType isGroup) {
            this.isGroup = isGroup;
            return this;
        }

        public Builder creationDate(Date date) {
            this.creationDate = date;
            return this;
        }

        public Builder type(RoomType type) {
            this.type = type;
            return this;
        }

        /**
         * Takes a Long, which is unboxed on assignment into the primitive field.
         */
        public Builder duration(Long duration) {
            this.duration = duration;
            return this;
        }
    }
}
