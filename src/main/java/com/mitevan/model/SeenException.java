/*
 * Stores, per logged-in user profile, a list of jids in the seen_exception table. Each instance
 * holds one jid, and every write, delete and query adds or filters by
 * UserProfile.loggedInAccount.id, which keeps different profiles' rows apart. The Cursor
 * constructor reads a row back, getContentValues builds the column values, and the static batch
 * methods wrap per-item calls in one transaction on DataBaseCreator's database. Outside code
 * creates instances through Builder or from a cursor, since the jid constructor is private.
 */
package com.mitevan.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.mitevan.utilities.Log;

import java.io.Serializable;
import java.util.ArrayList;

public class SeenException implements Serializable {

    /**
     * Reads only the jid column; the profile id of the row is not kept in the object.
     */
    public SeenException(final Cursor cursor) {
        if (!cursor.isNull(cursor.getColumnIndex(FIELD_JID))) {
            jid = cursor.getString(cursor.getColumnIndex(FIELD_JID));
        }
    }

    private SeenException(String jid) {
        this.jid = jid;
    }

    public static final String TABLE_NAME = "seen_exception";
    public static final String FIELD_JID = "jid";
    public static final String FIELD_USER_PROFILE_ID = "user_profile_id";

    public String jid;


    /**
     * Always puts the logged-in profile id first; if reading it throws, the exception is logged
     * and the returned values hold no columns.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        try {
            cv.put(FIELD_USER_PROFILE_ID, UserProfile.loggedInAccount.id);
            if (jid != null) {
                cv.put(FIELD_JID, jid);
            }
        } catch (Exception ex) {
            Log.exception(ex);
        }
        return cv;
    }


    public long replace() {
        return DataBaseCreator.getInstance().replace(TABLE_NAME, getContentValues());
    }

    public long insert() {
        return DataBaseCreator.getInstance().insert(TABLE_NAME, getContentValues());
    }

    /**
     * Targets this jid's row under the current profile: the jid is escaped with sqlEscapeString
     * and the profile id is placed between single quotes.
     */
    public boolean update() {
        String whereClause = FIELD_JID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(jid))
                + " AND " + FIELD_USER_PROFILE_ID + " = '" + UserProfile.loggedInAccount.id + "'";
        return DataBaseCreator.getInstance().update(TABLE_NAME, whereClause, getContentValues());
    }

    public boolean delete() {
        String whereClause = FIELD_JID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(jid))
                + " AND " + FIELD_USER_PROFILE_ID + " = '" + UserProfile.loggedInAccount.id + "'";
        return DataBaseCreator.getInstance().delete(TABLE_NAME, whereClause);
    }

    /**
     * Removes only the current profile's rows; rows of other profiles stay.
     */
    public static void deleteAll() {
        String whereClause =  FIELD_USER_PROFILE_ID + " = '" + UserProfile.loggedInAccount.id + "'";
        DataBaseCreator.getInstance().delete(TABLE_NAME, whereClause);
    }

    /**
     * Performs the same insert as insert() but drops the returned row id.
     */
    public void insertAll() {
        DataBaseCreator.getInstance().insert(TABLE_NAME, getContentValues());
    }

    /**
     * Calls replace for each item inside one transaction; any exception is logged and
     * endTransaction then rolls back the whole batch.
     */
    public static void insertMultiple(ArrayList<SeenException> allChats) {
        try {
            DataBaseCreator.getInstance().db.beginTransaction();
            for (int i = 0; i < allChats.size(); ++i) {
                allChats.get(i).replace();
            }
            DataBaseCreator.getInstance().db.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.exception(ex);
        } finally {
            DataBaseCreator.getInstance().db.endTransaction();
        }
    }

    /**
     * No catch here: on failure the batch rolls back and the exception reaches the caller.
     */
    public static void deleteMultiple(ArrayList<SeenException> allChats) {
        try {
            DataBaseCreator.getInstance().db.beginTransaction();
            for (int i = 0; i < allChats.size(); ++i) {
                allChats.get(i).delete();
            }
            DataBaseCreator.getInstance().db.setTransactionSuccessful();
        } finally {
            DataBaseCreator.getInstance().db.endTransaction();
        }
    }



    /**
     * Returns the current profile's exceptions, or an empty list when there are none; a failure
     * while reading is logged and the items read so far are returned.
     */
    public static ArrayList<SeenException> getAllExceptions() {
        String query = "SELECT * FROM " + TABLE_NAME
                + " WHERE " + FIELD_USER_PROFILE_ID + " = '" + UserProfile.loggedInAccount.id + "'"
                + ";";

        Cursor cursor = null;
        ArrayList<SeenException> allMembers = new ArrayList<>();
        try {
            cursor = DataBaseCreator.getInstance().db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    SeenException except = new SeenException(cursor);
                    allMembers.add(except);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            Log.exception(ex);
        } finally {
            cursor.close();
        }
        return allMembers;
    }


    public static class Builder {
        public String jid;

        public Builder jid(String jid) {
            this.jid = jid;
            return this;
        }

        public SeenException build() {
            return new SeenException(jid);
        }
    }



}
