/*
 * Room migration from schema 8 to 9 that adds five nullable notification text columns to accounts,
 * one ALTER TABLE per column, because SQLite adds only one column per statement.
 */
package com.mitevan.data.room.versionMigration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Migration from version 8 to version 9.
 */

public class Migration_8_9 extends Migration {
    private static final int targetVersion = 9;

    public Migration_8_9() {
        // Passes 8 and 9 to Migration, so Room runs this step only for an upgrade that starts at
        // version 8.
        super(targetVersion - 1, targetVersion);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        database.execSQL("ALTER TABLE accounts ADD COLUMN other_products_notification TEXT;");
        database.execSQL("ALTER TABLE accounts ADD COLUMN text_notification TEXT;");
        database.execSQL("ALTER TABLE accounts ADD COLUMN push_notification TEXT;");
        database.execSQL("ALTER TABLE accounts ADD COLUMN email_notification TEXT;");
        database.execSQL("ALTER TABLE accounts ADD COLUMN blabla_notification TEXT;");
    }
}
