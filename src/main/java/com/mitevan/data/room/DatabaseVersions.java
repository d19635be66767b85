/*
 * Holds one constant, the schema version Room checks when it opens the database.
 */
package com.mitevan.data.room;

/**
 * Version of the Room schema; AppDatabase_Impl creates and validates the tables of this version.
 */
public class DatabaseVersions {
    public static final int cureentVersion = 12;
}
