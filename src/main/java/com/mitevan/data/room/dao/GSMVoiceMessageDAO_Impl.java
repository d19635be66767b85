/*
 * Stores and reads voice-message rows in the `gsm_voice_messages` SQLite table for the app's Room
 * database, mapping each row to a GSMVoiceMessageEntity and back. The constructor builds reusable
 * statement objects once (an insert adapter, delete and update adapters keyed on `_id`, and two
 * shared DELETE statements scoped by profile), and the write methods run them inside a database
 * transaction. The read methods acquire a pooled query, run it through DBUtil, copy each cursor
 * row field by field into a new entity, and close the cursor and release the query in a finally
 * block. Date fields pass through DateConverter in both directions, so the column values are
 * whatever Long that converter produces.
 */
package com.mitevan.data.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.mitevan.data.room.converter.DateConverter;
import com.mitevan.data.room.model.GSMVoiceMessageEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Blocking DAO over a single RoomDatabase; every method must be called off a suspending
 * transaction, and each one opens and closes its own cursor or transaction, so no state carries
 * over between calls except the prepared statement objects below.
 */
@SuppressWarnings("unchecked")
public final class GSMVoiceMessageDAO_Impl implements GSMVoiceMessageDAO {
  /**
   * Database handle shared by all adapters and statements; every method runs its SQL through it
   * and uses it for begin, set-successful and end of each transaction.
   */
  private final RoomDatabase __db;

  /**
   * Binds all thirteen entity fields into a prepared INSERT; it is created once in the constructor
   * and reused by every insert call.
   */
  private final EntityInsertionAdapter<GSMVoiceMessageEntity> __insertionAdapterOfGSMVoiceMessageEntity;

  /**
   * Binds only the entity's id, so deletion matches on `_id` and ignores every other field of the
   * passed entity.
   */
  private final EntityDeletionOrUpdateAdapter<GSMVoiceMessageEntity> __deletionAdapterOfGSMVoiceMessageEntity;

  /**
   * Rewrites every column of the row whose `_id` equals the entity's id; it needs fourteen bound
   * values because the id appears in both SET and WHERE.
   */
  private final EntityDeletionOrUpdateAdapter<GSMVoiceMessageEntity> __updateAdapterOfGSMVoiceMessageEntity;

  /**
   * Reusable DELETE that removes every message of one profile; acquire and release around each use
   * keep the compiled statement shared.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Reusable DELETE that needs both the profile id and the row id to match before it removes
   * anything.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByID;

  /**
   * Only builds the statement holders; their SQL is taken from createQuery, so no database work is
   * done until a DAO method first uses one.
   */
  public GSMVoiceMessageDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGSMVoiceMessageEntity = new EntityInsertionAdapter<GSMVoiceMessageEntity>(__db) {
      @Override
      public String createQuery() {
        // Placeholder order is the bind order below, so adding a column means changing this list
        // and the bind indexes together. nullif(?, 0) turns an id of 0 into NULL, for example a
        // new entity with id 0 inserts `_id` NULL while id 7 inserts 7. OR ABORT makes a
        // constraint conflict fail the statement instead of replacing the existing row.
        return "INSERT OR ABORT INTO `gsm_voice_messages` (`_id`,`server_id`,`user_profile_id`,`participant_number`,`scheduled_time`,`file_url`,`local_location`,`duration`,`remote_id`,`delivery_time`,`cost`,`creation_time`,`status`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GSMVoiceMessageEntity value) {
        // The raw id is bound here even when it is 0; the nullif in the SQL, not this code, is
        // what swaps 0 for NULL.
        stmt.bindLong(1, value.id);
        // Each nullable String field goes to SQL NULL when null, since bindString would not accept
        // a null value; the same pattern repeats for every text column below.
        if (value.serverID == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.serverID);
        }
        stmt.bindLong(3, value.userProfileID);
        if (value.participantNumber == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.participantNumber);
        }
        // Dates are stored as the Long returned by DateConverter; a null result, for example from
        // an unset scheduled time, is written as SQL NULL.
        final Long _tmp;
        _tmp = DateConverter.dateToTimestamp(value.scheduledTime);
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
        if (value.fileURL == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.fileURL);
        }
        if (value.localLocation == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.localLocation);
        }
        if (value.duration == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.duration);
        }
        if (value.remoteID == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.remoteID);
        }
        final Long _tmp_1;
        _tmp_1 = DateConverter.dateToTimestamp(value.deliveryTime);
        if (_tmp_1 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp_1);
        }
        if (value.cost == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.cost);
        }
        final Long _tmp_2;
        // The entity field `date` is written to the `creation_time` column, which is also the
        // column the list query sorts on.
        _tmp_2 = DateConverter.dateToTimestamp(value.date);
        if (_tmp_2 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, _tmp_2);
        }
        // Status is a primitive int, so it is always bound and never stored as NULL by this
        // adapter.
        stmt.bindLong(13, value.status);
      }
    };
    this.__deletionAdapterOfGSMVoiceMessageEntity = new EntityDeletionOrUpdateAdapter<GSMVoiceMessageEntity>(__db) {
      @Override
      public String createQuery() {
        // Only the primary key decides which row is removed; a passed entity whose id matches no
        // row deletes nothing and yields a count of 0.
        return "DELETE FROM `gsm_voice_messages` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GSMVoiceMessageEntity value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfGSMVoiceMessageEntity = new EntityDeletionOrUpdateAdapter<GSMVoiceMessageEntity>(__db) {
      @Override
      public String createQuery() {
        // The WHERE clause uses the same id as the SET clause, so this update cannot move a row to
        // a new `_id`; an entity whose id matches no row changes nothing.
        return "UPDATE OR ABORT `gsm_voice_messages` SET `_id` = ?,`server_id` = ?,`user_profile_id` = ?,`participant_number` = ?,`scheduled_time` = ?,`file_url` = ?,`local_location` = ?,`duration` = ?,`remote_id` = ?,`delivery_time` = ?,`cost` = ?,`creation_time` = ?,`status` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GSMVoiceMessageEntity value) {
        // Indexes 1 to 13 mirror the insert adapter's bindings exactly, except that no nullif is
        // applied here, so an id of 0 is compared as 0.
        stmt.bindLong(1, value.id);
        if (value.serverID == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.serverID);
        }
        stmt.bindLong(3, value.userProfileID);
        if (value.participantNumber == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.participantNumber);
        }
        final Long _tmp;
        _tmp = DateConverter.dateToTimestamp(value.scheduledTime);
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
        if (value.fileURL == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.fileURL);
        }
        if (value.localLocation == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.localLocation);
        }
        if (value.duration == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.duration);
        }
        if (value.remoteID == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.remoteID);
        }
        final Long _tmp_1;
        _tmp_1 = DateConverter.dateToTimestamp(value.deliveryTime);
        if (_tmp_1 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp_1);
        }
        if (value.cost == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.cost);
        }
        final Long _tmp_2;
        _tmp_2 = DateConverter.dateToTimestamp(value.date);
        if (_tmp_2 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, _tmp_2);
        }
        stmt.bindLong(13, value.status);
        // Fourteenth placeholder is the WHERE key; it reuses the entity's id, tying the updated
        // row to the entity that was passed in.
        stmt.bindLong(14, value.id);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Despite the method name, the filter limits the delete to one profile's rows; messages of
        // other profiles stay.
        final String _query = "Delete FROM gsm_voice_messages WHERE user_profile_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByID = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Both conditions must hold, so a row id that belongs to a different profile is left
        // untouched.
        final String _query = "Delete FROM gsm_voice_messages WHERE user_profile_id = ? AND _id = ?";
        return _query;
      }
    };
  }

  /**
   * Returns the row id reported by the insert; the transaction makes the insert all-or-nothing,
   * and an exception from the adapter skips setTransactionSuccessful so endTransaction rolls it
   * back.
   */
  @Override
  public long insert(final GSMVoiceMessageEntity gsmVoiceMessageEntity) {
    // Room's guard that refuses to run this blocking call inside a suspending transaction; it runs
    // before beginTransaction so no transaction is left open if it throws.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfGSMVoiceMessageEntity.insertAndReturnId(gsmVoiceMessageEntity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs on success and on exception; a transaction not marked successful before this point is
      // rolled back.
      __db.endTransaction();
    }
  }

  /**
   * Returns how many rows the delete adapter removed, which is 0 or 1 because `_id` is matched
   * exactly.
   */
  @Override
  public int delete(final GSMVoiceMessageEntity gsmVoiceMessageEntity) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle executes the prepared DELETE with the entity's id and returns the affected-row
      // count, which is added to a total that starts at 0.
      _total +=__deletionAdapterOfGSMVoiceMessageEntity.handle(gsmVoiceMessageEntity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the number of rows changed by the full-row update, 0 when no row carries the entity's
   * id; a constraint failure under OR ABORT throws and rolls back.
   */
  @Override
  public int update(final GSMVoiceMessageEntity gsmVoiceMessageEntity) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfGSMVoiceMessageEntity.handle(gsmVoiceMessageEntity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Acquires the shared statement and binds the profile before opening the transaction; the count
   * of deleted rows from executeUpdateDelete is discarded, so callers cannot tell whether anything
   * was removed.
   */
  @Override
  public void deleteAll(final int profileId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, profileId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release happens after endTransaction and in the finally block, so the shared statement
      // goes back for reuse even when the delete throws.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Same acquire, bind, execute, release order as deleteAll, with two arguments bound in
   * placeholder order: profile id at index 1 and row id at index 2.
   */
  @Override
  public void deleteByID(final int profileId, final int id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByID.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, profileId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Returning the statement here keeps the next deleteByID call able to reuse the compiled SQL
      // instead of preparing a new one.
      __preparedStmtOfDeleteByID.release(_stmt);
    }
  }

  /**
   * Returns the row with this `_id` as a new entity, or null when no row matches.
   */
  @Override
  public GSMVoiceMessageEntity getGSMVoiceMessageById(final int id) {
    final String _sql = "SELECT * FROM gsm_voice_messages WHERE _id = ?";
    // Pooled query object sized for one argument; it must be released in the finally below and
    // must not be used afterwards.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    // The false argument asks DBUtil not to copy the cursor first, so the rows are read straight
    // from the live cursor that is closed in finally.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved once by name before reading; a missing column throws here,
      // before any entity is built.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfServerID = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final int _cursorIndexOfUserProfileID = CursorUtil.getColumnIndexOrThrow(_cursor, "user_profile_id");
      final int _cursorIndexOfParticipantNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "participant_number");
      final int _cursorIndexOfScheduledTime = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduled_time");
      final int _cursorIndexOfFileURL = CursorUtil.getColumnIndexOrThrow(_cursor, "file_url");
      final int _cursorIndexOfLocalLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "local_location");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfRemoteID = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_id");
      final int _cursorIndexOfDeliveryTime = CursorUtil.getColumnIndexOrThrow(_cursor, "delivery_time");
      final int _cursorIndexOfCost = CursorUtil.getColumnIndexOrThrow(_cursor, "cost");
      // The `creation_time` column feeds the entity's `date` field, matching how the adapters
      // write it.
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "creation_time");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final GSMVoiceMessageEntity _result;
      // Only the first row is read; when moveToFirst finds no row the method returns null instead
      // of throwing.
      if(_cursor.moveToFirst()) {
        _result = new GSMVoiceMessageEntity();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfServerID)) {
          _result.serverID = null;
        } else {
          _result.serverID = _cursor.getString(_cursorIndexOfServerID);
        }
        _result.userProfileID = _cursor.getInt(_cursorIndexOfUserProfileID);
        if (_cursor.isNull(_cursorIndexOfParticipantNumber)) {
          _result.participantNumber = null;
        } else {
          _result.participantNumber = _cursor.getString(_cursorIndexOfParticipantNumber);
        }
        // A NULL timestamp is passed on as a null Long so DateConverter decides the resulting
        // Date, rather than letting getLong read the NULL as a number.
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfScheduledTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfScheduledTime);
        }
        _result.scheduledTime = DateConverter.fromTimestamp(_tmp);
        if (_cursor.isNull(_cursorIndexOfFileURL)) {
          _result.fileURL = null;
        } else {
          _result.fileURL = _cursor.getString(_cursorIndexOfFileURL);
        }
        if (_cursor.isNull(_cursorIndexOfLocalLocation)) {
          _result.localLocation = null;
        } else {
          _result.localLocation = _cursor.getString(_cursorIndexOfLocalLocation);
        }
        if (_cursor.isNull(_cursorIndexOfDuration)) {
          _result.duration = null;
        } else {
          _result.duration = _cursor.getString(_cursorIndexOfDuration);
        }
        if (_cursor.isNull(_cursorIndexOfRemoteID)) {
          _result.remoteID = null;
        } else {
          _result.remoteID = _cursor.getString(_cursorIndexOfRemoteID);
        }
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfDeliveryTime)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfDeliveryTime);
        }
        _result.deliveryTime = DateConverter.fromTimestamp(_tmp_1);
        if (_cursor.isNull(_cursorIndexOfCost)) {
          _result.cost = null;
        } else {
          _result.cost = _cursor.getString(_cursorIndexOfCost);
        }
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfDate);
        }
        _result.date = DateConverter.fromTimestamp(_tmp_2);
        _result.status = _cursor.getInt(_cursorIndexOfStatus);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor before releasing the query frees the database resources first and
      // returns the query object to the pool on every path, including exceptions.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the first row whose remote_id equals the argument, or null if none; with no ORDER BY,
   * which row comes first among duplicates is up to SQLite.
   */
  @Override
  public GSMVoiceMessageEntity getGSMVoiceMessageByRemoteId(final String remoteId) {
    final String _sql = "SELECT * FROM gsm_voice_messages WHERE remote_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null remoteId binds SQL NULL, and since `remote_id = NULL` is never true in SQL, a null
    // argument always yields a null result rather than matching rows with a NULL remote_id.
    if (remoteId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, remoteId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfServerID = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final int _cursorIndexOfUserProfileID = CursorUtil.getColumnIndexOrThrow(_cursor, "user_profile_id");
      final int _cursorIndexOfParticipantNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "participant_number");
      final int _cursorIndexOfScheduledTime = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduled_time");
      final int _cursorIndexOfFileURL = CursorUtil.getColumnIndexOrThrow(_cursor, "file_url");
      final int _cursorIndexOfLocalLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "local_location");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfRemoteID = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_id");
      final int _cursorIndexOfDeliveryTime = CursorUtil.getColumnIndexOrThrow(_cursor, "delivery_time");
      final int _cursorIndexOfCost = CursorUtil.getColumnIndexOrThrow(_cursor, "cost");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "creation_time");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final GSMVoiceMessageEntity _result;
      // Same single-row mapping as the lookup by id; any rows after the first are ignored.
      if(_cursor.moveToFirst()) {
        _result = new GSMVoiceMessageEntity();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfServerID)) {
          _result.serverID = null;
        } else {
          _result.serverID = _cursor.getString(_cursorIndexOfServerID);
        }
        _result.userProfileID = _cursor.getInt(_cursorIndexOfUserProfileID);
        if (_cursor.isNull(_cursorIndexOfParticipantNumber)) {
          _result.participantNumber = null;
        } else {
          _result.participantNumber = _cursor.getString(_cursorIndexOfParticipantNumber);
        }
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfScheduledTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfScheduledTime);
        }
        _result.scheduledTime = DateConverter.fromTimestamp(_tmp);
        if (_cursor.isNull(_cursorIndexOfFileURL)) {
          _result.fileURL = null;
        } else {
          _result.fileURL = _cursor.getString(_cursorIndexOfFileURL);
        }
        if (_cursor.isNull(_cursorIndexOfLocalLocation)) {
          _result.localLocation = null;
        } else {
          _result.localLocation = _cursor.getString(_cursorIndexOfLocalLocation);
        }
        if (_cursor.isNull(_cursorIndexOfDuration)) {
          _result.duration = null;
        } else {
          _result.duration = _cursor.getString(_cursorIndexOfDuration);
        }
        if (_cursor.isNull(_cursorIndexOfRemoteID)) {
          _result.remoteID = null;
        } else {
          _result.remoteID = _cursor.getString(_cursorIndexOfRemoteID);
        }
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfDeliveryTime)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfDeliveryTime);
        }
        _result.deliveryTime = DateConverter.fromTimestamp(_tmp_1);
        if (_cursor.isNull(_cursorIndexOfCost)) {
          _result.cost = null;
        } else {
          _result.cost = _cursor.getString(_cursorIndexOfCost);
        }
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfDate);
        }
        _result.date = DateConverter.fromTimestamp(_tmp_2);
        _result.status = _cursor.getInt(_cursorIndexOfStatus);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every message of the given profile, newest creation_time first; an unknown profile
   * gives an empty list, never null.
   */
  @Override
  public List<GSMVoiceMessageEntity> getAllGSMVoiceMessages(final int profileID) {
    // SQLite sorts NULL below every value, so with DESC any row whose creation_time is NULL ends
    // up at the end of the list.
    final String _sql = "SELECT * FROM gsm_voice_messages WHERE user_profile_id = ? ORDER BY creation_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, profileID);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfServerID = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final int _cursorIndexOfUserProfileID = CursorUtil.getColumnIndexOrThrow(_cursor, "user_profile_id");
      final int _cursorIndexOfParticipantNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "participant_number");
      final int _cursorIndexOfScheduledTime = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduled_time");
      final int _cursorIndexOfFileURL = CursorUtil.getColumnIndexOrThrow(_cursor, "file_url");
      final int _cursorIndexOfLocalLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "local_location");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfRemoteID = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_id");
      final int _cursorIndexOfDeliveryTime = CursorUtil.getColumnIndexOrThrow(_cursor, "delivery_time");
      final int _cursorIndexOfCost = CursorUtil.getColumnIndexOrThrow(_cursor, "cost");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "creation_time");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      // Presizing with getCount avoids regrowing the list while rows are added; a count of 0
      // yields an empty list.
      final List<GSMVoiceMessageEntity> _result = new ArrayList<GSMVoiceMessageEntity>(_cursor.getCount());
      // moveToNext starts before the first row, so the loop visits each row once in the ORDER BY
      // order and builds a fresh entity per row.
      while(_cursor.moveToNext()) {
        final GSMVoiceMessageEntity _item;
        _item = new GSMVoiceMessageEntity();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfServerID)) {
          _item.serverID = null;
        } else {
          _item.serverID = _cursor.getString(_cursorIndexOfServerID);
        }
        _item.userProfileID = _cursor.getInt(_cursorIndexOfUserProfileID);
        if (_cursor.isNull(_cursorIndexOfParticipantNumber)) {
          _item.participantNumber = null;
        } else {
          _item.participantNumber = _cursor.getString(_cursorIndexOfParticipantNumber);
        }
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfScheduledTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfScheduledTime);
        }
        _item.scheduledTime = DateConverter.fromTimestamp(_tmp);
        if (_cursor.isNull(_cursorIndexOfFileURL)) {
          _item.fileURL = null;
        } else {
          _item.fileURL = _cursor.getString(_cursorIndexOfFileURL);
        }
        if (_cursor.isNull(_cursorIndexOfLocalLocation)) {
          _item.localLocation = null;
        } else {
          _item.localLocation = _cursor.getString(_cursorIndexOfLocalLocation);
        }
        if (_cursor.isNull(_cursorIndexOfDuration)) {
          _item.duration = null;
        } else {
          _item.duration = _cursor.getString(_cursorIndexOfDuration);
        }
        if (_cursor.isNull(_cursorIndexOfRemoteID)) {
          _item.remoteID = null;
        } else {
          _item.remoteID = _cursor.getString(_cursorIndexOfRemoteID);
        }
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfDeliveryTime)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfDeliveryTime);
        }
        _item.deliveryTime = DateConverter.fromTimestamp(_tmp_1);
        if (_cursor.isNull(_cursorIndexOfCost)) {
          _item.cost = null;
        } else {
          _item.cost = _cursor.getString(_cursorIndexOfCost);
        }
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfDate);
        }
        _item.date = DateConverter.fromTimestamp(_tmp_2);
        _item.status = _cursor.getInt(_cursorIndexOfStatus);
        // Entities are added in cursor order, so the list keeps the descending creation_time order
        // from the SQL.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Lists a profile's rows whose status equals 3 and whose scheduled time is earlier than the
   * given date, with no defined order.
   */
  @Override
  public List<GSMVoiceMessageEntity> getNotDeliveredGSMVoiceMessages(final int userProfileID,
      final Date currentDate) {
    // The comparison is strict, so a message scheduled exactly at currentDate is left out; rows
    // with a NULL scheduled_time never satisfy the less-than and are never returned.
    final String _sql = "SELECT * FROM gsm_voice_messages WHERE user_profile_id = ? AND status = 3 AND scheduled_time < ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userProfileID);
    _argIndex = 2;
    final Long _tmp;
    // The cutoff goes through the same converter used when writing, so both sides of the
    // comparison use the same Long encoding; if the converter yields null, NULL is bound and the
    // comparison fails for every row, giving an empty list.
    _tmp = DateConverter.dateToTimestamp(currentDate);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    __db.assertNotSuspendingTransaction();
    // Results are read from the live cursor as in the other queries; the temporaries below are
    // numbered from _tmp_1 because _tmp already holds the converted cutoff.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfServerID = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final int _cursorIndexOfUserProfileID = CursorUtil.getColumnIndexOrThrow(_cursor, "user_profile_id");
      final int _cursorIndexOfParticipantNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "participant_number");
      final int _cursorIndexOfScheduledTime = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduled_time");
      final int _cursorIndexOfFileURL = CursorUtil.getColumnIndexOrThrow(_cursor, "file_url");
      final int _cursorIndexOfLocalLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "local_location");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfRemoteID = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_id");
      final int _cursorIndexOfDeliveryTime = CursorUtil.getColumnIndexOrThrow(_cursor, "delivery_time");
      final int _cursorIndexOfCost = CursorUtil.getColumnIndexOrThrow(_cursor, "cost");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "creation_time");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final List<GSMVoiceMessageEntity> _result = new ArrayList<GSMVoiceMessageEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final GSMVoiceMessageEntity _item;
        _item = new GSMVoiceMessageEntity();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfServerID)) {
          _item.serverID = null;
        } else {
          _item.serverID = _cursor.getString(_cursorIndexOfServerID);
        }
        _item.userProfileID = _cursor.getInt(_cursorIndexOfUserProfileID);
        if (_cursor.isNull(_cursorIndexOfParticipantNumber)) {
          _item.participantNumber = null;
        } else {
          _item.participantNumber = _cursor.getString(_cursorIndexOfParticipantNumber);
        }
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfScheduledTime)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfScheduledTime);
        }
        _item.scheduledTime = DateConverter.fromTimestamp(_tmp_1);
        if (_cursor.isNull(_cursorIndexOfFileURL)) {
          _item.fileURL = null;
        } else {
          _item.fileURL = _cursor.getString(_cursorIndexOfFileURL);
        }
        if (_cursor.isNull(_cursorIndexOfLocalLocation)) {
          _item.localLocation = null;
        } else {
          _item.localLocation = _cursor.getString(_cursorIndexOfLocalLocation);
        }
        if (_cursor.isNull(_cursorIndexOfDuration)) {
          _item.duration = null;
        } else {
          _item.duration = _cursor.getString(_cursorIndexOfDuration);
        }
        if (_cursor.isNull(_cursorIndexOfRemoteID)) {
          _item.remoteID = null;
        } else {
          _item.remoteID = _cursor.getString(_cursorIndexOfRemoteID);
        }
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfDeliveryTime)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfDeliveryTime);
        }
        _item.deliveryTime = DateConverter.fromTimestamp(_tmp_2);
        if (_cursor.isNull(_cursorIndexOfCost)) {
          _item.cost = null;
        } else {
          _item.cost = _cursor.getString(_cursorIndexOfCost);
        }
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfDate);
        }
        _item.date = DateConverter.fromTimestamp(_tmp_3);
        _item.status = _cursor.getInt(_cursorIndexOfStatus);
        // Each matching row becomes its own entity; an empty result leaves the presized list
        // empty.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reports no converter classes to the database; DateConverter is called statically inside this
   * DAO instead of being supplied from outside.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
