/*
 * Room migration from schema 11 to 12 that drops six tables, deleting every row they held.
 */
package com.mitevan.data.room.versionMigration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Migration from version 11 to version 12.
 */

public class Migration_11_12 extends Migration {
    private static final int targetVersion = 12;

    public Migration_11_12() {
        super(targetVersion - 1, targetVersion);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        // With IF EXISTS, each drop succeeds even when its table was never created, so a partial
        // schema does not make the migration fail.
        database.execSQL("DROP TABLE IF EXISTS xmpp_message;");
        database.execSQL("DROP TABLE IF EXISTS recent_chats;");
        database.execSQL("DROP TABLE IF EXISTS room_member;");
        database.execSQL("DROP TABLE IF EXISTS session_keys_ids;");
        database.execSQL("DROP TABLE IF EXISTS groups_members;");
        database.execSQL("DROP TABLE IF EXISTS groups;");
    }
}
