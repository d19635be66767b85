/*
 * Builds the legacy SQLite database by hand, then runs Migratory.migrate() and checks that Room
 * holds the account and the files. The database is made through the application's
 * openOrCreateDatabase with the legacy name and schema, given its version, and closed, so
 * migrate() opens it by itself. Only the columns that the checks read are filled; all others stay
 * null.
 */
package com.mitevan.data.room.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mitevan.data.room.AppDatabase;
import com.mitevan.view.BlaBlaApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MigratoryTest {

    @Test
    public void movesLegacyAccountIntoRoom() {
        // Named and versioned as DataBaseCreator opens it; the tables are its version-64 ones.
        SQLiteDatabase legacy = BlaBlaApplication.getInstance().openOrCreateDatabase("com.mitevan.db", Context.MODE_PRIVATE, null);
        legacy.execSQL("CREATE TABLE IF NOT EXISTS accounts (_id INTEGER PRIMARY KEY AUTOINCREMENT,user_number TEXT,password TEXT,public_key TEXT,private_key TEXT,user_name TEXT,balance TEXT,country_code TEXT,status_Message TEXT,presence INTEGER,active INTEGER,gcm_registration_id TEXT,read_contacts INTEGER, avatar_id TEXT, alias TEXT, avatar_data BLOB, image_file_id TEXT, city TEXT, address TEXT, resource_id TEXT, email TEXT, group_version TEXT, roster_version TEXT, privacy_version TEXT, block_version TEXT, call_privacy INTEGER, text_privacy INTEGER, info_privacy INTEGER, last_seen_privacy INTEGER, seen_enabled INTEGER);");
        legacy.execSQL("CREATE TABLE IF NOT EXISTS user_roster (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_profile_id INTEGER, phone TEXT,name TEXT,status_message TEXT,presence INTEGER,subsrcribtion INTEGER,avatar_id TEXT, last_seen INTEGER, mute_Notification BOOLEAN DEFAULT 0, prevent_notification BOOLEAN DEFAULT 0, mute_internal_notification BOOLEAN DEFAULT 0, avatar_data BLOB, image_file_id TEXT, inchat_background TEXT, is_blocked INTEGER DEFAULT 1,is_private INTEGER DEFAULT 0, seen_is_enabled INTEGER, public_key TEXT, message_key TEXT);");
        legacy.execSQL("CREATE TABLE IF NOT EXISTS files (_id INTEGER PRIMARY KEY AUTOINCREMENT ,type INTEGER, remote_image_id TEXT, direction INTEGER, status INTEGER, first_local_location TEXT , second_local_location TEXT , remote_location TEXT , second_remote_location TEXT,file_size TEXT, forward_counter INTEGER, duration TEXT, file_key TEXT, caption TEXT, file_title TEXT, file_format TEXT);");
        // The account is inserted as active; after the move, getLastLoginAccount must return it
        // with this number.
        legacy.execSQL("INSERT INTO accounts (user_number, user_name, active) VALUES (?, ?, 1)", new Object[]{"0096170123456", "Legacy User"});
        // a file deleted before the move leaves a gap in the ids that contacts' image_file_id point at
        legacy.execSQL("INSERT INTO files (_id, type, remote_image_id, direction, status, forward_counter) VALUES (2, 1, 'two', 0, 1, 0), (5, 1, 'five', 0, 1, 0)");
        // setVersion writes SQLite's user_version, which tells the migration which legacy schema
        // these tables follow.
        legacy.setVersion(64);
        // Closed before the move, so that migrate() opens the database with the rows already
        // written.
        legacy.close();

        assertTrue(Migratory.migrate());
        assertEquals("0096170123456", AppDatabase.getInstance().UserProfileDAO().getLastLoginAccount().userNumber);
        // Id 5 must still return "five": if the rows had been renumbered in order, this file would
        // be the second row, and id 5 would find nothing.
        assertEquals("five", AppDatabase.getInstance().FileDAO().getFileById(5).remoteImageId);
    }
}
