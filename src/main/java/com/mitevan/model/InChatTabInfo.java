/*
 * Maps one row of the inchat_tabs table: a contact number and a tab type, 1 for a group and 2 for
 * a contact. A row is read by copying the cursor's current row into ContentValues and then into
 * the fields. insert writes the fields back through DataBaseCreator, stamped with the logged-in
 * account's id.
 */
package com.mitevan.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

public class InChatTabInfo {

    public static final String INCHAT_TABS_TABLE_NAME = "inchat_tabs";
    public static final String FIELD_ID = "_id";
    public static final String FIELD_USER_PROFILE_ID = "user_profile_id";
    public static final String FIELD_CONTACT_NUMBER = "contact_number";
    /**
     * Column that holds tabType, spelled tap_type as in the table.
     */
    public static final String FIELD_TAP_TYPE = "tap_type";

    public static final int TAB_TYPE_GROUP = 1;
    public static final int TAB_TYPE_CONTACT = 2;

    public String contactMobileNumber;

    public int tabType;

    public InChatTabInfo(String contactNumber, int tabType) {
        this.contactMobileNumber = contactNumber;
        this.tabType = tabType;
    }

    public InChatTabInfo(Cursor c) {
        createFromDb(c);
    }

    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        // Every row is owned by UserProfile.loggedInAccount, so an account must be set before
        // getContentValues or insert is called.
        cv.put(FIELD_USER_PROFILE_ID, UserProfile.loggedInAccount.id);
        cv.put(FIELD_CONTACT_NUMBER, contactMobileNumber);
        cv.put(FIELD_TAP_TYPE, tabType);
        return cv;
    }

    /**
     * Reads only the cursor's current row, so the caller must already have moved the cursor onto a
     * row.
     */
    public void createFromDb(Cursor cursor) {
        ContentValues contentValues = new ContentValues();
        DatabaseUtils.cursorRowToContentValues(cursor, contentValues);
        createFromContentValue(contentValues);
    }

    public void createFromContentValue(ContentValues contentValues) {
        Integer integerResult;
        String stringResult = contentValues.getAsString(FIELD_CONTACT_NUMBER);

        // An absent or NULL number leaves contactMobileNumber as it was.
        if (stringResult != null) {
            this.contactMobileNumber = stringResult;
        }

        integerResult = contentValues.getAsInteger(FIELD_TAP_TYPE);

        this.tabType = integerResult;
    }


    public long insert() {
        return DataBaseCreator.getInstance().insert(INCHAT_TABS_TABLE_NAME, getContentValues());
    }

}
