/*
 * Stores, changes and reads CallEntity rows in the `calls` table through a RoomDatabase; every
 * query is limited to one user_profile_id except the single-row delete and update by `_id`. The
 * constructor builds the insert, delete and update adapters and three shared statements once. Each
 * write method binds its arguments, runs inside a begin/setTransactionSuccessful/end transaction
 * so an exception rolls the change back, and hands pooled statements back in a finally block. Each
 * read method binds a pooled RoomSQLiteQuery, walks the cursor and copies columns into new
 * CallEntity objects, converting `date` through DateConverter in both directions. The column
 * `type` is carried in the entity field `direction`.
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
import com.mitevan.data.room.model.CallEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Binding is by position, so the parameter order in each bind method must match the column list of
 * its SQL string, counted from one.
 */
public final class CallDAO_Impl implements CallDAO {
  /**
   * Database that every adapter and statement is compiled against and that every transaction here
   * is opened on.
   */
  private final RoomDatabase __db;

  /**
   * Builds the insert statement and binds all fourteen columns of a CallEntity; only insert uses
   * it.
   */
  private final EntityInsertionAdapter<CallEntity> __insertionAdapterOfCallEntity;

  /**
   * Deletes one row matched by `_id` alone, without checking user_profile_id.
   */
  private final EntityDeletionOrUpdateAdapter<CallEntity> __deletionAdapterOfCallEntity;

  /**
   * Rewrites every column of the row whose `_id` equals the entity's id.
   */
  private final EntityDeletionOrUpdateAdapter<CallEntity> __updateAdapterOfCallEntity;

  /**
   * Compiled statement reused across calls; each acquire must be paired with a release so the next
   * caller can take it again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Statement for deleteCall, which must match both the profile and the row key.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteCall;

  /**
   * Statement for makeCallsSeen, reused on every call.
   */
  private final SharedSQLiteStatement __preparedStmtOfMakeCallsSeen;

  public CallDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCallEntity = new EntityInsertionAdapter<CallEntity>(__db) {
      @Override
      public String createQuery() {
        // `nullif(?, 0)` turns an id of 0 into NULL, so 0 is never stored as a key; OR REPLACE
        // deletes and replaces a conflicting row instead of raising an error.
        return "INSERT OR REPLACE INTO `calls` (`_id`,`call_id`,`group_conference_jid`,`conference_token`,`date`,`duration`,`contact`,`type`,`user_profile_id`,`status`,`is_blabla_call`,`call_type`,`seen`,`cost`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, CallEntity value) {
        // Nullable String fields are checked first and bound with bindNull, because bindString is
        // not given null.
        statement.bindLong(1, value.id);
        if (value.callId == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.callId);
        }
        if (value.groupConferenceJid == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.groupConferenceJid);
        }
        if (value.conferenceToken == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.conferenceToken);
        }
        // A null date becomes a null timestamp and is stored as SQL NULL; otherwise the Long from
        // DateConverter is stored.
        final Long _tmp = DateConverter.dateToTimestamp(value.date);
        if (_tmp == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, _tmp);
        }
        // Primitive fields cannot be null, so they are bound directly with no check.
        statement.bindLong(6, value.duration);
        if (value.contact == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.contact);
        }
        // The entity field `direction` is written to column `type`, the same column the
        // unseen-call queries filter on the value 3.
        statement.bindLong(8, value.direction);
        statement.bindLong(9, value.userProfileId);
        statement.bindLong(10, value.status);
        statement.bindLong(11, value.isBlablaCall);
        statement.bindLong(12, value.callType);
        statement.bindLong(13, value.seen);
        if (value.cost == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, value.cost);
        }
      }
    };
    this.__deletionAdapterOfCallEntity = new EntityDeletionOrUpdateAdapter<CallEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `calls` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, CallEntity value) {
        statement.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfCallEntity = new EntityDeletionOrUpdateAdapter<CallEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT stops this statement on a constraint violation; `_id` is both the first SET
        // value and the WHERE key, so the key is rewritten with its own value.
        return "UPDATE OR ABORT `calls` SET `_id` = ?,`call_id` = ?,`group_conference_jid` = ?,`conference_token` = ?,`date` = ?,`duration` = ?,`contact` = ?,`type` = ?,`user_profile_id` = ?,`status` = ?,`is_blabla_call` = ?,`call_type` = ?,`seen` = ?,`cost` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, CallEntity value) {
        statement.bindLong(1, value.id);
        if (value.callId == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.callId);
        }
        if (value.groupConferenceJid == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.groupConferenceJid);
        }
        if (value.conferenceToken == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.conferenceToken);
        }
        final Long _tmp = DateConverter.dateToTimestamp(value.date);
        if (_tmp == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, _tmp);
        }
        statement.bindLong(6, value.duration);
        if (value.contact == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.contact);
        }
        statement.bindLong(8, value.direction);
        statement.bindLong(9, value.userProfileId);
        statement.bindLong(10, value.status);
        statement.bindLong(11, value.isBlablaCall);
        statement.bindLong(12, value.callType);
        statement.bindLong(13, value.seen);
        if (value.cost == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, value.cost);
        }
        // Parameter 15 is the WHERE key; it repeats value.id, so only an existing row with that id
        // is changed.
        statement.bindLong(15, value.id);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every call of one profile; rows of other profiles stay.
        final String _query = "DELETE FROM calls WHERE user_profile_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteCall = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Both conditions must match, so a key that belongs to another profile deletes nothing.
        final String _query = "DELETE FROM calls WHERE user_profile_id = ? AND _id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfMakeCallsSeen = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Marks all of a profile's calls as seen at once, whatever their type.
        final String _query = "UPDATE calls SET seen = 1 WHERE user_profile_id = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final CallEntity callEntity) {
    // Room check made before this thread opens its own transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    // endTransaction commits only if setTransactionSuccessful ran; if insertAndReturnId throws,
    // the flag is never set and the insert is rolled back.
    try {
      // Result is the row id SQLite reports for the inserted row.
      long _result = __insertionAdapterOfCallEntity.insertAndReturnId(callEntity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final CallEntity blaCall) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Matches by `_id` only; an entity whose id has no row deletes nothing and raises no error.
      __deletionAdapterOfCallEntity.handle(blaCall);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final CallEntity blaCall) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle returns the number of rows changed: updating an entity with id 7 gives 1 when row 7
      // exists and 0 when it does not.
      _total +=__updateAdapterOfCallEntity.handle(blaCall);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(final int userProfileId) {
    __db.assertNotSuspendingTransaction();
    // Arguments are bound before the transaction opens; the finally block releases the statement
    // even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, userProfileId);
    __db.beginTransaction();
    try {
      // The count of deleted rows is dropped, so callers cannot tell whether anything was removed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteCall(final int userProfileId, final String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCall.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, userProfileId);
    _argIndex = 2;
    // A null id binds NULL, and `_id = NULL` is never true in SQL, so nothing is deleted.
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      // The key arrives as a String and is bound as text, so the match against `_id` follows
      // SQLite's type affinity rules.
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteCall.release(_stmt);
    }
  }

  @Override
  public int makeCallsSeen(final int userProfileId) {
    __db.assertNotSuspendingTransaction();
    // Same acquire, bind, transaction and release order as deleteAll, but the row count is
    // returned.
    final SupportSQLiteStatement _stmt = __preparedStmtOfMakeCallsSeen.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, userProfileId);
    __db.beginTransaction();
    try {
      // executeUpdateDelete counts every row the WHERE matches, including rows already seen: 3
      // calls for the profile with 1 already seen returns 3.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfMakeCallsSeen.release(_stmt);
    }
  }

  @Override
  public List<CallEntity> getAllCalls(final int userProfileId) {
    // Newest date first; SQLite sorts NULL as the smallest value, so rows with a null date come
    // last.
    final String _sql = "SELECT * FROM calls WHERE user_profile_id = ? ORDER BY date DESC";
    // Pooled query object sized for one argument; release in the finally block returns it to the
    // pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userProfileId);
    __db.assertNotSuspendingTransaction();
    // Runs the query without copying the cursor and with no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are looked up by name once before the loop; a missing column throws instead
      // of reading the wrong one.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfCallId = CursorUtil.getColumnIndexOrThrow(_cursor, "call_id");
      final int _cursorIndexOfGroupConferenceJid = CursorUtil.getColumnIndexOrThrow(_cursor, "group_conference_jid");
      final int _cursorIndexOfConferenceToken = CursorUtil.getColumnIndexOrThrow(_cursor, "conference_token");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfContact = CursorUtil.getColumnIndexOrThrow(_cursor, "contact");
      // The `type` column feeds the entity field `direction`.
      final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfUserProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_profile_id");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfIsBlablaCall = CursorUtil.getColumnIndexOrThrow(_cursor, "is_blabla_call");
      final int _cursorIndexOfCallType = CursorUtil.getColumnIndexOrThrow(_cursor, "call_type");
      final int _cursorIndexOfSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "seen");
      final int _cursorIndexOfCost = CursorUtil.getColumnIndexOrThrow(_cursor, "cost");
      // Presized to the row count; a profile with no calls gets an empty list, never null.
      final List<CallEntity> _result = new ArrayList<CallEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CallEntity _item;
        _item = new CallEntity();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfCallId)) {
          _item.callId = null;
        } else {
          _item.callId = _cursor.getString(_cursorIndexOfCallId);
        }
        if (_cursor.isNull(_cursorIndexOfGroupConferenceJid)) {
          _item.groupConferenceJid = null;
        } else {
          _item.groupConferenceJid = _cursor.getString(_cursorIndexOfGroupConferenceJid);
        }
        if (_cursor.isNull(_cursorIndexOfConferenceToken)) {
          _item.conferenceToken = null;
        } else {
          _item.conferenceToken = _cursor.getString(_cursorIndexOfConferenceToken);
        }
        // Checking isNull first keeps a NULL date distinct from a timestamp of 0 before
        // DateConverter turns it back into a date.
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfDate);
        }
        _item.date = DateConverter.fromTimestamp(_tmp);
        // Numeric columns are read without a null check because the matching entity fields are
        // primitives.
        _item.duration = _cursor.getLong(_cursorIndexOfDuration);
        if (_cursor.isNull(_cursorIndexOfContact)) {
          _item.contact = null;
        } else {
          _item.contact = _cursor.getString(_cursorIndexOfContact);
        }
        _item.direction = _cursor.getInt(_cursorIndexOfDirection);
        _item.userProfileId = _cursor.getInt(_cursorIndexOfUserProfileId);
        _item.status = _cursor.getInt(_cursorIndexOfStatus);
        _item.isBlablaCall = _cursor.getInt(_cursorIndexOfIsBlablaCall);
        _item.callType = _cursor.getInt(_cursorIndexOfCallType);
        _item.seen = _cursor.getInt(_cursorIndexOfSeen);
        if (_cursor.isNull(_cursorIndexOfCost)) {
          _item.cost = null;
        } else {
          _item.cost = _cursor.getString(_cursorIndexOfCost);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor and pooled query are both released even if reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CallEntity getLastCall(final int userProfileId) {
    // Picks the row with the highest `_id`, not the latest `date`, so a call inserted later with
    // an older date still wins.
    final String _sql = "SELECT * FROM calls WHERE user_profile_id = ? ORDER BY _id DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userProfileId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfCallId = CursorUtil.getColumnIndexOrThrow(_cursor, "call_id");
      final int _cursorIndexOfGroupConferenceJid = CursorUtil.getColumnIndexOrThrow(_cursor, "group_conference_jid");
      final int _cursorIndexOfConferenceToken = CursorUtil.getColumnIndexOrThrow(_cursor, "conference_token");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfContact = CursorUtil.getColumnIndexOrThrow(_cursor, "contact");
      final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfUserProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_profile_id");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfIsBlablaCall = CursorUtil.getColumnIndexOrThrow(_cursor, "is_blabla_call");
      final int _cursorIndexOfCallType = CursorUtil.getColumnIndexOrThrow(_cursor, "call_type");
      final int _cursorIndexOfSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "seen");
      final int _cursorIndexOfCost = CursorUtil.getColumnIndexOrThrow(_cursor, "cost");
      final CallEntity _result;
      // Only the first row is read; LIMIT 1 means there is at most one.
      if (_cursor.moveToFirst()) {
        _result = new CallEntity();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfCallId)) {
          _result.callId = null;
        } else {
          _result.callId = _cursor.getString(_cursorIndexOfCallId);
        }
        if (_cursor.isNull(_cursorIndexOfGroupConferenceJid)) {
          _result.groupConferenceJid = null;
        } else {
          _result.groupConferenceJid = _cursor.getString(_cursorIndexOfGroupConferenceJid);
        }
        if (_cursor.isNull(_cursorIndexOfConferenceToken)) {
          _result.conferenceToken = null;
        } else {
          _result.conferenceToken = _cursor.getString(_cursorIndexOfConferenceToken);
        }
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfDate);
        }
        _result.date = DateConverter.fromTimestamp(_tmp);
        _result.duration = _cursor.getLong(_cursorIndexOfDuration);
        if (_cursor.isNull(_cursorIndexOfContact)) {
          _result.contact = null;
        } else {
          _result.contact = _cursor.getString(_cursorIndexOfContact);
        }
        _result.direction = _cursor.getInt(_cursorIndexOfDirection);
        _result.userProfileId = _cursor.getInt(_cursorIndexOfUserProfileId);
        _result.status = _cursor.getInt(_cursorIndexOfStatus);
        _result.isBlablaCall = _cursor.getInt(_cursorIndexOfIsBlablaCall);
        _result.callType = _cursor.getInt(_cursorIndexOfCallType);
        _result.seen = _cursor.getInt(_cursorIndexOfSeen);
        if (_cursor.isNull(_cursorIndexOfCost)) {
          _result.cost = null;
        } else {
          _result.cost = _cursor.getString(_cursorIndexOfCost);
        }
      } else {
        // No rows for the profile gives null rather than an empty entity, so callers must check
        // for null.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getNotSeenCallsContacts(final int userProfileId) {
    // GROUP BY contact yields one row per distinct contact, each holding that contact's count of
    // unseen calls of type 3.
    final String _sql = "SELECT count(*) from calls WHERE user_profile_id = ? AND type = 3 AND seen = 0 GROUP BY contact";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userProfileId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // Only the first group is read: contact A with 2 unseen and contact B with 1 produce rows 2
      // and 1, and the method returns whichever row comes first.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        // No unseen type-3 calls for the profile yields no groups, so the result is 0.
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CallEntity> getAllNotSeenCalls(final int userProfileId) {
    // Same filter as getNotSeenCallsContacts but returns the rows themselves; with no ORDER BY,
    // the row order is left to SQLite.
    final String _sql = "SELECT * FROM calls WHERE user_profile_id = ? and type = 3 AND seen = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userProfileId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfCallId = CursorUtil.getColumnIndexOrThrow(_cursor, "call_id");
      final int _cursorIndexOfGroupConferenceJid = CursorUtil.getColumnIndexOrThrow(_cursor, "group_conference_jid");
      final int _cursorIndexOfConferenceToken = CursorUtil.getColumnIndexOrThrow(_cursor, "conference_token");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfContact = CursorUtil.getColumnIndexOrThrow(_cursor, "contact");
      final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfUserProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_profile_id");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfIsBlablaCall = CursorUtil.getColumnIndexOrThrow(_cursor, "is_blabla_call");
      final int _cursorIndexOfCallType = CursorUtil.getColumnIndexOrThrow(_cursor, "call_type");
      final int _cursorIndexOfSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "seen");
      final int _cursorIndexOfCost = CursorUtil.getColumnIndexOrThrow(_cursor, "cost");
      // An empty list, never null, comes back when every call of the profile is already seen.
      final List<CallEntity> _result = new ArrayList<CallEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CallEntity _item;
        _item = new CallEntity();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfCallId)) {
          _item.callId = null;
        } else {
          _item.callId = _cursor.getString(_cursorIndexOfCallId);
        }
        if (_cursor.isNull(_cursorIndexOfGroupConferenceJid)) {
          _item.groupConferenceJid = null;
        } else {
          _item.groupConferenceJid = _cursor.getString(_cursorIndexOfGroupConferenceJid);
        }
        if (_cursor.isNull(_cursorIndexOfConferenceToken)) {
          _item.conferenceToken = null;
        } else {
          _item.conferenceToken = _cursor.getString(_cursorIndexOfConferenceToken);
        }
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfDate);
        }
        _item.date = DateConverter.fromTimestamp(_tmp);
        _item.duration = _cursor.getLong(_cursorIndexOfDuration);
        if (_cursor.isNull(_cursorIndexOfContact)) {
          _item.contact = null;
        } else {
          _item.contact = _cursor.getString(_cursorIndexOfContact);
        }
        _item.direction = _cursor.getInt(_cursorIndexOfDirection);
        _item.userProfileId = _cursor.getInt(_cursorIndexOfUserProfileId);
        _item.status = _cursor.getInt(_cursorIndexOfStatus);
        _item.isBlablaCall = _cursor.getInt(_cursorIndexOfIsBlablaCall);
        _item.callType = _cursor.getInt(_cursorIndexOfCallType);
        _item.seen = _cursor.getInt(_cursorIndexOfSeen);
        if (_cursor.isNull(_cursorIndexOfCost)) {
          _item.cost = null;
        } else {
          _item.cost = _cursor.getString(_cursorIndexOfCost);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reports no converters that must be supplied to the database for this DAO; DateConverter is
   * called here through static methods.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
