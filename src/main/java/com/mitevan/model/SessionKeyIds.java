/*
 * Keeps, per logged-in profile, rows that link a message key and jid to a generated id, with a
 * pending or created status and a type, in the session_keys_ids table. A row can be written before
 * its generated id is final; updateByMessageKey later sets the generated id for a message key and
 * jid and marks the row created, while deleteUnusedKeys removes rows that are still pending or
 * have no generated id. Lookups go by generated id or by message key plus jid. Except for
 * deleteUnusedKeys, every statement is tied to UserProfile.loggedInAccount.id, and both enums are
 * stored as ordinals.
 */
package com.mitevan.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.mitevan.utilities.Log;

import java.util.ArrayList;

public class SessionKeyIds {

    /**
     * Stored by ordinal: normal is 0, offline 1, archive 2.
     */
    public enum GIdTypeEnum {
        normal,
        offline,
        archive
    }

    /**
     * Stored by ordinal: pending is 0 and created is 1; updateByMessageKey and deleteUnusedKeys
     * write these numbers straight into their SQL, so reordering the constants changes which rows
     * they affect.
     */
    public enum GIdStatusEnum {
        pending,
        created
    }


    public static final String SESSION_KEY_IDS_TABLE_NAME ="session_keys_ids";
    static final String FIELD_USER_PROFILE_ID ="user_profile_id";
    static final String FIELD_GENERATED_ID ="generated_id";
    static final String FIELD_MESSAGE_KEY ="message_key";
    static final String FIELD_JID ="jid";
    static final String FIELD_GID_STATUS ="status";
    static final String FIELD_ID_TYPE ="type";

    /**
     * Filled only by the Cursor constructor; getContentValues writes the logged-in profile id, not
     * this field.
     */
    public int userProfileId;
    public String generatedId;
    public String messageKey;
    public String Jid;
    public GIdStatusEnum status;
    public GIdTypeEnum type;

    public SessionKeyIds() {

    }

    /**
     * Status and type stay null, so getContentValues leaves those columns out unless they are set
     * afterwards.
     */
    public SessionKeyIds(String sessionKeyId,String sessionKey,String jid){
        this.generatedId=sessionKeyId;
        this.messageKey=sessionKey;
        this.Jid=jid;
    }

    /**
     * Copies each non-null column; a stored ordinal outside an enum's range makes the values()
     * lookup throw, and this constructor does not catch it.
     */
    public SessionKeyIds(final Cursor cursor) {
        if (!cursor.isNull(cursor.getColumnIndex(FIELD_GENERATED_ID))) {
            generatedId = cursor.getString(cursor.getColumnIndex(FIELD_GENERATED_ID));
        }

        if (!cursor.isNull(cursor.getColumnIndex(FIELD_MESSAGE_KEY))) {
            messageKey = cursor.getString(cursor.getColumnIndex(FIELD_MESSAGE_KEY));
        }

        if (!cursor.isNull(cursor.getColumnIndex(FIELD_JID))) {
            Jid = cursor.getString(cursor.getColumnIndex(FIELD_JID));
        }
        if (!cursor.isNull(cursor.getColumnIndex(FIELD_USER_PROFILE_ID))) {
            userProfileId = cursor.getInt(cursor.getColumnIndex(FIELD_USER_PROFILE_ID));
        }
        if (!cursor.isNull(cursor.getColumnIndex(FIELD_GID_STATUS))) {
            status = GIdStatusEnum.values()[cursor.getInt(cursor.getColumnIndex(FIELD_GID_STATUS))];
        }
        if (!cursor.isNull(cursor.getColumnIndex(FIELD_ID_TYPE))) {
            type = GIdTypeEnum.values()[cursor.getInt(cursor.getColumnIndex(FIELD_ID_TYPE))];
        }
    }

    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        try {
            // Every row written gets the current profile id, whatever userProfileId holds.
            cv.put(FIELD_USER_PROFILE_ID, UserProfile.loggedInAccount.id);
            if (generatedId != null) {
                cv.put(FIELD_GENERATED_ID, generatedId);
            }
            if (messageKey != null) {
               cv.put(FIELD_MESSAGE_KEY, messageKey);
            }
            if (Jid != null) {
                cv.put(FIELD_JID, Jid);
            }

            if (status != null) {
                cv.put(FIELD_GID_STATUS, status.ordinal());
            }

            if (type !=null){
                cv.put(FIELD_ID_TYPE, type.ordinal());
            }

        } catch (Exception ex) {
            Log.exception(ex);
        }
        return cv;
    }
    public long insert() {
        return DataBaseCreator.getInstance().insert(SESSION_KEY_IDS_TABLE_NAME, getContentValues());
    }
    public long replace() {
        return DataBaseCreator.getInstance().replace(SESSION_KEY_IDS_TABLE_NAME, getContentValues());
    }

    /**
     * Keys the row by the escaped generated id and by the current profile id, which is appended
     * without quotes.
     */
    public boolean update() {
        String whereClause = FIELD_GENERATED_ID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(generatedId)) + " AND " + FIELD_USER_PROFILE_ID + "=" + UserProfile.loggedInAccount.id;
        return DataBaseCreator.getInstance().update(SESSION_KEY_IDS_TABLE_NAME, whereClause, getContentValues());
    }

    public boolean delete() {
        String whereClause = FIELD_GENERATED_ID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(generatedId)) + " AND " + FIELD_USER_PROFILE_ID + "=" + UserProfile.loggedInAccount.id;
        return DataBaseCreator.getInstance().delete(SESSION_KEY_IDS_TABLE_NAME, whereClause);
    }

    /**
     * Deletes only the current profile's rows.
     */
    public static void deletAll() {
        String whereClause = FIELD_USER_PROFILE_ID + "=" + UserProfile.loggedInAccount.id;
        DataBaseCreator.getInstance().delete(SESSION_KEY_IDS_TABLE_NAME, whereClause);
    }

    /**
     * Calls replace for each id in one transaction; an exception is logged and endTransaction
     * rolls the whole batch back.
     */
    public static void insertMultiple(ArrayList<SessionKeyIds> ids) {
        try {
            DataBaseCreator.getInstance().db.beginTransaction();
            for (int i = 0; i < ids.size(); ++i) {
                ids.get(i).replace();
            }
            DataBaseCreator.getInstance().db.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.exception(ex);
        } finally {
            DataBaseCreator.getInstance().db.endTransaction();
        }
    }

    /**
     * Returns all rows of the current profile, or an empty list when none; a read failure is
     * logged and the rows read so far are returned.
     */
    public static ArrayList<SessionKeyIds> getAllIds() {
        String query = "SELECT * FROM " + SessionKeyIds.SESSION_KEY_IDS_TABLE_NAME
                + " WHERE " + SessionKeyIds.FIELD_USER_PROFILE_ID + " = '" + UserProfile.loggedInAccount.id + "'"
                + ";";


        Cursor cursor = null;
        ArrayList<SessionKeyIds> myKeys = new ArrayList<SessionKeyIds>();
        try {
            cursor = DataBaseCreator.getInstance().db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    SessionKeyIds room = new SessionKeyIds(cursor);
                    myKeys.add(room);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            Log.exception(ex);
        } finally {
            cursor.close();
        }
        return myKeys;
    }

    /**
     * Trims whitespace before binding, so " abc " finds a row stored as "abc". Returns null when
     * nothing matches, or the last row read when several do.
     */
    public static SessionKeyIds getSessionByGId(String gid) {
        gid = gid != null ? gid.trim() : gid;
        String query = "SELECT * FROM " + SessionKeyIds.SESSION_KEY_IDS_TABLE_NAME
                + " WHERE " + SessionKeyIds.FIELD_USER_PROFILE_ID + " = '" + UserProfile.loggedInAccount.id + "' "
                + " AND " + SessionKeyIds.FIELD_GENERATED_ID + " = ?"
                + ";";


        Cursor cursor = null;
        SessionKeyIds sessionKey = null;
        try {
            cursor = DataBaseCreator.getInstance().db.rawQuery(query, new String[]{String.valueOf(gid)});
            if (cursor.moveToFirst()) {
                do {
                    sessionKey = new SessionKeyIds(cursor);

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
     * Looks up by message key and jid within the current profile, returning null if absent or the
     * last row read if several match.
     */
    public static SessionKeyIds getSessionByMKey(String key,String jid) {
        String query = "SELECT * FROM " + SessionKeyIds.SESSION_KEY_IDS_TABLE_NAME
                + " WHERE " + SessionKeyIds.FIELD_USER_PROFILE_ID + " = '" + UserProfile.loggedInAccount.id + "' "
                + " AND " + SessionKeyIds.FIELD_MESSAGE_KEY + " = ?"
                + " AND " + SessionKeyIds.FIELD_JID + " = ?"
                + ";";


        Cursor cursor = null;
        SessionKeyIds sessionKey = null;
        try {
            cursor = DataBaseCreator.getInstance().db.rawQuery(query,
                    new String[]{String.valueOf(key), String.valueOf(jid)});
            if (cursor.moveToFirst()) {
                do {
                    sessionKey = new SessionKeyIds(cursor);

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
     * Sets the generated id and marks status created, ordinal 1, on each of the current profile's
     * rows with this message key and jid; gid, key and jid are bound as arguments, and a failure
     * is only logged.
     */
    public static void updateByMessageKey(String key,String jid,String gid) {
        String query = "update " + SessionKeyIds.SESSION_KEY_IDS_TABLE_NAME
                + " set " + SessionKeyIds.FIELD_GENERATED_ID + " = ?"
                +" , " + SessionKeyIds.FIELD_GID_STATUS + " ='" + SessionKeyIds.GIdStatusEnum.created.ordinal() + "'"
                + " WHERE " + SessionKeyIds.FIELD_MESSAGE_KEY + " = ?"
                + " AND " + SessionKeyIds.FIELD_JID + " = ?"
                + " AND " + SessionKeyIds.FIELD_USER_PROFILE_ID + " ='" + UserProfile.loggedInAccount.id + "'"
                + ";";


        try {
            DataBaseCreator.getInstance().db.execSQL(query,
                    new Object[]{String.valueOf(gid), String.valueOf(key), String.valueOf(jid)});
        } catch (Exception ex) {
            Log.exception(ex);
        }
    }

    /**
     * Deletes rows that have no generated id or are still pending, ordinal 0. With a null jid the
     * delete covers the whole table, not only the current profile; otherwise it is limited to that
     * jid.
     */
    public static void deleteUnusedKeys(String jid) {
        String query;
        Object[] bindArgs;
        if (jid == null) {
            query = "delete FROM " + SessionKeyIds.SESSION_KEY_IDS_TABLE_NAME
                    + " WHERE " + SessionKeyIds.FIELD_GENERATED_ID + " IS NULL or " + SessionKeyIds.FIELD_GID_STATUS + " = '" + SessionKeyIds.GIdStatusEnum.pending.ordinal() + "'"
                    + ";";
            // The statement has no placeholders, so it takes an empty argument array.
            bindArgs = new Object[0];
        } else {
            // The parentheses keep the OR inside the jid filter; without them, pending rows of
            // every jid would also match.
            query = "delete FROM " + SessionKeyIds.SESSION_KEY_IDS_TABLE_NAME
                    + " WHERE " + SessionKeyIds.FIELD_JID + "=? and (" + SessionKeyIds.FIELD_GENERATED_ID + " IS NULL or " + SessionKeyIds.FIELD_GID_STATUS + " = '" + SessionKeyIds.GIdStatusEnum.pending.ordinal() + "'" + ");";
            bindArgs = new Object[]{jid};

        }
        try {
            DataBaseCreator.getInstance().db.execSQL(query, bindArgs);
        } catch (Exception ex) {
            Log.exception(ex);
        }
    }




}
