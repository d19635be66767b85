/*
 * Opens the app's SQLite database once per process and brings an older on-device schema up to
 * version 64. getInstance hands out a lazily built singleton whose constructor calls open, which
 * creates the shared helper from the application context and asks it for a writable database; that
 * request is what makes SQLiteOpenHelper run onUpgrade and then onOpen. onUpgrade is a chain of
 * independent version checks run top to bottom: a stored version below 42 saves the active
 * account, drops and recreates the core tables in their current shape and reinserts the account,
 * while 42 and later receive ALTER statements per version range. Stored version 42 also moves
 * media files on disk through modifyPath.
 */
package com.mitevan.data.room.legacy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.mitevan.controller.FilesController;
import com.mitevan.legacydatabase.model.File;
import com.mitevan.legacydatabase.model.UserProfile;
import com.mitevan.view.BlaBlaApplication;

import java.util.ArrayList;

/**
 * DatabaseCreator class handles all database creation related stuffs (creating tables, migration, indexes, etc.)
 */
public class DataBaseCreator {
    /**
     * Shared by all callers; built once by getHelper and then reused, so every open goes through
     * the same helper and its cached database.
     */
    static private DatabaseHelper databaseHelper;

    /**
     * database object to handle database queries
     */
    public SQLiteDatabase db;

    /**
     * {@link #getInstance()} method returns the single instance of the DataBaseCreator Object
     *
     * @return DataBaseCreator : Single Instance of the DataBaseCreator
     */
    public static synchronized DataBaseCreator getInstance() {
        // Returning the holder's field makes the JVM initialize Loader, and so construct the
        // instance and open the database, on the first call only; later calls just read the field.
        return Loader.INSTANCE;
    }

    /**
     * Holder class: its static field is created by class initialization, which the JVM runs lazily
     * and under its own lock, so exactly one instance exists.
     */
    private static class Loader {
        static final DataBaseCreator INSTANCE = new DataBaseCreator();
    }

    /**
     * Opening in the constructor means db is set before getInstance returns. If opening throws,
     * the error escapes Loader's static initializer, so the first getInstance fails with
     * ExceptionInInitializerError and later calls with NoClassDefFoundError.
     */
    private DataBaseCreator() {
        open();
    }

    /**
     * open is used when the application is started to perform a database instance
     *
     * @throws SQLException : if the application failed in acquiring the database
     */
    private synchronized void open() throws SQLException {
        // The application context lives as long as the process, which matters because the helper
        // built from it is kept in a static field.
        DatabaseHelper dbHelper = getHelper(BlaBlaApplication.getInstance().getApplicationContext());
        // On the first call SQLiteOpenHelper compares the stored schema version with 64, runs
        // onUpgrade inside one transaction when it is lower, records the new version only if
        // onUpgrade returns normally, and then calls onOpen. An exception thrown from onUpgrade
        // rolls the whole upgrade back and surfaces here.
        db = dbHelper.getWritableDatabase();
    }

    /**
     * getHelper method lazily creates the helper used for opening and upgrading the database
     *
     * @param context : Application context
     * @return SQLiteOpenHelper: Database Helper with required api to handle database stuff
     */
    private static synchronized DatabaseHelper getHelper(Context context) {
        // The check runs under the class lock because the method is static synchronized, so
        // concurrent first callers cannot build two helpers.
        if (databaseHelper == null)
            databaseHelper = new DatabaseHelper(context);

        return databaseHelper;
    }

    /**
     * DatabaseHelper class contains the database name, version and the table and index logic for
     * upgrading the database and performing the {@link #onOpen}
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // Version 64 is the target passed to onUpgrade as newVersion; raising it makes every
            // device with a lower stored version run onUpgrade with its stored number as
            // oldVersion. The null argument selects the default cursor factory.
            super(context, "com.mitevan.db", null, 64);
        }

        /**
         * {@link #onOpen(SQLiteDatabase)} method is used to enable the foreign key support in the database
         */
        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
            // SQLite turns foreign key enforcement off on every new connection, so it is switched
            // on at each open; the ON DELETE CASCADE on groups_memebers only takes effect while it
            // is on.
            db.execSQL("PRAGMA foreign_keys = ON;");

        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        /**
         * Each if below tests oldVersion alone, so a device that skipped several versions runs
         * every block whose range contains its stored version, in file order. Example: stored
         * version 45 runs the blocks for below 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58,
         * 59, 60, 62, 63 and 64. Many ranges start above 41 because the rebuild for older versions
         * already creates those columns.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // Only stored version 42 takes this path. Every row of files is loaded first, by
            // walking the cursor count times and copying each row's columns into ContentValues
            // keyed by column name, so the file moves in modifyPath work from an in-memory list.
            if (oldVersion == 42) {
                Cursor cursor = db.rawQuery("select * from files", null);
                ArrayList<File> files = new ArrayList<>();
                // An empty table gives a count of zero, so the loop body never runs and modifyPath
                // receives an empty list.
                if (cursor != null) {
                    int count = cursor.getCount();
                    cursor.moveToFirst();
                    for (int i = 0; i < count; i++) {
                        ContentValues values = new ContentValues();
                        DatabaseUtils.cursorRowToContentValues(cursor, values);
                        files.add(new File(values));
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
                // This runs before any of the ALTER blocks further down touch the files table.
                modifyPath(files, db);
            }

            // Older schemas are not altered column by column: the active account is read out,
            // seven tables are dropped and recreated, and the account row is written back.
            if (oldVersion < 42) {

                //get the old active account details
                Cursor cursor = db.query("accounts", null, "active = 1", null, null, null, null, null);
                // Stays null when no row has active = 1, in which case no account is reinserted
                // after the rebuild.
                UserProfile userProfile = null;
                try {
                    if (cursor.getCount() > 0) {
                        //yes we have an active account
                        cursor.moveToFirst();
                        userProfile = new UserProfile();
                        userProfile.createFromDb(cursor);
                        // When the Room-side UserProfile already holds a logged-in account in its
                        // static field, its sipAccountId replaces the value read from the old row
                        // before the row is saved back.
                        if (com.mitevan.data.room.model.UserProfile.loggedInAccount != null) {
                            userProfile.sipAccountId = com.mitevan.data.room.model.UserProfile.loggedInAccount.sipAccountId;
                        }
                    }
                    cursor.close();

                } catch (SQLException ex) {
                    // A SQLException while reading is only logged and the drops still run; the
                    // account comes back afterwards only if userProfile had been assigned before
                    // the failure.
                    Log.e("", "", ex);
                }

                //drop the exiting database tables
                String dropTableSql = "drop table ";

                // These drops have no IF EXISTS, so each of the seven tables must be present; a
                // missing one throws and aborts the whole upgrade transaction. Dropping a table
                // also drops its indexes, which frees the index names created below.
                db.execSQL(dropTableSql + "accounts");
                db.execSQL(dropTableSql + "messages");
                db.execSQL(dropTableSql + "user_roster");
                db.execSQL(dropTableSql + "user_contacts");
                db.execSQL(dropTableSql + "inchat_tabs");
                db.execSQL(dropTableSql + "transactions");
                db.execSQL(dropTableSql + "calls");

                //enable the foreign key support
                db.execSQL("PRAGMA foreign_keys = ON;");

                //create the tables again
                db.execSQL("CREATE TABLE IF NOT EXISTS accounts (_id INTEGER PRIMARY KEY AUTOINCREMENT,user_number TEXT,password TEXT,public_key TEXT,private_key TEXT,user_name TEXT,balance TEXT,country_code TEXT,status_Message TEXT,presence INTEGER,active INTEGER,gcm_registration_id TEXT,read_contacts INTEGER, avatar_id TEXT, alias TEXT, avatar_data BLOB, image_file_id TEXT, city TEXT, address TEXT, resource_id TEXT, email TEXT, group_version TEXT, roster_version TEXT, privacy_version TEXT, block_version TEXT, call_privacy INTEGER, text_privacy INTEGER, info_privacy INTEGER, last_seen_privacy INTEGER, seen_enabled INTEGER);");
                // The new tables already carry the columns that later blocks add with ALTER, such
                // as is_private, call_duration, link_url and generated_id on messages, which is
                // why those blocks require oldVersion above 41.
                db.execSQL("CREATE TABLE IF NOT EXISTS messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, xmpp_id TEXT, user_profile_id INTEGER, participant TEXT,sender_jid TEXT, message_body TEXT,type INTEGER,date INTEGER,delivery_time INTEGER,seen_time INTEGER,is_group INTEGER,read BOOLEAN,delivered BOOLEAN, content_type INTEGER, is_private INTEGER DEFAULT 0 , call_duration TEXT DEFAULT '-1', broadcast_id TEXT, link_image_url TEXT, link_image_path TEXT, link_description TEXT,link_url TEXT,call_status TEXT DEFAULT '-1',generated_id TEXT,encryption_status INTEGER DEFAULT 0);");
                db.execSQL("CREATE TABLE IF NOT EXISTS user_roster (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_profile_id INTEGER, phone TEXT,name TEXT,status_message TEXT,presence INTEGER,subsrcribtion INTEGER,avatar_id TEXT, last_seen INTEGER, mute_Notification BOOLEAN DEFAULT 0, prevent_notification BOOLEAN DEFAULT 0, mute_internal_notification BOOLEAN DEFAULT 0, avatar_data BLOB, image_file_id TEXT, inchat_background TEXT, is_blocked INTEGER DEFAULT 1,is_private INTEGER DEFAULT 0, seen_is_enabled INTEGER, public_key TEXT, message_key TEXT);");
                db.execSQL("CREATE TABLE IF NOT EXISTS user_contacts (_id TEXT, user_profile_id INTEGER, phone TEXT,contact_name TEXT,sent BOOLEAN);");
                db.execSQL("CREATE TABLE IF NOT EXISTS inchat_tabs (_id INTEGER PRIMARY KEY AUTOINCREMENT ,user_profile_id INTEGER, contact_number TEXT ,tap_type INTEGER);");
                db.execSQL("CREATE TABLE IF NOT EXISTS transactions (_id INTEGER PRIMARY KEY AUTOINCREMENT ,transaction_id TEXT ,user_id INTEGER NOT NULL ,date INTEGER NOT NULL ,amount TEXT ,beneficiary TEXT NOT NULL ,type INTEGER NOT NULL ,status INTEGER NOT NULL ,operatorName TEXT ,data_signature TEXT ,purchase_data TEXT ,countryName TEXT ,operatorId INTEGER DEFAULT -2,countryId INTEGER DEFAULT -2,productId INTEGER DEFAULT -2);");
                db.execSQL("CREATE TABLE IF NOT EXISTS calls (_id INTEGER PRIMARY KEY AUTOINCREMENT ,call_id TEXT ,conference_token TEXT ,group_conference_jid TEXT ,contact TEXT ,type INTEGER ,date INTEGER ,user_profile_id INTEGER ,duration TEXT DEFAULT '0' ,status INTEGER , call_type INTEGER , is_blabla_call BOOLEAN , cost TEXT , seen BOOLEAN );");
                // recent_chats, files, groups and groups_memebers were not dropped above, so IF
                // NOT EXISTS leaves any existing copy with its old columns; the composite primary
                // key here allows one row per jid per account.
                db.execSQL("CREATE TABLE IF NOT EXISTS recent_chats (message_id TEXT,jid TEXT,name TEXT,last_message TEXT, date INTEGER, delivery INTEGER, type INTEGER, unread_count INTEGER, mute_Notification BOOLEAN DEFAULT 0 , prevent_notification BOOLEAN DEFAULT 0 , sender_jid TEXT, participant_type INTEGER, user_profile_id INTEGER, content_type INTEGER, isPrivate INTEGER DEFAULT 0, PRIMARY KEY(jid,user_profile_id));");
                db.execSQL("CREATE TABLE IF NOT EXISTS files (_id INTEGER PRIMARY KEY AUTOINCREMENT ,type INTEGER, remote_image_id TEXT, direction INTEGER, status INTEGER, first_local_location TEXT , second_local_location TEXT , remote_location TEXT , second_remote_location TEXT,file_size TEXT, forward_counter INTEGER, duration TEXT, file_key TEXT, caption TEXT, file_title TEXT, file_format TEXT);");
                db.execSQL("CREATE TABLE IF NOT EXISTS groups (group_id TEXT PRIMARY KEY,image_file_id INTEGER ,subject TEXT ,creation_time INTEGER ,mute_Notification BOOLEAN DEFAULT 0,prevent_notification BOOLEAN DEFAULT 0,mute_internal_notification BOOLEAN DEFAULT 0, inchat_background TEXT, is_private INTEGER DEFAULT 0, message_key TEXT);");
                db.execSQL("CREATE TABLE IF NOT EXISTS groups_memebers (group_id TEXT,member_id TEXT, public_key TEXT, join_time INTEGER, role INTEGER, member_name TEXT, file_id TEXT, PRIMARY KEY(group_id,member_id), FOREIGN KEY (group_id) references groups(group_id) ON DELETE CASCADE);");

                //create the indexes
                db.execSQL("CREATE INDEX CONTACT_NUMBER_index ON inchat_tabs(contact_number);");
                // CREATE INDEX without IF NOT EXISTS relies on the drops above having removed the
                // old indexes along with their tables.
                db.execSQL("CREATE INDEX user_profile_id_index ON inchat_tabs(user_profile_id);");
                db.execSQL("CREATE INDEX phone_index ON user_roster(phone);");
                db.execSQL("CREATE INDEX user_roster_profile_id_index ON user_roster(user_profile_id);");
                db.execSQL("CREATE INDEX messages_contact_index ON messages(participant);");
                db.execSQL("CREATE INDEX messages_user_profile_id_index ON messages(user_profile_id);");
                db.execSQL("CREATE INDEX messages_xmpp_id_index ON messages(xmpp_id);");
                db.execSQL("CREATE INDEX calls_contact_index ON calls(contact);");
                db.execSQL("CREATE INDEX calls_user_profile_id_index ON calls(user_profile_id);");
                db.execSQL("CREATE INDEX transactions_beneficiary_index ON transactions(beneficiary);");
                db.execSQL("CREATE INDEX transactions_user_profile_id_index ON transactions(user_id);");

                if (userProfile != null) {
                    // The saved profile's ContentValues go into the freshly created accounts
                    // table, so every key it produces must name a column in the CREATE statement
                    // above.
                    db.insert("accounts", null, userProfile.getDbContentValues());
                }
            }

            // Covers stored versions 42 and 43. SQLite only accepts ADD COLUMN with NOT NULL when
            // a non-null default is given, which is why each of these has DEFAULT '0'; existing
            // rows then read 0.
            if (oldVersion == 43 || oldVersion == 42) {
                if (newVersion > 43) {
                    String user_roster_internal_notification_column = "ALTER TABLE user_roster ADD COLUMN mute_internal_notification BOOLEAN DEFAULT '0' NOT NULL ";
                    String user_roster_mute_notification_column = "ALTER TABLE user_roster ADD COLUMN mute_Notification  BOOLEAN DEFAULT '0' NOT NULL";
                    String groups_mute_notification_column = "ALTER TABLE groups ADD COLUMN  mute_Notification BOOLEAN DEFAULT '0' NOT NULL";
                    String groups_internal_mute_notification_column = "ALTER TABLE groups ADD COLUMN mute_internal_notification BOOLEAN DEFAULT '0' NOT NULL";
                    String recent_chats_mute_notification_column = "ALTER TABLE recent_chats ADD COLUMN  mute_Notification BOOLEAN DEFAULT '0' NOT NULL";
                    db.execSQL(user_roster_internal_notification_column);
                    db.execSQL(user_roster_mute_notification_column);
                    db.execSQL(groups_mute_notification_column);
                    db.execSQL(groups_internal_mute_notification_column);
                    db.execSQL(recent_chats_mute_notification_column);
                }
            }

            // Stored versions 42 to 44 inclusive.
            if (oldVersion < 45 && oldVersion > 41) {
                String inchat_background_column_user_roster = "ALTER TABLE user_roster ADD COLUMN inchat_background TEXT ";
                String inchat_background_column_groups = "ALTER TABLE groups ADD COLUMN  inchat_background TEXT ";
                db.execSQL(inchat_background_column_user_roster);
                db.execSQL(inchat_background_column_groups);
            }


            // Stored versions 42 to 45. All statements share one try, so the first failing ALTER
            // skips the ones after it and the failure is only logged.
            if (oldVersion < 46 && oldVersion > 41) {
                try {
                    //transaction table
                    String operatorId_column = "ALTER TABLE transactions ADD COLUMN  operatorId INTEGER DEFAULT -2";
                    String operatorName_column = "ALTER TABLE transactions ADD COLUMN  operatorName TEXT ";
                    String countryId_column = "ALTER TABLE transactions ADD COLUMN  countryId INTEGER DEFAULT -2";
                    String countryName_column = "ALTER TABLE transactions ADD COLUMN  countryName TEXT ";
                    db.execSQL(operatorId_column);
                    db.execSQL(operatorName_column);
                    db.execSQL(countryId_column);
                    db.execSQL(countryName_column);

                    //user profile table
                    String city_column = "ALTER TABLE accounts ADD COLUMN  city TEXT  ";
                    String address_column = "ALTER TABLE accounts ADD COLUMN  address TEXT  ";
                    String email_column = "ALTER TABLE accounts ADD COLUMN  email TEXT  ";
                    db.execSQL(city_column);
                    db.execSQL(address_column);
                    db.execSQL(email_column);

                    //recentChats table
                    String isPrivate_column_recentChats = "ALTER TABLE recent_chats ADD COLUMN  isPrivate INTEGER DEFAULT 0";
                    db.execSQL(isPrivate_column_recentChats);

                    // roster,group and messages table
                    String isPrivate_column = "ALTER TABLE user_roster ADD COLUMN  is_private INTEGER DEFAULT 0 ";
                    String isPrivate_column_group = "ALTER TABLE groups ADD COLUMN  is_private INTEGER DEFAULT 0 ";
                    String isPrivate_column_message = "ALTER TABLE messages ADD COLUMN  is_private INTEGER DEFAULT 0";
                    String delivery_time_column = "ALTER TABLE messages ADD COLUMN  delivery_time INTEGER ";

                    //transaction
                    String seen_time_column = "ALTER TABLE transactions ADD COLUMN  seen_time INTEGER ";

                    db.execSQL(isPrivate_column);
                    db.execSQL(isPrivate_column_group);
                    db.execSQL(isPrivate_column_message);
                    db.execSQL(delivery_time_column);
                    db.execSQL(seen_time_column);

                } catch (Exception ex) {
                    Log.e("", "", ex);
                }
            }

            // Stored versions 42 to 46. For 42 to 45 the block above already added the four
            // transactions columns and messages.delivery_time, so those ALTERs fail; execLogged
            // logs each one and moves on, so messages.seen_time is still added.
            if (oldVersion < 47 && oldVersion > 41) {
                try {
                    //transaction table
                    String operatorId_column = "ALTER TABLE transactions ADD COLUMN  operatorId INTEGER DEFAULT -2";
                    String operatorName_column = "ALTER TABLE transactions ADD COLUMN  operatorName TEXT ";
                    String countryId_column = "ALTER TABLE transactions ADD COLUMN  countryId INTEGER DEFAULT -2";
                    String countryName_column = "ALTER TABLE transactions ADD COLUMN  countryName TEXT ";
                    execLogged(db, operatorId_column);
                    execLogged(db, operatorName_column);
                    execLogged(db, countryId_column);
                    execLogged(db, countryName_column);

                    // messages table
                    String delivery_time_column = "ALTER TABLE messages ADD COLUMN  delivery_time INTEGER ";
                    String seen_time_column = "ALTER TABLE messages ADD COLUMN  seen_time INTEGER ";

                    execLogged(db, delivery_time_column);
                    execLogged(db, seen_time_column);

                } catch (Exception e) {
                    Log.e("", "", e);
                }
            }

            // Stored versions 42 to 47; a failure of the first ALTER skips the second and is only
            // logged.
            if (oldVersion < 48 && oldVersion > 41) {

                try {
                    //transaction table
                    String data_signature_column = "ALTER TABLE transactions ADD COLUMN  data_signature TEXT ";
                    String purchase_data_column = "ALTER TABLE transactions ADD COLUMN  purchase_data TEXT ";


                    db.execSQL(data_signature_column);
                    db.execSQL(purchase_data_column);
                } catch (Exception ex) {
                    Log.e("", "", ex);
                }
            }

            // Stored versions 42 to 48. No try here, so a failing ALTER or update propagates out
            // of onUpgrade and rolls back the whole upgrade.
            if (oldVersion < 49 && oldVersion > 41) {


                String remote_image_id_column = "ALTER TABLE files ADD COLUMN remote_image_id TEXT";
                String recent_chats_content_type = "ALTER TABLE recent_chats ADD COLUMN content_type INTEGER DEFAULT -1";
                String revent_chats_sender_jid_coulomn = "ALTER TABLE recent_chats ADD COLUMN sender_jid TEXT";
                String account_resourceid_field = "ALTER TABLE accounts ADD COLUMN resource_id TEXT";
                db.execSQL(remote_image_id_column);
                db.execSQL(recent_chats_content_type);
                db.execSQL(revent_chats_sender_jid_coulomn);
                db.execSQL(account_resourceid_field);


                // Rewrites message_body for rows with content type 9, matched by xmpp_id.
                Cursor cursor = db.rawQuery("SELECT * FROM messages WHERE content_type = 9", null);

                try {
                    if (cursor.moveToFirst()) {
                        do {
                            String xmppId = cursor.getString(cursor.getColumnIndex("xmpp_id"));
                            String text = cursor.getString(cursor.getColumnIndex("message_body"));
                            // Keeps the text from after the first single quote up to but not
                            // including the last character. Example: body a'hi' gives indexOf 1,
                            // substring(2, 4) = hi, stored as ''hi''; the quotes are literal
                            // characters because the value is a bound argument. With no quote
                            // indexOf is -1, so only the last character is dropped.
                            String forwardedMessage = text.substring(text.indexOf("'") + 1, text.length() - 1);
                            // The update matches on xmpp_id, so every row sharing that id receives
                            // the same new body.
                            db.execSQL("update messages set message_body = ? where  xmpp_id= ?",
                                    new Object[]{"''" + forwardedMessage + "''", xmppId});
                        } while (cursor.moveToNext());
                    }

                } finally {
                    cursor.close();
                }


                Cursor forwardedMedia = db.rawQuery("SELECT * FROM messages WHERE content_type = 8", null);
                try {
                    if (forwardedMedia.moveToFirst()) {
                        do {

                            String xmppId = forwardedMedia.getString(forwardedMedia.getColumnIndex("xmpp_id"));
                            String text = forwardedMedia.getString(forwardedMedia.getColumnIndex("message_body"));
                            // Keeps everything after the first occurrence of subject, the 7 being
                            // its length. Example: body xsubjecty gives indexOf 1, start 8, result
                            // y. If subject is absent, indexOf is -1 and the text from index 6 on
                            // is kept.
                            String forwardedMessage = text.substring(text.indexOf("subject") + 7);
                            db.execSQL("update messages set message_body = ? where  xmpp_id= ?",
                                    new Object[]{forwardedMessage, xmppId});
                        } while (forwardedMedia.moveToNext());
                    }

                } finally {
                    forwardedMedia.close();
                }


                // LIKE '%remove%' matches remove anywhere in the body and, in SQLite, ignores
                // ASCII case; matching rows of content type 10 are switched to content type 22.
                Cursor userLeft = db.rawQuery("SELECT * FROM messages WHERE content_type = 10 and message_body like '%remove%'", null);

                try {
                    if (userLeft.moveToFirst()) {
                        do {

                            String xmppId = userLeft.getString(userLeft.getColumnIndex("xmpp_id"));
                            db.execSQL("update messages set content_type = 22 where  xmpp_id= ?", new Object[]{xmppId});
                        } while (userLeft.moveToNext());
                    }

                } finally {
                    userLeft.close();
                }


            }

            // Creates gsm_voice_messages with remote_id, delivery_time and cost already present;
            // IF NOT EXISTS makes it a no-op when the table exists.
            if (oldVersion < 50) {


                String gsm_voice_messages_table = "CREATE TABLE IF NOT EXISTS gsm_voice_messages (_id INTEGER PRIMARY KEY AUTOINCREMENT ,server_id TEXT ,user_profile_id INTEGER ,participant_number TEXT ,remote_id TEXT ,creation_time INTEGER ,scheduled_time INTEGER ,status INTEGER , file_url TEXT, local_location TEXT, duration TEXT, delivery_time INTEGER, cost TEXT);";


                db.execSQL(gsm_voice_messages_table);
            }
            // Only stored version 50 gets remote_id added here; tables created by the block above
            // already have it, and a failure is only logged.
            if (oldVersion == 50) {

                try {
                    String gsm_voice_messages_remote_id = "ALTER TABLE gsm_voice_messages ADD COLUMN remote_id TEXT ";
                    db.execSQL(gsm_voice_messages_remote_id);
                } catch (Exception ex) {
                    Log.e("", "", ex);
                }
            }

            // Removes two cached files from the app's private files directory; the second is
            // deleted only when deleting the first returned true, and any exception is logged
            // without stopping the upgrade.
            if (oldVersion < 51) {
                try {
                    java.io.File emoji3 = BlaBlaApplication.getInstance().getFileStreamPath("emoji3.0x_4.jpg");
                    java.io.File emoji2 = BlaBlaApplication.getInstance().getFileStreamPath("emoji2.0x_4.jpg");
                    if (emoji3.delete())
                        emoji2.delete();
                } catch (Exception ex) {
                    Log.e("", "", ex);
                }

            }


            // Created for every stored version below 52; IF NOT EXISTS leaves an existing table
            // untouched.
            if (oldVersion < 52) {
                String video_edited_info = "CREATE TABLE IF NOT EXISTS video_edited_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, file_id INTEGER, bitrate INTEGER,startTime INTEGER,endTime INTEGER,rotationValue TEXT,originalWidth INTEGER,originalHeight INTEGER, resultWidth INTEGER, compress BOOLEAN , videoRecordedInBlaBla BOOLEAN , resultHeight INTEGER, originalPath TEXT, outputFilePath TEXT  );";
                db.execSQL(video_edited_info);

            }


            // Also runs for versions below 42, whose rebuilt user_roster and groups already have
            // prevent_notification; the duplicate-column error is caught and logged, which also
            // skips the remaining statements in the try.
            if (oldVersion < 53) {
                try {
                    String user_roster_prevent_notification_column = "ALTER TABLE user_roster ADD COLUMN prevent_notification BOOLEAN DEFAULT 0 ";
                    String groups_prevent_notification_column_name = "ALTER TABLE groups ADD COLUMN prevent_notification BOOLEAN DEFAULT 0 ";
                    String recent_chats_prevent_notification_column_name = "ALTER TABLE recent_chats ADD COLUMN prevent_notification BOOLEAN DEFAULT 0 ";
                    db.execSQL(user_roster_prevent_notification_column);
                    db.execSQL(groups_prevent_notification_column_name);
                    db.execSQL(recent_chats_prevent_notification_column_name);
                } catch (Exception ex) {
                    Log.e("", "", ex);
                }
            }

            // Stored versions 42 to 53, with no try, so a failure aborts the upgrade.
            if (oldVersion < 54 && oldVersion > 41) {
                String call_duration_column_name = "ALTER TABLE messages ADD COLUMN call_duration TEXT DEFAULT '-1' ";
                String call_status_column_name = "ALTER TABLE messages ADD COLUMN call_status TEXT DEFAULT '-1' ";
                String call_id_column_name = "ALTER TABLE calls ADD COLUMN call_id TEXT";
                db.execSQL(call_duration_column_name);
                db.execSQL(call_status_column_name);
                db.execSQL(call_id_column_name);
            }

            // For stored versions below 50 the table was just created with both columns, so the
            // first ALTER fails, is logged, and the second is skipped; for 50 to 54 both are
            // attempted.
            if (oldVersion < 55) {
                try {


                    String gsm_voice_delivery_time = "ALTER TABLE gsm_voice_messages ADD COLUMN delivery_time INTEGER ";
                    db.execSQL(gsm_voice_delivery_time);

                    String gsm_voice_cost = "ALTER TABLE gsm_voice_messages ADD COLUMN cost TEXT ";
                    db.execSQL(gsm_voice_cost);
                } catch (Exception ex) {
                    Log.e("", "", ex);
                }
            }

            // Stored versions 42 to 55; existing rows receive -2 from the default.
            if (oldVersion < 56 && oldVersion > 41) {


                String transaction_product_id = "ALTER TABLE transactions ADD COLUMN  productId INTEGER DEFAULT -2";
                db.execSQL(transaction_product_id);


            }

            if (oldVersion < 57) {
                String bundle_table = "CREATE TABLE IF NOT EXISTS bundle (id TEXT ,user_profile_id TEXT ,name TEXT ,price TEXT ,call_qty TEXT ,minicall_qty TEXT ,call_validity TEXT ,minicall_validity TEXT);";


                db.execSQL(bundle_table);
            }

            // New tables are created for every stored version below 58, while the ALTERs on
            // messages, calls and accounts run only above 41.
            if (oldVersion < 58) {
                String broadcast_table_create_sql = "CREATE TABLE IF NOT EXISTS broadcasts ( broadcast_id TEXT, user_id TEXT, name TEXT, inchat_background TEXT, creation_time TEXT, message_key TEXT);";

                String broadcast_member_table_create_sql = "CREATE TABLE IF NOT EXISTS broadcasts_members ( member_id TEXT, broadcast_id TEXT, member_name TEXT, file_id TEXT );";

                String protcol_band_column = "ALTER TABLE messages ADD COLUMN  broadcast_id TEXT;";

                String announcement_table_create_sql = "CREATE TABLE IF NOT EXISTS announcement ( announcement_id TEXT, user_profile_id TEXT, title TEXT, type TEXT, sub_title TEXT, body TEXT, file_type INTEGER, read INTEGER, file_name TEXT, secondfFileName TEXT, domain TEXT, file_status INTEGER, callToActionName TEXT, callToActionURL TEXT );";


                String rooms_table_create_sql = "CREATE TABLE IF NOT EXISTS rooms (server_id TEXT, user_id TEXT, owner_jid TEXT, group_jid TEXT, name TEXT, created_date TEXT, status INTEGER, is_group INTEGER, token TEXT, type INTEGER, duration TEXT);";

                String rooms_members_table_create_sql = "CREATE TABLE IF NOT EXISTS rooms_members (room_server_id TEXT,member_jid TEXT,name TEXT,status INTEGER,is_owner INTEGER);";

                String call_group_conference_jid_column_name = "ALTER TABLE calls ADD COLUMN  group_conference_jid TEXT;";

                String call_conference_token_column_name = "ALTER TABLE calls ADD COLUMN  conference_token TEXT;";

                String call_call_type_column_name = "ALTER TABLE calls ADD COLUMN  call_type INTEGER;";

                String update_call_type = "UPDATE calls SET call_type = is_blabla_call ;";

                String user_profile_group_version = "ALTER TABLE accounts ADD COLUMN  group_version TEXT;";
                String user_profile_roster_version = "ALTER TABLE accounts ADD COLUMN  roster_version TEXT;";
                String user_profile_privacty_version = "ALTER TABLE accounts ADD COLUMN  privacy_version TEXT;";

                db.execSQL(broadcast_table_create_sql);
                db.execSQL(broadcast_member_table_create_sql);
                db.execSQL(announcement_table_create_sql);
                db.execSQL(rooms_table_create_sql);
                db.execSQL(rooms_members_table_create_sql);
                // Versions below 42 were rebuilt with these columns already.
                if (oldVersion > 41) {
                    db.execSQL(protcol_band_column);
                    db.execSQL(call_group_conference_jid_column_name);
                    db.execSQL(call_conference_token_column_name);
                    db.execSQL(call_call_type_column_name);
                    // Runs after call_type has been added, copying each row's is_blabla_call value
                    // into it.
                    db.execSQL(update_call_type);
                    db.execSQL(user_profile_group_version);
                    db.execSQL(user_profile_roster_version);
                    db.execSQL(user_profile_privacty_version);
                }
            }

            // seen_exception is created for every stored version below 59, with a primary key
            // allowing one row per jid per account; the ALTERs run only above 41.
            if (oldVersion < 59) {

                String user_profile_block_version = "ALTER TABLE accounts ADD COLUMN  block_version TEXT;";
                String user_profile_call_privacy = "ALTER TABLE accounts ADD COLUMN  call_privacy INTEGER;";
                String user_profile_text_privacy = "ALTER TABLE accounts ADD COLUMN  text_privacy INTEGER;";
                String user_profile_info_privacy = "ALTER TABLE accounts ADD COLUMN  info_privacy INTEGER;";
                String user_profile_last_seen_privacy = "ALTER TABLE accounts ADD COLUMN  last_seen_privacy INTEGER;";
                String user_profile_seen_enabled = "ALTER TABLE accounts ADD COLUMN  seen_enabled INTEGER;";

                // Existing rows receive is_blocked = 1 from the default.
                String user_roster_is_blocked = "ALTER TABLE user_roster ADD COLUMN  is_blocked INTEGER DEFAULT 1;";
                String user_roster_seen_enabled = "ALTER TABLE user_roster ADD COLUMN  seen_is_enabled INTEGER;";

                String seen_exception_table_sql = "CREATE TABLE IF NOT EXISTS seen_exception ( jid TEXT, user_profile_id TEXT, PRIMARY KEY(jid, user_profile_id));";

                if (oldVersion > 41) {
                    db.execSQL(user_profile_block_version);
                    db.execSQL(user_profile_call_privacy);
                    db.execSQL(user_profile_text_privacy);
                    db.execSQL(user_profile_info_privacy);
                    db.execSQL(user_profile_last_seen_privacy);
                    db.execSQL(user_profile_seen_enabled);
                    db.execSQL(user_roster_is_blocked);
                    db.execSQL(user_roster_seen_enabled);
                }
                db.execSQL(seen_exception_table_sql);

            }

            // Stored versions 42 to 59.
            if (oldVersion < 60 && oldVersion > 41) {

                String user_profile_public_key = "ALTER TABLE accounts ADD COLUMN  public_key TEXT;";

                String user_profile_private_key = "ALTER TABLE accounts ADD COLUMN  private_key TEXT;";

                String user_roster_public_key = "ALTER TABLE user_roster ADD COLUMN  public_key TEXT;";

                String user_roster_message_key = "ALTER TABLE user_roster ADD COLUMN  message_key TEXT;";

                String groups_message_key = "ALTER TABLE groups ADD COLUMN  message_key TEXT;";

                String group_members_public_key = "ALTER TABLE groups_memebers ADD COLUMN  public_key TEXT;";

                String files_file_key = "ALTER TABLE files ADD COLUMN  file_key TEXT;";

                String files_caption = "ALTER TABLE files ADD COLUMN  caption TEXT;";

                String files_format = "ALTER TABLE files ADD COLUMN  file_format TEXT;";

                String files_title = "ALTER TABLE files ADD COLUMN  file_title TEXT;";

                db.execSQL(user_profile_public_key);
                db.execSQL(user_profile_private_key);
                db.execSQL(user_roster_public_key);
                db.execSQL(user_roster_message_key);
                db.execSQL(groups_message_key);
                db.execSQL(group_members_public_key);
                db.execSQL(files_file_key);
                db.execSQL(files_caption);
                db.execSQL(files_format);
                db.execSQL(files_title);
            }


            // Runs for every stored version below 62, rebuilt ones included: group rows whose
            // message_key is null or empty get '-2'.
            if (oldVersion < 62) {
                String update_message_key_group_sql = "UPDATE groups SET   message_key = '-2' WHERE message_key ISNULL OR message_key = '';";

                db.execSQL(update_message_key_group_sql);
            }

            // Stored versions 42 to 62.
            if (oldVersion < 63 && oldVersion > 41) {
                String messages_link_image_url = "ALTER TABLE messages ADD COLUMN  link_image_url TEXT;";

                String messages_link_description = "ALTER TABLE messages ADD COLUMN  link_description TEXT;";

                String messages_link_url = "ALTER TABLE messages ADD COLUMN  link_url TEXT;";

                String messages_link_image_path = "ALTER TABLE messages ADD COLUMN  link_image_path TEXT;";

                db.execSQL(messages_link_image_url);
                db.execSQL(messages_link_description);
                db.execSQL(messages_link_url);
                db.execSQL(messages_link_image_path);
            }
            // Both creates and ALTERs here run in order; the broadcasts ALTER runs only from version
            // 58, since the <58 block creates broadcasts with message_key already.
            if (oldVersion < 64) {
                String session_key_ids_table_create_sql = "CREATE TABLE IF NOT EXISTS session_keys_ids (generated_id TEXT, jid TEXT,message_key TEXT,status INTEGER,type INTEGER DEFAULT 0,user_profile_id INTEGER  );";

                String messages_generated_id_text = "ALTER TABLE messages ADD COLUMN  generated_id TEXT;";

                String messages_encryption_status = "ALTER TABLE messages ADD COLUMN  encryption_status INTEGER DEFAULT 0 ";

                String broadcast_message_key = "ALTER TABLE broadcasts ADD COLUMN  message_key TEXT;";


                // IF NOT EXISTS makes this a no-op when session_keys_ids already exists.
                db.execSQL(session_key_ids_table_create_sql);
                if (oldVersion > 41) {
                    db.execSQL(messages_generated_id_text);
                    db.execSQL(messages_encryption_status);
                }
                if (oldVersion >= 58)
                    db.execSQL(broadcast_message_key);
            }
        }
    }

    /**
     * Moves files that version 42 kept under the old media folder and updates their rows. A
     * failure on one file is logged and the rest continue. The old media directory is removed
     * afterwards only if it is empty, so files that were not moved stay in place.
     */
    private static void modifyPath(ArrayList<File> files, SQLiteDatabase db) {
        // Entries are handled by index; a null location or the literal string null is skipped
        // before any path work.
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).firstLocalLocation == null || files.get(i).firstLocalLocation.equals("null"))
                continue;
            try {
                String path = files.get(i).firstLocalLocation;
                // Cuts up to and including each slash until none remain, leaving the last path
                // segment as the file name passed to the copy. Example: /a/media/x.jpg becomes
                // a/media/x.jpg, then media/x.jpg, then x.jpg. A location without a slash passes
                // through unchanged, since indexOf -1 plus 1 is 0.
                do {
                    path = path.substring(path.indexOf("/") + 1);
                } while (path.contains("/"));


                // The three handled types treat the stored location differently: type 3 resolves
                // it against sdCardDirectory and stores the returned path as is in both locations,
                // type 0 uses it as given and stores sdCardDirectory plus the returned path as the
                // first location, and type 1 does the same but also stores the returned path
                // unprefixed as the second location. Rows of other types are left alone.
                if (files.get(i).type == 3) {

                    if (files.get(i).firstLocalLocation.contains("/media/")) {
                        java.io.File previousFile = new java.io.File(FilesController.sdCardDirectory + files.get(i).firstLocalLocation);
                        // The returned path is what the row is rewritten with; the old file is
                        // removed afterwards when it still exists.
                        String newDirectory = FilesController.getInstance().copyFileUsingFileStreams(previousFile, 3, path);
                        if (previousFile.exists()) {
                            previousFile.delete();
                        }
                        files.get(i).firstLocalLocation = newDirectory;
                        files.get(i).secondLocalLocation = newDirectory;
                        // The row is found by its _id, concatenated into the where clause, and
                        // rewritten from the File's full ContentValues.
                        db.update("files", files.get(i).getContentValues(), "_id = " + files.get(i).id, null);
                    }
                } else if (files.get(i).type == 0) {

                    // only files still under the old media folder are moved
                    if (files.get(i).firstLocalLocation.contains("/media/")) {//move to application directory
                        java.io.File previousFile = new java.io.File(files.get(i).firstLocalLocation);
                        String newDirectory = FilesController.getInstance().copyFileUsingFileStreams(previousFile, 0, path);
                        if (previousFile.exists()) {   // check if file at previous location exists delete it
                            previousFile.delete();
                        }
                        files.get(i).firstLocalLocation = FilesController.sdCardDirectory + newDirectory;
                        db.update("files", files.get(i).getContentValues(), "_id = " + files.get(i).id, null);
                    }
                } else if (files.get(i).type == 1) {
                    if (files.get(i).firstLocalLocation.contains("/media/")) {
                        java.io.File previousFile = new java.io.File(files.get(i).firstLocalLocation);
                        String newDirectory = FilesController.getInstance().copyFileUsingFileStreams(previousFile, 1, path);
                        if (previousFile.exists()) {
                            previousFile.delete();
                        }
                        files.get(i).firstLocalLocation = FilesController.sdCardDirectory + newDirectory;
                        files.get(i).secondLocalLocation = newDirectory;
                        db.update("files", files.get(i).getContentValues(), "_id = " + files.get(i).id, null);
                    }
                }
            } catch (Exception ex) {
                Log.e("", "", ex);
            }
        }
        // Runs once after every entry has been tried, whether or not any of them moved.
        java.io.File file = new java.io.File(FilesController.sdCardDirectory + "/BlaBla/media");
        file.delete();


    }

    /**
     * Runs one statement and logs a failure, so the statements after it still run.
     */
    private static void execLogged(SQLiteDatabase db, String sql) {
        try {
            db.execSQL(sql);
        } catch (SQLException ex) {
            // Only SQLException is caught; any other exception still propagates to the caller.
            Log.e("", "", ex);
        }
    }

    /**
     * Deletes a folder tree depth first: each subfolder is emptied recursively and plain files are
     * deleted before the folder itself is removed, since File.delete only removes an empty
     * directory.
     */
    private static void deleteDirectory(java.io.File folder) {

        if (folder.exists()) {
            java.io.File[] files = folder.listFiles();
            // listFiles returns null when the path is not a directory or cannot be read; returning
            // here leaves the folder itself in place.
            if (files == null) {
                return;
            }
            for (int j = 0; j < files.length; j++) {
                if (files[j].isDirectory()) {
                    deleteDirectory(files[j]);
                } else {
                    files[j].delete();
                }
            }
        }
        // Also reached when the folder does not exist, where delete just returns false.
        folder.delete();

    }
}
