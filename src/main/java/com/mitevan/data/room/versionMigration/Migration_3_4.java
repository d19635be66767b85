package com.mitevan.data.room.versionMigration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Migration from version 3 to version 4.
 */

public class Migration_3_4 extends Migration {
    private static final int targetVersion = 4;

    public Migration_3_4() {
        // Derives the start version from the target, so this runs 3 to 4.
        super(targetVersion - 1, targetVersion);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        // The column definitions must match what Room expects for the entity, or schema validation
        // fails after migrating.
        database.execSQL("CREATE TABLE IF NOT EXISTS locked_threads (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, jid TEXT NOT NULL, user_id INTEGER NOT NULL, fake_name TEXT);");
    }
}
