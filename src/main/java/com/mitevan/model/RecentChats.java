/*
 * Keeps each logged-in account's recent-chats list in the recent_chats table, matched by account
 * and jid for update and delete. Rows become objects through the ContentValues constructor, which
 * getAllRecentChats and getRecentChatByJid feed from cursors. getContentValues goes the other way
 * for insert and update and skips fields still at -1 or null. Every database method scopes its SQL
 * by user_profile_id from UserProfile.loggedInAccount, so an account must be logged in first.
 * getAllRecentChats also derives display values: emoji-rendered body and name, and for groups the
 * sender name split off the stored last message.
 */
package com.mitevan.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.mitevan.controller.ContactsController;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.EmojiComponents.Emoji;
import com.mitevan.utilities.Log;

import java.util.ArrayList;
import java.util.Date;

public class RecentChats {

    public static final int CHAT_TYPE_PUBLIC = 0;
    public static final int CHAT_TYPE_PRIVAVTE = 1;

    public static final String RECENT_CHATS_TABLE_NAME = "recent_chats";
    public static final String FIELD_MESSAGE_ID = "message_id";
    public static final String FIELD_JID = "jid";
    public static final String FIELD_PARTICIPANT_TYPE = "participant_type";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_LAST_MESSAGE = "last_message";
    public static final String FIELD_DATE = "date";
    public static final String FIELD_DELIVERY = "delivery";
    public static final String FIELD_UNREAD_COUNT = "unread_count";
    public static final String FIELD_USER_PROFILE_ID = "user_profile_id";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_MUTE_NOTIFICATION = "mute_Notification";
    public static final String FIELD_IS_PRIVATE = "isPrivate";

    /**
     * Values stored in participant_type; getAllRecentChats tests the literal 2 and
     * deleteAllExceptGroup the literal 1 rather than these names.
     */
    public static final int PARTICIPANT_TYPE_CONTACT = 1;
    public static final int PARTICIPANT_TYPE_GROUP = 2;

    public String messageId;
    public String jid;
    public String name;
    public String lastMessage;
    public Date date;
    /**
     * A -1 in delivery, messageType, participantType, muteNotification or isPrivate keeps that
     * column out of getContentValues, so an update leaves the stored value untouched.
     */
    public int delivery = -1;
    public int messageType = -1;
    /**
     * Unlike the -1 fields, unreadCount is written on every insert and update, so updating from an
     * object built with the empty constructor resets it to 0.
     */
    public int unreadCount = 0;
    public int userProfileId;
    public int participantType = -1;
    /**
     * typing, emojiName, memberName, messageBody and checkMuted are display state with no table
     * column; getAllRecentChats fills emojiName, memberName and messageBody.
     */
    public boolean typing;
    public CharSequence emojiName;
    public String memberName;
    public CharSequence messageBody;
    public int muteNotification = -1;
    public boolean checkMuted;
    public int isPrivate = -1;


    public RecentChats() {

    }

    /**
     * Builds from one row already copied into ContentValues; a string or date key that is absent
     * or NULL leaves the field at its declared default.
     */
    public RecentChats(ContentValues contentValues) {
        String stringResult = contentValues.getAsString(FIELD_MESSAGE_ID);
        Long longResult;
        Integer integerResult;
        if (stringResult != null) {
            this.messageId = stringResult;
        }
        stringResult = contentValues.getAsString(FIELD_JID);
        if (stringResult != null) {
            this.jid = stringResult;
        }

        stringResult = contentValues.getAsString(FIELD_NAME);
        if (stringResult != null) {
            this.name = stringResult;
        }

        stringResult = contentValues.getAsString(FIELD_LAST_MESSAGE);
        if (stringResult != null) {
            this.lastMessage = stringResult;
        }

        // The date column holds epoch milliseconds, as getContentValues writes them from
        // Date.getTime.
        longResult = contentValues.getAsLong(FIELD_DATE);

        if (longResult != null) {
            this.date = new Date(longResult);
        }

        // Integer columns are compared unboxed against -1, and a NULL or absent optional column
        // keeps the field default. A stored -1 keeps the field default.
        integerResult = contentValues.getAsInteger(FIELD_DELIVERY);

        if (integerResult != null && integerResult != -1) {
            this.delivery = integerResult;
        }

        integerResult = contentValues.getAsInteger(FIELD_TYPE);

        if (integerResult != null && integerResult != -1) {
            this.messageType = integerResult;
        }

        integerResult = contentValues.getAsInteger(FIELD_UNREAD_COUNT);

        if (integerResult != -1) {
            this.unreadCount = integerResult;
        }

        integerResult = contentValues.getAsInteger(FIELD_USER_PROFILE_ID);

        if (integerResult != -1) {
            this.userProfileId = integerResult;
        }
        integerResult = contentValues.getAsInteger(FIELD_PARTICIPANT_TYPE);

        if (integerResult != null && integerResult != -1) {
            this.participantType = integerResult;
        }

        integerResult = contentValues.getAsInteger(FIELD_MUTE_NOTIFICATION);

        if (integerResult != null && integerResult != -1) {
            this.muteNotification = integerResult;
        }

        integerResult = contentValues.getAsInteger(FIELD_IS_PRIVATE);

        if (integerResult != null && integerResult != -1) {
            this.isPrivate = integerResult;
        }
    }

    /**
     * userProfileId and the display fields are not set here; getContentValues takes the profile id
     * from the logged-in account instead.
     */
    public RecentChats(String messageId, String jid, String name, String lastMessage, Date date, int delivery, int messageType, int unreadCount, int participantType, int muteNotification, int isPrivate) {
        super();
        this.messageId = messageId;
        this.jid = jid;
        this.name = name;
        this.lastMessage = lastMessage;
        this.date = date;
        this.delivery = delivery;
        this.messageType = messageType;
        this.unreadCount = unreadCount;
        this.participantType = participantType;
        this.muteNotification = muteNotification;
        this.isPrivate = isPrivate;
    }

    @Override
    public String toString() {
        // With a name it returns "name jid lastMessage"; without one it returns only the jid,
        // which may itself be null.
        if (name != null) {
            return name + " " + jid + " " + lastMessage;
        } else {
            return jid;
        }

    }


    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();

        if (messageId != null) {
            cv.put(FIELD_MESSAGE_ID, messageId);
        }
        if (jid != null) {
            cv.put(FIELD_JID, jid);
        }
        // Always written, so inserted and updated rows belong to the account logged in at call
        // time, whatever userProfileId holds.
        cv.put(FIELD_USER_PROFILE_ID, UserProfile.loggedInAccount.id);

        if (name != null) {
            cv.put(FIELD_NAME, name);
        }
        if (lastMessage != null) {
            cv.put(FIELD_LAST_MESSAGE, lastMessage);
        }

        if (messageType != -1) {
            cv.put(FIELD_TYPE, messageType);
        }

        if (date != null) {
            cv.put(FIELD_DATE, date.getTime());
        }

        if (delivery != -1) {
            cv.put(FIELD_DELIVERY, delivery);
        }

        cv.put(FIELD_UNREAD_COUNT, unreadCount);

        if (participantType != -1) {
            cv.put(FIELD_PARTICIPANT_TYPE, participantType);
        }

        if (isPrivate != -1) {
            cv.put(FIELD_IS_PRIVATE, isPrivate);
        }

        // muteNotification 1 is written as true, and any other set value, such as 0 or 2, as
        // false.
        if (muteNotification != -1) {

            if (muteNotification == 1) {
                cv.put(FIELD_MUTE_NOTIFICATION, true);
            } else {
                cv.put(FIELD_MUTE_NOTIFICATION, false);
            }
        }
        return cv;
    }

    public long insert() {
        return DataBaseCreator.getInstance().insert(RECENT_CHATS_TABLE_NAME, getContentValues());
    }

    public boolean update() {
        // Matches on account id and jid. The jid goes through sqlEscapeString, and String.valueOf
        // turns a null jid into the text null, so the object needs its jid set to hit the right
        // row.
        return DataBaseCreator.getInstance().update(RECENT_CHATS_TABLE_NAME, FIELD_USER_PROFILE_ID + " = " + UserProfile.loggedInAccount.id + " And " + FIELD_JID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(jid)), getContentValues());
    }

    public boolean delete() {
        // Uses the same account-and-jid match as update and removes that chat's row.
        return DataBaseCreator.getInstance().delete(RECENT_CHATS_TABLE_NAME, FIELD_USER_PROFILE_ID + " = " + UserProfile.loggedInAccount.id + " and " + FIELD_JID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(jid)));
    }

    public boolean deleteAllExceptGroup() {
        // Removes this account's rows whose participant_type is 1, which is
        // PARTICIPANT_TYPE_CONTACT. Group rows (2) and rows with any other or a NULL type stay,
        // and the instance's own fields play no part.
        return DataBaseCreator.getInstance().delete(RECENT_CHATS_TABLE_NAME, FIELD_USER_PROFILE_ID + " = " + UserProfile.loggedInAccount.id + " and " + FIELD_PARTICIPANT_TYPE + " = " + 1);
    }

    public static ArrayList<RecentChats> getAllRecentChats() {
        ArrayList<RecentChats> array;
        RecentChats recent;
        Cursor c;
        String query;
        // Newest first by the stored millisecond date; in SQLite's descending order, rows with a
        // NULL date sort last.
        query = "select * from " + RECENT_CHATS_TABLE_NAME + " where " + FIELD_USER_PROFILE_ID + " = " + UserProfile.loggedInAccount.id + " order by " + FIELD_DATE + " DESC";
        c = DataBaseCreator.getInstance().db.rawQuery(query, null);
        try {
            array = new ArrayList<RecentChats>();
            if (c.moveToFirst()) {
                do {
                    ContentValues contentValues = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(c, contentValues);
                    recent = new RecentChats(contentValues);


                    if (recent.participantType == 2) {
                        // group messages are stored as "member:body"
                        String[] str = String.valueOf(recent.lastMessage).split(":");
                        // Text before the first colon becomes memberName; a null lastMessage
                        // arrives here as the text null through String.valueOf.
                        recent.memberName = str[0];
                        String test = "";
                        // Rejoins every part after the first with colons between them and none
                        // after the last, so "m1:see: 5:30" gives memberName "m1" and body "see:
                        // 5:30". With no colon the body is empty, and a trailing colon is lost
                        // because split drops trailing empty parts.
                        for (int i = 1; i < str.length; i++) {
                            if ((str.length - i) != 1) {
                                test = test + str[i] + ":";
                            } else {
                                test = test + str[i];
                            }
                        }
                        recent.messageBody = Emoji.replaceEmoji(test, null, AndroidUtilities.dp(20));
                        recent.emojiName = Emoji.replaceEmoji(recent.name, null, AndroidUtilities.dp(20));

                    } else {
                        recent.messageBody = Emoji.replaceEmoji(recent.lastMessage, null, AndroidUtilities.dp(20));
                        // For contacts the stored name is replaced by the name ContactsController
                        // resolves for the jid, and emojiName gets that same plain string without
                        // emoji rendering.
                        String s = ContactsController.getInstance().getContactName(recent.jid);
                        recent.name = s;
                        recent.emojiName = s;

                    }


                    array.add(recent);
                } while (c.moveToNext());
            }
        } finally {
            // The cursor is closed even when building a row throws; the exception still
            // propagates.
            c.close();
        }
        return array;
    }

    public static RecentChats getRecentChatByJid(String Jid) {
        // Returns the first matching row for this account, or null if none matches; the jid is
        // bound as a parameter, and a null jid is bound as the text null.
        String query = "SELECT * FROM " + RECENT_CHATS_TABLE_NAME + " WHERE " + FIELD_JID + " = ? AND " + FIELD_USER_PROFILE_ID + " = " + UserProfile.loggedInAccount.id;
        Cursor c = DataBaseCreator.getInstance().db.rawQuery(query, new String[]{String.valueOf(Jid)});
        RecentChats recent = null;
        try {
            if (c.moveToFirst()) {
                ContentValues contentValues = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(c, contentValues);
                recent = new RecentChats(contentValues);
            }
        } finally {
            c.close();
        }
        return recent;
    }

    public static void UpateMuteField(int switchvalue, int ParticipantType) {
        try {
            // Sets mute_Notification to switchvalue on every row of this account with the given
            // participant type, for example on all groups at once; any failure is only logged.
            String query = "update " + RecentChats.RECENT_CHATS_TABLE_NAME + " set " + RecentChats.FIELD_MUTE_NOTIFICATION + "=" + switchvalue + " where " + RecentChats.FIELD_PARTICIPANT_TYPE + "=" + ParticipantType + " and " + RecentChats.FIELD_USER_PROFILE_ID + " = " + UserProfile.loggedInAccount.id;
            DataBaseCreator.getInstance().db.execSQL(query);
        } catch (Exception e) {
            Log.exception(e);
        }

    }

    public static void updateRecentChatsWithPrivateChat(int privateChat) {
        // Sets isPrivate on every row of this account with no other filter; failures propagate
        // from execSQL.
        String query = "update " + RECENT_CHATS_TABLE_NAME + " set " + FIELD_IS_PRIVATE + " = " + privateChat + " where  " + FIELD_USER_PROFILE_ID + " = " + UserProfile.loggedInAccount.id;
        DataBaseCreator.getInstance().db.execSQL(query);
    }

    public static void updatePrivateField(int switchvalue, String participantId) {
        String query;
        // A value of 0 clears isPrivate on all of this account's rows and ignores participantId;
        // any other value sets it only on the row whose jid equals participantId.
        if (switchvalue == 0) {
            query = "update " + RecentChats.RECENT_CHATS_TABLE_NAME + " set " + RecentChats.FIELD_IS_PRIVATE + " = " + switchvalue + " where  " + RecentChats.FIELD_USER_PROFILE_ID + " = " + UserProfile.loggedInAccount.id;
            DataBaseCreator.getInstance().db.execSQL(query);
        } else {
            query = "update " + RecentChats.RECENT_CHATS_TABLE_NAME + " set " + RecentChats.FIELD_IS_PRIVATE + " = " + switchvalue + " where  " + RecentChats.FIELD_JID + " = ? and " + RecentChats.FIELD_USER_PROFILE_ID + " = " + UserProfile.loggedInAccount.id;
            DataBaseCreator.getInstance().db.execSQL(query, new Object[]{participantId});
        }

    }

    public enum RecentType {
        newMessage, sentMessage, archiveMessage, deliveryMessage, syncMessage
    }

}
