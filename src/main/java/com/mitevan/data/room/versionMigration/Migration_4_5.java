/*
 * Room migration from schema 4 to 5 that creates the active_bundle table, keyed by a text id.
 */
package com.mitevan.data.room.versionMigration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Migration from version 4 to version 5.
 */

public class Migration_4_5 extends Migration {
    private static final int targetVersion = 5;

    public Migration_4_5() {
        super(targetVersion - 1, targetVersion);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        // IF NOT EXISTS makes this a no-op when the table is already there. The four integer
        // columns are NOT NULL with default 0, and every text column other than id, bundle_id and
        // name may hold NULL.
        database.execSQL("CREATE TABLE IF NOT EXISTS active_bundle (id TEXT PRIMARY KEY NOT NULL, user_profile_id INTEGER NOT NULL DEFAULT 0, bundle_id TEXT NOT NULL, name TEXT NOT NULL, description TEXT, subscription_date INTEGER NOT NULL DEFAULT 0, current_server_date INTEGER NOT NULL DEFAULT 0, expired_date INTEGER NOT NULL DEFAULT 0, calls TEXT, mini_calls TEXT, remaining_calls TEXT, remaining_mini_calls TEXT, with_wifi TEXT);");
    }
}
