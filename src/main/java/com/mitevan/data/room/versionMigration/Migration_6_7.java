/*
 * Room migration from schema 6 to 7 that adds a nullable remaining_wifi_days text column to
 * active_bundle, so existing rows read NULL.
 */
package com.mitevan.data.room.versionMigration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Migration from version 6 to version 7.
 */

public class Migration_6_7 extends Migration {
    private static final int targetVersion = 7;

    public Migration_6_7() {
        super(targetVersion - 1, targetVersion);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        database.execSQL("ALTER TABLE active_bundle ADD COLUMN remaining_wifi_days TEXT;");
    }
}
