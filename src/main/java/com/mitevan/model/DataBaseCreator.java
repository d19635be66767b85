/*
 * Owns the app's single SQLite database: it holds the schema as SQL strings, opens the database
 * through one lazily created SQLiteOpenHelper, and offers query, insert, update and delete methods
 * for accounts, messages, roster, address-book contacts and in-chat tabs. Most methods limit their
 * SQL to the account held in the static UserProfile.loggedInAccount, so that field has to be set
 * before they are called. The helper's onCreate builds every table at the current version on a
 * fresh install, while onUpgrade runs version-gated steps in ascending order for older installs.
 * Callers get the one instance from getInstance, and that first call opens the database.
 */
package com.mitevan.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mitevan.controller.FilesController;
import com.mitevan.utilities.Log;
import com.mitevan.view.BlaBlaApplication;

import java.util.ArrayList;
import java.util.Date;

/**
 * Single shared instance, reached through getInstance; the constructor is private and opens the
 * database at once, so the public db field is ready whenever a caller holds the instance.
 */
public class DataBaseCreator {

    /**
     * One row per stored account. activeAccount treats any non-zero active as active, while
     * getLastLoginAccount and getAccountByUsername need active to equal 1. CREATE TABLE IF NOT
     * EXISTS does nothing on an existing table, so a column added here also needs an ALTER step in
     * onUpgrade, or installs that already have the table will not get it.
     */
    private static final String ACCOUNT_TABLE_CREATOR = "CREATE TABLE IF NOT EXISTS accounts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "user_number TEXT,"
            + "password TEXT,"
            + "public_key TEXT,"
            + "private_key TEXT,"
            + "user_name TEXT,"
            + "balance TEXT,"
            + "country_code TEXT,"
            + "status_Message TEXT,"
            + "presence INTEGER,"
            + "active INTEGER,"
            + "gcm_registration_id TEXT,"
            + "read_contacts INTEGER, "
            + "avatar_id TEXT, "
            + "alias TEXT, "
            + "avatar_data BLOB, "
            + UserProfile.FIELD_IMAGE_FILE_ID + " TEXT, "
            + "city TEXT, "
            + "address TEXT, "
            + "resource_id TEXT, "
            + "email TEXT, "
            + "group_version TEXT, "
            + "roster_version TEXT, "
            + "privacy_version TEXT, "
            + "block_version TEXT, "
            + "call_privacy INTEGER, "
            + "text_privacy INTEGER, "
            + "info_privacy INTEGER, "
            + "last_seen_privacy INTEGER, "
            + "seen_enabled INTEGER);";

    /**
     * Chat messages, with column names taken from XmppMessage constants. getConversations and the
     * version-49 upgrade step also name some columns as literals (xmpp_id, contact, message_body),
     * so those literals and the constants must refer to the same columns. New rows get is_private
     * 0, call duration and call status '-1' and encryption status 0 unless the insert gives them.
     */
    private static final String MESSAGES_TABLE_CREATOR = "CREATE TABLE IF NOT EXISTS messages (" + XmppMessage.FIELD_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, " + XmppMessage.FIELD_XMPPID + " TEXT, user_profile_id INTEGER, "
            + XmppMessage.FIELD_PARTICIPANT + " TEXT," + XmppMessage.FIELD_SENDER + " TEXT, " + XmppMessage.FIELD_BODY
            + " TEXT," + XmppMessage.FIELD_TYPE + " INTEGER," + XmppMessage.FIELD_DATE + " INTEGER,"
            + XmppMessage.FIELD_DELIVERY_TIME + " INTEGER," + XmppMessage.FIELD_SEEN_TIME + " INTEGER,"
            + XmppMessage.FIELD_IS_GROUP + " INTEGER," + XmppMessage.FIELD_READ + " BOOLEAN,"
            + XmppMessage.FIELD_DELIVERED + " BOOLEAN, " + XmppMessage.FIELD_CONTENT_TYPE + " INTEGER, "
            + XmppMessage.FIELD_IS_PRIVATE + " INTEGER DEFAULT 0 , " + XmppMessage.FIELD_CALL_DURATION
            + " TEXT DEFAULT '-1', " + XmppMessage.FIELD_BROADCAST_XMPPID + " TEXT, "
            + XmppMessage.FIELD_LINK_PREVIEW_IMAGE_URL + " TEXT, "+XmppMessage.FIELD_LINK_PREVIEW_IMAGE_PATH
            +" TEXT, "+XmppMessage.FIELD_LINK_PREVIEW_DESCRIPTION+" TEXT,"+XmppMessage.FIELD_LINK_PREVIEW_URL+" TEXT,"+
            XmppMessage.FIELD_CALL_STATUS + " TEXT DEFAULT '-1',"+ XmppMessage.FIELD_MESSAGE_GENERATED_ID + " TEXT,"+
            XmppMessage.FIELD_MESSAGE_ENCRYPTION_STATUS + " INTEGER DEFAULT 0);";

    /**
     * Plain CREATE INDEX fails if the index already exists, so these statements run only in
     * onCreate and right after their table has been dropped in the below-42 upgrade step.
     */
    private static final String MESSAGES_CONTACT_INDEX = "CREATE INDEX messages_contact_index ON messages(" + XmppMessage.FIELD_PARTICIPANT + ");";
    private static final String MESSAGES_XMPP_ID_INDEX = "CREATE INDEX messages_xmpp_id_index ON messages(" + XmppMessage.FIELD_XMPPID + ");";

    /**
     * Attachment rows. modifyPath reads and rewrites first_local_location and
     * second_local_location during the version-42 upgrade. remote_image_id was added by ALTER at
     * version 49, and file_key, caption, file_format and file_title at version 60.
     */
    private static final String FILE_TABLE_CREATOR = "CREATE TABLE IF NOT EXISTS files (_id INTEGER PRIMARY KEY AUTOINCREMENT ,"
            + "type INTEGER, "
            + "remote_image_id TEXT, "
            + "direction INTEGER, "
            + "status INTEGER, "
            + "first_local_location TEXT , "
            + "second_local_location TEXT , "
            + "remote_location TEXT , "
            + "second_remote_location TEXT,"
            + "file_size TEXT, "
            + "forward_counter INTEGER, "
            + "duration TEXT, "+
            "file_key TEXT, "+
            "caption TEXT, "+
            "file_title TEXT, "+
            "file_format TEXT);";

    /**
     * Contacts of each account, matched to messages by phone. The column is spelled subsrcribtion,
     * and every query here uses that spelling; getAllRoster accepts values 1 and 2 while the two
     * search methods accept only 2. New rows start with is_blocked 1 unless the insert sets it,
     * and image_file_id is joined to files._id in getContactByNumber.
     */
    private static final String ROSTER_TABLE_CREATOR = "CREATE TABLE IF NOT EXISTS user_roster ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "user_profile_id INTEGER, "
            + "phone TEXT,"
            + "name TEXT,"
            + "status_message TEXT,"
            + "presence INTEGER,"
            + "subsrcribtion INTEGER,"
            + "avatar_id TEXT, "
            + "last_seen INTEGER, "
            + "mute_Notification BOOLEAN DEFAULT 0, "
            + "prevent_notification BOOLEAN DEFAULT 0, "
            + "mute_internal_notification BOOLEAN DEFAULT 0, "
            + "avatar_data BLOB, "
            + "image_file_id TEXT, "
            +"inchat_background TEXT, "
            +"is_blocked INTEGER DEFAULT 1,"
            +"is_private INTEGER DEFAULT 0, "
            +"seen_is_enabled INTEGER, "
            + "public_key TEXT, "
            + "message_key TEXT);";

    /**
     * The composite primary key lets each jid appear at most once per account; inserting the same
     * pair twice fails unless replace is used.
     */
    private static final String SEENEXCEPTION_TABLE_CREATOR = "CREATE TABLE IF NOT EXISTS seen_exception ( "
            + "jid TEXT, "
            + "user_profile_id TEXT, "
            + "PRIMARY KEY(jid, user_profile_id));";


    /**
     * Address-book entries for each account. _id is plain TEXT with no key, so duplicate rows are
     * possible; getAllUnSentUserContacts picks the rows whose sent flag is 0.
     */
    private static final String ADDRESS_BOOK_CONTACTS_TABLE_CREATOR = "CREATE TABLE IF NOT EXISTS user_contacts ("
            + "_id TEXT, "
            + "user_profile_id INTEGER, "
            + "phone TEXT,"
            + "contact_name TEXT,"
            + "sent BOOLEAN"
            + ");";

    /**
     * Members of each group, one row per group and member. The foreign key removes a group's
     * members when its groups row is deleted, but SQLite only applies that while foreign keys are
     * enabled on the connection, which onOpen does each time the database opens.
     */
    private static final String GROUPS_MEMBERS_TABLE_CREATOR = "CREATE TABLE IF NOT EXISTS groups_memebers ("
            + "group_id TEXT,"
            + "member_id TEXT, "
            + "public_key TEXT, "
            + "join_time INTEGER, "
            + "role INTEGER, "
            + "member_name TEXT, "
            + "file_id TEXT, "
            + "PRIMARY KEY(group_id,member_id), "
            + "FOREIGN KEY (group_id) references groups(group_id) ON DELETE CASCADE);";

    /**
     * Groups keyed by their text id. The version-62 upgrade sets message_key to '-2' wherever it
     * was null or empty.
     */
    private static final String GROUPS_TABLE_CREATOR = "CREATE TABLE IF NOT EXISTS groups (group_id TEXT PRIMARY KEY,"
            + "image_file_id INTEGER ,"
            + "subject TEXT ,"
            + "creation_time INTEGER ,"
            + "mute_Notification BOOLEAN DEFAULT 0,"
            + "prevent_notification BOOLEAN DEFAULT 0,"
            + "mute_internal_notification BOOLEAN DEFAULT 0, "
            + "inchat_background TEXT, "
            + "is_private INTEGER DEFAULT 0, "
            +"message_key TEXT);";

    /**
     * Open chat tabs for each account. The autoincrement _id records the order in which tabs were
     * added, and both tab queries sort by it.
     */
    private static final String INCHAT_TABS_TABLE_CREATOR = "CREATE TABLE IF NOT EXISTS inchat_tabs ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT ,"
            + "user_profile_id INTEGER, "
            + "contact_number TEXT ,"
            + "tap_type INTEGER);";

    /**
     * Indexes on the columns the queries here filter or join on (contact number, phone, profile
     * id).
     */
    private static final String INCHAT_TABS_CONTACT_NUMBER_INDEX = "CREATE INDEX CONTACT_NUMBER_index ON inchat_tabs(contact_number);";
    private static final String INCHAT_TABS_USER_PROFILE_ID_INDEX = "CREATE INDEX user_profile_id_index ON inchat_tabs(user_profile_id);";
    private static final String USER_ROSTER_PHONE_ID_INDEX = "CREATE INDEX phone_index ON user_roster(phone);";
    private static final String USER_ROSTER_USER_PROFILE_ID_INDEX = "CREATE INDEX user_roster_profile_id_index ON user_roster(user_profile_id);";
    private static final String MESSAGES_USER_PROFILE_ID_INDEX = "CREATE INDEX messages_user_profile_id_index ON messages(user_profile_id);";

    /**
     * Top-up and payment records. An insert that leaves out user_id, date, beneficiary, type or
     * status breaks the NOT NULL rules and fails, so insert returns -1. The three id columns
     * default to -2 when not given.
     */
    private static final String TRANSACTIONS_TABLE_CREATOR = "CREATE TABLE IF NOT EXISTS transactions (_id INTEGER PRIMARY KEY AUTOINCREMENT ,"
            + "transaction_id TEXT ,"
            + "user_id INTEGER NOT NULL ,"
            + "date INTEGER NOT NULL ,"
            + "amount TEXT ,"
            + "beneficiary TEXT NOT NULL ,"
            + "type INTEGER NOT NULL ,"
            + "status INTEGER NOT NULL ,"
            + "operatorName TEXT ,"
            + "data_signature TEXT ,"
            + "purchase_data TEXT ,"
            + "countryName TEXT ,"
            + "operatorId INTEGER DEFAULT -2,"
            + "countryId INTEGER DEFAULT -2,"
            + "productId INTEGER DEFAULT -2);";

    /**
     * Created by the below-50 upgrade step already holding every column. Installs at exactly
     * version 50 get remote_id through an ALTER, and delivery_time and cost come through the
     * below-55 step.
     */
    private static final String VOICE_MESSAGES_TABLE_CREATOR = "CREATE TABLE IF NOT EXISTS gsm_voice_messages (_id INTEGER PRIMARY KEY AUTOINCREMENT ,"
            + "server_id TEXT ,"
            + "user_profile_id INTEGER ,"
            + "participant_number TEXT ,"
            + "remote_id TEXT ,"
            + "creation_time INTEGER ,"
            + "scheduled_time INTEGER ,"
            + "status INTEGER , "
            + "file_url TEXT, "
            + "local_location TEXT, "
            + "duration TEXT, "
            + "delivery_time INTEGER, "
            + "cost TEXT);";

    /**
     * Chat list rows. The primary key (jid, user_profile_id) keeps one row per chat per account,
     * so calling replace with an existing pair overwrites that chat's row instead of adding one.
     * unReadMessagesContacts counts rows here, not messages.
     */
    private static final String RECENT_CHATS_TABLE_CREATOR = "CREATE TABLE IF NOT EXISTS recent_chats (message_id TEXT,"
            + "jid TEXT,"
            + "name TEXT,"
            + "last_message TEXT, "
            + "date INTEGER, "
            + "delivery INTEGER, "
            + "type INTEGER, "
            + "unread_count INTEGER, "
            + "mute_Notification BOOLEAN DEFAULT 0 , "
            + "prevent_notification BOOLEAN DEFAULT 0 , "
            + "sender_jid TEXT, "
            +"participant_type INTEGER, "
            + "user_profile_id INTEGER, "
            + "content_type INTEGER, "
            + "isPrivate INTEGER DEFAULT 0, "
            + "PRIMARY KEY(jid,user_profile_id));";

    /**
     * Bundle offers stored as text with no primary key, so repeated inserts add duplicate rows;
     * lookups go through the user_profile_id index below.
     */
    private static final String BUNDLE_TABLE_CREATOR = "CREATE TABLE IF NOT EXISTS bundle ("+
            "id TEXT ,"+
            "user_profile_id TEXT ,"+
            "name TEXT ,"+
            "price TEXT ,"+
            "call_qty TEXT ,"+
            "minicall_qty TEXT ,"+
            "call_validity TEXT ,"+
            "minicall_validity TEXT"+
            ");";
    /**
     * Created in onCreate only; the below-57 upgrade step creates the table without this index.
     */
    private static final String BUNDLE_USER_PROFILE_ID_INDEX = "CREATE INDEX bundle_user_profile_id_index ON bundle(user_profile_id);";

    /**
     * Call log. duration is stored as text and defaults to '0'. call_type was added at version 58
     * and filled from the older boolean column in that same step.
     */
    private static final String CALLS_TABLE_CREATOR = "CREATE TABLE IF NOT EXISTS calls (_id INTEGER PRIMARY KEY AUTOINCREMENT ,"+
            "call_id TEXT ,"+
            "conference_token TEXT ,"+
            "group_conference_jid TEXT ,"+
            "contact TEXT ,"+
            "type INTEGER ,"+
            "date INTEGER ,"+
            "user_profile_id INTEGER ,"+
            "duration TEXT DEFAULT '0' ,"+
            "status INTEGER , "+
            "call_type INTEGER , "+
            "is_blabla_call BOOLEAN , "+
            "cost TEXT , "+
            "seen BOOLEAN "+
            ");";
    /**
     * Indexes for looking up calls by contact and by account.
     */
    private static final String CALLS_CONTACT_INDEX = "CREATE INDEX calls_contact_index ON calls(contact);";
    private static final String CALLS_USER_PROFILE_ID_INDEX = "CREATE INDEX calls_user_profile_id_index ON calls(user_profile_id);";

    /**
     * Indexes for looking up transactions by beneficiary and by account.
     */
    private static final String TRANSACTIONS_BENEFICIARY_INDEX = "CREATE INDEX transactions_beneficiary_index ON transactions(beneficiary);";
    private static final String TRANSACTIONS_USER_ID_INDEX = "CREATE INDEX transactions_user_profile_id_index ON transactions(user_id);";

    /**
     * Edit settings for a video attachment, linked to files through file_id; created by the
     * below-52 upgrade step.
     */
    private static final String VIDEO_INFO_TABLE_CREATOR = "CREATE TABLE IF NOT EXISTS video_edited_info ("+
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
            "file_id INTEGER, "+
            "bitrate INTEGER,"+
            "startTime INTEGER,"+
            "endTime INTEGER,"+
            "rotationValue TEXT,"+
            "originalWidth INTEGER,"+
            "originalHeight INTEGER, "+
            "resultWidth INTEGER, "+
            "compress BOOLEAN , "+
            "videoRecordedInBlaBla BOOLEAN , "+
            "resultHeight INTEGER, "+
            "originalPath TEXT, "+
            "outputFilePath TEXT "+
            " );";
    /**
     * Broadcast lists with no primary key. message_key is part of the table here, and an ALTER
     * adds it on installs that created the table before version 64.
     */
    private static final String BROADCAST_TABLE_CREATOR = "CREATE TABLE IF NOT EXISTS broadcasts ( "+
    "broadcast_id TEXT, "+
    "user_id TEXT, "+
    "name TEXT, "+
    "inchat_background TEXT, "+
    "creation_time TEXT, "+
    "message_key TEXT"+
    ");";
    /**
     * Members of each broadcast list, one row per member and list, with no uniqueness rule.
     */
    private static final String BROADCAST_MEMBERS_TABLE_CREATOR = "CREATE TABLE IF NOT EXISTS broadcasts_members ( "+
            "member_id TEXT, "+
            "broadcast_id TEXT, "+
            "member_name TEXT, "+
            "file_id TEXT "+
            ");";

    /**
     * Announcement items for each account; created with the other version-58 tables.
     */
    private static final String ANNOUNCEMENT_TABLE_CREATOR ="CREATE TABLE IF NOT EXISTS announcement ( "+
            "announcement_id TEXT, "+
            "user_profile_id TEXT, "+
            "title TEXT, "+
            "type TEXT, "+
            "sub_title TEXT, "+
            "body TEXT, "+
            "file_type INTEGER, "+
            "read INTEGER, "+
            "file_name TEXT, "+
            "secondfFileName TEXT, "+
            "domain TEXT, "+
            "file_status INTEGER, "+
            "callToActionName TEXT, "+
            "callToActionURL TEXT "+
            ");";

    /**
     * Rooms keyed only by the server id value; no constraint stops duplicate rows.
     */
    private static final String ROOM_TABLE_CREATOR = "CREATE TABLE IF NOT EXISTS rooms ("+
            "server_id TEXT, "+
            "user_id TEXT, "+
            "owner_jid TEXT, "+
            "group_jid TEXT, "+
            "name TEXT, "+
            "created_date TEXT, "+
            "status INTEGER, "+
            "is_group INTEGER, "+
            "token TEXT, "+
            "type INTEGER, "+
            "duration TEXT"+
    ");";

    /**
     * Members of each room, linked by room_server_id; created together with rooms at version 58.
     */
    private static final String ROOM_MEMBERS_TABLE_CREATOR ="CREATE TABLE IF NOT EXISTS rooms_members ("+
            "room_server_id TEXT," +
            "member_jid TEXT," +
            "name TEXT," +
            "status INTEGER," +
            "is_owner INTEGER"
            + ");";

    /**
     * Generated ids and their message keys per jid and account. type defaults to 0, and the table
     * is created by the below-64 upgrade step.
     */
    private static final String SESSION_KEY_GENERATED_ID_TABLE_CREATOR ="CREATE TABLE IF NOT EXISTS session_keys_ids ("+
            "generated_id TEXT, " +
            "jid TEXT," +
            "message_key TEXT,"+
            "status INTEGER,"+
            "type INTEGER DEFAULT 0,"+
            "user_profile_id INTEGER "+
            " );";


    /**
     * File name passed to SQLiteOpenHelper; changing it opens a new, empty database.
     */
    private static final String DATABASE_NAME = "com.mitevan.db";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version on the next open.
     * A new step then needs an onUpgrade block gated on oldVersion below the new value and the
     * same change in the CREATE strings used by fresh installs. Lowering it triggers onDowngrade.
     */
    private static final int DATABASE_VERSION = 64;

    /**
     * Shared by every instance and created on the first getHelper call. It keeps the context given
     * on that call.
     */
    private static DatabaseHelper databaseHelper = null;

    private final Context context;

    /**
     * Static, so it reflects the shared helper; onOpen sets it once the database is open.
     */
    private static boolean opened = false;

    /**
     * Connection used by every instance method; it is set by open, which the constructor calls.
     */
    public SQLiteDatabase db;

    public boolean databaseOpened() {
        return opened;
    }

    /**
     * Opening here can run onCreate or onUpgrade on the calling thread, including the file moves
     * of the version-42 step.
     */
    private DataBaseCreator(Context ctx) {
        this.context = ctx;
        open();
    }

    /**
     * getWritableDatabase creates or upgrades the file as needed. The helper caches the open
     * connection, so repeated calls return that same connection while it stays open.
     */
    public synchronized DataBaseCreator open() throws SQLException {
        db = getHelper(context).getWritableDatabase();
        return this;
    }

    /**
     * Synchronized so that two threads cannot each build a helper. Later calls ignore their
     * context argument and return the first helper.
     */
    public static synchronized DatabaseHelper getHelper(Context context){
        if (databaseHelper == null){
            databaseHelper = new DatabaseHelper(context);
        }

        return databaseHelper;
    }

    // Escapes a value as an SQL string literal; null becomes the text 'null'.
    private static String quote(String value) {
        // Example: quote("it's") gives the literal 'it''s', with the value wrapped in single
        // quotes and its inner quote doubled, so it is read as one string value.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Returns the new row id, or -1 if SQLite rejected the row, for example over a NOT NULL
     * column.
     */
    public long insert(String tableName, ContentValues contentValue) {
        return db.insert(tableName, null, contentValue);
    }

    /**
     * Runs INSERT OR REPLACE. On a table with a primary key, such as recent_chats, a row with the
     * same key is deleted and the new one inserted; tables without keys just gain a row.
     */
    public long replace(String tableName, ContentValues contentValue) {
        return db.replace(tableName, null, contentValue);
    }

    /**
     * The parameter named account is the raw WHERE clause, used without bind arguments. The result
     * is true when at least one row changed, so a WHERE that matches nothing gives false.
     */
    public boolean update(String tableName, String account, ContentValues content) {
        return db.update(tableName, content, account, null) > 0;
    }

    /**
     * True when at least one row was removed. A null where removes every row of the table.
     */
    public boolean delete(String tableName, String where) {
        return db.delete(tableName, where, null) > 0;
    }

    /**
     * Any row whose active is non-zero counts. A row with active 2 makes this true even though
     * getLastLoginAccount, which needs active = 1, would not find it.
     */
    public boolean activeAccount() {
            String query = "SELECT * FROM accounts WHERE active != 0";
            Cursor cursor = db.rawQuery(query, null);

            if(cursor.moveToFirst()){
                cursor.close();
                return true;
            } else {
                cursor.close();
                return false;
            }
    }

    /**
     * Reads the first row with active = 1. With no such row, or on an SQLException, it returns
     * null. It does not assign UserProfile.loggedInAccount; getUnRedMessages does that with the
     * result.
     */
    public UserProfile getLastLoginAccount() {
        Log.normal("getLastLoginAccount!!");
        UserProfile ret = null;

        Cursor c = null;
        try {
            c = db.query("accounts", null, "active= 1", null, null, null, null, null);
            int numRows = c.getCount();
            if (numRows > 0) {
                c.moveToFirst();
                ret = new UserProfile();
                ret.createFromDb(c);
                // The accounts table has no column for sipAccountId, so the value is carried over
                // from the profile already in memory when one exists.
                if(UserProfile.loggedInAccount !=null){
                    ret.sipAccountId = UserProfile.loggedInAccount.sipAccountId;
                }

            }
        } catch (SQLException e) {
            Log.exception(e);
        } finally {
            c.close();
        }
        return ret;
    }




    /**
     * True only when the logged-in account's own row has this avatar id, which needs
     * loggedInAccount to be set.
     */
    public boolean userAvatarExist(String avatarId) {
        Cursor cursor = db.rawQuery("select * from accounts where avatar_id= " + quote(avatarId) + " AND _id = "+UserProfile.loggedInAccount.id, null);
        if (cursor.moveToFirst()) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }
    /**
     * When a row is found it also becomes UserProfile.loggedInAccount, so later queries run for
     * this account; when none is found, loggedInAccount is left unchanged and null is returned.
     * activesOnly adds active=1 to the filter.
     */
    public UserProfile getAccountByUsername(String username, boolean activesOnly) {
        UserProfile ret = null;
        try {
            String whereClause = "user_number="+quote(username);
            if (activesOnly){
                whereClause = whereClause + " AND active=1 ";
            }
            Cursor c = db.query("accounts", null, whereClause, null, null, null, null);
            int numRows = c.getCount();
            if (numRows > 0) {
                c.moveToFirst();
                ret = new UserProfile();
                ret.createFromDb(c);
                UserProfile.loggedInAccount = ret;
            }
            c.close();
        } catch (SQLException e) {
            Log.exception(e);
        }
        return ret;
    }


    /**
     * A negative id gives a new, empty profile, while a non-negative id without a row gives null.
     * Example: getAccount(-1) returns new UserProfile(), and getAccount(7) with no row 7 returns
     * null. Callers must handle both results.
     */
    public UserProfile getAccount(long id) {
        if (id < 0 )  {
            return new UserProfile();
        } else {
            try
            {
                Cursor c = db.query("accounts", null, "_id=" + id, null, null, null, null);
                int numRows = c.getCount();
                if (numRows > 0) {
                    c.moveToFirst();
                    UserProfile ret = new UserProfile();
                    ret.createFromDb(c);
                    c.close();
                    return ret;
                }
                c.close();
            } catch (SQLException e) {
                Log.exception(e);
            }
            return null;
        }
    }


    /**
     * Picks messages for one participant of the current account where type is 1 with encryption
     * status 0, or type is 2 or 5. With no date it returns the newest numberOfMessages rows. With
     * a date it returns every matching row at or after that many milliseconds, with no limit,
     * newest first. Example: a date of 1000 ms returns all matching rows with date >= 1000. The
     * caller closes the cursor.
     */
    public Cursor getConversation(String remoteFrom, Date firstDateShown, int numberOfMessages) {
        String query;
        if (firstDateShown == null) {
            query = "SELECT * FROM messages WHERE " + XmppMessage.FIELD_PARTICIPANT + " = " + quote(remoteFrom)
                    + " AND user_profile_id = " + UserProfile.loggedInAccount.id + " AND ((" + XmppMessage.FIELD_TYPE + " = 1"
                    + " AND "+XmppMessage.FIELD_MESSAGE_ENCRYPTION_STATUS+" = 0" + ") OR " + XmppMessage.FIELD_TYPE + " IN (2 , 5" +
                    ")) order by " + XmppMessage.FIELD_DATE + " DESC LIMIT " + numberOfMessages;
        } else {
            query = "SELECT * FROM messages WHERE " + XmppMessage.FIELD_PARTICIPANT + " = " + quote(remoteFrom)
                    + " AND user_profile_id = " + UserProfile.loggedInAccount.id + " AND((" + XmppMessage.FIELD_TYPE + " = 1"
                    + " AND "+XmppMessage.FIELD_MESSAGE_ENCRYPTION_STATUS+" = 0" + ") OR " + XmppMessage.FIELD_TYPE + " IN (2 , 5" +
                    ")) AND " + XmppMessage.FIELD_DATE + " >= " + firstDateShown.getTime() + " order by " + XmppMessage.FIELD_DATE + " DESC";
        }
        return db.rawQuery(query, null);
    }

    /**
     * Next page going back in time: at most 30 rows dated strictly before firstDateShown, newest
     * first. The type filter here takes 1 (unencrypted) and 2 but not 5, unlike getConversation.
     * firstDateShown must not be null.
     */
    public Cursor loadMore(String remoteFrom, Date firstDateShown) {


        String query;
        query = "SELECT * FROM messages WHERE " + XmppMessage.FIELD_PARTICIPANT + " = " + quote(remoteFrom)
                + " AND user_profile_id = " + UserProfile.loggedInAccount.id
                + " AND((" + XmppMessage.FIELD_TYPE + " = 1"
                + " AND "+XmppMessage.FIELD_MESSAGE_ENCRYPTION_STATUS+" = 0" + ") OR " + XmppMessage.FIELD_TYPE + " = 2"
                + ") AND " + XmppMessage.FIELD_DATE + " < " + firstDateShown.getTime() + " order by " + XmppMessage.FIELD_DATE + " DESC LIMIT 30";
        return db.rawQuery(query, null);
    }

    /**
     * Returns only the xmpp id column of type-2 messages whose content type lies outside 12 to 13
     * and 18 to 19; for example content type 12 is left out and 14 is kept. An empty participant
     * covers every chat: is_group 1 rows with delivered 0 or 1, plus is_group 2 rows with
     * delivered 0. A named participant uses delivered 0 alone when isGroup is true, otherwise 0 or
     * 1. participant must not be null.
     */
    public Cursor getUnDeliveredMessages(boolean isGroup, String participant) {

        String query = "";
        if (participant.equals("")) {
            query = "select " + XmppMessage.FIELD_XMPPID + " from messages where (user_profile_id = " + UserProfile.loggedInAccount.id + " and " + XmppMessage.FIELD_DELIVERED + " in (0,1)"
                    + " and is_group =1 and " + XmppMessage.FIELD_TYPE + "= 2"
                    + " and (" + XmppMessage.FIELD_CONTENT_TYPE + "< 18 or " + XmppMessage.FIELD_CONTENT_TYPE + "> 19)"
                    + " and (" + XmppMessage.FIELD_CONTENT_TYPE + "< 12 or " + XmppMessage.FIELD_CONTENT_TYPE + "> 13)"
                    + ") or (user_profile_id = " + UserProfile.loggedInAccount.id + " and " + XmppMessage.FIELD_DELIVERED + " = 0"
                    + " and is_group =2 and " + XmppMessage.FIELD_TYPE + "= 2"
                    + " and (" + XmppMessage.FIELD_CONTENT_TYPE + "< 18 or " + XmppMessage.FIELD_CONTENT_TYPE + "> 19)"
                    + " and (" + XmppMessage.FIELD_CONTENT_TYPE + "< 12 or " + XmppMessage.FIELD_CONTENT_TYPE + "> 13)" + ")";
        } else {
            if (isGroup == true) {
                query = "select " + XmppMessage.FIELD_XMPPID + " from messages where user_profile_id = " + UserProfile.loggedInAccount.id + " and " + XmppMessage.FIELD_PARTICIPANT + " ="
                        + quote(participant) + " and " + XmppMessage.FIELD_DELIVERED + "  = 0 and " + XmppMessage.FIELD_TYPE + "= 2"
                        + " and (" + XmppMessage.FIELD_CONTENT_TYPE + "< 18 or " + XmppMessage.FIELD_CONTENT_TYPE + "> 19)"
                        + " and (" + XmppMessage.FIELD_CONTENT_TYPE + "< 12 or " + XmppMessage.FIELD_CONTENT_TYPE + "> 13)";
            } else {
                query = "select " + XmppMessage.FIELD_XMPPID + " from messages where user_profile_id = " + UserProfile.loggedInAccount.id + " and " + XmppMessage.FIELD_PARTICIPANT + " ="
                        + quote(participant) + " and " + XmppMessage.FIELD_DELIVERED + " in (0,1) and " + XmppMessage.FIELD_TYPE + "= 2"
                        + " and (" + XmppMessage.FIELD_CONTENT_TYPE + "< 18 or " + XmppMessage.FIELD_CONTENT_TYPE + "> 19)"
                        + " and (" + XmppMessage.FIELD_CONTENT_TYPE + "< 12 or " + XmppMessage.FIELD_CONTENT_TYPE + "> 13)";

            }
        }
        return db.rawQuery(query, null);
    }

    /**
     * Returns the xmpp ids of type-1 messages whose delivered value is 1, across all chats for an
     * empty participant or for one participant otherwise. The query is built only when an account
     * is logged in; otherwise the empty string is passed to rawQuery.
     */
    public Cursor getUnseenMessages(String participant) {

        String query = "";
        if(UserProfile.loggedInAccount!=null) {
            if (participant.equals("")) {
                query = "select " + XmppMessage.FIELD_XMPPID + " from messages where user_profile_id = " + UserProfile.loggedInAccount.id + " and " + XmppMessage.FIELD_DELIVERED + " = 1" +
                        " and " + XmppMessage.FIELD_TYPE + "= 1";
            } else {
                query = "select " + XmppMessage.FIELD_XMPPID + " from messages where user_profile_id = " + UserProfile.loggedInAccount.id + " and " + XmppMessage.FIELD_PARTICIPANT + " ="
                        + quote(participant) + " and " + XmppMessage.FIELD_DELIVERED + " = 1" +
                        " and " + XmppMessage.FIELD_TYPE + "= 1";

            }
        }
        return db.rawQuery(query, null);
    }

    /**
     * Same shape as getUnseenMessages but picks delivered 0. It needs loggedInAccount to be set
     * and participant to be non-null.
     */
    public Cursor getIncomingUndeliveredMessages(String participant) {

        String query = "";
        if (participant.equals("")) {
            query = "select " + XmppMessage.FIELD_XMPPID + " from messages where user_profile_id = " + UserProfile.loggedInAccount.id + " and " + XmppMessage.FIELD_DELIVERED + " = 0" +
                    " and " + XmppMessage.FIELD_TYPE + "= 1";
        } else {
            query = "select " + XmppMessage.FIELD_XMPPID + " from messages where user_profile_id = " + UserProfile.loggedInAccount.id + " and " + XmppMessage.FIELD_PARTICIPANT + " ="
                    + quote(participant) + " and " + XmppMessage.FIELD_DELIVERED + " = 0" +
                    " and " + XmppMessage.FIELD_TYPE + "= 1";

        }
        return db.rawQuery(query, null);
    }

    /**
     * max() always yields one row, so moveToFirst succeeds even when the participant has no
     * messages. Any exception while reading is logged and the method returns 0.
     */
    public long getLastDateConversation(String remoteFrom) {
        String query = "SELECT max(" + XmppMessage.FIELD_DATE + ") as max_date FROM messages WHERE " + XmppMessage.FIELD_PARTICIPANT + " = " + quote(remoteFrom)
                + " AND user_profile_id = " + UserProfile.loggedInAccount.id;

        Cursor cursor = db.rawQuery(query, null);

        long date = 0;
        try{
            if (cursor.moveToFirst()) {
                date = cursor.getLong(cursor.getColumnIndex("max_date"));
            }
            cursor.close();
        } catch(Exception e){
            Log.exception(e);
            return 0;
        } finally {
            cursor.close();
        }
        return date;
    }

    /**
     * Matches on the xmpp id within the current account only, so the same id stored under another
     * account does not count. The query text is also written to the Android log.
     */
    public boolean messageExists(String packetID) {
        String query = "SELECT * FROM messages WHERE " + XmppMessage.FIELD_XMPPID + " = " + quote(packetID) + " AND user_profile_id = " + UserProfile.loggedInAccount.id;
        android.util.Log.d("queeeery",query);
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }
    /**
     * The cursor stays open for the caller to close; it holds at most the rows with this id for
     * the current account.
     */
    public Cursor getMessageById(String xmpp_id) {
        String query = "SELECT * FROM messages WHERE " + XmppMessage.FIELD_XMPPID + " = " + quote(xmpp_id) + " AND user_profile_id = " + UserProfile.loggedInAccount.id;
        Cursor cs = db.rawQuery(query, null);
        return cs;
    }

    /**
     * The inner query joins each message of the current account to its roster row by phone, so
     * messages from contacts without a roster row still appear with null name fields, and sorts
     * them oldest first. The outer GROUP BY contact reduces this to one row per contact, and the
     * result lists contacts newest date first.
     */
    public Cursor getConversations() {
        return db.rawQuery("select * from (select messages._id, messages.xmpp_id, messages.contact, messages.message_body, messages.type, messages.date, messages.delivered, messages.read, messages.user_profile_id, user_roster.name, user_roster.status_message, user_roster.last_seen from messages left join user_roster on messages.contact = user_roster.phone and user_roster.user_profile_id = "
                + UserProfile.loggedInAccount.id + " where messages.user_profile_id = " + UserProfile.loggedInAccount.id
                + " order by date ASC) GROUP BY contact ORDER BY date DESC", null);
    }
    /**
     * Type-5 messages of the current account, oldest first.
     */
    public Cursor getFailedConversations() {
        return db.rawQuery("SELECT * FROM messages WHERE user_profile_id="+UserProfile.loggedInAccount.id + " and " + XmppMessage.FIELD_TYPE  + " = 5 ORDER BY " + XmppMessage.FIELD_DATE + " ASC ", null);
    }

    /**
     * The quoted '1' still matches integer 1 because SQLite applies the column's integer affinity
     * to the text before comparing.
     */
    public Cursor getIncommingEncryptedmessage() {
        return db.rawQuery("SELECT * FROM messages WHERE user_profile_id="+UserProfile.loggedInAccount.id + " and "
                + XmppMessage.FIELD_TYPE  + "='1' and "+ XmppMessage.FIELD_MESSAGE_ENCRYPTION_STATUS+" = 1", null);
    }


    /**
     * Type-1 messages whose delivered value is 0, 4 or 5.
     */
    public Cursor getUndeliveredIncomingMessages() {
        return db.rawQuery("SELECT * FROM messages WHERE user_profile_id="+UserProfile.loggedInAccount.id + " and "
                + XmppMessage.FIELD_TYPE  + " = 1 and "+ XmppMessage.FIELD_DELIVERED + " in (0,4,5) ", null);
    }

    /**
     * True when at least one message was removed; other accounts' messages with the same
     * participant stay.
     */
    public boolean deleteConversation(String remoteFrom) {
        return db.delete("messages", XmppMessage.FIELD_PARTICIPANT + " = " + quote(remoteFrom) + " AND user_profile_id=" + UserProfile.loggedInAccount.id, null) > 0;
    }

    /**
     * Fills UserProfile.loggedInAccount from the stored active account first, so this method can
     * run before any login lookup. It returns every unread message of that account across all
     * chats.
     */
    public Cursor getUnRedMessages() {

        if (UserProfile.loggedInAccount == null) {
            UserProfile.loggedInAccount = getLastLoginAccount();
        }
        Cursor cursor =  db.rawQuery("SELECT * FROM messages WHERE "
                        +"user_profile_id="+UserProfile.loggedInAccount.id
                        + " AND " + XmppMessage.FIELD_READ + "= 0",
                null);
        return cursor;
    }


    /**
     * count() always returns one row, read here as a string and parsed. The result is the number
     * of unread messages for this participant in the current account, and 0 when there are none.
     */
    public int unReadMessages(String remoteName) {
        String query = "SELECT count(" + XmppMessage.FIELD_READ + ") FROM messages WHERE "
                +"user_profile_id="+UserProfile.loggedInAccount.id +" AND " + XmppMessage.FIELD_PARTICIPANT + "=" + quote(remoteName) + " and "
                + XmppMessage.FIELD_READ + "= 0";
        Cursor cursor = db.rawQuery(query, null);
        try{
            if (cursor.moveToFirst()) {
                int i = Integer.parseInt(cursor.getString(0));
                cursor.close();
                return i;
            } else {
                cursor.close();
                return 0;
            }
        } finally{
            cursor.close();
        }
    }

    /**
     * Counts chats, not messages: the recent_chats rows that have unread messages and do not have
     * notifications prevented.
     */
    public int unReadMessagesContacts() {

        String selectQuery ="SELECT * FROM recent_chats WHERE user_profile_id="+UserProfile.loggedInAccount.id +" AND unread_count > 0 AND prevent_notification = 0 ";
        Cursor cursor = db.rawQuery(selectQuery, null);
        int i = cursor.getCount();
        cursor.close();
        return i;
    }

    /**
     * Returns before the update runs. The worker thread reads UserProfile.loggedInAccount when it
     * runs, not when this method is called, and its outcome is not reported;
     * markConversationAsRead does the same update synchronously.
     */
    public void updateReadMessages(final String remoteName) {
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run() {
                ContentValues args = new ContentValues();
                args.put(XmppMessage.FIELD_READ, 1);
                db.update("messages", args, XmppMessage.FIELD_PARTICIPANT + " = " + quote(remoteName) + " AND user_profile_id=" + UserProfile.loggedInAccount.id, null);
            }
        });
        thread.start();
    }



    /**
     * ContentValues stores true as 1, so matching messages get delivered = 1, which the delivered
     * filters in the queries above compare against.
     */
    public boolean updateDeliveredMessages(String packetId) {
        ContentValues cv = new ContentValues();
        cv.put(XmppMessage.FIELD_DELIVERED, true);
        return db.update("messages",
                cv,
                XmppMessage.FIELD_XMPPID + "=" + quote(packetId) + " AND user_profile_id=" + UserProfile.loggedInAccount.id,
                null) > 0;
    }

    /**
     * Clears the current account's messages only; recent_chats and files rows are left as they
     * are.
     */
    public boolean deleteAllConversation() {
        return db.delete("messages", "user_profile_id=" + UserProfile.loggedInAccount.id, null) > 0;
    }

    /**
     * Binds the participant as an argument instead of quoting it, which gives the same match as
     * the quote-based methods. Returns true when at least one row changed.
     */
    public boolean markConversationAsRead(String remoteName) {
        ContentValues args = new ContentValues();
        args.put(XmppMessage.FIELD_READ, true);
        return db.update("messages", args, XmppMessage.FIELD_PARTICIPANT + "=? AND user_profile_id=" + UserProfile.loggedInAccount.id, new String[]{remoteName}) > 0;
    }

    /**
     * select * returns the tab columns followed by the roster columns, so _id and user_profile_id
     * each appear twice in the cursor. Tabs without a roster row still come back, with null roster
     * fields, in the order they were added.
     */
    public Cursor getInChatTabs() {
        return db.rawQuery("select * from inchat_tabs left JOIN user_roster ON inchat_tabs.contact_number = user_roster.phone" +
                " and user_roster.user_profile_id = " + UserProfile.loggedInAccount.id + " where inchat_tabs.user_profile_id = " + UserProfile.loggedInAccount.id + " ORDER BY inchat_tabs._id", null);
    }


    /**
     * Same tab rows and order as getInChatTabs, without the roster columns.
     */
    public Cursor getInChatTab() {
        return db.rawQuery("select * from inchat_tabs where inchat_tabs.user_profile_id = " + UserProfile.loggedInAccount.id + " ORDER BY inchat_tabs._id", null);
    }

    /**
     * True when the current account already has a tab for this contact number.
     */
    public boolean tabFound(String contactNumber) {
        String Query = "SELECT * FROM inchat_tabs WHERE contact_number = " + quote(contactNumber) + " AND user_profile_id = " + UserProfile.loggedInAccount.id;
        Cursor cursor = db.rawQuery(Query, null);
        try {
            if (cursor.moveToFirst()) {
                cursor.close();
                return true;
            } else {
                cursor.close();
                return false;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * The argument is matched against contact_number, so it has to hold the contact number itself.
     */
    public void deleteInChatTab(String jsonTab) {
        db.delete("inchat_tabs", "contact_number= " + quote(jsonTab) + " AND user_profile_id = " + UserProfile.loggedInAccount.id, null);
    }

    public void deleteAllInChatTabs() {
        db.delete("inchat_tabs", "user_profile_id = " + UserProfile.loggedInAccount.id, null);
    }


    /**
     * Aliases give every column a plain name, and files._id comes out as file_id. The left join
     * still returns a roster contact with no image, with null file columns. A number not in the
     * current account's roster gives an empty cursor.
     */
    public Cursor getContactByNumber(String number) {
        return db.rawQuery("select user_roster._id as 'contact_id' , user_roster.phone as 'phone' , user_roster.name as 'name' , user_roster.status_message as 'status_message' , user_roster.presence as 'presence' , user_roster.subsrcribtion as 'subsrcribtion' , user_roster.last_seen as 'last_seen' , user_roster.avatar_id as 'avatar_id' , user_roster.avatar_data as 'avatar_data' , files._id as 'file_id' , files.type as 'type' , files.remote_image_id as 'remote_image_id' , files.direction as 'direction' , files.status as 'status' , files.first_local_location as 'first_local_location' , files.second_local_location as 'second_local_location' , files.remote_location as 'remote_location' , files.second_remote_location as 'second_remote_location' , files.duration as 'duration' , files.file_size as 'file_size'from user_roster left join files on user_roster.image_file_id = files._id where user_roster.phone = "
                + quote(number) + " and user_roster.user_profile_id = " + UserProfile.loggedInAccount.id
                , null);
    }
    /**
     * Roster entries with subscription value 1 or 2, sorted by name.
     */
    public Cursor getAllRoster() {
        return db.rawQuery("select * from user_roster where user_profile_id=" + UserProfile.loggedInAccount.id + " And ( subsrcribtion = 2" +
                " or subsrcribtion = 1 ) ORDER BY name", null);
    }
    /**
     * The term is wrapped in % on both sides, so it matches anywhere in the name. Example: "an"
     * matches any name containing "an", and LIKE ignores ASCII case. A % or _ typed by the user
     * also acts as a wildcard.
     */
    public Cursor getRosterSearch(String name) {
        String Query = "select * from user_roster where subsrcribtion=2 and name LIKE " + quote("%" + name + "%") + " and "
                + "user_profile_id = " + UserProfile.loggedInAccount.id + " ORDER BY name";
        return db.rawQuery(Query, null);
    }
    /**
     * Substring match on phone for subscription 2. Example: "123" matches "+44123456".
     */
    public Cursor getRosterByPhone(String phone) {
        String Query = "select * from user_roster where subsrcribtion=2 and phone LIKE " + quote("%" + phone + "%") + " and "
                + "user_profile_id = " + UserProfile.loggedInAccount.id + " ORDER BY name";
        return db.rawQuery(Query, null);
    }

    /**
     * Checks the roster of the current account, not the address-book table that contactExist
     * reads.
     */
    public boolean userExist(String participant) {
        Cursor cursor = db.rawQuery("select phone from user_roster"
                        + " where phone= " + quote(participant) + " AND user_profile_id=" + UserProfile.loggedInAccount.id
                , null);
        try{
            if (cursor.moveToFirst()) {
                cursor.close();
                return true;
            } else {
                cursor.close();
                return false;
            }
        } finally {
            cursor.close();
        }

    }
    /**
     * True when any roster contact of the current account has this avatar id.
     */
    public boolean avatarExist(String avatar) {
        Cursor cursor = db.rawQuery("select phone from user_roster"
                        + " where avatar_id= " + quote(avatar) + " AND user_profile_id=" + UserProfile.loggedInAccount.id
                , null);
        try{
            if (cursor.moveToFirst()) {
                cursor.close();
                return true;
            } else {
                cursor.close();
                return false;
            }
        } finally {
            cursor.close();
        }

    }

    /**
     * True when at least one roster row of the current account was removed.
     */
    public boolean deleteAllRoster() {
        return db.delete("user_roster", "user_profile_id=" + UserProfile.loggedInAccount.id, null) > 0;
    }


    /**
     * Address-book entries whose sent flag is 0, for the current account.
     */
    public Cursor getAllUnSentUserContacts() {
        return db.rawQuery("select * from user_contacts where sent=0 AND user_profile_id=" + UserProfile.loggedInAccount.id, null);
    }


    /**
     * Looks in user_contacts, the address-book table, not the roster.
     */
    public boolean contactExist(String participant) {
        Cursor cursor = db.rawQuery("select phone from user_contacts"
                        + " where phone= " + quote(participant) + " AND user_profile_id=" + UserProfile.loggedInAccount.id
                , null);
        try{
            if (cursor.moveToFirst()) {
                cursor.close();
                return true;
            } else {
                cursor.close();
                return false;
            }
        } finally {
            cursor.close();
        }

    }

    /**
     * True when at least one address-book row of the current account was removed.
     */
    public boolean deleteAllUserContacts() {
        return db.delete("user_contacts", "user_profile_id=" + UserProfile.loggedInAccount.id, null) > 0;
    }




    /**
     * Used only by the version-42 upgrade. File here is the model class built from a files row,
     * which is why disk files are written as java.io.File. For rows of type 0, 1 or 3 whose stored
     * path contains "/media/", it copies the file through FilesController, deletes the old copy
     * and writes the new path back to that row. Rows of other types, or whose path is null or the
     * text "null", are left unchanged. A failure on one row is logged and the loop goes on to the
     * next.
     */
    private static void modifyPath(ArrayList<File> modifyFiles, SQLiteDatabase database) {

        for(int i = 0; i<modifyFiles.size(); i++) {
            if (modifyFiles.get(i).firstLocalLocation != null && !modifyFiles.get(i).firstLocalLocation.equals("null"))  {
                try {

                    String filename = modifyFiles.get(i).firstLocalLocation;
                    // Strips everything up to each slash until none remain. Example:
                    // "/a/media/pic.jpg" becomes "a/media/pic.jpg", then "media/pic.jpg", then
                    // "pic.jpg". A path with no slash runs once with indexOf -1, so substring(0)
                    // leaves it unchanged.
                    do {
                        filename = filename.substring(filename.indexOf("/")+1);
                    }
                    while (filename.contains("/"));

                    // Type 3 reads its source under FilesController.sdCardDirectory and stores the
                    // returned path as is in both location columns. Types 0 and 1 read the stored
                    // path directly and store it with sdCardDirectory in front in the first
                    // column; type 1 also puts the returned path, without the prefix, in the
                    // second column.
                    if (modifyFiles.get(i).type == 3) {
                        if (modifyFiles.get(i).firstLocalLocation.contains("/media/")) {
                            java.io.File fileToDelete = new java.io.File(FilesController.sdCardDirectory+modifyFiles.get(i).firstLocalLocation);
                            String newFile = FilesController.getInstance().copyFileUsingFileStreams(fileToDelete, 3, filename);
                            if (fileToDelete.exists()) {
                                fileToDelete.delete();
                            }
                            modifyFiles.get(i).firstLocalLocation = newFile;
                            modifyFiles.get(i).secondLocalLocation = newFile;
                            database.update("files", modifyFiles.get(i).getContentValues(), "_id = " + modifyFiles.get(i).id, null);
                        }
                    } else if(modifyFiles.get(i).type == 0) {
                        if (modifyFiles.get(i).firstLocalLocation.contains("/media/")) {
                            java.io.File fileToDelete = new java.io.File(modifyFiles.get(i).firstLocalLocation);
                            String newFile = FilesController.getInstance().copyFileUsingFileStreams(fileToDelete, 0, filename);
                            if (fileToDelete.exists()) {
                                fileToDelete.delete();
                            }
                            modifyFiles.get(i).firstLocalLocation = FilesController.sdCardDirectory+newFile;
                            database.update("files", modifyFiles.get(i).getContentValues(), "_id = " + modifyFiles.get(i).id, null);
                        }
                    }
                    else if(modifyFiles.get(i).type == 1) {
                        if (modifyFiles.get(i).firstLocalLocation.contains("/media/")) {
                            java.io.File fileToDelete = new java.io.File(modifyFiles.get(i).firstLocalLocation);
                            String newFile = FilesController.getInstance().copyFileUsingFileStreams(fileToDelete, 1, filename);
                            if (fileToDelete.exists()) {
                                fileToDelete.delete();
                            }
                            modifyFiles.get(i).firstLocalLocation = FilesController.sdCardDirectory+newFile;
                            modifyFiles.get(i).secondLocalLocation = newFile;
                            database.update("files", modifyFiles.get(i).getContentValues(), "_id = " + modifyFiles.get(i).id, null);
                        }
                    }


                } catch (Exception e){
                    Log.exception(e);
                }
            }
        }
        // The old media folder is removed after the loop only if it is empty. Files that were
        // skipped or failed above stay in place.
        java.io.File oldPath = new java.io.File(FilesController.sdCardDirectory+"/BlaBla/media");
        oldPath.delete();
    }

    /**
     * Lifecycle callbacks of the database file: onCreate for a fresh install, onUpgrade for older
     * versions, onOpen on each open.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {

            // Null cursor factory, so queries return the platform's default cursors.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Runs only when no database file exists and builds the whole current schema, so onUpgrade
         * does not run on a fresh install. Each index statement follows the CREATE of its table,
         * because CREATE INDEX on a missing table fails; groups is created before groups_memebers,
         * which refers to it.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

            db.execSQL("PRAGMA foreign_keys = ON;");
            db.execSQL(ACCOUNT_TABLE_CREATOR);
            db.execSQL(MESSAGES_TABLE_CREATOR);
            db.execSQL(ROSTER_TABLE_CREATOR);
            db.execSQL(ADDRESS_BOOK_CONTACTS_TABLE_CREATOR);
            db.execSQL(INCHAT_TABS_TABLE_CREATOR);
            db.execSQL(TRANSACTIONS_TABLE_CREATOR);
            db.execSQL(CALLS_TABLE_CREATOR);
            db.execSQL(RECENT_CHATS_TABLE_CREATOR);
            db.execSQL(FILE_TABLE_CREATOR);
            db.execSQL(GROUPS_TABLE_CREATOR);
            db.execSQL(GROUPS_MEMBERS_TABLE_CREATOR);
            db.execSQL(VOICE_MESSAGES_TABLE_CREATOR);
            db.execSQL(BUNDLE_TABLE_CREATOR);
            db.execSQL(INCHAT_TABS_CONTACT_NUMBER_INDEX);
            db.execSQL(INCHAT_TABS_USER_PROFILE_ID_INDEX);
            db.execSQL(USER_ROSTER_PHONE_ID_INDEX);
            db.execSQL(USER_ROSTER_USER_PROFILE_ID_INDEX);
            db.execSQL(MESSAGES_CONTACT_INDEX);
            db.execSQL(MESSAGES_USER_PROFILE_ID_INDEX);
            db.execSQL(MESSAGES_XMPP_ID_INDEX);
            db.execSQL(CALLS_CONTACT_INDEX);
            db.execSQL(CALLS_USER_PROFILE_ID_INDEX);
            db.execSQL(TRANSACTIONS_BENEFICIARY_INDEX);
            db.execSQL(TRANSACTIONS_USER_ID_INDEX);
            db.execSQL(BUNDLE_USER_PROFILE_ID_INDEX);
            db.execSQL(VIDEO_INFO_TABLE_CREATOR);
            db.execSQL(BROADCAST_TABLE_CREATOR);
            db.execSQL(BROADCAST_MEMBERS_TABLE_CREATOR);
            db.execSQL(ANNOUNCEMENT_TABLE_CREATOR);
            db.execSQL(ROOM_TABLE_CREATOR);
            db.execSQL(ROOM_MEMBERS_TABLE_CREATOR);
            db.execSQL(SEENEXCEPTION_TABLE_CREATOR);
            db.execSQL((SESSION_KEY_GENERATED_ID_TABLE_CREATOR));
        }

        @Override
        public void onOpen(SQLiteDatabase db) {

            Log.normal("onUpgrade, Method==>onOpen");
            super.onOpen(db);
            db.execSQL("PRAGMA foreign_keys = ON;");
            opened = true;
        }

        /**
         * The SQLiteOpenHelper default throws, so a file stored at a higher version than
         * DATABASE_VERSION cannot be opened.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            super.onDowngrade(db, oldVersion, newVersion);
        }

        /**
         * The blocks are separate ifs, not else-ifs, so every block whose range contains
         * oldVersion runs, in order. Example: from 45 it runs each block gated at 46 or higher
         * through 64. SQLiteOpenHelper runs this in one transaction, so an exception not caught
         * here rolls back every step and keeps the old version. Blocks inside try/catch instead
         * log the error, skip the rest of that try and go on.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            Log.normal("onUpgrade, Method==>onUpgrade(newVersion= "+newVersion+" oldVersion "+oldVersion+")");
            // Only installs at exactly version 42 move their media. Every files row is loaded into
            // a model File before any row is rewritten, so the cursor is closed before modifyPath
            // updates the table.
            if (oldVersion == 42){
                Cursor cursor = db.rawQuery("select * from files", null);
                ArrayList<File> FileTomodify = new ArrayList<>();
                if(cursor != null){
                    int numRows = cursor.getCount();
                    cursor.moveToFirst();
                    for(int i = 0;i<numRows;i++){
                        ContentValues contentValues = new ContentValues();
                        DatabaseUtils.cursorRowToContentValues(cursor, contentValues);
                        File file = new File(contentValues);
                        FileTomodify.add(file);
                        cursor.moveToNext();
                    }
            }
                cursor.close();
                modifyPath(FileTomodify, db);
            }


            // Keeps the first account with active = 1, drops and recreates the core tables at the
            // current schema, then inserts that account again; every other row of the dropped
            // tables is lost. recent_chats, files and groups are created with IF NOT EXISTS, so
            // existing copies of those keep their data and old columns. If reading the account
            // fails, ret stays null and no account is restored.
            if (oldVersion < 42) {
                Cursor c = db.query("accounts", null, "active = 1", null, null, null, null, null);
                UserProfile ret = null;
                try {
                    int numRows = c.getCount();
                    if (numRows > 0) {
                        c.moveToFirst();
                        ret = new UserProfile();
                        ret.createFromDb(c);
                        if(UserProfile.loggedInAccount !=null){
                            ret.sipAccountId = UserProfile.loggedInAccount.sipAccountId;
                        }


                    }
                    c.close();
                }catch (SQLException e) {
                    Log.exception(e);
                }

                // DROP TABLE without IF EXISTS fails if a table is missing, and that exception
                // aborts the whole upgrade.
                db.execSQL("drop table accounts");
                db.execSQL("drop table messages");
                db.execSQL("drop table user_roster");
                db.execSQL("drop table user_contacts");
                db.execSQL("drop table inchat_tabs");
                db.execSQL("drop table transactions");
                db.execSQL("drop table calls");

                db.execSQL("PRAGMA foreign_keys = ON;");
                db.execSQL(ACCOUNT_TABLE_CREATOR);
                db.execSQL(MESSAGES_TABLE_CREATOR);
                db.execSQL(ROSTER_TABLE_CREATOR);
                db.execSQL(ADDRESS_BOOK_CONTACTS_TABLE_CREATOR);
                db.execSQL(INCHAT_TABS_TABLE_CREATOR);
                db.execSQL(TRANSACTIONS_TABLE_CREATOR);
                db.execSQL(CALLS_TABLE_CREATOR);
                db.execSQL(RECENT_CHATS_TABLE_CREATOR);
                db.execSQL(FILE_TABLE_CREATOR);
                db.execSQL(GROUPS_TABLE_CREATOR);
                db.execSQL(GROUPS_MEMBERS_TABLE_CREATOR);
                db.execSQL(INCHAT_TABS_CONTACT_NUMBER_INDEX);
                db.execSQL(INCHAT_TABS_USER_PROFILE_ID_INDEX);
                db.execSQL(USER_ROSTER_PHONE_ID_INDEX);
                db.execSQL(USER_ROSTER_USER_PROFILE_ID_INDEX);
                db.execSQL(MESSAGES_CONTACT_INDEX);
                db.execSQL(MESSAGES_USER_PROFILE_ID_INDEX);
                db.execSQL(MESSAGES_XMPP_ID_INDEX);
                db.execSQL(CALLS_CONTACT_INDEX);
                db.execSQL(CALLS_USER_PROFILE_ID_INDEX);
                db.execSQL(TRANSACTIONS_BENEFICIARY_INDEX);
                db.execSQL(TRANSACTIONS_USER_ID_INDEX);



                // The restored row keeps only the values getDbContentValues puts in it.
                if (ret != null){
                    db.insert("accounts", null, ret.getDbContentValues());
                }
            }

            // Only 42 and 43. ALTER TABLE ADD COLUMN with NOT NULL needs a default value for
            // existing rows, which the '0' default gives.
            if ((oldVersion == 43 || oldVersion == 42) && newVersion > 43 ) {
               String queryOneForContact = "ALTER TABLE user_roster ADD COLUMN mute_internal_notification BOOLEAN DEFAULT '0' NOT NULL ";
               String queryTwoForContact = "ALTER TABLE user_roster ADD COLUMN mute_Notification  BOOLEAN DEFAULT '0' NOT NULL";
               String queryOneForGroup = "ALTER TABLE groups ADD COLUMN  mute_Notification BOOLEAN DEFAULT '0' NOT NULL";
               String queryTwoForGroup = "ALTER TABLE groups ADD COLUMN mute_internal_notification BOOLEAN DEFAULT '0' NOT NULL";
               String queryOneForRecent= "ALTER TABLE recent_chats ADD COLUMN  mute_Notification BOOLEAN DEFAULT '0' NOT NULL";
               db.execSQL(queryOneForContact);
               db.execSQL(queryTwoForContact);
               db.execSQL(queryOneForGroup);
               db.execSQL(queryTwoForGroup);
                db.execSQL(queryOneForRecent);

            }
            // From 42 to 44, rows in both tables gain an empty inchat_background.
            if (oldVersion < 45 && oldVersion > 41) {

              String ULTER_ROSTER_TABLE_QUERY_45 = "ALTER TABLE user_roster ADD COLUMN inchat_background TEXT ";
              String ULTER_GROUPS_TABLE_QUERY_45 = "ALTER TABLE groups ADD COLUMN  inchat_background TEXT ";
               db.execSQL(ULTER_ROSTER_TABLE_QUERY_45);
               db.execSQL(ULTER_GROUPS_TABLE_QUERY_45);
           }
            // From 42 to 45. All thirteen ALTERs share one try, so the first that fails skips the
            // rest of the block without stopping the upgrade.
            if (oldVersion < 46 && oldVersion > 41) {
                try {
                    String ULTER_USERPROFILE_TABLE_QUERY1 = "ALTER TABLE accounts ADD COLUMN  city TEXT  ";
                    String ULTER_USERPROFILE_TABLE_QUERY2 = "ALTER TABLE accounts ADD COLUMN  address TEXT  ";
                    String ULTER_USERPROFILE_TABLE_QUERY3 = "ALTER TABLE accounts ADD COLUMN  email TEXT  ";
                    String ULTER_RECENT_CHAT_QUERY1 = "ALTER TABLE recent_chats ADD COLUMN  isPrivate INTEGER DEFAULT 0";
                    String ULTER_ROSTER_TABLE_QUERY1 = "ALTER TABLE user_roster ADD COLUMN  is_private INTEGER DEFAULT 0 ";
                    String ALTER_GROUPS_TABLE_QUERY1 = "ALTER TABLE groups ADD COLUMN  is_private INTEGER DEFAULT 0 ";
                    String ALTER_MESSAGES_TABLE_QUERY1 = "ALTER TABLE messages ADD COLUMN  " + XmppMessage.FIELD_IS_PRIVATE + " INTEGER DEFAULT 0";
                    String ULTER_TRANSACTION_OPERATOR_ID = "ALTER TABLE transactions ADD COLUMN  operatorId INTEGER DEFAULT -2";
                    String ULTER_TRANSACTION_OPERATOR_NAME = "ALTER TABLE transactions ADD COLUMN  operatorName TEXT ";
                    String ULTER_TRANSACTION_COUNTRY_ID = "ALTER TABLE transactions ADD COLUMN  countryId INTEGER DEFAULT -2";
                    String ULTER_TRANSACTION_COUNTRY_NAME = "ALTER TABLE transactions ADD COLUMN  countryName TEXT ";
                    String ULTER_MESSAGES_DELIVERY = "ALTER TABLE messages ADD COLUMN  " + XmppMessage.FIELD_DELIVERY_TIME + " INTEGER ";
                    String ULTER_MESSAGES_SEEN = "ALTER TABLE messages ADD COLUMN  " + XmppMessage.FIELD_SEEN_TIME + " INTEGER ";
                    db.execSQL(ULTER_TRANSACTION_OPERATOR_ID);
                    db.execSQL(ULTER_TRANSACTION_OPERATOR_NAME);
                    db.execSQL(ULTER_TRANSACTION_COUNTRY_ID);
                    db.execSQL(ULTER_TRANSACTION_COUNTRY_NAME);
                    db.execSQL(ULTER_USERPROFILE_TABLE_QUERY1);
                    db.execSQL(ULTER_USERPROFILE_TABLE_QUERY2);
                    db.execSQL(ULTER_USERPROFILE_TABLE_QUERY3);
                    db.execSQL(ULTER_RECENT_CHAT_QUERY1);
                    db.execSQL(ULTER_ROSTER_TABLE_QUERY1);
                    db.execSQL(ALTER_GROUPS_TABLE_QUERY1);
                    db.execSQL(ALTER_MESSAGES_TABLE_QUERY1);
                    db.execSQL(ULTER_MESSAGES_DELIVERY);
                    db.execSQL(ULTER_MESSAGES_SEEN);

                } catch (Exception e) {
                    Log.exception(e);
                }
            }
            // Covers versions 42 to 46. Versions 42 to 45 have already run the same transactions
            // ALTERs above. Each statement runs on its own, so one that throws is logged and the
            // rest of this block still runs.
            if (oldVersion < 47 && oldVersion > 41) {
                try {
                    String ULTER_TRANSACTION_OPERATOR_ID = "ALTER TABLE transactions ADD COLUMN  operatorId INTEGER DEFAULT -2";
                    String ULTER_TRANSACTION_OPERATOR_NAME = "ALTER TABLE transactions ADD COLUMN  operatorName TEXT ";
                    String ULTER_TRANSACTION_COUNTRY_ID = "ALTER TABLE transactions ADD COLUMN  countryId INTEGER DEFAULT -2";
                    String ULTER_TRANSACTION_COUNTRY_NAME = "ALTER TABLE transactions ADD COLUMN  countryName TEXT ";
                    String ULTER_MESSAGES_DELIVERY = "ALTER TABLE messages ADD COLUMN  " + XmppMessage.FIELD_DELIVERY_TIME + " INTEGER ";
                    String ULTER_MESSAGES_SEEN = "ALTER TABLE messages ADD COLUMN  " + XmppMessage.FIELD_SEEN_TIME + " INTEGER ";
                    // Each call catches its own failure, so a column added by an earlier block
                    // only logs an error here and does not stop the next ALTER.
                    execLogged(db, ULTER_TRANSACTION_OPERATOR_ID);
                    execLogged(db, ULTER_TRANSACTION_OPERATOR_NAME);
                    execLogged(db, ULTER_TRANSACTION_COUNTRY_ID);
                    execLogged(db, ULTER_TRANSACTION_COUNTRY_NAME);

                    execLogged(db, ULTER_MESSAGES_DELIVERY);
                    execLogged(db, ULTER_MESSAGES_SEEN);

                } catch (Exception e) {
                    Log.exception(e);
                }
            }
            // From 42 to 47. If the first ALTER fails, the second is skipped as well.
            if (oldVersion < 48 && oldVersion > 41) {
                try {

                    String ULTER_TRANSACTION_ADD_DATA_SIGNATURE = "ALTER TABLE transactions ADD COLUMN  data_signature TEXT ";
                    String ULTER_TRANSACTION_ADD_PURCHASE_DATA = "ALTER TABLE transactions ADD COLUMN  purchase_data TEXT ";
                    db.execSQL(ULTER_TRANSACTION_ADD_DATA_SIGNATURE);
                    db.execSQL(ULTER_TRANSACTION_ADD_PURCHASE_DATA);

                } catch (Exception e) {
                    Log.exception(e);
                }
            }

            // From 42 to 48. Nothing here is inside a try, so any failure rolls back the whole
            // upgrade. After the columns are added, three passes rewrite old rows: bodies with
            // content type 9 and 8, and content type 10 rows whose body contains "remove".
            if(oldVersion < 49 && oldVersion > 41){
                String queryOneForFiles = "ALTER TABLE files ADD COLUMN remote_image_id TEXT";
                db.execSQL(queryOneForFiles);
                String queryForContentType = "ALTER TABLE recent_chats ADD COLUMN content_type INTEGER DEFAULT -1";
                db.execSQL(queryForContentType);
                String queryForSender= "ALTER TABLE recent_chats ADD COLUMN sender_jid TEXT";
                db.execSQL(queryForSender);

                String queryForResourceId= "ALTER TABLE accounts ADD COLUMN resource_id TEXT";
                db.execSQL(queryForResourceId);


                String selectGroupChangeMessage = "SELECT * FROM messages WHERE " + XmppMessage.FIELD_CONTENT_TYPE + " = 9";
                String selectGroupCreatedMessage = "SELECT * FROM messages WHERE " + XmppMessage.FIELD_CONTENT_TYPE + " = 8";
                String selectGroupImgChangedMessage = "SELECT * FROM messages WHERE " + XmppMessage.FIELD_CONTENT_TYPE + " = 10 and " + XmppMessage.FIELD_BODY + " like '%remove%'";


                Cursor cursor = db.rawQuery(selectGroupChangeMessage, null);
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            String messageID = cursor.getString(cursor.getColumnIndex("xmpp_id"));
                            String body = cursor.getString(cursor.getColumnIndex("message_body"));
                            // Keeps the text between the first single quote and the last
                            // character. Example: "x 'abc'" gives indexOf 2 and substring(3, 6) =
                            // "abc", which is saved as ''abc'' because quote doubles each of the
                            // quotes added around it.
                            body = body.substring(body.indexOf("'") + 1, body.length() - 1);
                            String query = "update messages set " + XmppMessage.FIELD_BODY + " = " + quote("''" + body + "''") + " where  " + XmppMessage.FIELD_XMPPID + "= " + quote(messageID);
                            db.execSQL(query);
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
                Cursor cursortwo = db.rawQuery(selectGroupCreatedMessage, null);
                try {
                    if (cursortwo.moveToFirst()) {
                        do {
                            String messageID = cursortwo.getString(cursortwo.getColumnIndex("xmpp_id"));
                            String body = cursortwo.getString(cursortwo.getColumnIndex("message_body"));
                            // Adding 7, the length of "subject", skips that word. Example: "x
                            // subject Team" gives index 2, start 9, and the new body " Team" with
                            // its leading space.
                            body = body.substring(body.indexOf("subject") + 7, body.length());
                            String query = "update messages set " + XmppMessage.FIELD_BODY + " = " + quote(body) + " where  " + XmppMessage.FIELD_XMPPID + "= " + quote(messageID);
                            db.execSQL(query);
                        } while (cursortwo.moveToNext());
                    }
                } finally {
                    cursortwo.close();
                }


                Cursor removedImgCursor = db.rawQuery(selectGroupImgChangedMessage, null);
                try {
                    if (removedImgCursor.moveToFirst()) {
                        do {
                            String messageID = removedImgCursor.getString(removedImgCursor.getColumnIndex("xmpp_id"));
                            // Moves these rows to content type 22; the body is kept.
                            String query = "update messages set "
                                    + XmppMessage.FIELD_CONTENT_TYPE + " = 22"
                                    + " where  " + XmppMessage.FIELD_XMPPID + "= " + quote(messageID);
                            db.execSQL(query);
                        } while (removedImgCursor.moveToNext());
                    }
                } finally {
                    removedImgCursor.close();
                }
            }
            // The table is created with every column, including those the 50 and below-55 steps
            // add with ALTER.
            if (oldVersion < 50) {
                db.execSQL(VOICE_MESSAGES_TABLE_CREATOR);
            }
            // Only version 50 adds remote_id here, since installs below 50 were just given the
            // full table.
            if (oldVersion == 50) {
                try {
                    String ULTER_GSM_VOICE_MESSAGES_TABLE_QUERY= "ALTER TABLE gsm_voice_messages ADD COLUMN remote_id TEXT ";
                    db.execSQL(ULTER_GSM_VOICE_MESSAGES_TABLE_QUERY);
                } catch (Exception e) {
                    Log.exception(e);
                }
            }
            // Deletes two files from the app's private file directory; the second is deleted only
            // if deleting the first succeeded.
            if (oldVersion < 51) {
                try {
                    java.io.File emojiTab3x = BlaBlaApplication.getInstance().getFileStreamPath("emoji3.0x_4.jpg");
                    java.io.File emojiTab2x = BlaBlaApplication.getInstance().getFileStreamPath("emoji2.0x_4.jpg");
                    if(emojiTab3x.delete())
                        emojiTab2x.delete();
                } catch (Exception e) {
                    Log.exception(e);
                }
            }
            // Installs below 52 get the video edit table.
            if (oldVersion < 52) {
                db.execSQL(VIDEO_INFO_TABLE_CREATOR);
            }
            // All three ALTERs share one try, so the first failure skips the others and the
            // upgrade continues.
            if (oldVersion < 53) {
                try {
                    String ALTER_CONTACTS_TABLE_QUERY= "ALTER TABLE user_roster ADD COLUMN prevent_notification BOOLEAN DEFAULT 0 ";
                    db.execSQL(ALTER_CONTACTS_TABLE_QUERY);
                    String ALTER_GROUPS_TABLE_QUERY= "ALTER TABLE groups ADD COLUMN prevent_notification BOOLEAN DEFAULT 0 ";
                    db.execSQL(ALTER_GROUPS_TABLE_QUERY);
                    String ALTER_RECENT_CHATS_TABLE_QUERY= "ALTER TABLE recent_chats ADD COLUMN prevent_notification BOOLEAN DEFAULT 0 ";
                    db.execSQL(ALTER_RECENT_CHATS_TABLE_QUERY);
                } catch (Exception e) {
                    Log.exception(e);
                }
            }
            // From 42 to 53, not inside a try; existing messages get '-1' in both new text
            // columns.
            if (oldVersion < 54 && oldVersion > 41) {
                db.execSQL("ALTER TABLE messages ADD COLUMN " + XmppMessage.FIELD_CALL_DURATION + " TEXT DEFAULT '-1' " );
                db.execSQL("ALTER TABLE messages ADD COLUMN " + XmppMessage.FIELD_CALL_STATUS + " TEXT DEFAULT '-1' " );
                db.execSQL("ALTER TABLE calls ADD COLUMN call_id TEXT");
            }
            // The two gsm ALTERs share one try; a failure is logged and the upgrade goes on.
            if(oldVersion < 55){

                try {
                    String ULTER_GSM_VOICE_MESSAGES_TABLE_QUERY= "ALTER TABLE gsm_voice_messages ADD COLUMN delivery_time INTEGER ";
                    db.execSQL(ULTER_GSM_VOICE_MESSAGES_TABLE_QUERY);

                    ULTER_GSM_VOICE_MESSAGES_TABLE_QUERY= "ALTER TABLE gsm_voice_messages ADD COLUMN cost TEXT ";
                    db.execSQL(ULTER_GSM_VOICE_MESSAGES_TABLE_QUERY);

                } catch (Exception e) {
                    Log.exception(e);
                }


            }
            // From 42 to 55; existing transactions get productId -2.
            if(oldVersion < 56 && oldVersion > 41){
                String ULTER_TRANSACTION_PRODUCT_ID= "ALTER TABLE transactions ADD COLUMN  productId INTEGER DEFAULT -2";
                db.execSQL(ULTER_TRANSACTION_PRODUCT_ID);
            }
            // IF NOT EXISTS makes this a no-op where the table is already present.
            if(oldVersion < 57){
                db.execSQL(BUNDLE_TABLE_CREATOR);
            }
            if(oldVersion < 58){
                String MODIFY_MESSAGES_TABLE_BROADCAST_ID = "ALTER TABLE messages ADD COLUMN  " + XmppMessage.FIELD_BROADCAST_XMPPID + " TEXT;";

                db.execSQL(BROADCAST_TABLE_CREATOR);
                db.execSQL(BROADCAST_MEMBERS_TABLE_CREATOR);
                db.execSQL(ANNOUNCEMENT_TABLE_CREATOR);
                db.execSQL(ROOM_TABLE_CREATOR);
                db.execSQL(ROOM_MEMBERS_TABLE_CREATOR);
                // Versions below 42 were rebuilt with these columns already.
                if (oldVersion > 41) {
                db.execSQL(MODIFY_MESSAGES_TABLE_BROADCAST_ID);

                String MODIFY_CALLS_TABLE_GROUP_CONFERENCE_JID= "ALTER TABLE calls ADD COLUMN  group_conference_jid TEXT;";
                String MODIFY_CALLS_TABLE_CONFERENCE_TOKEN= "ALTER TABLE calls ADD COLUMN  conference_token TEXT;";
                String MODIFY_CALLS_TABLE_CALL_TYPE= "ALTER TABLE calls ADD COLUMN  call_type INTEGER;";
                // Copies the old boolean into the new call_type column so existing calls keep
                // their value.
                String MODIFY_CALLS_TABLE_COPY_TO_CALL_TYPE= "UPDATE calls SET call_type = is_blabla_call ;";

                db.execSQL(MODIFY_CALLS_TABLE_GROUP_CONFERENCE_JID);
                db.execSQL(MODIFY_CALLS_TABLE_CONFERENCE_TOKEN);
                db.execSQL(MODIFY_CALLS_TABLE_CALL_TYPE);
                db.execSQL(MODIFY_CALLS_TABLE_COPY_TO_CALL_TYPE);

                String MODIFY_ACCOUNTS_TABLE_GROUP_VERSION = "ALTER TABLE accounts ADD COLUMN  group_version TEXT;";
                String MODIFY_ACCOUNTS_TABLE_ROSTER_VERSION = "ALTER TABLE accounts ADD COLUMN  roster_version TEXT;";
                String MODIFY_ACCOUNTS_TABLE_PRIVACY_VERSION = "ALTER TABLE accounts ADD COLUMN  privacy_version TEXT;";

                db.execSQL(MODIFY_ACCOUNTS_TABLE_GROUP_VERSION);
                db.execSQL(MODIFY_ACCOUNTS_TABLE_ROSTER_VERSION);
                db.execSQL(MODIFY_ACCOUNTS_TABLE_PRIVACY_VERSION);
                }
            }
            // The ALTERs run only above 41, because the rebuilt tables already have these columns;
            // existing roster rows get is_blocked 1.
            if(oldVersion < 59){
                String MODIFY_ROSTER_TABLE_BLOCK = "ALTER TABLE user_roster ADD COLUMN  is_blocked INTEGER DEFAULT 1;";
                String MODIFY_ROSTER_TABLE_SEEN_ENABLE = "ALTER TABLE user_roster ADD COLUMN  seen_is_enabled INTEGER;";

                String MODIFY_ACCOUNTS_TABLE_BLOCK_VERSION = "ALTER TABLE accounts ADD COLUMN  block_version TEXT;";

                String MODIFY_ACCOUNTS_TABLE_CALL_PRIVACY = "ALTER TABLE accounts ADD COLUMN  call_privacy INTEGER;";
                String MODIFY_ACCOUNTS_TABLE_TEXT_PRIVACY = "ALTER TABLE accounts ADD COLUMN  text_privacy INTEGER;";
                String MODIFY_ACCOUNTS_TABLE_INFO_PRIVACY = "ALTER TABLE accounts ADD COLUMN  info_privacy INTEGER;";
                String MODIFY_ACCOUNTS_TABLE_LAST_SEEN_PRIVACY = "ALTER TABLE accounts ADD COLUMN  last_seen_privacy INTEGER;";
                String MODIFY_ACCOUNTS_TABLE_SEEN_PRIVACY = "ALTER TABLE accounts ADD COLUMN  seen_enabled INTEGER;";

                if (oldVersion > 41) {
                db.execSQL(MODIFY_ACCOUNTS_TABLE_BLOCK_VERSION);
                db.execSQL(MODIFY_ACCOUNTS_TABLE_CALL_PRIVACY);
                db.execSQL(MODIFY_ACCOUNTS_TABLE_TEXT_PRIVACY);
                db.execSQL(MODIFY_ACCOUNTS_TABLE_INFO_PRIVACY);
                db.execSQL(MODIFY_ACCOUNTS_TABLE_LAST_SEEN_PRIVACY);
                db.execSQL(MODIFY_ACCOUNTS_TABLE_SEEN_PRIVACY);

                db.execSQL(MODIFY_ROSTER_TABLE_BLOCK);
                db.execSQL(MODIFY_ROSTER_TABLE_SEEN_ENABLE);
                }

                // Runs for every version below 59, since the rebuild below 42 does not create this
                // table.
                db.execSQL(SEENEXCEPTION_TABLE_CREATOR);
            }
            // From 42 to 59: key columns for accounts, roster, groups and group members, plus four
            // file columns, none inside a try.
            if(oldVersion<60 && oldVersion > 41){
                String MODIFY_USER_TABLE_PUBLIC_KEY = "ALTER TABLE accounts ADD COLUMN  public_key TEXT;";
                String MODIFY_USER_TABLE_PRIVATE_KEY = "ALTER TABLE accounts ADD COLUMN  private_key TEXT;";
                String MODIFY_ROSTER_TABLE_PUBLIC_KEY = "ALTER TABLE user_roster ADD COLUMN  public_key TEXT;";
                String MODIFY_ROSTER_TABLE_MESSAGE_KEY = "ALTER TABLE user_roster ADD COLUMN  message_key TEXT;";

                String MODIFY_GROUP_TABLE_MESSAGE_KEY = "ALTER TABLE groups ADD COLUMN  message_key TEXT;";
                String MODIFY_GROUP_MEMBER_TABLE_PUBLIC_KEY = "ALTER TABLE groups_memebers ADD COLUMN  public_key TEXT;";

                String MODIFY_FILE_TABLE_FILE_KEY = "ALTER TABLE files ADD COLUMN  file_key TEXT;";
                String MODIFY_FILE_TABLE_CAPTION_VERSION = "ALTER TABLE files ADD COLUMN  caption TEXT;";
                String MODIFY_FILE_TABLE_FORMAT_VERSION = "ALTER TABLE files ADD COLUMN  file_format TEXT;";
                String MODIFY_FILE_TABLE_TITLE_VERSION = "ALTER TABLE files ADD COLUMN  file_title TEXT;";

                db.execSQL(MODIFY_USER_TABLE_PUBLIC_KEY);
                db.execSQL(MODIFY_USER_TABLE_PRIVATE_KEY);
                db.execSQL(MODIFY_ROSTER_TABLE_PUBLIC_KEY);
                db.execSQL(MODIFY_ROSTER_TABLE_MESSAGE_KEY);
                db.execSQL(MODIFY_GROUP_TABLE_MESSAGE_KEY);
                db.execSQL(MODIFY_GROUP_MEMBER_TABLE_PUBLIC_KEY);
                db.execSQL(MODIFY_FILE_TABLE_FILE_KEY);
                db.execSQL(MODIFY_FILE_TABLE_CAPTION_VERSION);
                db.execSQL(MODIFY_FILE_TABLE_FORMAT_VERSION);
                db.execSQL(MODIFY_FILE_TABLE_TITLE_VERSION);
            }
            // ISNULL is SQLite's postfix form of IS NULL. Groups whose key is null or the empty
            // string get '-2'; groups with any other key are left as they are.
            if(oldVersion < 62){
                String MODIFY_GROUP_MESSAGE_KEY_VALUE_VERSION = "UPDATE groups SET "
                        + "  message_key = '-2' WHERE message_key ISNULL OR " + "message_key = '';";

                db.execSQL(MODIFY_GROUP_MESSAGE_KEY_VALUE_VERSION);
            }
            // From 42 to 62; existing messages get null link preview fields.
            if(oldVersion < 63 && oldVersion > 41){
                String MODIFY_XMPP_TABLE_LINK_PREVIEW_TITLE = "ALTER TABLE messages ADD COLUMN  " + XmppMessage.FIELD_LINK_PREVIEW_IMAGE_URL + " TEXT;";
                String MODIFY_XMPP_TABLE_LINK_PREVIEW_DESCRIPTION = "ALTER TABLE messages ADD COLUMN  " + XmppMessage.FIELD_LINK_PREVIEW_DESCRIPTION + " TEXT;";
                String MODIFY_XMPP_TABLE_LINK_PREVIEW_URL = "ALTER TABLE messages ADD COLUMN  " + XmppMessage.FIELD_LINK_PREVIEW_URL + " TEXT;";
                String MODIFY_XMPP_TABLE_LINK_PREVIEW_IMAGE_PATH = "ALTER TABLE messages ADD COLUMN  " + XmppMessage.FIELD_LINK_PREVIEW_IMAGE_PATH + " TEXT;";

                db.execSQL(MODIFY_XMPP_TABLE_LINK_PREVIEW_TITLE);
                db.execSQL(MODIFY_XMPP_TABLE_LINK_PREVIEW_DESCRIPTION);
                db.execSQL(MODIFY_XMPP_TABLE_LINK_PREVIEW_URL);
                db.execSQL(MODIFY_XMPP_TABLE_LINK_PREVIEW_IMAGE_PATH);
            }
            if(oldVersion<64){
                String MODIFY_XMPP_TABLE_ENCRYPTION_STATUS = "ALTER TABLE messages ADD COLUMN  " + XmppMessage.FIELD_MESSAGE_ENCRYPTION_STATUS + " INTEGER DEFAULT 0 ";
                String MODIFY_XMPP_TABLE_GENERATED_ID = "ALTER TABLE messages ADD COLUMN  " + XmppMessage.FIELD_MESSAGE_GENERATED_ID + " TEXT;";
                String MODIFY_XMPP_TABLE_MESSAGE_KES = "ALTER TABLE broadcasts ADD COLUMN  message_key TEXT;";

                // The session_keys_ids table is created before the messages columns are added.
                // Versions below 42 were rebuilt with the messages columns, and below 58 the
                // broadcasts table was just created with message_key, so those ALTERs are skipped.
                db.execSQL(SESSION_KEY_GENERATED_ID_TABLE_CREATOR);
                if (oldVersion > 41) {
                    db.execSQL(MODIFY_XMPP_TABLE_GENERATED_ID);
                    db.execSQL(MODIFY_XMPP_TABLE_ENCRYPTION_STATUS);
                }
                // Broadcasts created by the below-58 block already have message_key, so only
                // installs at 58 or later alter the table.
                if (oldVersion >= 58)
                    db.execSQL(MODIFY_XMPP_TABLE_MESSAGE_KES);

            }
        }
    }

    /**
     * Runs one statement and logs a failure, so the statements after it still run.
     */
    private static void execLogged(SQLiteDatabase db, String sql) {
        // SQLiteException extends SQLException, so errors such as a duplicate column are caught
        // here; other exception types still reach the caller.
        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            Log.exception(e);
        }
    }

    /**
     * Deletes children depth first and returns whether the path itself was deleted. A missing path
     * returns false, since delete on it fails. When listFiles gives null, as for a plain file, it
     * returns true without deleting anything. Failures on children are ignored and then show up as
     * false because the directory is not empty.
     */
    public static boolean deleteDirectory(java.io.File path) {
        if (path.exists()) {
            java.io.File[] files = path.listFiles();
            if (files == null) {
                return true;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        return (path.delete());
    }

    /**
     * Holder class: Java initializes it once, on the first getInstance call, so the database opens
     * then, on that caller's thread, with the application as context.
     */
    private static class Loader {
        static DataBaseCreator INSTANCE = new DataBaseCreator(BlaBlaApplication.getInstance());
    }

    /**
     * Reading Loader.INSTANCE starts the lazy initialization; synchronized adds nothing beyond
     * what class initialization already does.
     */
    public static synchronized DataBaseCreator getInstance() {
        return DataBaseCreator.Loader.INSTANCE;

    }
}
