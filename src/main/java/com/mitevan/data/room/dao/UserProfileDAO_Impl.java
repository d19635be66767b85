/*
 * Maps account profiles to and from an `accounts` SQLite table through Room, and joins a profile
 * with its image row from a `files` table. Three statement adapters, built once in the
 * constructor, hold the insert, delete and update SQL together with the code that binds a
 * profile's fields to numbered parameters. insert, delete and update each run one adapter call
 * inside a transaction on the shared database. The three read methods run a query, look up every
 * column index by name, turn at most the first cursor row into objects, and return null when no
 * row matches. Every read closes its cursor and releases its pooled query in a finally block.
 */
package com.mitevan.data.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.mitevan.data.room.model.File;
import com.mitevan.data.room.model.UserProfile;
import com.mitevan.data.room.rawObject.compObject.UserProfileFile;

import java.util.Collections;
import java.util.List;

/**
 * Room's implementation of the profile DAO interface. Its only state is the final database and
 * adapter fields set in the constructor, so calls on one instance share nothing else.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class UserProfileDAO_Impl implements UserProfileDAO {
    // The database that every adapter and query in this class runs against. Transactions are begun
    // and ended on it, and each adapter is built with it, so their statements run on the same
    // database as the reads.
    private final RoomDatabase __db;

    // Writes whole profiles with the INSERT OR REPLACE statement defined in the constructor.
    // insert is its only user in this class.
    private final EntityInsertionAdapter<UserProfile> __insertionAdapterOfUserProfile;

    // Removes the profile row matched by `_id` alone. delete is its only user.
    private final EntityDeletionOrUpdateAdapter<UserProfile> __deletionAdapterOfUserProfile;

    // Rewrites every column of the row whose `_id` equals the profile's id. update is its only
    // user.
    private final EntityDeletionOrUpdateAdapter<UserProfile> __updateAdapterOfUserProfile;

    // Only stores the database and builds the three adapters; no SQL runs at this point. Each
    // adapter turns its createQuery text into a statement when that statement is first needed.
    public UserProfileDAO_Impl(RoomDatabase __db) {
        this.__db = __db;
        // Pairs the insert SQL with its binder. Room calls bind once per entity before executing,
        // so the placeholder order in createQuery and the index used in each bind call must stay
        // in step.
        this.__insertionAdapterOfUserProfile = new EntityInsertionAdapter<UserProfile>(__db) {
            @Override
            public String createQuery() {
                // The 36 columns and 36 placeholders line up one to one with bind indexes 1 to 36.
                // nullif(?, 0) turns an id of 0 into NULL. If `_id` is the table's integer primary
                // key, SQLite then picks the key itself, usually one above the largest present,
                // e.g. 3 when ids 1 and 2 exist. OR REPLACE deletes and replaces a conflicting row
                // instead of failing the insert.
                return "INSERT OR REPLACE INTO `accounts` (`_id`,`user_number`,`password`,`user_name`,`balance`,`currency`,`country_code`,`status_Message`,`read_contacts`,`presence`,`active`,`gcm_registration_id`,`alias`,`image_file_id`,`city`,`address`,`resource_id`,`email`,`roster_version`,`group_version`,`privacy_version`,`block_version`,`call_privacy`,`text_privacy`,`info_privacy`,`last_seen_privacy`,`seen_enabled`,`public_key`,`private_key`,`last_login_date`,`other_products_notification`,`push_notification`,`text_notification`,`email_notification`,`blabla_notification`,`wifi_device_token`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, UserProfile value) {
                // The id is always bound as a number. Because of nullif in the SQL, a value of 0
                // reaches the table as NULL, while any other value, e.g. 7, is stored as given and
                // replaces an existing row 7.
                stmt.bindLong(1, value.id);
                // bindString must not receive null, so each text field is checked first and a SQL
                // NULL is bound in its place. An empty string is still bound as text, not as NULL.
                if (value.userNumber == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.userNumber);
                }
                // Position 3 matches the third listed column, `password`. Reordering either the
                // column list or these calls shifts every later value into the wrong column
                // without any error.
                if (value.password == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.password);
                }
                // A null user name becomes NULL in the row, and the read methods turn that NULL
                // back into null, so the absence survives a round trip.
                if (value.userName == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.userName);
                }
                // Balance is stored as text, so no numeric conversion or rounding happens here.
                // The exact string held by the entity is what a later read returns.
                if (value.balance == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.balance);
                }
                // Currency and country code follow the same text rule: whatever string the entity
                // holds is stored unchanged, and null is stored as NULL.
                if (value.currency == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.currency);
                }
                if (value.countryCode == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.countryCode);
                }
                // The column is spelled `status_Message` here and in every read lookup. Changing
                // the spelling in one place alone would make getColumnIndexOrThrow fail in the
                // readers.
                if (value.statusMessage == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.statusMessage);
                }
                // readContact and presence go through bindLong with no null check, so these two
                // columns always receive a number, never NULL.
                stmt.bindLong(9, value.readContact);
                stmt.bindLong(10, value.presence);
                final int _tmp;
                // The boolean is stored as 1 for true and 0 for false. The read queries filter on
                // `active = 1`, so only rows written with true are found by them.
                _tmp = value.active ? 1 : 0;
                stmt.bindLong(11, _tmp);
                if (value.gcm_registration_id == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.gcm_registration_id);
                }
                // Alias, like the other text fields, may be null; it is then stored as NULL at
                // position 13.
                if (value.alias == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.alias);
                }
                // imageFileId is the value the join queries compare with `files.file_id`. Storing
                // NULL here means those queries find no file for this profile.
                if (value.imageFileId == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.imageFileId);
                }
                // City and address are independent nullable text columns; a profile may store
                // either without the other.
                if (value.city == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.city);
                }
                if (value.address == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.address);
                }
                // resourceId and email are also plain text, with null stored as NULL.
                if (value.resourceId == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.resourceId);
                }
                if (value.email == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.email);
                }
                // The four version counters are bound with bindLong and read back with getLong, so
                // their full 64-bit range survives a round trip.
                stmt.bindLong(19, value.rosterVersion);
                stmt.bindLong(20, value.groupVersion);
                stmt.bindLong(21, value.privacyVersion);
                stmt.bindLong(22, value.blockVersion);
                // The privacy settings and seenEnabled are bound as integers with no null check
                // and read back with getInt, with no mapping between stored and held values.
                stmt.bindLong(23, value.callPrivacy);
                stmt.bindLong(24, value.textPrivacy);
                stmt.bindLong(25, value.infoPrivacy);
                stmt.bindLong(26, value.lastSeenPrivacy);
                stmt.bindLong(27, value.seenEnabled);
                // The two key fields are stored as the text the entity holds. A null key leaves
                // the column NULL.
                if (value.publicKey == null) {
                    stmt.bindNull(28);
                } else {
                    stmt.bindString(28, value.publicKey);
                }
                if (value.privateKey == null) {
                    stmt.bindNull(29);
                } else {
                    stmt.bindString(29, value.privateKey);
                }
                // lastLoginDate is text, so its format and any ordering come from the string the
                // entity holds; nothing in this class parses or compares it.
                if (value.lastLoginDate == null) {
                    stmt.bindNull(30);
                } else {
                    stmt.bindString(30, value.lastLoginDate);
                }
                // The notification settings are text columns, bound and read like the other
                // strings rather than as numbers or booleans.
                if (value.otherProductsNotification == null) {
                    stmt.bindNull(31);
                } else {
                    stmt.bindString(31, value.otherProductsNotification);
                }
                // pushNotification and textNotification sit at positions 32 and 33, the same
                // places they hold in the column list.
                if (value.pushNotification == null) {
                    stmt.bindNull(32);
                } else {
                    stmt.bindString(32, value.pushNotification);
                }
                if (value.textNotification == null) {
                    stmt.bindNull(33);
                } else {
                    stmt.bindString(33, value.textNotification);
                }
                // Email and blabla notification settings take positions 34 and 35.
                if (value.emailNotification == null) {
                    stmt.bindNull(34);
                } else {
                    stmt.bindString(34, value.emailNotification);
                }
                if (value.blablaNotification == null) {
                    stmt.bindNull(35);
                } else {
                    stmt.bindString(35, value.blablaNotification);
                }
                // Index 36 is the last placeholder. A new column would need a matching entry in
                // the SQL column list and a bind call at 37, both in the same order.
                if (value.wifiDeviceToken == null) {
                    stmt.bindNull(36);
                } else {
                    stmt.bindString(36, value.wifiDeviceToken);
                }
            }
        };
        // Deletion adapter. Room runs its statement once for each entity passed to handle.
        this.__deletionAdapterOfUserProfile = new EntityDeletionOrUpdateAdapter<UserProfile>(__db) {
            @Override
            public String createQuery() {
                // Only `_id` decides which row is removed. The other fields of the passed profile
                // are ignored, so an outdated copy with the right id still deletes the row.
                return "DELETE FROM `accounts` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, UserProfile value) {
                // A profile whose id matches no row leaves the table unchanged and raises no
                // error.
                stmt.bindLong(1, value.id);
            }
        };
        // Update adapter. Unlike the insert adapter, it never creates a row.
        this.__updateAdapterOfUserProfile = new EntityDeletionOrUpdateAdapter<UserProfile>(__db) {
            @Override
            public String createQuery() {
                // Every column is written, `_id` included, and the row is found by that same id,
                // so a profile whose id matches no row changes nothing. OR ABORT stops the
                // statement with an exception on a constraint violation instead of replacing other
                // rows.
                return "UPDATE OR ABORT `accounts` SET `_id` = ?,`user_number` = ?,`password` = ?,`user_name` = ?,`balance` = ?,`currency` = ?,`country_code` = ?,`status_Message` = ?,`read_contacts` = ?,`presence` = ?,`active` = ?,`gcm_registration_id` = ?,`alias` = ?,`image_file_id` = ?,`city` = ?,`address` = ?,`resource_id` = ?,`email` = ?,`roster_version` = ?,`group_version` = ?,`privacy_version` = ?,`block_version` = ?,`call_privacy` = ?,`text_privacy` = ?,`info_privacy` = ?,`last_seen_privacy` = ?,`seen_enabled` = ?,`public_key` = ?,`private_key` = ?,`last_login_date` = ?,`other_products_notification` = ?,`push_notification` = ?,`text_notification` = ?,`email_notification` = ?,`blabla_notification` = ?,`wifi_device_token` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, UserProfile value) {
                // Parameter 1 sets `_id` to the same value that parameter 37 uses to find the row,
                // so the key stays as it was. There is no nullif here, so an id of 0 targets a row
                // whose `_id` is 0.
                stmt.bindLong(1, value.id);
                // Because every column is rewritten, a null field in the passed profile clears the
                // stored value. An update of a single setting therefore needs an otherwise fully
                // loaded profile.
                if (value.userNumber == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.userNumber);
                }
                if (value.password == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.password);
                }
                // The update binder keeps the same index for each field as the insert binder, so
                // both writers put each field in the same column.
                if (value.userName == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.userName);
                }
                if (value.balance == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.balance);
                }
                // A null currency or country code sent through update erases the stored one, just
                // as it would on insert.
                if (value.currency == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.currency);
                }
                if (value.countryCode == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.countryCode);
                }
                if (value.statusMessage == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.statusMessage);
                }
                // Zero in these int fields is written as 0 and overwrites whatever number was
                // stored.
                stmt.bindLong(9, value.readContact);
                stmt.bindLong(10, value.presence);
                final int _tmp;
                // Writing false clears the flag for this row. If it was the only row with active
                // 1, getLastLoginAccount and getLastLoggedInAccountWithFile then return null.
                _tmp = value.active ? 1 : 0;
                stmt.bindLong(11, _tmp);
                if (value.gcm_registration_id == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.gcm_registration_id);
                }
                if (value.alias == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.alias);
                }
                // Changing imageFileId here changes which file the join queries return with this
                // profile; setting it to null makes them return no file.
                if (value.imageFileId == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.imageFileId);
                }
                if (value.city == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.city);
                }
                if (value.address == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.address);
                }
                if (value.resourceId == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.resourceId);
                }
                if (value.email == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.email);
                }
                // Version counters are written back exactly as held; this adapter does not
                // increment them.
                stmt.bindLong(19, value.rosterVersion);
                stmt.bindLong(20, value.groupVersion);
                stmt.bindLong(21, value.privacyVersion);
                stmt.bindLong(22, value.blockVersion);
                stmt.bindLong(23, value.callPrivacy);
                stmt.bindLong(24, value.textPrivacy);
                stmt.bindLong(25, value.infoPrivacy);
                stmt.bindLong(26, value.lastSeenPrivacy);
                stmt.bindLong(27, value.seenEnabled);
                // Keys follow the same rule: null in the entity turns the stored key into NULL.
                if (value.publicKey == null) {
                    stmt.bindNull(28);
                } else {
                    stmt.bindString(28, value.publicKey);
                }
                if (value.privateKey == null) {
                    stmt.bindNull(29);
                } else {
                    stmt.bindString(29, value.privateKey);
                }
                // lastLoginDate sits at 30 in this binder and in the insert binder alike.
                if (value.lastLoginDate == null) {
                    stmt.bindNull(30);
                } else {
                    stmt.bindString(30, value.lastLoginDate);
                }
                if (value.otherProductsNotification == null) {
                    stmt.bindNull(31);
                } else {
                    stmt.bindString(31, value.otherProductsNotification);
                }
                if (value.pushNotification == null) {
                    stmt.bindNull(32);
                } else {
                    stmt.bindString(32, value.pushNotification);
                }
                if (value.textNotification == null) {
                    stmt.bindNull(33);
                } else {
                    stmt.bindString(33, value.textNotification);
                }
                if (value.emailNotification == null) {
                    stmt.bindNull(34);
                } else {
                    stmt.bindString(34, value.emailNotification);
                }
                if (value.blablaNotification == null) {
                    stmt.bindNull(35);
                } else {
                    stmt.bindString(35, value.blablaNotification);
                }
                // Index 36 closes the SET list; the next index belongs to the WHERE clause.
                if (value.wifiDeviceToken == null) {
                    stmt.bindNull(36);
                } else {
                    stmt.bindString(36, value.wifiDeviceToken);
                }
                // Parameter 37 fills the WHERE clause. Left unbound, it would compare `_id` with
                // NULL, and that comparison matches no row.
                stmt.bindLong(37, value.id);
            }
        };
    }

    // Inserts one profile and returns the row id that the insert adapter reports for the written
    // row.
    @Override
    public long insert(final UserProfile entity) {
        // Room's guard against running this blocking call inside a suspending transaction context.
        // In that case it throws IllegalStateException instead of running.
        __db.assertNotSuspendingTransaction();
        // A transaction around even one statement means the write either completes or rolls back.
        // If the caller already holds a transaction, this one nests inside it, and a failure here
        // also marks the outer one as failed.
        __db.beginTransaction();
        try {
            // With OR REPLACE, a conflicting row is replaced instead of raising an error, so this
            // reports the rowid of the row just written.
            final long _result = __insertionAdapterOfUserProfile.insertAndReturnId(entity);
            // Success is marked only after the insert returns. An exception skips this line, so
            // the transaction rolls back.
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            // Commits when success was marked and rolls back otherwise. Running in finally closes
            // the transaction on every path, including exceptions.
            __db.endTransaction();
        }
    }

    // Deletes the row whose `_id` equals userProfile.id inside its own transaction. No count is
    // returned, so callers cannot tell whether a row existed.
    @Override
    public void delete(final UserProfile userProfile) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle binds the id and executes the DELETE once for this profile.
            __deletionAdapterOfUserProfile.handle(userProfile);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Rewrites the stored row for userProfile.id inside a transaction. A constraint failure aborts
    // the UPDATE, the exception propagates, and the finally block rolls the transaction back.
    @Override
    public void update(final UserProfile userProfile) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle binds all 37 parameters and executes the UPDATE once. It affects zero rows
            // when no row has that id.
            __updateAdapterOfUserProfile.handle(userProfile);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Returns the profile from the first row flagged active, or null when there is none. Several
    // rows can carry active 1, and with no ORDER BY SQLite decides which comes first, so callers
    // that expect a single answer need at most one row flagged.
    @Override
    public UserProfile getLastLoginAccount() {
        // `SELECT *` returns every table column. The lookups below fetch each one by name, so
        // extra columns are ignored while a missing or renamed one throws.
        final String _sql = "SELECT * FROM accounts WHERE active = 1";
        // Takes a query object with zero arguments from Room's shared pool. It must be handed back
        // with release, which the finally block does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // Runs the query directly, with no copy of the cursor and no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Each index is found by name once, before any row is read. getColumnIndexOrThrow
            // throws if a column is absent, even when the result would have been empty.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfUserNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "user_number");
            final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
            final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
            final int _cursorIndexOfBalance = CursorUtil.getColumnIndexOrThrow(_cursor, "balance");
            final int _cursorIndexOfCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
            final int _cursorIndexOfCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "country_code");
            final int _cursorIndexOfStatusMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "status_Message");
            final int _cursorIndexOfReadContact = CursorUtil.getColumnIndexOrThrow(_cursor, "read_contacts");
            final int _cursorIndexOfPresence = CursorUtil.getColumnIndexOrThrow(_cursor, "presence");
            final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
            final int _cursorIndexOfGcmRegistrationId = CursorUtil.getColumnIndexOrThrow(_cursor, "gcm_registration_id");
            final int _cursorIndexOfAlias = CursorUtil.getColumnIndexOrThrow(_cursor, "alias");
            final int _cursorIndexOfImageFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "image_file_id");
            final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
            final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
            final int _cursorIndexOfResourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "resource_id");
            final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
            final int _cursorIndexOfRosterVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "roster_version");
            final int _cursorIndexOfGroupVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "group_version");
            final int _cursorIndexOfPrivacyVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy_version");
            final int _cursorIndexOfBlockVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "block_version");
            final int _cursorIndexOfCallPrivacy = CursorUtil.getColumnIndexOrThrow(_cursor, "call_privacy");
            final int _cursorIndexOfTextPrivacy = CursorUtil.getColumnIndexOrThrow(_cursor, "text_privacy");
            final int _cursorIndexOfInfoPrivacy = CursorUtil.getColumnIndexOrThrow(_cursor, "info_privacy");
            final int _cursorIndexOfLastSeenPrivacy = CursorUtil.getColumnIndexOrThrow(_cursor, "last_seen_privacy");
            final int _cursorIndexOfSeenEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "seen_enabled");
            final int _cursorIndexOfPublicKey = CursorUtil.getColumnIndexOrThrow(_cursor, "public_key");
            final int _cursorIndexOfPrivateKey = CursorUtil.getColumnIndexOrThrow(_cursor, "private_key");
            final int _cursorIndexOfLastLoginDate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_login_date");
            final int _cursorIndexOfOtherProductsNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "other_products_notification");
            final int _cursorIndexOfPushNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "push_notification");
            final int _cursorIndexOfTextNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "text_notification");
            final int _cursorIndexOfEmailNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "email_notification");
            final int _cursorIndexOfBlablaNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "blabla_notification");
            final int _cursorIndexOfWifiDeviceToken = CursorUtil.getColumnIndexOrThrow(_cursor, "wifi_device_token");
            final UserProfile _result;
            // moveToFirst is false for an empty result. Only the first row is read; any further
            // active rows are skipped.
            if(_cursor.moveToFirst()) {
                _result = new UserProfile();
                // Non-text columns such as the id are read with no isNull test. Text columns below
                // test isNull first, so a stored NULL comes back as null rather than as a string.
                _result.id = _cursor.getInt(_cursorIndexOfId);
                if (_cursor.isNull(_cursorIndexOfUserNumber)) {
                    _result.userNumber = null;
                } else {
                    _result.userNumber = _cursor.getString(_cursorIndexOfUserNumber);
                }
                if (_cursor.isNull(_cursorIndexOfPassword)) {
                    _result.password = null;
                } else {
                    _result.password = _cursor.getString(_cursorIndexOfPassword);
                }
                // The same null-or-string pattern repeats for each text column, mirroring the null
                // check in the binders.
                if (_cursor.isNull(_cursorIndexOfUserName)) {
                    _result.userName = null;
                } else {
                    _result.userName = _cursor.getString(_cursorIndexOfUserName);
                }
                if (_cursor.isNull(_cursorIndexOfBalance)) {
                    _result.balance = null;
                } else {
                    _result.balance = _cursor.getString(_cursorIndexOfBalance);
                }
                if (_cursor.isNull(_cursorIndexOfCurrency)) {
                    _result.currency = null;
                } else {
                    _result.currency = _cursor.getString(_cursorIndexOfCurrency);
                }
                if (_cursor.isNull(_cursorIndexOfCountryCode)) {
                    _result.countryCode = null;
                } else {
                    _result.countryCode = _cursor.getString(_cursorIndexOfCountryCode);
                }
                if (_cursor.isNull(_cursorIndexOfStatusMessage)) {
                    _result.statusMessage = null;
                } else {
                    _result.statusMessage = _cursor.getString(_cursorIndexOfStatusMessage);
                }
                // readContact and presence are read back with getInt, matching the bindLong
                // writes.
                _result.readContact = _cursor.getInt(_cursorIndexOfReadContact);
                _result.presence = _cursor.getInt(_cursorIndexOfPresence);
                final boolean _tmpActive;
                // Any nonzero stored value reads as true, e.g. 1 gives true and 0 gives false.
                // Given the `active = 1` filter, a profile returned here always has active true.
                _tmpActive = _cursor.getInt(_cursorIndexOfActive) != 0;
                _result.active = _tmpActive;
                if (_cursor.isNull(_cursorIndexOfGcmRegistrationId)) {
                    _result.gcm_registration_id = null;
                } else {
                    _result.gcm_registration_id = _cursor.getString(_cursorIndexOfGcmRegistrationId);
                }
                if (_cursor.isNull(_cursorIndexOfAlias)) {
                    _result.alias = null;
                } else {
                    _result.alias = _cursor.getString(_cursorIndexOfAlias);
                }
                if (_cursor.isNull(_cursorIndexOfImageFileId)) {
                    _result.imageFileId = null;
                } else {
                    _result.imageFileId = _cursor.getString(_cursorIndexOfImageFileId);
                }
                // Each text column is copied into the field of the same meaning, using the index
                // looked up above.
                if (_cursor.isNull(_cursorIndexOfCity)) {
                    _result.city = null;
                } else {
                    _result.city = _cursor.getString(_cursorIndexOfCity);
                }
                if (_cursor.isNull(_cursorIndexOfAddress)) {
                    _result.address = null;
                } else {
                    _result.address = _cursor.getString(_cursorIndexOfAddress);
                }
                if (_cursor.isNull(_cursorIndexOfResourceId)) {
                    _result.resourceId = null;
                } else {
                    _result.resourceId = _cursor.getString(_cursorIndexOfResourceId);
                }
                if (_cursor.isNull(_cursorIndexOfEmail)) {
                    _result.email = null;
                } else {
                    _result.email = _cursor.getString(_cursorIndexOfEmail);
                }
                // Version counters are read with getLong, so large values written by the binders
                // come back whole.
                _result.rosterVersion = _cursor.getLong(_cursorIndexOfRosterVersion);
                _result.groupVersion = _cursor.getLong(_cursorIndexOfGroupVersion);
                _result.privacyVersion = _cursor.getLong(_cursorIndexOfPrivacyVersion);
                _result.blockVersion = _cursor.getLong(_cursorIndexOfBlockVersion);
                // Privacy settings come back as the ints that were stored, with no translation.
                _result.callPrivacy = _cursor.getInt(_cursorIndexOfCallPrivacy);
                _result.textPrivacy = _cursor.getInt(_cursorIndexOfTextPrivacy);
                _result.infoPrivacy = _cursor.getInt(_cursorIndexOfInfoPrivacy);
                _result.lastSeenPrivacy = _cursor.getInt(_cursorIndexOfLastSeenPrivacy);
                _result.seenEnabled = _cursor.getInt(_cursorIndexOfSeenEnabled);
                // Keys come back as the stored text, or null when the column is NULL.
                if (_cursor.isNull(_cursorIndexOfPublicKey)) {
                    _result.publicKey = null;
                } else {
                    _result.publicKey = _cursor.getString(_cursorIndexOfPublicKey);
                }
                if (_cursor.isNull(_cursorIndexOfPrivateKey)) {
                    _result.privateKey = null;
                } else {
                    _result.privateKey = _cursor.getString(_cursorIndexOfPrivateKey);
                }
                if (_cursor.isNull(_cursorIndexOfLastLoginDate)) {
                    _result.lastLoginDate = null;
                } else {
                    _result.lastLoginDate = _cursor.getString(_cursorIndexOfLastLoginDate);
                }
                if (_cursor.isNull(_cursorIndexOfOtherProductsNotification)) {
                    _result.otherProductsNotification = null;
                } else {
                    _result.otherProductsNotification = _cursor.getString(_cursorIndexOfOtherProductsNotification);
                }
                // Notification settings return as strings, exactly as they were bound.
                if (_cursor.isNull(_cursorIndexOfPushNotification)) {
                    _result.pushNotification = null;
                } else {
                    _result.pushNotification = _cursor.getString(_cursorIndexOfPushNotification);
                }
                if (_cursor.isNull(_cursorIndexOfTextNotification)) {
                    _result.textNotification = null;
                } else {
                    _result.textNotification = _cursor.getString(_cursorIndexOfTextNotification);
                }
                if (_cursor.isNull(_cursorIndexOfEmailNotification)) {
                    _result.emailNotification = null;
                } else {
                    _result.emailNotification = _cursor.getString(_cursorIndexOfEmailNotification);
                }
                if (_cursor.isNull(_cursorIndexOfBlablaNotification)) {
                    _result.blablaNotification = null;
                } else {
                    _result.blablaNotification = _cursor.getString(_cursorIndexOfBlablaNotification);
                }
                // The last of the 36 columns. After it the filled profile is the result.
                if (_cursor.isNull(_cursorIndexOfWifiDeviceToken)) {
                    _result.wifiDeviceToken = null;
                } else {
                    _result.wifiDeviceToken = _cursor.getString(_cursorIndexOfWifiDeviceToken);
                }
            } else {
                // With no active row the method returns null, not an empty profile.
                _result = null;
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the pooled query happen even when reading throws.
            // Neither object may be used after this block.
            _cursor.close();
            _statement.release();
        }
    }

    // Looks up the profile by user_number together with the file row that its image_file_id points
    // at. The query filters on the number alone, not on any login field, and only the first
    // matching row is used.
    @Override
    public UserProfileFile getLastLoggedInAccountWithFileFirstLogin(String userNumber) {
        // The inner SELECT narrows accounts to the given number, and the LEFT JOIN keeps that
        // account even when no file matches, filling the file columns with NULL. Two accounts with
        // the same number, or two files with the same file_id, would give several rows, of which
        // only the first is read.
        final String _sql = "SELECT accounts.*, files.* FROM (SELECT * FROM accounts WHERE accounts.user_number = ?) AS accounts LEFT JOIN files ON accounts.image_file_id = files.file_id";
        // One argument slot, for the user number.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null number is bound as SQL NULL, and `user_number = NULL` is never true. The query
        // then yields no row and the method returns null.
        if (userNumber == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userNumber);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Account columns from `accounts.*` and file columns from `files.*` arrive in one flat
            // row. Lookup by name relies on each name occurring once in that row.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfUserNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "user_number");
            final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
            final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
            final int _cursorIndexOfBalance = CursorUtil.getColumnIndexOrThrow(_cursor, "balance");
            final int _cursorIndexOfCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
            final int _cursorIndexOfCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "country_code");
            final int _cursorIndexOfStatusMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "status_Message");
            final int _cursorIndexOfReadContact = CursorUtil.getColumnIndexOrThrow(_cursor, "read_contacts");
            final int _cursorIndexOfPresence = CursorUtil.getColumnIndexOrThrow(_cursor, "presence");
            final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
            final int _cursorIndexOfGcmRegistrationId = CursorUtil.getColumnIndexOrThrow(_cursor, "gcm_registration_id");
            final int _cursorIndexOfAlias = CursorUtil.getColumnIndexOrThrow(_cursor, "alias");
            final int _cursorIndexOfImageFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "image_file_id");
            final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
            final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
            final int _cursorIndexOfResourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "resource_id");
            final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
            final int _cursorIndexOfRosterVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "roster_version");
            final int _cursorIndexOfGroupVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "group_version");
            final int _cursorIndexOfPrivacyVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy_version");
            final int _cursorIndexOfBlockVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "block_version");
            final int _cursorIndexOfCallPrivacy = CursorUtil.getColumnIndexOrThrow(_cursor, "call_privacy");
            final int _cursorIndexOfTextPrivacy = CursorUtil.getColumnIndexOrThrow(_cursor, "text_privacy");
            final int _cursorIndexOfInfoPrivacy = CursorUtil.getColumnIndexOrThrow(_cursor, "info_privacy");
            final int _cursorIndexOfLastSeenPrivacy = CursorUtil.getColumnIndexOrThrow(_cursor, "last_seen_privacy");
            final int _cursorIndexOfSeenEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "seen_enabled");
            final int _cursorIndexOfPublicKey = CursorUtil.getColumnIndexOrThrow(_cursor, "public_key");
            final int _cursorIndexOfPrivateKey = CursorUtil.getColumnIndexOrThrow(_cursor, "private_key");
            final int _cursorIndexOfLastLoginDate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_login_date");
            final int _cursorIndexOfOtherProductsNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "other_products_notification");
            final int _cursorIndexOfPushNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "push_notification");
            final int _cursorIndexOfTextNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "text_notification");
            final int _cursorIndexOfEmailNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "email_notification");
            final int _cursorIndexOfBlablaNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "blabla_notification");
            final int _cursorIndexOfWifiDeviceToken = CursorUtil.getColumnIndexOrThrow(_cursor, "wifi_device_token");
            // File columns start here. These lookups also throw if the files table lacks any of
            // them.
            final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "file_id");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfRemoteImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_image_id");
            final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "direction");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            // The four location columns are looked up separately and later passed to File in their
            // own fixed order.
            final int _cursorIndexOfFirstLocalLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "first_local_location");
            final int _cursorIndexOfSecondLocalLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "second_local_location");
            final int _cursorIndexOfRemoteLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_location");
            final int _cursorIndexOfSecondRemoteLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "second_remote_location");
            final int _cursorIndexOfFileKey = CursorUtil.getColumnIndexOrThrow(_cursor, "file_key");
            final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfCaption = CursorUtil.getColumnIndexOrThrow(_cursor, "caption");
            final int _cursorIndexOfFileTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "file_title");
            final int _cursorIndexOfFileFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "file_format");
            final int _cursorIndexOfForwardCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "forward_counter");
            final UserProfileFile _result;
            // An empty result, such as an unknown number, gives null rather than a wrapper holding
            // two nulls.
            if(_cursor.moveToFirst()) {
                final UserProfile _tmpUserProfile;
                // The profile is built unless all 36 account columns are NULL. Every row from this
                // query carries the matched non-null user_number, so the test passes for each row
                // it yields.
                if (! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfUserNumber) && _cursor.isNull(_cursorIndexOfPassword) && _cursor.isNull(_cursorIndexOfUserName) && _cursor.isNull(_cursorIndexOfBalance) && _cursor.isNull(_cursorIndexOfCurrency) && _cursor.isNull(_cursorIndexOfCountryCode) && _cursor.isNull(_cursorIndexOfStatusMessage) && _cursor.isNull(_cursorIndexOfReadContact) && _cursor.isNull(_cursorIndexOfPresence) && _cursor.isNull(_cursorIndexOfActive) && _cursor.isNull(_cursorIndexOfGcmRegistrationId) && _cursor.isNull(_cursorIndexOfAlias) && _cursor.isNull(_cursorIndexOfImageFileId) && _cursor.isNull(_cursorIndexOfCity) && _cursor.isNull(_cursorIndexOfAddress) && _cursor.isNull(_cursorIndexOfResourceId) && _cursor.isNull(_cursorIndexOfEmail) && _cursor.isNull(_cursorIndexOfRosterVersion) && _cursor.isNull(_cursorIndexOfGroupVersion) && _cursor.isNull(_cursorIndexOfPrivacyVersion) && _cursor.isNull(_cursorIndexOfBlockVersion) && _cursor.isNull(_cursorIndexOfCallPrivacy) && _cursor.isNull(_cursorIndexOfTextPrivacy) && _cursor.isNull(_cursorIndexOfInfoPrivacy) && _cursor.isNull(_cursorIndexOfLastSeenPrivacy) && _cursor.isNull(_cursorIndexOfSeenEnabled) && _cursor.isNull(_cursorIndexOfPublicKey) && _cursor.isNull(_cursorIndexOfPrivateKey) && _cursor.isNull(_cursorIndexOfLastLoginDate) && _cursor.isNull(_cursorIndexOfOtherProductsNotification) && _cursor.isNull(_cursorIndexOfPushNotification) && _cursor.isNull(_cursorIndexOfTextNotification) && _cursor.isNull(_cursorIndexOfEmailNotification) && _cursor.isNull(_cursorIndexOfBlablaNotification) && _cursor.isNull(_cursorIndexOfWifiDeviceToken))) {
                    _tmpUserProfile = new UserProfile();
                    // From here the account columns are copied into the profile in the same way as
                    // in getLastLoginAccount.
                    _tmpUserProfile.id = _cursor.getInt(_cursorIndexOfId);
                    if (_cursor.isNull(_cursorIndexOfUserNumber)) {
                        _tmpUserProfile.userNumber = null;
                    } else {
                        _tmpUserProfile.userNumber = _cursor.getString(_cursorIndexOfUserNumber);
                    }
                    if (_cursor.isNull(_cursorIndexOfPassword)) {
                        _tmpUserProfile.password = null;
                    } else {
                        _tmpUserProfile.password = _cursor.getString(_cursorIndexOfPassword);
                    }
                    if (_cursor.isNull(_cursorIndexOfUserName)) {
                        _tmpUserProfile.userName = null;
                    } else {
                        _tmpUserProfile.userName = _cursor.getString(_cursorIndexOfUserName);
                    }
                    if (_cursor.isNull(_cursorIndexOfBalance)) {
                        _tmpUserProfile.balance = null;
                    } else {
                        _tmpUserProfile.balance = _cursor.getString(_cursorIndexOfBalance);
                    }
                    if (_cursor.isNull(_cursorIndexOfCurrency)) {
                        _tmpUserProfile.currency = null;
                    } else {
                        _tmpUserProfile.currency = _cursor.getString(_cursorIndexOfCurrency);
                    }
                    if (_cursor.isNull(_cursorIndexOfCountryCode)) {
                        _tmpUserProfile.countryCode = null;
                    } else {
                        _tmpUserProfile.countryCode = _cursor.getString(_cursorIndexOfCountryCode);
                    }
                    if (_cursor.isNull(_cursorIndexOfStatusMessage)) {
                        _tmpUserProfile.statusMessage = null;
                    } else {
                        _tmpUserProfile.statusMessage = _cursor.getString(_cursorIndexOfStatusMessage);
                    }
                    _tmpUserProfile.readContact = _cursor.getInt(_cursorIndexOfReadContact);
                    _tmpUserProfile.presence = _cursor.getInt(_cursorIndexOfPresence);
                    final boolean _tmpActive;
                    // active reads true for any nonzero value; this lookup does not filter on it,
                    // so false is possible here.
                    _tmpActive = _cursor.getInt(_cursorIndexOfActive) != 0;
                    _tmpUserProfile.active = _tmpActive;
                    if (_cursor.isNull(_cursorIndexOfGcmRegistrationId)) {
                        _tmpUserProfile.gcm_registration_id = null;
                    } else {
                        _tmpUserProfile.gcm_registration_id = _cursor.getString(_cursorIndexOfGcmRegistrationId);
                    }
                    if (_cursor.isNull(_cursorIndexOfAlias)) {
                        _tmpUserProfile.alias = null;
                    } else {
                        _tmpUserProfile.alias = _cursor.getString(_cursorIndexOfAlias);
                    }
                    // imageFileId is read back as text even though the join compared it with
                    // file_id.
                    if (_cursor.isNull(_cursorIndexOfImageFileId)) {
                        _tmpUserProfile.imageFileId = null;
                    } else {
                        _tmpUserProfile.imageFileId = _cursor.getString(_cursorIndexOfImageFileId);
                    }
                    if (_cursor.isNull(_cursorIndexOfCity)) {
                        _tmpUserProfile.city = null;
                    } else {
                        _tmpUserProfile.city = _cursor.getString(_cursorIndexOfCity);
                    }
                    if (_cursor.isNull(_cursorIndexOfAddress)) {
                        _tmpUserProfile.address = null;
                    } else {
                        _tmpUserProfile.address = _cursor.getString(_cursorIndexOfAddress);
                    }
                    if (_cursor.isNull(_cursorIndexOfResourceId)) {
                        _tmpUserProfile.resourceId = null;
                    } else {
                        _tmpUserProfile.resourceId = _cursor.getString(_cursorIndexOfResourceId);
                    }
                    if (_cursor.isNull(_cursorIndexOfEmail)) {
                        _tmpUserProfile.email = null;
                    } else {
                        _tmpUserProfile.email = _cursor.getString(_cursorIndexOfEmail);
                    }
                    // Version counters again use getLong, the same reads as in the other two
                    // methods.
                    _tmpUserProfile.rosterVersion = _cursor.getLong(_cursorIndexOfRosterVersion);
                    _tmpUserProfile.groupVersion = _cursor.getLong(_cursorIndexOfGroupVersion);
                    _tmpUserProfile.privacyVersion = _cursor.getLong(_cursorIndexOfPrivacyVersion);
                    _tmpUserProfile.blockVersion = _cursor.getLong(_cursorIndexOfBlockVersion);
                    _tmpUserProfile.callPrivacy = _cursor.getInt(_cursorIndexOfCallPrivacy);
                    _tmpUserProfile.textPrivacy = _cursor.getInt(_cursorIndexOfTextPrivacy);
                    _tmpUserProfile.infoPrivacy = _cursor.getInt(_cursorIndexOfInfoPrivacy);
                    _tmpUserProfile.lastSeenPrivacy = _cursor.getInt(_cursorIndexOfLastSeenPrivacy);
                    _tmpUserProfile.seenEnabled = _cursor.getInt(_cursorIndexOfSeenEnabled);
                    if (_cursor.isNull(_cursorIndexOfPublicKey)) {
                        _tmpUserProfile.publicKey = null;
                    } else {
                        _tmpUserProfile.publicKey = _cursor.getString(_cursorIndexOfPublicKey);
                    }
                    if (_cursor.isNull(_cursorIndexOfPrivateKey)) {
                        _tmpUserProfile.privateKey = null;
                    } else {
                        _tmpUserProfile.privateKey = _cursor.getString(_cursorIndexOfPrivateKey);
                    }
                    // lastLoginDate is returned as stored text; this lookup does not use it to
                    // choose among rows.
                    if (_cursor.isNull(_cursorIndexOfLastLoginDate)) {
                        _tmpUserProfile.lastLoginDate = null;
                    } else {
                        _tmpUserProfile.lastLoginDate = _cursor.getString(_cursorIndexOfLastLoginDate);
                    }
                    if (_cursor.isNull(_cursorIndexOfOtherProductsNotification)) {
                        _tmpUserProfile.otherProductsNotification = null;
                    } else {
                        _tmpUserProfile.otherProductsNotification = _cursor.getString(_cursorIndexOfOtherProductsNotification);
                    }
                    if (_cursor.isNull(_cursorIndexOfPushNotification)) {
                        _tmpUserProfile.pushNotification = null;
                    } else {
                        _tmpUserProfile.pushNotification = _cursor.getString(_cursorIndexOfPushNotification);
                    }
                    if (_cursor.isNull(_cursorIndexOfTextNotification)) {
                        _tmpUserProfile.textNotification = null;
                    } else {
                        _tmpUserProfile.textNotification = _cursor.getString(_cursorIndexOfTextNotification);
                    }
                    if (_cursor.isNull(_cursorIndexOfEmailNotification)) {
                        _tmpUserProfile.emailNotification = null;
                    } else {
                        _tmpUserProfile.emailNotification = _cursor.getString(_cursorIndexOfEmailNotification);
                    }
                    if (_cursor.isNull(_cursorIndexOfBlablaNotification)) {
                        _tmpUserProfile.blablaNotification = null;
                    } else {
                        _tmpUserProfile.blablaNotification = _cursor.getString(_cursorIndexOfBlablaNotification);
                    }
                    if (_cursor.isNull(_cursorIndexOfWifiDeviceToken)) {
                        _tmpUserProfile.wifiDeviceToken = null;
                    } else {
                        _tmpUserProfile.wifiDeviceToken = _cursor.getString(_cursorIndexOfWifiDeviceToken);
                    }
                } else {
                    _tmpUserProfile = null;
                }
                final File _tmpFile;
                // A null file means the LEFT JOIN found no files row: either image_file_id is NULL
                // or no file has that id. The row counts as missing only if all 16 file columns
                // are NULL, so a real file with some NULL columns is still built.
                if (! (_cursor.isNull(_cursorIndexOfFileId) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfRemoteImageId) && _cursor.isNull(_cursorIndexOfDirection) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfFirstLocalLocation) && _cursor.isNull(_cursorIndexOfSecondLocalLocation) && _cursor.isNull(_cursorIndexOfRemoteLocation) && _cursor.isNull(_cursorIndexOfSecondRemoteLocation) && _cursor.isNull(_cursorIndexOfFileKey) && _cursor.isNull(_cursorIndexOfFileSize) && _cursor.isNull(_cursorIndexOfDuration) && _cursor.isNull(_cursorIndexOfCaption) && _cursor.isNull(_cursorIndexOfFileTitle) && _cursor.isNull(_cursorIndexOfFileFormat) && _cursor.isNull(_cursorIndexOfForwardCounter))) {
                    final long _tmpFileId;
                    // file_id is read as a long. The other non-text file fields use getInt with no
                    // null check.
                    _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
                    final int _tmpType;
                    _tmpType = _cursor.getInt(_cursorIndexOfType);
                    final String _tmpRemoteImageId;
                    if (_cursor.isNull(_cursorIndexOfRemoteImageId)) {
                        _tmpRemoteImageId = null;
                    } else {
                        _tmpRemoteImageId = _cursor.getString(_cursorIndexOfRemoteImageId);
                    }
                    final int _tmpDirection;
                    // direction and status are plain ints taken straight from their columns.
                    _tmpDirection = _cursor.getInt(_cursorIndexOfDirection);
                    final int _tmpStatus;
                    _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                    final String _tmpFirstLocalLocation;
                    // Each nullable file string is staged in a local first because File takes all
                    // its values at once through its constructor.
                    if (_cursor.isNull(_cursorIndexOfFirstLocalLocation)) {
                        _tmpFirstLocalLocation = null;
                    } else {
                        _tmpFirstLocalLocation = _cursor.getString(_cursorIndexOfFirstLocalLocation);
                    }
                    final String _tmpSecondLocalLocation;
                    if (_cursor.isNull(_cursorIndexOfSecondLocalLocation)) {
                        _tmpSecondLocalLocation = null;
                    } else {
                        _tmpSecondLocalLocation = _cursor.getString(_cursorIndexOfSecondLocalLocation);
                    }
                    final String _tmpRemoteLocation;
                    if (_cursor.isNull(_cursorIndexOfRemoteLocation)) {
                        _tmpRemoteLocation = null;
                    } else {
                        _tmpRemoteLocation = _cursor.getString(_cursorIndexOfRemoteLocation);
                    }
                    final String _tmpSecondRemoteLocation;
                    if (_cursor.isNull(_cursorIndexOfSecondRemoteLocation)) {
                        _tmpSecondRemoteLocation = null;
                    } else {
                        _tmpSecondRemoteLocation = _cursor.getString(_cursorIndexOfSecondRemoteLocation);
                    }
                    final String _tmpFileKey;
                    if (_cursor.isNull(_cursorIndexOfFileKey)) {
                        _tmpFileKey = null;
                    } else {
                        _tmpFileKey = _cursor.getString(_cursorIndexOfFileKey);
                    }
                    // Size and duration are held as text, so no unit or number conversion happens
                    // here.
                    final String _tmpFileSize;
                    if (_cursor.isNull(_cursorIndexOfFileSize)) {
                        _tmpFileSize = null;
                    } else {
                        _tmpFileSize = _cursor.getString(_cursorIndexOfFileSize);
                    }
                    final String _tmpDuration;
                    if (_cursor.isNull(_cursorIndexOfDuration)) {
                        _tmpDuration = null;
                    } else {
                        _tmpDuration = _cursor.getString(_cursorIndexOfDuration);
                    }
                    final String _tmpCaption;
                    if (_cursor.isNull(_cursorIndexOfCaption)) {
                        _tmpCaption = null;
                    } else {
                        _tmpCaption = _cursor.getString(_cursorIndexOfCaption);
                    }
                    final String _tmpFileTitle;
                    if (_cursor.isNull(_cursorIndexOfFileTitle)) {
                        _tmpFileTitle = null;
                    } else {
                        _tmpFileTitle = _cursor.getString(_cursorIndexOfFileTitle);
                    }
                    final String _tmpFileFormat;
                    if (_cursor.isNull(_cursorIndexOfFileFormat)) {
                        _tmpFileFormat = null;
                    } else {
                        _tmpFileFormat = _cursor.getString(_cursorIndexOfFileFormat);
                    }
                    // forward_counter is read as an int with no null check.
                    final int _tmpForwardCounter;
                    _tmpForwardCounter = _cursor.getInt(_cursorIndexOfForwardCounter);
                    // Arguments follow File's constructor order, which this call must keep in step
                    // with. Swapping two int arguments would still compile but store each value in
                    // the other's field.
                    _tmpFile = new File(_tmpFileId,_tmpType,_tmpRemoteImageId,_tmpDirection,_tmpStatus,_tmpFirstLocalLocation,_tmpSecondLocalLocation,_tmpRemoteLocation,_tmpSecondRemoteLocation,_tmpFileKey,_tmpFileSize,_tmpDuration,_tmpCaption,_tmpFileTitle,_tmpFileFormat,_tmpForwardCounter);
                } else {
                    _tmpFile = null;
                }
                // A wrapper is created whenever a row exists, so the file field alone tells
                // callers whether an image was found.
                _result = new UserProfileFile();
                _result.userProfile = _tmpUserProfile;
                _result.file = _tmpFile;
            } else {
                // No account with that number gives null.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Uses the same join as the lookup by number, but picks the account by the active flag. It
    // returns null when no account is active and the first row when several are.
    @Override
    public UserProfileFile getLastLoggedInAccountWithFile() {
        // `accounts.active = 1` inside the subquery picks the accounts before the join, so files
        // are matched only for flagged rows.
        final String _sql = "SELECT accounts.*, files.* FROM (SELECT * FROM accounts WHERE accounts.active = 1) AS accounts LEFT JOIN files ON accounts.image_file_id = files.file_id";
        // With no parameters to bind, the pooled query is acquired with zero arguments.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // The same 52 column lookups as the method above. A missing column in either table
            // throws before any row is read.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfUserNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "user_number");
            final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
            final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
            final int _cursorIndexOfBalance = CursorUtil.getColumnIndexOrThrow(_cursor, "balance");
            final int _cursorIndexOfCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
            final int _cursorIndexOfCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "country_code");
            final int _cursorIndexOfStatusMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "status_Message");
            final int _cursorIndexOfReadContact = CursorUtil.getColumnIndexOrThrow(_cursor, "read_contacts");
            final int _cursorIndexOfPresence = CursorUtil.getColumnIndexOrThrow(_cursor, "presence");
            final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
            final int _cursorIndexOfGcmRegistrationId = CursorUtil.getColumnIndexOrThrow(_cursor, "gcm_registration_id");
            final int _cursorIndexOfAlias = CursorUtil.getColumnIndexOrThrow(_cursor, "alias");
            final int _cursorIndexOfImageFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "image_file_id");
            final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
            final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
            final int _cursorIndexOfResourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "resource_id");
            final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
            final int _cursorIndexOfRosterVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "roster_version");
            final int _cursorIndexOfGroupVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "group_version");
            final int _cursorIndexOfPrivacyVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy_version");
            final int _cursorIndexOfBlockVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "block_version");
            final int _cursorIndexOfCallPrivacy = CursorUtil.getColumnIndexOrThrow(_cursor, "call_privacy");
            final int _cursorIndexOfTextPrivacy = CursorUtil.getColumnIndexOrThrow(_cursor, "text_privacy");
            final int _cursorIndexOfInfoPrivacy = CursorUtil.getColumnIndexOrThrow(_cursor, "info_privacy");
            final int _cursorIndexOfLastSeenPrivacy = CursorUtil.getColumnIndexOrThrow(_cursor, "last_seen_privacy");
            final int _cursorIndexOfSeenEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "seen_enabled");
            final int _cursorIndexOfPublicKey = CursorUtil.getColumnIndexOrThrow(_cursor, "public_key");
            final int _cursorIndexOfPrivateKey = CursorUtil.getColumnIndexOrThrow(_cursor, "private_key");
            final int _cursorIndexOfLastLoginDate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_login_date");
            final int _cursorIndexOfOtherProductsNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "other_products_notification");
            final int _cursorIndexOfPushNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "push_notification");
            final int _cursorIndexOfTextNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "text_notification");
            final int _cursorIndexOfEmailNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "email_notification");
            final int _cursorIndexOfBlablaNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "blabla_notification");
            final int _cursorIndexOfWifiDeviceToken = CursorUtil.getColumnIndexOrThrow(_cursor, "wifi_device_token");
            // File column lookups begin here, in the same order as in the lookup by number.
            final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "file_id");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfRemoteImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_image_id");
            final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "direction");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfFirstLocalLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "first_local_location");
            final int _cursorIndexOfSecondLocalLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "second_local_location");
            final int _cursorIndexOfRemoteLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_location");
            final int _cursorIndexOfSecondRemoteLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "second_remote_location");
            final int _cursorIndexOfFileKey = CursorUtil.getColumnIndexOrThrow(_cursor, "file_key");
            final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfCaption = CursorUtil.getColumnIndexOrThrow(_cursor, "caption");
            final int _cursorIndexOfFileTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "file_title");
            final int _cursorIndexOfFileFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "file_format");
            final int _cursorIndexOfForwardCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "forward_counter");
            final UserProfileFile _result;
            // An empty result, meaning no row with active 1, leads to the null return further
            // down.
            if(_cursor.moveToFirst()) {
                final UserProfile _tmpUserProfile;
                // The filter guarantees active is 1 in every returned row, so the all-NULL test
                // never holds and a profile is always built.
                if (! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfUserNumber) && _cursor.isNull(_cursorIndexOfPassword) && _cursor.isNull(_cursorIndexOfUserName) && _cursor.isNull(_cursorIndexOfBalance) && _cursor.isNull(_cursorIndexOfCurrency) && _cursor.isNull(_cursorIndexOfCountryCode) && _cursor.isNull(_cursorIndexOfStatusMessage) && _cursor.isNull(_cursorIndexOfReadContact) && _cursor.isNull(_cursorIndexOfPresence) && _cursor.isNull(_cursorIndexOfActive) && _cursor.isNull(_cursorIndexOfGcmRegistrationId) && _cursor.isNull(_cursorIndexOfAlias) && _cursor.isNull(_cursorIndexOfImageFileId) && _cursor.isNull(_cursorIndexOfCity) && _cursor.isNull(_cursorIndexOfAddress) && _cursor.isNull(_cursorIndexOfResourceId) && _cursor.isNull(_cursorIndexOfEmail) && _cursor.isNull(_cursorIndexOfRosterVersion) && _cursor.isNull(_cursorIndexOfGroupVersion) && _cursor.isNull(_cursorIndexOfPrivacyVersion) && _cursor.isNull(_cursorIndexOfBlockVersion) && _cursor.isNull(_cursorIndexOfCallPrivacy) && _cursor.isNull(_cursorIndexOfTextPrivacy) && _cursor.isNull(_cursorIndexOfInfoPrivacy) && _cursor.isNull(_cursorIndexOfLastSeenPrivacy) && _cursor.isNull(_cursorIndexOfSeenEnabled) && _cursor.isNull(_cursorIndexOfPublicKey) && _cursor.isNull(_cursorIndexOfPrivateKey) && _cursor.isNull(_cursorIndexOfLastLoginDate) && _cursor.isNull(_cursorIndexOfOtherProductsNotification) && _cursor.isNull(_cursorIndexOfPushNotification) && _cursor.isNull(_cursorIndexOfTextNotification) && _cursor.isNull(_cursorIndexOfEmailNotification) && _cursor.isNull(_cursorIndexOfBlablaNotification) && _cursor.isNull(_cursorIndexOfWifiDeviceToken))) {
                    _tmpUserProfile = new UserProfile();
                    _tmpUserProfile.id = _cursor.getInt(_cursorIndexOfId);
                    if (_cursor.isNull(_cursorIndexOfUserNumber)) {
                        _tmpUserProfile.userNumber = null;
                    } else {
                        _tmpUserProfile.userNumber = _cursor.getString(_cursorIndexOfUserNumber);
                    }
                    if (_cursor.isNull(_cursorIndexOfPassword)) {
                        _tmpUserProfile.password = null;
                    } else {
                        _tmpUserProfile.password = _cursor.getString(_cursorIndexOfPassword);
                    }
                    if (_cursor.isNull(_cursorIndexOfUserName)) {
                        _tmpUserProfile.userName = null;
                    } else {
                        _tmpUserProfile.userName = _cursor.getString(_cursorIndexOfUserName);
                    }
                    if (_cursor.isNull(_cursorIndexOfBalance)) {
                        _tmpUserProfile.balance = null;
                    } else {
                        _tmpUserProfile.balance = _cursor.getString(_cursorIndexOfBalance);
                    }
                    if (_cursor.isNull(_cursorIndexOfCurrency)) {
                        _tmpUserProfile.currency = null;
                    } else {
                        _tmpUserProfile.currency = _cursor.getString(_cursorIndexOfCurrency);
                    }
                    if (_cursor.isNull(_cursorIndexOfCountryCode)) {
                        _tmpUserProfile.countryCode = null;
                    } else {
                        _tmpUserProfile.countryCode = _cursor.getString(_cursorIndexOfCountryCode);
                    }
                    if (_cursor.isNull(_cursorIndexOfStatusMessage)) {
                        _tmpUserProfile.statusMessage = null;
                    } else {
                        _tmpUserProfile.statusMessage = _cursor.getString(_cursorIndexOfStatusMessage);
                    }
                    _tmpUserProfile.readContact = _cursor.getInt(_cursorIndexOfReadContact);
                    _tmpUserProfile.presence = _cursor.getInt(_cursorIndexOfPresence);
                    final boolean _tmpActive;
                    _tmpActive = _cursor.getInt(_cursorIndexOfActive) != 0;
                    // Always true here, because only rows with active 1 reach this point.
                    _tmpUserProfile.active = _tmpActive;
                    if (_cursor.isNull(_cursorIndexOfGcmRegistrationId)) {
                        _tmpUserProfile.gcm_registration_id = null;
                    } else {
                        _tmpUserProfile.gcm_registration_id = _cursor.getString(_cursorIndexOfGcmRegistrationId);
                    }
                    if (_cursor.isNull(_cursorIndexOfAlias)) {
                        _tmpUserProfile.alias = null;
                    } else {
                        _tmpUserProfile.alias = _cursor.getString(_cursorIndexOfAlias);
                    }
                    if (_cursor.isNull(_cursorIndexOfImageFileId)) {
                        _tmpUserProfile.imageFileId = null;
                    } else {
                        // This stored image_file_id is the value the join used to find the file
                        // read below.
                        _tmpUserProfile.imageFileId = _cursor.getString(_cursorIndexOfImageFileId);
                    }
                    if (_cursor.isNull(_cursorIndexOfCity)) {
                        _tmpUserProfile.city = null;
                    } else {
                        _tmpUserProfile.city = _cursor.getString(_cursorIndexOfCity);
                    }
                    if (_cursor.isNull(_cursorIndexOfAddress)) {
                        _tmpUserProfile.address = null;
                    } else {
                        _tmpUserProfile.address = _cursor.getString(_cursorIndexOfAddress);
                    }
                    if (_cursor.isNull(_cursorIndexOfResourceId)) {
                        _tmpUserProfile.resourceId = null;
                    } else {
                        _tmpUserProfile.resourceId = _cursor.getString(_cursorIndexOfResourceId);
                    }
                    if (_cursor.isNull(_cursorIndexOfEmail)) {
                        _tmpUserProfile.email = null;
                    } else {
                        _tmpUserProfile.email = _cursor.getString(_cursorIndexOfEmail);
                    }
                    // Counters use getLong, as in the other readers.
                    _tmpUserProfile.rosterVersion = _cursor.getLong(_cursorIndexOfRosterVersion);
                    _tmpUserProfile.groupVersion = _cursor.getLong(_cursorIndexOfGroupVersion);
                    _tmpUserProfile.privacyVersion = _cursor.getLong(_cursorIndexOfPrivacyVersion);
                    _tmpUserProfile.blockVersion = _cursor.getLong(_cursorIndexOfBlockVersion);
                    _tmpUserProfile.callPrivacy = _cursor.getInt(_cursorIndexOfCallPrivacy);
                    _tmpUserProfile.textPrivacy = _cursor.getInt(_cursorIndexOfTextPrivacy);
                    _tmpUserProfile.infoPrivacy = _cursor.getInt(_cursorIndexOfInfoPrivacy);
                    _tmpUserProfile.lastSeenPrivacy = _cursor.getInt(_cursorIndexOfLastSeenPrivacy);
                    _tmpUserProfile.seenEnabled = _cursor.getInt(_cursorIndexOfSeenEnabled);
                    if (_cursor.isNull(_cursorIndexOfPublicKey)) {
                        _tmpUserProfile.publicKey = null;
                    } else {
                        _tmpUserProfile.publicKey = _cursor.getString(_cursorIndexOfPublicKey);
                    }
                    if (_cursor.isNull(_cursorIndexOfPrivateKey)) {
                        _tmpUserProfile.privateKey = null;
                    } else {
                        _tmpUserProfile.privateKey = _cursor.getString(_cursorIndexOfPrivateKey);
                    }
                    if (_cursor.isNull(_cursorIndexOfLastLoginDate)) {
                        _tmpUserProfile.lastLoginDate = null;
                    } else {
                        _tmpUserProfile.lastLoginDate = _cursor.getString(_cursorIndexOfLastLoginDate);
                    }
                    if (_cursor.isNull(_cursorIndexOfOtherProductsNotification)) {
                        _tmpUserProfile.otherProductsNotification = null;
                    } else {
                        _tmpUserProfile.otherProductsNotification = _cursor.getString(_cursorIndexOfOtherProductsNotification);
                    }
                    if (_cursor.isNull(_cursorIndexOfPushNotification)) {
                        _tmpUserProfile.pushNotification = null;
                    } else {
                        _tmpUserProfile.pushNotification = _cursor.getString(_cursorIndexOfPushNotification);
                    }
                    if (_cursor.isNull(_cursorIndexOfTextNotification)) {
                        _tmpUserProfile.textNotification = null;
                    } else {
                        _tmpUserProfile.textNotification = _cursor.getString(_cursorIndexOfTextNotification);
                    }
                    if (_cursor.isNull(_cursorIndexOfEmailNotification)) {
                        _tmpUserProfile.emailNotification = null;
                    } else {
                        _tmpUserProfile.emailNotification = _cursor.getString(_cursorIndexOfEmailNotification);
                    }
                    if (_cursor.isNull(_cursorIndexOfBlablaNotification)) {
                        _tmpUserProfile.blablaNotification = null;
                    } else {
                        _tmpUserProfile.blablaNotification = _cursor.getString(_cursorIndexOfBlablaNotification);
                    }
                    if (_cursor.isNull(_cursorIndexOfWifiDeviceToken)) {
                        _tmpUserProfile.wifiDeviceToken = null;
                    } else {
                        _tmpUserProfile.wifiDeviceToken = _cursor.getString(_cursorIndexOfWifiDeviceToken);
                    }
                } else {
                    _tmpUserProfile = null;
                }
                final File _tmpFile;
                // As in the lookup by number, all 16 file columns are NULL only when the account's
                // image_file_id found no file.
                if (! (_cursor.isNull(_cursorIndexOfFileId) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfRemoteImageId) && _cursor.isNull(_cursorIndexOfDirection) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfFirstLocalLocation) && _cursor.isNull(_cursorIndexOfSecondLocalLocation) && _cursor.isNull(_cursorIndexOfRemoteLocation) && _cursor.isNull(_cursorIndexOfSecondRemoteLocation) && _cursor.isNull(_cursorIndexOfFileKey) && _cursor.isNull(_cursorIndexOfFileSize) && _cursor.isNull(_cursorIndexOfDuration) && _cursor.isNull(_cursorIndexOfCaption) && _cursor.isNull(_cursorIndexOfFileTitle) && _cursor.isNull(_cursorIndexOfFileFormat) && _cursor.isNull(_cursorIndexOfForwardCounter))) {
                    final long _tmpFileId;
                    // file_id is kept as a long, matching the first constructor argument.
                    _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
                    final int _tmpType;
                    _tmpType = _cursor.getInt(_cursorIndexOfType);
                    final String _tmpRemoteImageId;
                    if (_cursor.isNull(_cursorIndexOfRemoteImageId)) {
                        _tmpRemoteImageId = null;
                    } else {
                        _tmpRemoteImageId = _cursor.getString(_cursorIndexOfRemoteImageId);
                    }
                    final int _tmpDirection;
                    _tmpDirection = _cursor.getInt(_cursorIndexOfDirection);
                    final int _tmpStatus;
                    _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                    final String _tmpFirstLocalLocation;
                    if (_cursor.isNull(_cursorIndexOfFirstLocalLocation)) {
                        _tmpFirstLocalLocation = null;
                    } else {
                        _tmpFirstLocalLocation = _cursor.getString(_cursorIndexOfFirstLocalLocation);
                    }
                    final String _tmpSecondLocalLocation;
                    if (_cursor.isNull(_cursorIndexOfSecondLocalLocation)) {
                        _tmpSecondLocalLocation = null;
                    } else {
                        _tmpSecondLocalLocation = _cursor.getString(_cursorIndexOfSecondLocalLocation);
                    }
                    final String _tmpRemoteLocation;
                    if (_cursor.isNull(_cursorIndexOfRemoteLocation)) {
                        _tmpRemoteLocation = null;
                    } else {
                        _tmpRemoteLocation = _cursor.getString(_cursorIndexOfRemoteLocation);
                    }
                    final String _tmpSecondRemoteLocation;
                    if (_cursor.isNull(_cursorIndexOfSecondRemoteLocation)) {
                        _tmpSecondRemoteLocation = null;
                    } else {
                        _tmpSecondRemoteLocation = _cursor.getString(_cursorIndexOfSecondRemoteLocation);
                    }
                    final String _tmpFileKey;
                    if (_cursor.isNull(_cursorIndexOfFileKey)) {
                        _tmpFileKey = null;
                    } else {
                        _tmpFileKey = _cursor.getString(_cursorIndexOfFileKey);
                    }
                    final String _tmpFileSize;
                    if (_cursor.isNull(_cursorIndexOfFileSize)) {
                        _tmpFileSize = null;
                    } else {
                        _tmpFileSize = _cursor.getString(_cursorIndexOfFileSize);
                    }
                    final String _tmpDuration;
                    if (_cursor.isNull(_cursorIndexOfDuration)) {
                        _tmpDuration = null;
                    } else {
                        _tmpDuration = _cursor.getString(_cursorIndexOfDuration);
                    }
                    final String _tmpCaption;
                    if (_cursor.isNull(_cursorIndexOfCaption)) {
                        _tmpCaption = null;
                    } else {
                        _tmpCaption = _cursor.getString(_cursorIndexOfCaption);
                    }
                    final String _tmpFileTitle;
                    if (_cursor.isNull(_cursorIndexOfFileTitle)) {
                        _tmpFileTitle = null;
                    } else {
                        _tmpFileTitle = _cursor.getString(_cursorIndexOfFileTitle);
                    }
                    final String _tmpFileFormat;
                    if (_cursor.isNull(_cursorIndexOfFileFormat)) {
                        _tmpFileFormat = null;
                    } else {
                        _tmpFileFormat = _cursor.getString(_cursorIndexOfFileFormat);
                    }
                    final int _tmpForwardCounter;
                    _tmpForwardCounter = _cursor.getInt(_cursorIndexOfForwardCounter);
                    // The same 16-argument order as the other File construction in this class.
                    _tmpFile = new File(_tmpFileId,_tmpType,_tmpRemoteImageId,_tmpDirection,_tmpStatus,_tmpFirstLocalLocation,_tmpSecondLocalLocation,_tmpRemoteLocation,_tmpSecondRemoteLocation,_tmpFileKey,_tmpFileSize,_tmpDuration,_tmpCaption,_tmpFileTitle,_tmpFileFormat,_tmpForwardCounter);
                } else {
                    _tmpFile = null;
                }
                // The wrapper keeps both parts. The profile is never null here, while the file may
                // be.
                _result = new UserProfileFile();
                _result.userProfile = _tmpUserProfile;
                _result.file = _tmpFile;
            } else {
                // No active account gives null.
                _result = null;
            }
            return _result;
        } finally {
            // Cleanup runs even if building the objects throws, so the pooled query is always
            // returned.
            _cursor.close();
            _statement.release();
        }
    }

    // Reports that this DAO needs no Room type converters, since every field is written and read
    // directly as an integer or text column.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
