package com.mitevan.data.room.versionMigration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Migration from version 2 to version 3.
 */

public class Migration_2_3 extends Migration {
    private static final int targetVersion = 3;

    public Migration_2_3() {
        // Derives the start version from the target, so this runs 2 to 3.
        super(targetVersion - 1, targetVersion);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        // Nullable TEXT column; existing transactions read null.
        database.execSQL("ALTER TABLE transactions ADD COLUMN bundleId TEXT;");
    }
}
