/*
 * Maps rows of the rooms_members table to objects and back. The Cursor constructor reads one row,
 * getContentValues turns the fields into column values, and the instance and static methods send
 * inserts, replaces, updates, deletes and queries through DataBaseCreator.getInstance(). A member
 * row is identified by its room server id together with its member jid, and update and delete
 * build their where clauses from that pair. Both enums are stored as ordinal integers, so the
 * order of their constants is part of the stored data. Builder gathers fields and hands them to
 * the full constructor.
 */
package com.mitevan.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.mitevan.utilities.Log;

import java.util.ArrayList;

public class RoomMember {

    /**
     * Stored by ordinal: OWNER is 0 and NOT_OWNER is 1, read back by indexing values().
     */
    public enum MemberOwnerShipType {
        OWNER,
        NOT_OWNER
    }

    /**
     * Persisted by ordinal, e.g. IN_CALL as 2 and MUTED as 4, so adding constants before the end
     * or reordering them changes the meaning of rows already stored.
     */
    public enum RoomMemberStatus {
        PENDING,
        RINGING,
        IN_CALL,
        OUT_CALL,
        MUTED,
        NO_ANSWER,
        KICKED,
        BUSY,
        REJECTED,
        NOT_AVAILABLE

    }


    /**
     * The column names below are package-private, so only classes in com.mitevan.model can use
     * them.
     */
    public static final String ROOM_MEMBR_TABLE_NAME ="rooms_members";
    static final String FIELD_ROOM_SERVER_ID ="room_server_id";
    static final String FIELD_MEMBER_JID ="member_jid";
    static final String FIELD_MEMBER_NAME ="name";
    static final String FIELD_STATUS ="status";
    static final String FIELD_IS_OWNER ="is_owner";


    public String roomServerId;
    public String memberJid;
    public String name;
    /**
     * The Cursor constructor keeps this OUT_CALL default when the status column is null; the full
     * constructor overwrites it, even with null.
     */
    public RoomMemberStatus status= RoomMemberStatus.OUT_CALL;
    public MemberOwnerShipType isOwner;

    /**
     * Expects the cursor on a row and copies each non-null column, so a null column leaves the
     * field at its initial value.
     */
    public RoomMember(final Cursor cursor) {
        if (!cursor.isNull(cursor.getColumnIndex(FIELD_ROOM_SERVER_ID))) {
            roomServerId = cursor.getString(cursor.getColumnIndex(FIELD_ROOM_SERVER_ID));
        }

        if (!cursor.isNull(cursor.getColumnIndex(FIELD_MEMBER_JID))) {
            memberJid = cursor.getString(cursor.getColumnIndex(FIELD_MEMBER_JID));
        }

        if (!cursor.isNull(cursor.getColumnIndex(FIELD_MEMBER_NAME))) {
            name = cursor.getString(cursor.getColumnIndex(FIELD_MEMBER_NAME));
        }

        if (!cursor.isNull(cursor.getColumnIndex(FIELD_STATUS))) {
            // A stored integer outside 0 to 9 makes the values() lookup throw
            // ArrayIndexOutOfBoundsException, which is not caught here.
            status =  RoomMemberStatus.values()[cursor.getInt(cursor.getColumnIndex(FIELD_STATUS))];
        }

        if (!cursor.isNull(cursor.getColumnIndex(FIELD_IS_OWNER))) {
            isOwner = MemberOwnerShipType.values()[cursor.getInt(cursor.getColumnIndex(FIELD_IS_OWNER))];
        }

    }

    public RoomMember(String roomServerId,String memberJid,String name,RoomMemberStatus status,MemberOwnerShipType isOwner){
        this.roomServerId=roomServerId;
        this.memberJid=memberJid;
        this.name=name;
        this.status=status;
        this.isOwner=isOwner;
    }

    /**
     * Puts only non-null fields, so a null field is left out of the values instead of being
     * written as NULL.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        try {

            if (roomServerId != null) {
                cv.put(FIELD_ROOM_SERVER_ID, roomServerId);
            }

            if (memberJid != null) {
                cv.put(FIELD_MEMBER_JID, memberJid);
            }

            if (name != null) {
                cv.put(FIELD_MEMBER_NAME, name);
            }

            if (status != null) {
                // Enums become their ordinals, e.g. status MUTED is put as 4 and isOwner NOT_OWNER
                // as 1.
                cv.put(FIELD_STATUS, status.ordinal());
            }

            if (isOwner != null) {
                cv.put(FIELD_IS_OWNER, isOwner.ordinal());
            }



        } catch (Exception ex) {
            Log.exception(ex);
        }
        return cv;
    }
    public long insert() {
        return DataBaseCreator.getInstance().insert(ROOM_MEMBR_TABLE_NAME, getContentValues());
    }
    public long replace() {
        return DataBaseCreator.getInstance().replace(ROOM_MEMBR_TABLE_NAME, getContentValues());
    }

    /**
     * Matches on room server id and member jid, each escaped with sqlEscapeString; String.valueOf
     * turns a null field into the text null before escaping.
     */
    public boolean update() {
        String whereClause = FIELD_ROOM_SERVER_ID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(roomServerId))
                + " AND " + FIELD_MEMBER_JID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(memberJid));
        return DataBaseCreator.getInstance().update(ROOM_MEMBR_TABLE_NAME, whereClause, getContentValues());
    }

    public boolean delete() {
        String whereClause = FIELD_ROOM_SERVER_ID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(roomServerId))
                + " AND " + FIELD_MEMBER_JID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(memberJid));
        return DataBaseCreator.getInstance().delete(ROOM_MEMBR_TABLE_NAME, whereClause);
    }

    /**
     * Passes an empty where clause, with no room or member filter.
     */
    public static void deletAll() {
        DataBaseCreator.getInstance().delete(ROOM_MEMBR_TABLE_NAME, "");
    }

    /**
     * Runs delete then insert for each member inside one transaction, so any existing row for that
     * room and jid is replaced. If any step throws, the exception is logged,
     * setTransactionSuccessful is skipped, and endTransaction rolls back the whole batch.
     */
    public static void insertMultiple(ArrayList<RoomMember> ids) {
        try {
            DataBaseCreator.getInstance().db.beginTransaction();
            for (int i = 0; i < ids.size(); ++i) {
                ids.get(i).delete();
                ids.get(i).insert();
            }
            DataBaseCreator.getInstance().db.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.exception(ex);
        } finally {
            DataBaseCreator.getInstance().db.endTransaction();
        }
    }

    /**
     * Has no catch: if a delete throws, endTransaction rolls back the batch and the exception then
     * reaches the caller.
     */
    public static void deleteMultiple(ArrayList<RoomMember> ids) {
        try {
            DataBaseCreator.getInstance().db.beginTransaction();
            for (int i = 0; i < ids.size(); ++i) {
                ids.get(i).delete();
            }
            DataBaseCreator.getInstance().db.setTransactionSuccessful();
        } finally {
            DataBaseCreator.getInstance().db.endTransaction();
        }
    }

    /**
     * Binds serverId as a query argument and returns every member of that room, or an empty list
     * when none match. If building a member throws, the error is logged and the members read so
     * far are returned.
     */
    public static ArrayList<RoomMember> getAllRoomMembers(String serverId) {
        String query = "SELECT * FROM " + RoomMember.ROOM_MEMBR_TABLE_NAME
                + " WHERE " + RoomMember.FIELD_ROOM_SERVER_ID + " = ?"
                + " ;";


        Cursor cursor = null;
        ArrayList<RoomMember> allRooms = new ArrayList<RoomMember>();
        try {
            cursor = DataBaseCreator.getInstance().db.rawQuery(query, new String[]{String.valueOf(serverId)});
            if (cursor.moveToFirst()) {
                do {
                    RoomMember room = new RoomMember(cursor);
                    allRooms.add(room);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            Log.exception(ex);
        } finally {
            cursor.close();
        }
        return allRooms;
    }

    /**
     * Returns the member for one room and jid, or null when no row matches; if several rows match,
     * the loop keeps the last one read.
     */
    public static RoomMember getRoomMemberByJid(String roomId,String Jid) {
        String query = "SELECT * FROM " + RoomMember.ROOM_MEMBR_TABLE_NAME
                + " WHERE " + RoomMember.FIELD_ROOM_SERVER_ID + " = ? "
                + " AND " + RoomMember.FIELD_MEMBER_JID + " = ?"
                + ";";


        Cursor cursor = null;
        RoomMember sessionKey = null;
        try {
            cursor = DataBaseCreator.getInstance().db.rawQuery(query,
                    new String[]{String.valueOf(roomId), String.valueOf(Jid)});
            if (cursor.moveToFirst()) {
                do {
                    sessionKey = new RoomMember(cursor);

                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            Log.exception(ex);
        } finally {
            cursor.close();
        }
        return sessionKey;
    }

    /**
     * Fields start null, so build() gives a member whose status is null unless status() was
     * called, and getContentValues then leaves the status column out.
     */
    public static class Builder {
        public String roomServerId;
        public String memberJid;
        public String name;
        public RoomMemberStatus status;
        public MemberOwnerShipType isOwner;


        public Builder roomServerId(String roomServerId) {
            this.roomServerId = roomServerId;
            return this;
        }

         public Builder memberJid(String memberJid) {
            this.memberJid = memberJid;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder status(RoomMemberStatus status) {
            this.status = status;
            return this;
        }

        public Builder isOwner(MemberOwnerShipType isOwner) {
            this.isOwner = isOwner;
            return this;
        }



        public RoomMember build() {
            return new RoomMember(roomServerId, memberJid, name, status, isOwner);
        }
    }


}
