/*
 * Room migration from schema 7 to 8 that adds subscription_id and cancellationDate text columns to
 * active_bundle.
 */
package com.mitevan.data.room.versionMigration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Migration from version 7 to version 8.
 */

public class Migration_7_8 extends Migration {
    private static final int targetVersion = 8;

    public Migration_7_8() {
        super(targetVersion - 1, targetVersion);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        database.execSQL("ALTER TABLE active_bundle ADD COLUMN subscription_id TEXT;");
        // Both columns are nullable, so rows that existed before the upgrade hold NULL in each.
        database.execSQL("ALTER TABLE active_bundle ADD COLUMN cancellationDate TEXT;");
    }
}
