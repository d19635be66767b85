/*
 * Room migration from schema 5 to 6 that adds last_login_date and currency to accounts as nullable
 * text columns, so existing account rows read NULL for both.
 */
package com.mitevan.data.room.versionMigration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Migration from version 5 to version 6.
 */

public class Migration_5_6 extends Migration {
    private static final int targetVersion = 6;

    public Migration_5_6() {
        super(targetVersion - 1, targetVersion);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        database.execSQL("ALTER TABLE accounts ADD COLUMN last_login_date TEXT;");
        database.execSQL("ALTER TABLE accounts ADD COLUMN currency TEXT;");
    }
}
