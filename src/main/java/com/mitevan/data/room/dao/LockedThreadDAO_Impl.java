/*
 * Stores and reads LockedThread rows in locked_threads through the RoomDatabase held in __db. The
 * constructor prepares a replacing insert and a delete-by-id adapter. insert and delete each run
 * their adapter inside a transaction that commits only if the adapter returns normally.
 * getAllLockedThreads reads every row for one user_id into new LockedThread objects, filling their
 * fields directly.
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

import com.mitevan.data.room.model.LockedThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class LockedThreadDAO_Impl implements LockedThreadDAO {
  private final RoomDatabase __db;

  /**
   * INSERT OR REPLACE means a clash on a unique key removes the old row before this one is
   * written.
   */
  private final EntityInsertionAdapter<LockedThread> __insertionAdapterOfLockedThread;

  private final EntityDeletionOrUpdateAdapter<LockedThread> __deletionAdapterOfLockedThread;

  public LockedThreadDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLockedThread = new EntityInsertionAdapter<LockedThread>(__db) {
      @Override
      public String createQuery() {
        // nullif sends an id of 0 as NULL so the database can assign the key. The placeholders
        // follow id, jid, user_id, fake_name in that order.
        return "INSERT OR REPLACE INTO `locked_threads` (`id`,`jid`,`user_id`,`fake_name`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LockedThread value) {
        stmt.bindLong(1, value.id);
        if (value.jid == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.jid);
        }
        stmt.bindLong(3, value.userId);
        if (value.fakeName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.fakeName);
        }
      }
    };
    this.__deletionAdapterOfLockedThread = new EntityDeletionOrUpdateAdapter<LockedThread>(__db) {
      @Override
      public String createQuery() {
        // Matches on id only; the jid, userId and fakeName of the passed object play no part.
        return "DELETE FROM `locked_threads` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LockedThread value) {
        stmt.bindLong(1, value.id);
      }
    };
  }

  @Override
  public long insert(final LockedThread lockedThread) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the row just written.
      long _result = __insertionAdapterOfLockedThread.insertAndReturnId(lockedThread);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final LockedThread lockedThread) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The affected-row count is discarded, so deleting a row that does not exist fails silently.
      __deletionAdapterOfLockedThread.handle(lockedThread);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<LockedThread> getAllLockedThreads(final int userId) {
    final String _sql = "SELECT * FROM locked_threads WHERE user_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // user_id is the only filter, and rows of other users are never returned.
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfJid = CursorUtil.getColumnIndexOrThrow(_cursor, "jid");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfFakeName = CursorUtil.getColumnIndexOrThrow(_cursor, "fake_name");
      // The list is sized from the row count up front; zero rows yield an empty list, never null.
      final List<LockedThread> _result = new ArrayList<LockedThread>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LockedThread _item;
        _item = new LockedThread();
        // Fields are copied from the column positions found above. Nullable text is checked with
        // isNull so that NULL stays null.
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfJid)) {
          _item.jid = null;
        } else {
          _item.jid = _cursor.getString(_cursorIndexOfJid);
        }
        _item.userId = _cursor.getInt(_cursorIndexOfUserId);
        if (_cursor.isNull(_cursorIndexOfFakeName)) {
          _item.fakeName = null;
        } else {
          _item.fakeName = _cursor.getString(_cursorIndexOfFakeName);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and the pooled query are released in finally, even if reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
