/*
 * Sets up the app's SQLite database through Room at schema version 12, with thirteen tables and
 * twelve DAO accessors. createOpenHelper builds a RoomOpenHelper whose delegate creates every
 * table and index on a new file and drops them for a destructive rebuild. On open, the delegate
 * compares each table's columns and indexes with the expected definitions and stops at the first
 * mismatch. onOpen stores the database handle and starts the invalidation tracker, which watches
 * the same thirteen table names. clearAllTables empties every table in one transaction and then
 * compacts the file. Each DAO getter builds its implementation once, under the database lock, and
 * passes this database to it.
 */
package com.mitevan.data.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.mitevan.data.room.dao.ActiveBundleDao;
import com.mitevan.data.room.dao.ActiveBundleDao_Impl;
import com.mitevan.data.room.dao.AddressBookContactDAO;
import com.mitevan.data.room.dao.AddressBookContactDAO_Impl;
import com.mitevan.data.room.dao.AnnouncementDAO;
import com.mitevan.data.room.dao.AnnouncementDAO_Impl;
import com.mitevan.data.room.dao.BroadCastDAO;
import com.mitevan.data.room.dao.BroadCastDAO_Impl;
import com.mitevan.data.room.dao.CallDAO;
import com.mitevan.data.room.dao.CallDAO_Impl;
import com.mitevan.data.room.dao.ContactDAO;
import com.mitevan.data.room.dao.ContactDAO_Impl;
import com.mitevan.data.room.dao.FileDAO;
import com.mitevan.data.room.dao.FileDAO_Impl;
import com.mitevan.data.room.dao.GSMVoiceMessageDAO;
import com.mitevan.data.room.dao.GSMVoiceMessageDAO_Impl;
import com.mitevan.data.room.dao.LockedThreadDAO;
import com.mitevan.data.room.dao.LockedThreadDAO_Impl;
import com.mitevan.data.room.dao.TransactionDAO;
import com.mitevan.data.room.dao.TransactionDAO_Impl;
import com.mitevan.data.room.dao.UserProfileDAO;
import com.mitevan.data.room.dao.UserProfileDAO_Impl;
import com.mitevan.data.room.dao.VideoEditedInfoDAO;
import com.mitevan.data.room.dao.VideoEditedInfoDAO_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete AppDatabase that the base class drives: it supplies the open helper and invalidation
 * tracker, and it caches one DAO implementation per accessor for the life of this database object.
 * Those cached DAOs share its connection, transactions and tracker.
 */
@SuppressWarnings("unchecked")
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Cache for FileDAO(); it stays null until the first call. It is volatile so that the unlocked
   * read in the getter sees either null or a fully constructed FileDAO_Impl, never a half-built
   * one.
   */
  private volatile FileDAO _fileDAO;

  /**
   * Cache for GSMVoiceMessageDAO(), null until first use; volatile for the same unlocked first
   * check as the other DAO fields.
   */
  private volatile GSMVoiceMessageDAO _gSMVoiceMessageDAO;

  /**
   * Cache for ContactDAO(); it is filled once, inside the synchronized block of its getter.
   */
  private volatile ContactDAO _contactDAO;

  /**
   * Cache for BroadCastDAO(); it is null until first use and is written only while holding the
   * lock on this database.
   */
  private volatile BroadCastDAO _broadCastDAO;

  /**
   * Cache for CallDAO(); it follows the same lazy, lock-guarded, volatile pattern as the other DAO
   * fields.
   */
  private volatile CallDAO _callDAO;

  /**
   * Cache for AddressBookContactDAO(); it is set at most once per database instance.
   */
  private volatile AddressBookContactDAO _addressBookContactDAO;

  /**
   * Cache for UserProfileDAO(); it is null until the first call reaches the synchronized block.
   */
  private volatile UserProfileDAO _userProfileDAO;

  /**
   * Cache for AnnouncementDAO(); volatile so the unlocked check in the getter is reliable across
   * threads.
   */
  private volatile AnnouncementDAO _announcementDAO;

  /**
   * Cache for TransactionDAO(); it is created lazily and then reused for every later call.
   */
  private volatile TransactionDAO _transactionDAO;

  /**
   * Cache for VideoEditedInfoDAO(); it is written only inside the synchronized block of its
   * getter.
   */
  private volatile VideoEditedInfoDAO _videoEditedInfoDAO;

  /**
   * Cache for LockedThreadDAO(); it follows the same lazy single-instance pattern.
   */
  private volatile LockedThreadDAO _lockedThreadDAO;

  /**
   * Cache for ActiveBundleDAO(). The field type is ActiveBundleDao, so its spelling differs from
   * the getter name, but it works the same way as the other caches.
   */
  private volatile ActiveBundleDao _activeBundleDao;

  /**
   * Called by the base class while it is being initialised. It returns a helper built by the
   * configured factory, and that helper's callback runs the schema delegate below whenever the
   * file is created, upgraded or opened.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 12 is the schema version RoomOpenHelper compares with the version stored in the
    // file, so a file at a lower version goes through migration. The first trailing hash string
    // must equal the one createAllTables writes into room_master_table. RoomOpenHelper compares
    // the stored hash with the trailing strings when the file is opened, so changing any table
    // here without changing the hash makes opening fail.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(12) {
      // Runs on a brand-new file and again after dropAllTables. Every statement uses IF NOT
      // EXISTS, so running it over tables that already exist adds nothing and raises no error.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // files uses file_id as an AUTOINCREMENT key, so SQLite never reuses a deleted id. Columns
        // without NOT NULL accept nulls, and that nullability must match exactly what
        // onValidateSchema expects for this table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `files` (`file_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, `remote_image_id` TEXT, `direction` INTEGER NOT NULL, `status` INTEGER NOT NULL, `first_local_location` TEXT, `second_local_location` TEXT, `remote_location` TEXT, `second_remote_location` TEXT, `file_key` TEXT, `file_size` TEXT, `duration` TEXT, `caption` TEXT, `file_title` TEXT, `file_format` TEXT, `forward_counter` INTEGER NOT NULL)");
        // This is a non-unique index on file_id. Its name and column list must match the Index
        // entry that onValidateSchema builds, or the check on open reports a mismatch for files.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `file_id_index` ON `files` (`file_id`)");
        // user_roster has its own autoincrement _id and stores user_profile_id in every row. The
        // four indexes that follow all start with user_profile_id, so lookups scoped to one
        // profile can seek directly.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user_roster` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `user_profile_id` INTEGER NOT NULL, `phone` TEXT, `name` TEXT, `status_message` TEXT, `presence` INTEGER NOT NULL, `subscription` INTEGER NOT NULL, `last_seen` INTEGER NOT NULL, `image_file_id` INTEGER NOT NULL, `mute_Notification` INTEGER NOT NULL, `prevent_notification` INTEGER NOT NULL, `mute_internal_notification` INTEGER NOT NULL, `in_chat_background` TEXT, `is_private` INTEGER NOT NULL, `is_blocked` INTEGER NOT NULL, `seen_is_enabled` INTEGER NOT NULL, `public_key` TEXT, `message_key` TEXT, `deleted` INTEGER NOT NULL)");
        // This index covers lookups on user_profile_id alone. The composite indexes below add
        // is_blocked, phone or name as a second column for lookups that narrow by those as well.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `user_roster_user_profile_id_index` ON `user_roster` (`user_profile_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `user_roster_user_profile_id_index_with_is_blocked` ON `user_roster` (`user_profile_id`, `is_blocked`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `user_roster_user_profile_id_index_with_phone` ON `user_roster` (`user_profile_id`, `phone`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `user_roster_user_profile_id_index_with_name` ON `user_roster` (`user_profile_id`, `name`)");
        // The calls table. date, like the text columns, has no NOT NULL, so a call row may have no
        // date. duration, type, user_profile_id, status, call_type and seen must always be set.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `calls` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `call_id` TEXT, `group_conference_jid` TEXT, `conference_token` TEXT, `date` INTEGER, `duration` INTEGER NOT NULL, `contact` TEXT, `type` INTEGER NOT NULL, `user_profile_id` INTEGER NOT NULL, `status` INTEGER NOT NULL, `is_blabla_call` INTEGER NOT NULL, `call_type` INTEGER NOT NULL, `seen` INTEGER NOT NULL, `cost` TEXT)");
        // Seven indexes on calls follow. All except CALLS_date_index lead with user_profile_id, so
        // SQLite can use them for per-profile filters that also narrow by their following columns
        // in order.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `calls_user_profile_id_index` ON `calls` (`user_profile_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `calls_user_profile_id_index_with_date` ON `calls` (`user_profile_id`, `date`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `calls_user_profile_id_index_with_call_id` ON `calls` (`user_profile_id`, `call_id`)");
        // The upper-case prefix in this index name is kept exactly as written here, because
        // onValidateSchema compares index names as strings against what it reads from the file.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `CALLS_date_index` ON `calls` (`date`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `calls_user_profile_id_index_with_type_with_seen` ON `calls` (`user_profile_id`, `type`, `seen`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `calls_user_profile_id_index_with_type_with_seen_with_contact` ON `calls` (`user_profile_id`, `type`, `seen`, `contact`)");
        // This four-column index orders by user_profile_id, then call_type, then status, then
        // date. A filter on the first three columns can therefore also read rows already sorted by
        // date.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `calls_user_profile_id_index_with_call_type_with_status_with_date` ON `calls` (`user_profile_id`, `call_type`, `status`, `date`)");
        // accounts holds one row per signed-in profile, keyed by an autoincrement _id. Here
        // image_file_id is TEXT, unlike the INTEGER column of the same name in user_roster, and
        // onValidateSchema checks it as TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `accounts` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `user_number` TEXT, `password` TEXT, `user_name` TEXT, `balance` TEXT, `currency` TEXT, `country_code` TEXT, `status_Message` TEXT, `read_contacts` INTEGER NOT NULL, `presence` INTEGER NOT NULL, `active` INTEGER NOT NULL, `gcm_registration_id` TEXT, `alias` TEXT, `image_file_id` TEXT, `city` TEXT, `address` TEXT, `resource_id` TEXT, `email` TEXT, `roster_version` INTEGER NOT NULL, `group_version` INTEGER NOT NULL, `privacy_version` INTEGER NOT NULL, `block_version` INTEGER NOT NULL, `call_privacy` INTEGER NOT NULL, `text_privacy` INTEGER NOT NULL, `info_privacy` INTEGER NOT NULL, `last_seen_privacy` INTEGER NOT NULL, `seen_enabled` INTEGER NOT NULL, `public_key` TEXT, `private_key` TEXT, `last_login_date` TEXT, `other_products_notification` TEXT, `push_notification` TEXT, `text_notification` TEXT, `email_notification` TEXT, `blabla_notification` TEXT, `wifi_device_token` TEXT)");
        // These two indexes allow lookups by the active flag and by user_number without a full
        // scan of accounts.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `accounts_active_index` ON `accounts` (`active`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `accounts_user_number_index` ON `accounts` (`user_number`)");
        // user_contacts is keyed by phone, not by _id. A second row with the same phone therefore
        // collides on the primary key, while _id is only a required text column with no
        // uniqueness.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user_contacts` (`_id` TEXT NOT NULL, `user_profile_id` INTEGER NOT NULL, `phone` TEXT NOT NULL, `contact_name` TEXT, `sent` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`phone`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `user_contacts_user_profile_index` ON `user_contacts` (`user_profile_id`)");
        // The index name mentions an id, but its columns are phone followed by user_profile_id.
        // onValidateSchema expects that exact column order.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `user_contacts_user_profile_index_with_id` ON `user_contacts` (`phone`, `user_profile_id`)");
        // gsm_voice_messages allows nulls in scheduled_time, delivery_time and creation_time. Only
        // _id, user_profile_id and status are required.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `gsm_voice_messages` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `server_id` TEXT, `user_profile_id` INTEGER NOT NULL, `participant_number` TEXT, `scheduled_time` INTEGER, `file_url` TEXT, `local_location` TEXT, `duration` TEXT, `remote_id` TEXT, `delivery_time` INTEGER, `cost` TEXT, `creation_time` INTEGER, `status` INTEGER NOT NULL)");
        // This index is on the autoincrement _id and must stay listed in onValidateSchema under
        // the same name for the open check to pass.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `gsm_voice_id` ON `gsm_voice_messages` (`_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `gsm_voice_remote_id_index` ON `gsm_voice_messages` (`remote_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `gsm_voice_messages_user_profile_id_index` ON `gsm_voice_messages` (`user_profile_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `gsm_voice_messages_user_profile_id_index_with_id` ON `gsm_voice_messages` (`user_profile_id`, `_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `gsm_voice_messages_user_profile_id_index_with_creation_time` ON `gsm_voice_messages` (`user_profile_id`, `creation_time`)");
        // This index covers lookups by profile and status that also range over scheduled_time,
        // with the columns in that order.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `gsm_voice_messages_user_profile_id_index_with_status_with_scheduled_time` ON `gsm_voice_messages` (`user_profile_id`, `status`, `scheduled_time`)");
        // broadcasts is keyed by the text broadcast_id, so inserting the same id twice conflicts
        // on the primary key. user_id is required; name, background, creation_time and message_key
        // may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `broadcasts` (`broadcast_id` TEXT NOT NULL, `user_id` INTEGER NOT NULL, `name` TEXT, `in_chat_background` TEXT, `creation_time` INTEGER, `message_key` TEXT, PRIMARY KEY(`broadcast_id`))");
        // The index name refers to a room, but its single column is broadcast_id.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `broadcast_room_id_index` ON `broadcasts` (`broadcast_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `broadcasts_user_id_index` ON `broadcasts` (`user_id`)");
        // broadcasts_members links members to a broadcast through a nullable text broadcast_id. No
        // foreign key is declared, so deleting a broadcast leaves its member rows in place.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `broadcasts_members` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `broadcast_id` TEXT, `member_name` TEXT, `member_id` TEXT, `file_id` TEXT)");
        // broadcast_id_index lets the member rows of one broadcast be found without scanning the
        // whole table.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `broadcast_id_index` ON `broadcasts_members` (`broadcast_id`)");
        // announcement is keyed by the text announcement_id. type, read, file_status and file_type
        // are required integers; the rest of the text columns may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `announcement` (`announcement_id` TEXT NOT NULL, `user_profile_id` INTEGER NOT NULL, `title` TEXT, `sub_title` TEXT, `body` TEXT, `type` INTEGER NOT NULL, `read` INTEGER NOT NULL, `file_name` TEXT, `second_file_name` TEXT, `domain` TEXT, `file_status` INTEGER NOT NULL, `file_type` INTEGER NOT NULL, `call_to_action_name` TEXT, `call_to_action_url` TEXT, PRIMARY KEY(`announcement_id`))");
        // Two of the announcement indexes lead with read or type rather than user_profile_id. The
        // separate single-column index on user_profile_id serves lookups that filter by profile
        // alone.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `announcement_user_profile_index_with_read` ON `announcement` (`read`, `user_profile_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `announcement_user_profile_index_with_type` ON `announcement` (`type`, `user_profile_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `announcement_user_profile_index` ON `announcement` (`user_profile_id`)");
        // In transactions, countryId, operatorId and productId are required integers and date is a
        // nullable integer. The other descriptive fields, including bundleId, are nullable text.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `transactions` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `transaction_id` TEXT, `user_id` INTEGER NOT NULL, `amount` TEXT, `beneficiary` TEXT, `type` INTEGER NOT NULL, `status` INTEGER NOT NULL, `date` INTEGER, `countryId` INTEGER NOT NULL, `operatorId` INTEGER NOT NULL, `productId` INTEGER NOT NULL, `countryName` TEXT, `operatorName` TEXT, `purchase_data` TEXT, `data_signature` TEXT, `bundleId` TEXT)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `transaction_user_id_index` ON `transactions` (`user_id`)");
        // Five indexes on transactions all lead with user_id and differ only in the columns after
        // it. Each of them must appear in onValidateSchema under the same name.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `transaction_user_id_index_with_type_with_status` ON `transactions` (`user_id`, `type`, `status`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `transaction_user_id_index_with_transaction_id` ON `transactions` (`user_id`, `transaction_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `transaction_user_id_index_with_date` ON `transactions` (`user_id`, `date`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `transaction_user_id_index_with_id` ON `transactions` (`user_id`, `_id`)");
        // video_edited_info refers to a file through file_id, an INTEGER NOT NULL column with no
        // foreign key. Rows here stay in place when the matching files row is removed.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `video_edited_info` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `file_id` INTEGER NOT NULL, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `rotation_value` TEXT, `original_width` INTEGER NOT NULL, `original_height` INTEGER NOT NULL, `result_width` INTEGER NOT NULL, `result_height` INTEGER NOT NULL, `bit_rate` INTEGER NOT NULL, `original_path` TEXT, `output_file_path` TEXT, `compress` INTEGER NOT NULL, `video_recorded_in_blabla` INTEGER NOT NULL)");
        // This index lets the edit record of a given file_id be found without a scan.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `video_edited_info_file_id_index` ON `video_edited_info` (`file_id`)");
        // locked_threads requires jid and user_id and allows fake_name to be null. No indexes are
        // created for it, and onValidateSchema expects an empty index set for this table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `locked_threads` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `jid` TEXT NOT NULL, `user_id` INTEGER NOT NULL, `fake_name` TEXT)");
        // active_bundle is keyed by the text id and requires bundle_id, name and the three date
        // integers. The counter and payment columns are text and may be null. It has no indexes.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `active_bundle` (`id` TEXT NOT NULL, `user_profile_id` INTEGER NOT NULL, `bundle_id` TEXT NOT NULL, `name` TEXT NOT NULL, `description` TEXT, `subscription_date` INTEGER NOT NULL, `current_server_date` INTEGER NOT NULL, `expired_date` INTEGER NOT NULL, `calls` TEXT, `mini_calls` TEXT, `remaining_calls` TEXT, `remaining_mini_calls` TEXT, `remaining_wifi_days` TEXT, `with_wifi` TEXT, `subscription_id` TEXT, `cancellationDate` TEXT, `paymentGatWay` TEXT, `country_iso` TEXT, PRIMARY KEY(`id`))");
        // room_master_table holds the schema identity hash. It is created here but is not among
        // the tables that dropAllTables, clearAllTables or the invalidation tracker handle.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE overwrites any existing row with the same id. So when createAllTables
        // runs again after dropAllTables, the kept master table gets the current hash instead of
        // failing on a duplicate key.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8a30e12b6d72d27697748ab3cc2d38af')");
      }

      // Removes the thirteen app tables while leaving room_master_table in place. SQLite drops
      // each table's indexes along with it, so the index names are free when createAllTables
      // recreates them.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `files`");
        _db.execSQL("DROP TABLE IF EXISTS `user_roster`");
        _db.execSQL("DROP TABLE IF EXISTS `calls`");
        _db.execSQL("DROP TABLE IF EXISTS `accounts`");
        _db.execSQL("DROP TABLE IF EXISTS `user_contacts`");
        _db.execSQL("DROP TABLE IF EXISTS `gsm_voice_messages`");
        _db.execSQL("DROP TABLE IF EXISTS `broadcasts`");
        _db.execSQL("DROP TABLE IF EXISTS `broadcasts_members`");
        _db.execSQL("DROP TABLE IF EXISTS `announcement`");
        _db.execSQL("DROP TABLE IF EXISTS `transactions`");
        _db.execSQL("DROP TABLE IF EXISTS `video_edited_info`");
        _db.execSQL("DROP TABLE IF EXISTS `locked_threads`");
        _db.execSQL("DROP TABLE IF EXISTS `active_bundle`");
        // After the drops, each callback registered on the database hears about the destructive
        // migration in list order. mCallbacks may be null when none were registered, hence the
        // check.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs once, after createAllTables on a new file. It only forwards the event to the
      // registered callbacks in order and does nothing itself.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs each time the file is opened, after any creation or migration.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be set before the tracker is initialised, because
        // internalInitInvalidationTracker works on the same open database.
        mDatabase = _db;
        // This starts change tracking on the opened database for the tables listed in
        // createInvalidationTracker. It runs before the callbacks, so their onOpen already sees a
        // working tracker.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Before any migration runs, DBUtil removes Room's FTS sync triggers so that migrations can
      // alter tables freely. onPostMigrate below does not add anything back.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Checks the thirteen tables in a fixed order, from files to active_bundle. It returns a
      // failed result at the first one whose live definition differs, so later tables are not
      // checked once one fails.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The map's initial size, 16, is the column count of files. Each Column gives the name,
        // type affinity, NOT NULL flag, primary key position (1 means the first key column, 0
        // means not in the key), no default value, and where the definition came from.
        final HashMap<String, TableInfo.Column> _columnsFiles = new HashMap<String, TableInfo.Column>(16);
        // file_id is the only column with key position 1, which matches its PRIMARY KEY in the
        // CREATE statement. Making any other column position 1 would describe a different key and
        // fail the comparison.
        _columnsFiles.put("file_id", new TableInfo.Column("file_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFiles.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFiles.put("remote_image_id", new TableInfo.Column("remote_image_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFiles.put("direction", new TableInfo.Column("direction", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFiles.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFiles.put("first_local_location", new TableInfo.Column("first_local_location", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFiles.put("second_local_location", new TableInfo.Column("second_local_location", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFiles.put("remote_location", new TableInfo.Column("remote_location", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFiles.put("second_remote_location", new TableInfo.Column("second_remote_location", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFiles.put("file_key", new TableInfo.Column("file_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFiles.put("file_size", new TableInfo.Column("file_size", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFiles.put("duration", new TableInfo.Column("duration", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFiles.put("caption", new TableInfo.Column("caption", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFiles.put("file_title", new TableInfo.Column("file_title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFiles.put("file_format", new TableInfo.Column("file_format", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFiles.put("forward_counter", new TableInfo.Column("forward_counter", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys are expected for files. A FOREIGN KEY added only to the CREATE statement
        // would make the read definition differ from this empty set.
        final HashSet<TableInfo.ForeignKey> _foreignKeysFiles = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFiles = new HashSet<TableInfo.Index>(1);
        // The name, the false uniqueness flag and the column list must all agree with the CREATE
        // INDEX statement for files.
        _indicesFiles.add(new TableInfo.Index("file_id_index", false, Arrays.asList("file_id")));
        final TableInfo _infoFiles = new TableInfo("files", _columnsFiles, _foreignKeysFiles, _indicesFiles);
        // TableInfo.read takes the live columns, foreign keys and indexes of files from the open
        // database, so the comparison reflects the file on disk, not the CREATE text.
        final TableInfo _existingFiles = TableInfo.read(_db, "files");
        // On a mismatch the result carries both definitions and the entity class name.
        // RoomOpenHelper raises an error with that text instead of opening a database whose shape
        // differs from what the DAOs expect.
        if (! _infoFiles.equals(_existingFiles)) {
          return new RoomOpenHelper.ValidationResult(false, "files(com.mitevan.data.room.model.File).\n"
                  + " Expected:\n" + _infoFiles + "\n"
                  + " Found:\n" + _existingFiles);
        }
        // user_roster expects 19 columns. Each one must agree in name, affinity, NOT NULL and key
        // position with its CREATE statement, for example _id INTEGER NOT NULL at key position 1.
        final HashMap<String, TableInfo.Column> _columnsUserRoster = new HashMap<String, TableInfo.Column>(19);
        _columnsUserRoster.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserRoster.put("user_profile_id", new TableInfo.Column("user_profile_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserRoster.put("phone", new TableInfo.Column("phone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserRoster.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserRoster.put("status_message", new TableInfo.Column("status_message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserRoster.put("presence", new TableInfo.Column("presence", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserRoster.put("subscription", new TableInfo.Column("subscription", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserRoster.put("last_seen", new TableInfo.Column("last_seen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserRoster.put("image_file_id", new TableInfo.Column("image_file_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserRoster.put("mute_Notification", new TableInfo.Column("mute_Notification", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserRoster.put("prevent_notification", new TableInfo.Column("prevent_notification", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserRoster.put("mute_internal_notification", new TableInfo.Column("mute_internal_notification", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserRoster.put("in_chat_background", new TableInfo.Column("in_chat_background", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserRoster.put("is_private", new TableInfo.Column("is_private", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserRoster.put("is_blocked", new TableInfo.Column("is_blocked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserRoster.put("seen_is_enabled", new TableInfo.Column("seen_is_enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserRoster.put("public_key", new TableInfo.Column("public_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserRoster.put("message_key", new TableInfo.Column("message_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserRoster.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserRoster = new HashSet<TableInfo.ForeignKey>(0);
        // The capacity of 4 matches the four user_roster indexes. Adding an index to
        // createAllTables without adding it to this set makes validation fail for user_roster.
        final HashSet<TableInfo.Index> _indicesUserRoster = new HashSet<TableInfo.Index>(4);
        _indicesUserRoster.add(new TableInfo.Index("user_roster_user_profile_id_index", false, Arrays.asList("user_profile_id")));
        _indicesUserRoster.add(new TableInfo.Index("user_roster_user_profile_id_index_with_is_blocked", false, Arrays.asList("user_profile_id", "is_blocked")));
        _indicesUserRoster.add(new TableInfo.Index("user_roster_user_profile_id_index_with_phone", false, Arrays.asList("user_profile_id", "phone")));
        _indicesUserRoster.add(new TableInfo.Index("user_roster_user_profile_id_index_with_name", false, Arrays.asList("user_profile_id", "name")));
        final TableInfo _infoUserRoster = new TableInfo("user_roster", _columnsUserRoster, _foreignKeysUserRoster, _indicesUserRoster);
        final TableInfo _existingUserRoster = TableInfo.read(_db, "user_roster");
        // Because the check stops here on a mismatch, a broken user_roster hides any later
        // mismatch in calls or the tables after it.
        if (! _infoUserRoster.equals(_existingUserRoster)) {
          return new RoomOpenHelper.ValidationResult(false, "user_roster(com.mitevan.data.room.model.ContactEntity).\n"
                  + " Expected:\n" + _infoUserRoster + "\n"
                  + " Found:\n" + _existingUserRoster);
        }
        // calls expects 14 columns. date is marked nullable, and duration, type, user_profile_id,
        // status, call_type and seen are marked NOT NULL, as in the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsCalls = new HashMap<String, TableInfo.Column>(14);
        _columnsCalls.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalls.put("call_id", new TableInfo.Column("call_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalls.put("group_conference_jid", new TableInfo.Column("group_conference_jid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalls.put("conference_token", new TableInfo.Column("conference_token", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // date is compared with the NOT NULL flag set to false. Adding NOT NULL in createAllTables
        // without changing this line would make an existing file fail validation.
        _columnsCalls.put("date", new TableInfo.Column("date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalls.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalls.put("contact", new TableInfo.Column("contact", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalls.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalls.put("user_profile_id", new TableInfo.Column("user_profile_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalls.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalls.put("is_blabla_call", new TableInfo.Column("is_blabla_call", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalls.put("call_type", new TableInfo.Column("call_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalls.put("seen", new TableInfo.Column("seen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalls.put("cost", new TableInfo.Column("cost", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCalls = new HashSet<TableInfo.ForeignKey>(0);
        // Seven Index entries follow, one for each CREATE INDEX on calls, and each keeps its
        // column order. For example, the last one is user_profile_id, call_type, status, date.
        final HashSet<TableInfo.Index> _indicesCalls = new HashSet<TableInfo.Index>(7);
        _indicesCalls.add(new TableInfo.Index("calls_user_profile_id_index", false, Arrays.asList("user_profile_id")));
        _indicesCalls.add(new TableInfo.Index("calls_user_profile_id_index_with_date", false, Arrays.asList("user_profile_id", "date")));
        _indicesCalls.add(new TableInfo.Index("calls_user_profile_id_index_with_call_id", false, Arrays.asList("user_profile_id", "call_id")));
        // Index names are matched exactly as written, so this entry keeps the same upper-case
        // prefix as the CREATE INDEX statement.
        _indicesCalls.add(new TableInfo.Index("CALLS_date_index", false, Arrays.asList("date")));
        _indicesCalls.add(new TableInfo.Index("calls_user_profile_id_index_with_type_with_seen", false, Arrays.asList("user_profile_id", "type", "seen")));
        _indicesCalls.add(new TableInfo.Index("calls_user_profile_id_index_with_type_with_seen_with_contact", false, Arrays.asList("user_profile_id", "type", "seen", "contact")));
        _indicesCalls.add(new TableInfo.Index("calls_user_profile_id_index_with_call_type_with_status_with_date", false, Arrays.asList("user_profile_id", "call_type", "status", "date")));
        final TableInfo _infoCalls = new TableInfo("calls", _columnsCalls, _foreignKeysCalls, _indicesCalls);
        final TableInfo _existingCalls = TableInfo.read(_db, "calls");
        if (! _infoCalls.equals(_existingCalls)) {
          return new RoomOpenHelper.ValidationResult(false, "calls(com.mitevan.data.room.model.CallEntity).\n"
                  + " Expected:\n" + _infoCalls + "\n"
                  + " Found:\n" + _existingCalls);
        }
        // accounts expects 36 columns, with _id as the only key column. The integer flags and
        // version counters are NOT NULL; the text columns, including image_file_id here, are
        // nullable.
        final HashMap<String, TableInfo.Column> _columnsAccounts = new HashMap<String, TableInfo.Column>(36);
        _columnsAccounts.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccounts.put("user_number", new TableInfo.Column("user_number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccounts.put("password", new TableInfo.Column("password", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccounts.put("user_name", new TableInfo.Column("user_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccounts.put("balance", new TableInfo.Column("balance", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccounts.put("currency", new TableInfo.Column("currency", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccounts.put("country_code", new TableInfo.Column("country_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccounts.put("status_Message", new TableInfo.Column("status_Message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccounts.put("read_contacts", new TableInfo.Column("read_contacts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccounts.put("presence", new TableInfo.Column("presence", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccounts.put("active", new TableInfo.Column("active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccounts.put("gcm_registration_id", new TableInfo.Column("gcm_registration_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccounts.put("alias", new TableInfo.Column("alias", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccounts.put("image_file_id", new TableInfo.Column("image_file_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccounts.put("city", new TableInfo.Column("city", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccounts.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccounts.put("resource_id", new TableInfo.Column("resource_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccounts.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccounts.put("roster_version", new TableInfo.Column("roster_version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccounts.put("group_version", new TableInfo.Column("group_version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccounts.put("privacy_version", new TableInfo.Column("privacy_version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccounts.put("block_version", new TableInfo.Column("block_version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccounts.put("call_privacy", new TableInfo.Column("call_privacy", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccounts.put("text_privacy", new TableInfo.Column("text_privacy", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccounts.put("info_privacy", new TableInfo.Column("info_privacy", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccounts.put("last_seen_privacy", new TableInfo.Column("last_seen_privacy", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccounts.put("seen_enabled", new TableInfo.Column("seen_enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccounts.put("public_key", new TableInfo.Column("public_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccounts.put("private_key", new TableInfo.Column("private_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccounts.put("last_login_date", new TableInfo.Column("last_login_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccounts.put("other_products_notification", new TableInfo.Column("other_products_notification", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccounts.put("push_notification", new TableInfo.Column("push_notification", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccounts.put("text_notification", new TableInfo.Column("text_notification", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccounts.put("email_notification", new TableInfo.Column("email_notification", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccounts.put("blabla_notification", new TableInfo.Column("blabla_notification", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccounts.put("wifi_device_token", new TableInfo.Column("wifi_device_token", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAccounts = new HashSet<TableInfo.ForeignKey>(0);
        // The two accounts indexes are on active and on user_number, and both are non-unique. So
        // two rows with the same user_number or active value do not break anything here.
        final HashSet<TableInfo.Index> _indicesAccounts = new HashSet<TableInfo.Index>(2);
        _indicesAccounts.add(new TableInfo.Index("accounts_active_index", false, Arrays.asList("active")));
        _indicesAccounts.add(new TableInfo.Index("accounts_user_number_index", false, Arrays.asList("user_number")));
        final TableInfo _infoAccounts = new TableInfo("accounts", _columnsAccounts, _foreignKeysAccounts, _indicesAccounts);
        final TableInfo _existingAccounts = TableInfo.read(_db, "accounts");
        // A failed check here names the UserProfile entity, which tells the reader the accounts
        // table is the one that differs.
        if (! _infoAccounts.equals(_existingAccounts)) {
          return new RoomOpenHelper.ValidationResult(false, "accounts(com.mitevan.data.room.model.UserProfile).\n"
                  + " Expected:\n" + _infoAccounts + "\n"
                  + " Found:\n" + _existingAccounts);
        }
        // user_contacts expects six columns. Both _id and phone are TEXT NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsUserContacts = new HashMap<String, TableInfo.Column>(6);
        _columnsUserContacts.put("_id", new TableInfo.Column("_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserContacts.put("user_profile_id", new TableInfo.Column("user_profile_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // phone has key position 1 while _id has 0, which is the same primary key as PRIMARY
        // KEY(`phone`) in the CREATE statement.
        _columnsUserContacts.put("phone", new TableInfo.Column("phone", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserContacts.put("contact_name", new TableInfo.Column("contact_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserContacts.put("sent", new TableInfo.Column("sent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserContacts.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserContacts = new HashSet<TableInfo.ForeignKey>(0);
        // The second index lists phone first and user_profile_id second. Reversing that order in
        // either place makes the comparison fail.
        final HashSet<TableInfo.Index> _indicesUserContacts = new HashSet<TableInfo.Index>(2);
        _indicesUserContacts.add(new TableInfo.Index("user_contacts_user_profile_index", false, Arrays.asList("user_profile_id")));
        _indicesUserContacts.add(new TableInfo.Index("user_contacts_user_profile_index_with_id", false, Arrays.asList("phone", "user_profile_id")));
        final TableInfo _infoUserContacts = new TableInfo("user_contacts", _columnsUserContacts, _foreignKeysUserContacts, _indicesUserContacts);
        final TableInfo _existingUserContacts = TableInfo.read(_db, "user_contacts");
        if (! _infoUserContacts.equals(_existingUserContacts)) {
          return new RoomOpenHelper.ValidationResult(false, "user_contacts(com.mitevan.data.room.model.AddressBookContact).\n"
                  + " Expected:\n" + _infoUserContacts + "\n"
                  + " Found:\n" + _existingUserContacts);
        }
        // gsm_voice_messages expects 13 columns. The three time columns are compared as nullable
        // INTEGER, and status and user_profile_id as NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsGsmVoiceMessages = new HashMap<String, TableInfo.Column>(13);
        _columnsGsmVoiceMessages.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGsmVoiceMessages.put("server_id", new TableInfo.Column("server_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGsmVoiceMessages.put("user_profile_id", new TableInfo.Column("user_profile_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGsmVoiceMessages.put("participant_number", new TableInfo.Column("participant_number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGsmVoiceMessages.put("scheduled_time", new TableInfo.Column("scheduled_time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGsmVoiceMessages.put("file_url", new TableInfo.Column("file_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGsmVoiceMessages.put("local_location", new TableInfo.Column("local_location", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGsmVoiceMessages.put("duration", new TableInfo.Column("duration", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGsmVoiceMessages.put("remote_id", new TableInfo.Column("remote_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGsmVoiceMessages.put("delivery_time", new TableInfo.Column("delivery_time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGsmVoiceMessages.put("cost", new TableInfo.Column("cost", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGsmVoiceMessages.put("creation_time", new TableInfo.Column("creation_time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGsmVoiceMessages.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGsmVoiceMessages = new HashSet<TableInfo.ForeignKey>(0);
        // Six indexes are expected, including one on _id alone and one on the three columns
        // user_profile_id, status and scheduled_time.
        final HashSet<TableInfo.Index> _indicesGsmVoiceMessages = new HashSet<TableInfo.Index>(6);
        _indicesGsmVoiceMessages.add(new TableInfo.Index("gsm_voice_id", false, Arrays.asList("_id")));
        _indicesGsmVoiceMessages.add(new TableInfo.Index("gsm_voice_remote_id_index", false, Arrays.asList("remote_id")));
        _indicesGsmVoiceMessages.add(new TableInfo.Index("gsm_voice_messages_user_profile_id_index", false, Arrays.asList("user_profile_id")));
        _indicesGsmVoiceMessages.add(new TableInfo.Index("gsm_voice_messages_user_profile_id_index_with_id", false, Arrays.asList("user_profile_id", "_id")));
        _indicesGsmVoiceMessages.add(new TableInfo.Index("gsm_voice_messages_user_profile_id_index_with_creation_time", false, Arrays.asList("user_profile_id", "creation_time")));
        _indicesGsmVoiceMessages.add(new TableInfo.Index("gsm_voice_messages_user_profile_id_index_with_status_with_scheduled_time", false, Arrays.asList("user_profile_id", "status", "scheduled_time")));
        final TableInfo _infoGsmVoiceMessages = new TableInfo("gsm_voice_messages", _columnsGsmVoiceMessages, _foreignKeysGsmVoiceMessages, _indicesGsmVoiceMessages);
        final TableInfo _existingGsmVoiceMessages = TableInfo.read(_db, "gsm_voice_messages");
        if (! _infoGsmVoiceMessages.equals(_existingGsmVoiceMessages)) {
          return new RoomOpenHelper.ValidationResult(false, "gsm_voice_messages(com.mitevan.data.room.model.GSMVoiceMessageEntity).\n"
                  + " Expected:\n" + _infoGsmVoiceMessages + "\n"
                  + " Found:\n" + _existingGsmVoiceMessages);
        }
        // broadcasts expects six columns, with the text broadcast_id as the single key column.
        final HashMap<String, TableInfo.Column> _columnsBroadcasts = new HashMap<String, TableInfo.Column>(6);
        // Key position 1 on a TEXT column is the same key as PRIMARY KEY(`broadcast_id`) in the
        // CREATE statement.
        _columnsBroadcasts.put("broadcast_id", new TableInfo.Column("broadcast_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBroadcasts.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBroadcasts.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBroadcasts.put("in_chat_background", new TableInfo.Column("in_chat_background", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBroadcasts.put("creation_time", new TableInfo.Column("creation_time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBroadcasts.put("message_key", new TableInfo.Column("message_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBroadcasts = new HashSet<TableInfo.ForeignKey>(0);
        // Both broadcasts indexes are non-unique: one on broadcast_id and one on user_id.
        final HashSet<TableInfo.Index> _indicesBroadcasts = new HashSet<TableInfo.Index>(2);
        _indicesBroadcasts.add(new TableInfo.Index("broadcast_room_id_index", false, Arrays.asList("broadcast_id")));
        _indicesBroadcasts.add(new TableInfo.Index("broadcasts_user_id_index", false, Arrays.asList("user_id")));
        final TableInfo _infoBroadcasts = new TableInfo("broadcasts", _columnsBroadcasts, _foreignKeysBroadcasts, _indicesBroadcasts);
        final TableInfo _existingBroadcasts = TableInfo.read(_db, "broadcasts");
        if (! _infoBroadcasts.equals(_existingBroadcasts)) {
          return new RoomOpenHelper.ValidationResult(false, "broadcasts(com.mitevan.data.room.model.BroadCastEntity).\n"
                  + " Expected:\n" + _infoBroadcasts + "\n"
                  + " Found:\n" + _existingBroadcasts);
        }
        // broadcasts_members expects five columns. All except _id are nullable TEXT, including
        // file_id, which is INTEGER in other tables.
        final HashMap<String, TableInfo.Column> _columnsBroadcastsMembers = new HashMap<String, TableInfo.Column>(5);
        _columnsBroadcastsMembers.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBroadcastsMembers.put("broadcast_id", new TableInfo.Column("broadcast_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBroadcastsMembers.put("member_name", new TableInfo.Column("member_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBroadcastsMembers.put("member_id", new TableInfo.Column("member_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBroadcastsMembers.put("file_id", new TableInfo.Column("file_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBroadcastsMembers = new HashSet<TableInfo.ForeignKey>(0);
        // The single index on broadcast_id has to keep the name broadcast_id_index. A different
        // name would count as a mismatch.
        final HashSet<TableInfo.Index> _indicesBroadcastsMembers = new HashSet<TableInfo.Index>(1);
        _indicesBroadcastsMembers.add(new TableInfo.Index("broadcast_id_index", false, Arrays.asList("broadcast_id")));
        final TableInfo _infoBroadcastsMembers = new TableInfo("broadcasts_members", _columnsBroadcastsMembers, _foreignKeysBroadcastsMembers, _indicesBroadcastsMembers);
        final TableInfo _existingBroadcastsMembers = TableInfo.read(_db, "broadcasts_members");
        if (! _infoBroadcastsMembers.equals(_existingBroadcastsMembers)) {
          return new RoomOpenHelper.ValidationResult(false, "broadcasts_members(com.mitevan.data.room.model.BroadCastMemberEntity).\n"
                  + " Expected:\n" + _infoBroadcastsMembers + "\n"
                  + " Found:\n" + _existingBroadcastsMembers);
        }
        // announcement expects 14 columns, with the text announcement_id as its key and four NOT
        // NULL integer columns.
        final HashMap<String, TableInfo.Column> _columnsAnnouncement = new HashMap<String, TableInfo.Column>(14);
        _columnsAnnouncement.put("announcement_id", new TableInfo.Column("announcement_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnnouncement.put("user_profile_id", new TableInfo.Column("user_profile_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnnouncement.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnnouncement.put("sub_title", new TableInfo.Column("sub_title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnnouncement.put("body", new TableInfo.Column("body", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnnouncement.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnnouncement.put("read", new TableInfo.Column("read", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnnouncement.put("file_name", new TableInfo.Column("file_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnnouncement.put("second_file_name", new TableInfo.Column("second_file_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnnouncement.put("domain", new TableInfo.Column("domain", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnnouncement.put("file_status", new TableInfo.Column("file_status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnnouncement.put("file_type", new TableInfo.Column("file_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnnouncement.put("call_to_action_name", new TableInfo.Column("call_to_action_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnnouncement.put("call_to_action_url", new TableInfo.Column("call_to_action_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAnnouncement = new HashSet<TableInfo.ForeignKey>(0);
        // The three announcement indexes lead with read, with type, and with user_profile_id
        // respectively, matching the column order in the CREATE statements.
        final HashSet<TableInfo.Index> _indicesAnnouncement = new HashSet<TableInfo.Index>(3);
        _indicesAnnouncement.add(new TableInfo.Index("announcement_user_profile_index_with_read", false, Arrays.asList("read", "user_profile_id")));
        _indicesAnnouncement.add(new TableInfo.Index("announcement_user_profile_index_with_type", false, Arrays.asList("type", "user_profile_id")));
        _indicesAnnouncement.add(new TableInfo.Index("announcement_user_profile_index", false, Arrays.asList("user_profile_id")));
        final TableInfo _infoAnnouncement = new TableInfo("announcement", _columnsAnnouncement, _foreignKeysAnnouncement, _indicesAnnouncement);
        final TableInfo _existingAnnouncement = TableInfo.read(_db, "announcement");
        if (! _infoAnnouncement.equals(_existingAnnouncement)) {
          return new RoomOpenHelper.ValidationResult(false, "announcement(com.mitevan.data.room.model.Announcement).\n"
                  + " Expected:\n" + _infoAnnouncement + "\n"
                  + " Found:\n" + _existingAnnouncement);
        }
        // transactions expects 16 columns. The camel-case names such as countryId and bundleId are
        // matched as written, so changing their case in the CREATE statement would fail the check.
        final HashMap<String, TableInfo.Column> _columnsTransactions = new HashMap<String, TableInfo.Column>(16);
        _columnsTransactions.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("transaction_id", new TableInfo.Column("transaction_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("amount", new TableInfo.Column("amount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("beneficiary", new TableInfo.Column("beneficiary", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("date", new TableInfo.Column("date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("countryId", new TableInfo.Column("countryId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("operatorId", new TableInfo.Column("operatorId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("productId", new TableInfo.Column("productId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("countryName", new TableInfo.Column("countryName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("operatorName", new TableInfo.Column("operatorName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("purchase_data", new TableInfo.Column("purchase_data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("data_signature", new TableInfo.Column("data_signature", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("bundleId", new TableInfo.Column("bundleId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTransactions = new HashSet<TableInfo.ForeignKey>(0);
        // Five indexes are expected, and all of them start with user_id, as in the CREATE
        // statements.
        final HashSet<TableInfo.Index> _indicesTransactions = new HashSet<TableInfo.Index>(5);
        _indicesTransactions.add(new TableInfo.Index("transaction_user_id_index", false, Arrays.asList("user_id")));
        _indicesTransactions.add(new TableInfo.Index("transaction_user_id_index_with_type_with_status", false, Arrays.asList("user_id", "type", "status")));
        _indicesTransactions.add(new TableInfo.Index("transaction_user_id_index_with_transaction_id", false, Arrays.asList("user_id", "transaction_id")));
        _indicesTransactions.add(new TableInfo.Index("transaction_user_id_index_with_date", false, Arrays.asList("user_id", "date")));
        _indicesTransactions.add(new TableInfo.Index("transaction_user_id_index_with_id", false, Arrays.asList("user_id", "_id")));
        final TableInfo _infoTransactions = new TableInfo("transactions", _columnsTransactions, _foreignKeysTransactions, _indicesTransactions);
        final TableInfo _existingTransactions = TableInfo.read(_db, "transactions");
        if (! _infoTransactions.equals(_existingTransactions)) {
          return new RoomOpenHelper.ValidationResult(false, "transactions(com.mitevan.data.room.model.TransactionEntity).\n"
                  + " Expected:\n" + _infoTransactions + "\n"
                  + " Found:\n" + _existingTransactions);
        }
        // video_edited_info expects 14 columns. rotation_value and the two paths are nullable
        // TEXT, and every other column is NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsVideoEditedInfo = new HashMap<String, TableInfo.Column>(14);
        _columnsVideoEditedInfo.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoEditedInfo.put("file_id", new TableInfo.Column("file_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoEditedInfo.put("start_time", new TableInfo.Column("start_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoEditedInfo.put("end_time", new TableInfo.Column("end_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoEditedInfo.put("rotation_value", new TableInfo.Column("rotation_value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoEditedInfo.put("original_width", new TableInfo.Column("original_width", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoEditedInfo.put("original_height", new TableInfo.Column("original_height", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoEditedInfo.put("result_width", new TableInfo.Column("result_width", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoEditedInfo.put("result_height", new TableInfo.Column("result_height", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoEditedInfo.put("bit_rate", new TableInfo.Column("bit_rate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoEditedInfo.put("original_path", new TableInfo.Column("original_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoEditedInfo.put("output_file_path", new TableInfo.Column("output_file_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoEditedInfo.put("compress", new TableInfo.Column("compress", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoEditedInfo.put("video_recorded_in_blabla", new TableInfo.Column("video_recorded_in_blabla", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideoEditedInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVideoEditedInfo = new HashSet<TableInfo.Index>(1);
        _indicesVideoEditedInfo.add(new TableInfo.Index("video_edited_info_file_id_index", false, Arrays.asList("file_id")));
        final TableInfo _infoVideoEditedInfo = new TableInfo("video_edited_info", _columnsVideoEditedInfo, _foreignKeysVideoEditedInfo, _indicesVideoEditedInfo);
        final TableInfo _existingVideoEditedInfo = TableInfo.read(_db, "video_edited_info");
        if (! _infoVideoEditedInfo.equals(_existingVideoEditedInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "video_edited_info(com.mitevan.data.room.model.VideoEditedInfo).\n"
                  + " Expected:\n" + _infoVideoEditedInfo + "\n"
                  + " Found:\n" + _existingVideoEditedInfo);
        }
        // locked_threads expects four columns: an autoincrement id, a required jid, a required
        // user_id and a nullable fake_name.
        final HashMap<String, TableInfo.Column> _columnsLockedThreads = new HashMap<String, TableInfo.Column>(4);
        _columnsLockedThreads.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLockedThreads.put("jid", new TableInfo.Column("jid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLockedThreads.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLockedThreads.put("fake_name", new TableInfo.Column("fake_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLockedThreads = new HashSet<TableInfo.ForeignKey>(0);
        // An empty index set is expected here, so adding an index to locked_threads in only one
        // place makes validation fail.
        final HashSet<TableInfo.Index> _indicesLockedThreads = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLockedThreads = new TableInfo("locked_threads", _columnsLockedThreads, _foreignKeysLockedThreads, _indicesLockedThreads);
        final TableInfo _existingLockedThreads = TableInfo.read(_db, "locked_threads");
        if (! _infoLockedThreads.equals(_existingLockedThreads)) {
          return new RoomOpenHelper.ValidationResult(false, "locked_threads(com.mitevan.data.room.model.LockedThread).\n"
                  + " Expected:\n" + _infoLockedThreads + "\n"
                  + " Found:\n" + _existingLockedThreads);
        }
        // active_bundle expects 18 columns, with the text id as its key. bundle_id and name are
        // NOT NULL TEXT, and the three date columns are NOT NULL INTEGER.
        final HashMap<String, TableInfo.Column> _columnsActiveBundle = new HashMap<String, TableInfo.Column>(18);
        _columnsActiveBundle.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActiveBundle.put("user_profile_id", new TableInfo.Column("user_profile_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActiveBundle.put("bundle_id", new TableInfo.Column("bundle_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActiveBundle.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActiveBundle.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActiveBundle.put("subscription_date", new TableInfo.Column("subscription_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActiveBundle.put("current_server_date", new TableInfo.Column("current_server_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActiveBundle.put("expired_date", new TableInfo.Column("expired_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActiveBundle.put("calls", new TableInfo.Column("calls", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActiveBundle.put("mini_calls", new TableInfo.Column("mini_calls", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActiveBundle.put("remaining_calls", new TableInfo.Column("remaining_calls", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActiveBundle.put("remaining_mini_calls", new TableInfo.Column("remaining_mini_calls", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActiveBundle.put("remaining_wifi_days", new TableInfo.Column("remaining_wifi_days", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActiveBundle.put("with_wifi", new TableInfo.Column("with_wifi", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActiveBundle.put("subscription_id", new TableInfo.Column("subscription_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActiveBundle.put("cancellationDate", new TableInfo.Column("cancellationDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActiveBundle.put("paymentGatWay", new TableInfo.Column("paymentGatWay", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActiveBundle.put("country_iso", new TableInfo.Column("country_iso", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysActiveBundle = new HashSet<TableInfo.ForeignKey>(0);
        // No indexes are expected for active_bundle, which matches its CREATE statement.
        final HashSet<TableInfo.Index> _indicesActiveBundle = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoActiveBundle = new TableInfo("active_bundle", _columnsActiveBundle, _foreignKeysActiveBundle, _indicesActiveBundle);
        final TableInfo _existingActiveBundle = TableInfo.read(_db, "active_bundle");
        if (! _infoActiveBundle.equals(_existingActiveBundle)) {
          return new RoomOpenHelper.ValidationResult(false, "active_bundle(com.mitevan.data.room.model.ActiveBundle).\n"
                  + " Expected:\n" + _infoActiveBundle + "\n"
                  + " Found:\n" + _existingActiveBundle);
        }
        // This is reached only when all thirteen tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      // Empty on purpose here. Nothing dropped in onPreMigrate needs to be restored after
      // migrations.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "8a30e12b6d72d27697748ab3cc2d38af", "23466e5c692a867af9ec797a1bb23076");
    // The helper is configured with the database name and the callback from the Room
    // configuration. Under SupportSQLiteOpenHelper, a null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration builds the helper. Opening the file, and so running the
    // callback, happens when a database is first requested from it.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Builds the tracker the base class uses to report table changes to observers. It is started on
   * the open database in onOpen.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty, so there are no FTS shadow tables or views to map onto the base tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The tracker watches exactly these thirteen names. A new table must be added here as well, or
    // changes to it will not reach observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "files","user_roster","calls","accounts","user_contacts","gsm_voice_messages","broadcasts","broadcasts_members","announcement","transactions","video_edited_info","locked_threads","active_bundle");
  }

  /**
   * Empties every app table but keeps the schema and room_master_table. Because the base class
   * asserts against the main thread, this must be called from a background thread.
   */
  @Override
  public void clearAllTables() {
    // Fails at once when called on the main thread, unless the database was configured to allow
    // main-thread queries.
    super.assertNotMainThread();
    // Asking for the writable database opens the file if needed, which runs the delegate's create,
    // migrate or open steps first.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The transaction goes through the base class so Room's own bookkeeping for transactions is
      // kept. It also means all thirteen deletes commit together or not at all.
      super.beginTransaction();
      // DELETE clears rows but leaves the AUTOINCREMENT counters that SQLite keeps in
      // sqlite_sequence. For example, if files last issued id 57, the next insert after clearing
      // gets 58, not 1.
      _db.execSQL("DELETE FROM `files`");
      _db.execSQL("DELETE FROM `user_roster`");
      _db.execSQL("DELETE FROM `calls`");
      _db.execSQL("DELETE FROM `accounts`");
      _db.execSQL("DELETE FROM `user_contacts`");
      _db.execSQL("DELETE FROM `gsm_voice_messages`");
      _db.execSQL("DELETE FROM `broadcasts`");
      _db.execSQL("DELETE FROM `broadcasts_members`");
      _db.execSQL("DELETE FROM `announcement`");
      _db.execSQL("DELETE FROM `transactions`");
      _db.execSQL("DELETE FROM `video_edited_info`");
      _db.execSQL("DELETE FROM `locked_threads`");
      _db.execSQL("DELETE FROM `active_bundle`");
      // Marks success only when all thirteen deletes ran. An exception skips this line, and
      // endTransaction then rolls the deletes back.
      super.setTransactionSuccessful();
    } finally {
      // The finally block runs whether or not the deletes succeeded, so the checkpoint and VACUUM
      // below also run after a rollback.
      super.endTransaction();
      // A FULL WAL checkpoint copies committed pages from the write-ahead log into the main file.
      // The cursor is closed straight away because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite does not allow VACUUM inside a transaction, so it is skipped when an enclosing
      // transaction is still open on this connection.
      if (!_db.inTransaction()) {
        // VACUUM rebuilds the file so that space freed by the deletes is returned to the file
        // system.
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Maps each DAO interface to the converter classes its implementation declares. The base class
   * uses this map to check that any converter instances those DAOs need have been supplied.
   */
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each entry pairs an interface with the list from its own implementation class. A new DAO
    // accessor needs a matching line here for its converters to be checked.
    _typeConvertersMap.put(FileDAO.class, FileDAO_Impl.getRequiredConverters());
    _typeConvertersMap.put(GSMVoiceMessageDAO.class, GSMVoiceMessageDAO_Impl.getRequiredConverters());
    _typeConvertersMap.put(ContactDAO.class, ContactDAO_Impl.getRequiredConverters());
    _typeConvertersMap.put(BroadCastDAO.class, BroadCastDAO_Impl.getRequiredConverters());
    _typeConvertersMap.put(CallDAO.class, CallDAO_Impl.getRequiredConverters());
    _typeConvertersMap.put(AddressBookContactDAO.class, AddressBookContactDAO_Impl.getRequiredConverters());
    _typeConvertersMap.put(UserProfileDAO.class, UserProfileDAO_Impl.getRequiredConverters());
    _typeConvertersMap.put(AnnouncementDAO.class, AnnouncementDAO_Impl.getRequiredConverters());
    _typeConvertersMap.put(TransactionDAO.class, TransactionDAO_Impl.getRequiredConverters());
    _typeConvertersMap.put(VideoEditedInfoDAO.class, VideoEditedInfoDAO_Impl.getRequiredConverters());
    _typeConvertersMap.put(LockedThreadDAO.class, LockedThreadDAO_Impl.getRequiredConverters());
    _typeConvertersMap.put(ActiveBundleDao.class, ActiveBundleDao_Impl.getRequiredConverters());
    // The map has one entry for each of the twelve DAO interfaces.
    return _typeConvertersMap;
  }

  /**
   * Returns the single FileDAO_Impl for this database. The first check runs without the lock, so
   * after creation callers never wait on the monitor.
   */
  @Override
  public FileDAO FileDAO() {
    // A non-null value is already fully built, because the field is volatile.
    if (_fileDAO != null) {
      return _fileDAO;
    } else {
      // The lock on this database orders creation between threads that both saw null above.
      synchronized(this) {
        // The second check stops a thread that was waiting on the lock from building another
        // instance after the first thread created one.
        if(_fileDAO == null) {
          _fileDAO = new FileDAO_Impl(this);
        }
        // Returns from inside the lock, so the value returned is the one this or an earlier thread
        // stored.
        return _fileDAO;
      }
    }
  }

  /**
   * Lazily creates and caches a single GSMVoiceMessageDAO_Impl, passing this database. It uses the
   * same unlocked check followed by a locked re-check as FileDAO().
   */
  @Override
  public GSMVoiceMessageDAO GSMVoiceMessageDAO() {
    if (_gSMVoiceMessageDAO != null) {
      return _gSMVoiceMessageDAO;
    } else {
      synchronized(this) {
        if(_gSMVoiceMessageDAO == null) {
          _gSMVoiceMessageDAO = new GSMVoiceMessageDAO_Impl(this);
        }
        return _gSMVoiceMessageDAO;
      }
    }
  }

  /**
   * Returns the one ContactDAO_Impl for this database, building it on first call under the lock on
   * this.
   */
  @Override
  public ContactDAO ContactDAO() {
    if (_contactDAO != null) {
      return _contactDAO;
    } else {
      synchronized(this) {
        if(_contactDAO == null) {
          _contactDAO = new ContactDAO_Impl(this);
        }
        return _contactDAO;
      }
    }
  }

  /**
   * Gives every caller the same BroadCastDAO_Impl, creating it only when the volatile cache is
   * still null inside the lock.
   */
  @Override
  public BroadCastDAO BroadCastDAO() {
    if (_broadCastDAO != null) {
      return _broadCastDAO;
    } else {
      synchronized(this) {
        if(_broadCastDAO == null) {
          _broadCastDAO = new BroadCastDAO_Impl(this);
        }
        return _broadCastDAO;
      }
    }
  }

  /**
   * Lazily builds the CallDAO_Impl once and returns it. A racing caller re-checks under the lock
   * and reuses the stored instance.
   */
  @Override
  public CallDAO CallDAO() {
    if (_callDAO != null) {
      return _callDAO;
    } else {
      synchronized(this) {
        if(_callDAO == null) {
          _callDAO = new CallDAO_Impl(this);
        }
        return _callDAO;
      }
    }
  }

  /**
   * Returns a single shared AddressBookContactDAO_Impl that works through this database's
   * connection and transactions.
   */
  @Override
  public AddressBookContactDAO AddressBookContactDAO() {
    if (_addressBookContactDAO != null) {
      return _addressBookContactDAO;
    } else {
      synchronized(this) {
        if(_addressBookContactDAO == null) {
          _addressBookContactDAO = new AddressBookContactDAO_Impl(this);
        }
        return _addressBookContactDAO;
      }
    }
  }

  /**
   * Builds the UserProfileDAO_Impl on first call and returns the cached instance after that.
   */
  @Override
  public UserProfileDAO UserProfileDAO() {
    if (_userProfileDAO != null) {
      return _userProfileDAO;
    } else {
      synchronized(this) {
        if(_userProfileDAO == null) {
          _userProfileDAO = new UserProfileDAO_Impl(this);
        }
        return _userProfileDAO;
      }
    }
  }

  /**
   * Creates the AnnouncementDAO_Impl at most once per database object and returns it on every
   * call.
   */
  @Override
  public AnnouncementDAO AnnouncementDAO() {
    if (_announcementDAO != null) {
      return _announcementDAO;
    } else {
      synchronized(this) {
        if(_announcementDAO == null) {
          _announcementDAO = new AnnouncementDAO_Impl(this);
        }
        return _announcementDAO;
      }
    }
  }

  /**
   * Returns the shared TransactionDAO_Impl, creating it under the lock only when none exists yet.
   */
  @Override
  public TransactionDAO TransactionDAO() {
    if (_transactionDAO != null) {
      return _transactionDAO;
    } else {
      synchronized(this) {
        if(_transactionDAO == null) {
          _transactionDAO = new TransactionDAO_Impl(this);
        }
        return _transactionDAO;
      }
    }
  }

  /**
   * Lazily builds and caches the VideoEditedInfoDAO_Impl that is bound to this database.
   */
  @Override
  public VideoEditedInfoDAO VideoEditedInfoDAO() {
    if (_videoEditedInfoDAO != null) {
      return _videoEditedInfoDAO;
    } else {
      synchronized(this) {
        if(_videoEditedInfoDAO == null) {
          _videoEditedInfoDAO = new VideoEditedInfoDAO_Impl(this);
        }
        return _videoEditedInfoDAO;
      }
    }
  }

  /**
   * Returns the one LockedThreadDAO_Impl for this database, using the same checked-then-locked
   * creation as the other getters.
   */
  @Override
  public LockedThreadDAO LockedThreadDAO() {
    if (_lockedThreadDAO != null) {
      return _lockedThreadDAO;
    } else {
      synchronized(this) {
        if(_lockedThreadDAO == null) {
          _lockedThreadDAO = new LockedThreadDAO_Impl(this);
        }
        return _lockedThreadDAO;
      }
    }
  }

  /**
   * The accessor is named ActiveBundleDAO while the interface and its implementation are spelled
   * ActiveBundleDao. It still builds a single ActiveBundleDao_Impl under the lock and returns it.
   */
  @Override
  public ActiveBundleDao ActiveBundleDAO() {
    if (_activeBundleDao != null) {
      return _activeBundleDao;
    } else {
      synchronized(this) {
        if(_activeBundleDao == null) {
          _activeBundleDao = new ActiveBundleDao_Impl(this);
        }
        return _activeBundleDao;
      }
    }
  }
}
