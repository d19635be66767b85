package com.mitevan.data.room.versionMigration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Migration from version 9 to version 10.
 */

public class Migration_9_10 extends Migration {
    private static final int targetVersion = 10;

    public Migration_9_10() {
        // Derives the start version from the target, so this runs 9 to 10.
        super(targetVersion - 1, targetVersion);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        // Both columns are nullable TEXT, so existing rows read null.
        database.execSQL("ALTER TABLE active_bundle ADD COLUMN paymentGatWay TEXT;");
        database.execSQL("ALTER TABLE accounts ADD COLUMN wifi_device_token TEXT;");
    }
}
