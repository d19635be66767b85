/*
 * Room migration from schema 10 to 11 that adds a nullable country_iso text column to
 * active_bundle, so existing rows read NULL.
 */
package com.mitevan.data.room.versionMigration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Migration from version 10 to version 11.
 */

public class Migration_10_11 extends Migration {
    private static final int targetVersion = 11;

    public Migration_10_11() {
        super(targetVersion - 1, targetVersion);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        database.execSQL("ALTER TABLE active_bundle ADD COLUMN country_iso TEXT;");
    }
}
