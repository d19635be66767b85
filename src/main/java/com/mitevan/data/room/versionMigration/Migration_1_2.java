/*
 * Upgrades the schema from version 1 to 2 by adding a deleted flag column to both user_roster and
 * user_contacts, with existing rows set to 0.
 */
package com.mitevan.data.room.versionMigration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Migration from version 1 to version 2.
 */

public class Migration_1_2 extends Migration {
    /**
     * The single source of both version numbers; changing it moves both ends of the migration.
     */
    private static final int targetVersion = 2;

    public Migration_1_2() {
        // Derives the start version from the target, so this runs 1 to 2.
        super(targetVersion - 1, targetVersion);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        // SQLite adds a NOT NULL column only with a default, so existing rows read 0.
        database.execSQL("ALTER TABLE user_roster ADD COLUMN deleted INTEGER NOT NULL DEFAULT 0;");
        database.execSQL("ALTER TABLE user_contacts ADD COLUMN deleted INTEGER NOT NULL DEFAULT 0;");
    }
}
