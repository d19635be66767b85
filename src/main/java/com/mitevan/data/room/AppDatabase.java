/*
 * Declares the Room database over twelve entity tables and exposes one DAO per table through
 * abstract getters that Room implements in generated code. A single instance is built lazily in
 * the nested holder, with each one-step migration registered so an older on-disk database is
 * upgraded in sequence to DatabaseVersions.cureentVersion. Dates in any entity or DAO go through
 * DateConverter, and queries may run on the main thread.
 */
package com.mitevan.data.room;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.mitevan.data.room.converter.DateConverter;
import com.mitevan.data.room.dao.ActiveBundleDao;
import com.mitevan.data.room.dao.AddressBookContactDAO;
import com.mitevan.data.room.dao.AnnouncementDAO;
import com.mitevan.data.room.dao.BroadCastDAO;
import com.mitevan.data.room.dao.CallDAO;
import com.mitevan.data.room.dao.ContactDAO;
import com.mitevan.data.room.dao.FileDAO;
import com.mitevan.data.room.dao.GSMVoiceMessageDAO;
import com.mitevan.data.room.dao.LockedThreadDAO;
import com.mitevan.data.room.dao.TransactionDAO;
import com.mitevan.data.room.dao.UserProfileDAO;
import com.mitevan.data.room.dao.VideoEditedInfoDAO;
import com.mitevan.data.room.model.ActiveBundle;
import com.mitevan.data.room.model.AddressBookContact;
import com.mitevan.data.room.model.Announcement;
import com.mitevan.data.room.model.BroadCast;
import com.mitevan.data.room.model.Call;
import com.mitevan.data.room.model.Contact;
import com.mitevan.data.room.model.File;
import com.mitevan.data.room.model.GSMVoiceMessage;
import com.mitevan.data.room.model.LockedThread;
import com.mitevan.data.room.model.Transaction;
import com.mitevan.data.room.model.UserProfile;
import com.mitevan.data.room.model.VideoEditedInfo;
import com.mitevan.data.room.versionMigration.Migration_10_11;
import com.mitevan.data.room.versionMigration.Migration_11_12;
import com.mitevan.data.room.versionMigration.Migration_1_2;
import com.mitevan.data.room.versionMigration.Migration_2_3;
import com.mitevan.data.room.versionMigration.Migration_3_4;
import com.mitevan.data.room.versionMigration.Migration_4_5;
import com.mitevan.data.room.versionMigration.Migration_5_6;
import com.mitevan.data.room.versionMigration.Migration_6_7;
import com.mitevan.data.room.versionMigration.Migration_7_8;
import com.mitevan.data.room.versionMigration.Migration_8_9;
import com.mitevan.data.room.versionMigration.Migration_9_10;
import com.mitevan.view.BlaBlaApplication;

/**
 * Changing any listed entity's columns needs a higher version and a matching migration, or Room
 * fails its schema check on open; exportSchema false means no schema file is written.
 */
@Database(entities = {Contact.class, Call.class, BroadCast.class, File.class, Transaction.class, GSMVoiceMessage.class, UserProfile.class, ActiveBundle.class, LockedThread.class, AddressBookContact.class, VideoEditedInfo.class, Announcement.class},
        version = DatabaseVersions.cureentVersion, exportSchema = false)
@TypeConverters(DateConverter.class)
public abstract class AppDatabase extends RoomDatabase{
    private static final String DATABASE_NAME = "com.mitevan.room.db";

    public abstract ContactDAO ContactDAO();

    public abstract CallDAO CallDAO();

    public abstract AddressBookContactDAO AddressBookContactDAO();

    public abstract BroadCastDAO BroadCastDAO();

    public abstract FileDAO FileDAO();

    public abstract TransactionDAO TransactionDAO();

    public abstract GSMVoiceMessageDAO GSMVoiceMessageDAO();

    public abstract UserProfileDAO UserProfileDAO();

    public abstract ActiveBundleDao ActiveBundleDAO();

    public abstract LockedThreadDAO LockedThreadDAO();

    public abstract VideoEditedInfoDAO VideoEditedInfoDAO();

    public abstract AnnouncementDAO AnnouncementDAO();

    // lazy holder: the database is built on first access to getInstance()
    private static class Loader {
        /**
         * If buildDatabase throws, this class fails to initialize and every later getInstance()
         * call throws NoClassDefFoundError instead of retrying.
         */
        static final AppDatabase INSTANCE = buildDatabase();

        private static AppDatabase buildDatabase() {
            // The application context keeps no Activity alive; BlaBlaApplication.getInstance()
            // must already return the running application on the first getInstance() call.
            RoomDatabase.Builder<AppDatabase> builder = Room.databaseBuilder(BlaBlaApplication.getInstance().getApplicationContext(), AppDatabase.class, DATABASE_NAME);

            // Room chains these steps, so a version 3 file runs 3_4, then 4_5, up to the current
            // version; a missing step makes Room throw on open, since no destructive fallback is
            // set.
            builder.addMigrations(new Migration_1_2());
            builder.addMigrations(new Migration_2_3());
            builder.addMigrations(new Migration_3_4());
            builder.addMigrations(new Migration_4_5());
            builder.addMigrations(new Migration_5_6());
            builder.addMigrations(new Migration_6_7());
            builder.addMigrations(new Migration_7_8());
            builder.addMigrations(new Migration_8_9());
            builder.addMigrations(new Migration_9_10());
            builder.addMigrations(new Migration_10_11());
            builder.addMigrations(new Migration_11_12());
            // Without this Room throws IllegalStateException for any DAO call made on the main
            // thread.
            builder.allowMainThreadQueries();
            // build() does not open the file; migrations run when the first query opens the
            // database.
            AppDatabase database = builder.build();
            return database;
        }
    }

    public static synchronized AppDatabase getInstance() {
        return Loader.INSTANCE;
    }
}
