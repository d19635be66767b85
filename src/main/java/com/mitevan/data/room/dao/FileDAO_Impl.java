/*
 * Maps File objects to rows of the files table and back, running every statement through the
 * RoomDatabase held in __db. The constructor prepares one statement adapter for each kind of
 * write: replacing insert, aborting insert, delete by key, full-row update and clear-table. Each
 * public write method wraps its work in a transaction that commits only if that work returns
 * without throwing. Reads bind their arguments, look up column positions by name once, then copy
 * each column into a new File. The bind code in each insert or update adapter must keep the same
 * column order as its SQL string.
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
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.mitevan.data.room.model.File;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class FileDAO_Impl implements FileDAO {
  /**
   * Database that every statement is compiled against and every transaction is opened on; it is
   * set once in the constructor.
   */
  private final RoomDatabase __db;

  /**
   * Used by insert. INSERT OR REPLACE means a row that clashes on a unique key is removed and the
   * new row is written in its place.
   */
  private final EntityInsertionAdapter<File> __insertionAdapterOfFile;

  /**
   * Used by insertMultiple. INSERT OR ABORT throws on a clash instead of overwriting, and the
   * surrounding transaction then undoes the whole batch.
   */
  private final EntityInsertionAdapter<File> __insertionAdapterOfFile_1;

  /**
   * Deletes by file_id only; the other fields of the passed File are ignored.
   */
  private final EntityDeletionOrUpdateAdapter<File> __deletionAdapterOfFile;

  /**
   * Rewrites every column of the row whose file_id equals the File's id.
   */
  private final EntityDeletionOrUpdateAdapter<File> __updateAdapterOfFile;

  /**
   * Table-wide delete kept as one reusable statement; each acquire must be paired with a release
   * so later calls can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public FileDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFile = new EntityInsertionAdapter<File>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a bound id of 0 into NULL, so when file_id is the integer primary key
        // SQLite assigns a fresh key. Any other id writes that exact key.
        return "INSERT OR REPLACE INTO `files` (`file_id`,`type`,`remote_image_id`,`direction`,`status`,`first_local_location`,`second_local_location`,`remote_location`,`second_remote_location`,`file_key`,`file_size`,`duration`,`caption`,`file_title`,`file_format`,`forward_counter`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, File value) {
        // Placeholder positions follow the column list above: 1 is file_id and 16 is
        // forward_counter. Reordering either side shifts every value into the wrong column.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.type);
        // Each nullable String is bound as SQL NULL when absent, since every placeholder needs an
        // explicit value.
        if (value.remoteImageId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.remoteImageId);
        }
        stmt.bindLong(4, value.direction);
        stmt.bindLong(5, value.status);
        if (value.firstLocalLocation == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.firstLocalLocation);
        }
        if (value.secondLocalLocation == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.secondLocalLocation);
        }
        if (value.remoteLocation == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.remoteLocation);
        }
        if (value.secondRemoteLocation == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.secondRemoteLocation);
        }
        if (value.fileKey == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.fileKey);
        }
        if (value.fileSize == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.fileSize);
        }
        if (value.duration == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.duration);
        }
        if (value.caption == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.caption);
        }
        if (value.title == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.title);
        }
        if (value.format == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.format);
        }
        stmt.bindLong(16, value.forwardCounter);
      }
    };
    this.__insertionAdapterOfFile_1 = new EntityInsertionAdapter<File>(__db) {
      @Override
      public String createQuery() {
        // Same columns and the same nullif key handling as the replacing insert; only the conflict
        // clause differs.
        return "INSERT OR ABORT INTO `files` (`file_id`,`type`,`remote_image_id`,`direction`,`status`,`first_local_location`,`second_local_location`,`remote_location`,`second_remote_location`,`file_key`,`file_size`,`duration`,`caption`,`file_title`,`file_format`,`forward_counter`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, File value) {
        // Binding is identical to the replacing adapter, position for position.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.type);
        if (value.remoteImageId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.remoteImageId);
        }
        stmt.bindLong(4, value.direction);
        stmt.bindLong(5, value.status);
        if (value.firstLocalLocation == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.firstLocalLocation);
        }
        if (value.secondLocalLocation == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.secondLocalLocation);
        }
        if (value.remoteLocation == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.remoteLocation);
        }
        if (value.secondRemoteLocation == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.secondRemoteLocation);
        }
        if (value.fileKey == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.fileKey);
        }
        if (value.fileSize == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.fileSize);
        }
        if (value.duration == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.duration);
        }
        if (value.caption == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.caption);
        }
        if (value.title == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.title);
        }
        if (value.format == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.format);
        }
        stmt.bindLong(16, value.forwardCounter);
      }
    };
    this.__deletionAdapterOfFile = new EntityDeletionOrUpdateAdapter<File>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `files` WHERE `file_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, File value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfFile = new EntityDeletionOrUpdateAdapter<File>(__db) {
      @Override
      public String createQuery() {
        // file_id is set from the same id used in the WHERE clause, so this path never changes a
        // row's key. When no row matches, nothing is updated.
        return "UPDATE OR ABORT `files` SET `file_id` = ?,`type` = ?,`remote_image_id` = ?,`direction` = ?,`status` = ?,`first_local_location` = ?,`second_local_location` = ?,`remote_location` = ?,`second_remote_location` = ?,`file_key` = ?,`file_size` = ?,`duration` = ?,`caption` = ?,`file_title` = ?,`file_format` = ?,`forward_counter` = ? WHERE `file_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, File value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.type);
        if (value.remoteImageId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.remoteImageId);
        }
        stmt.bindLong(4, value.direction);
        stmt.bindLong(5, value.status);
        if (value.firstLocalLocation == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.firstLocalLocation);
        }
        if (value.secondLocalLocation == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.secondLocalLocation);
        }
        if (value.remoteLocation == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.remoteLocation);
        }
        if (value.secondRemoteLocation == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.secondRemoteLocation);
        }
        if (value.fileKey == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.fileKey);
        }
        if (value.fileSize == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.fileSize);
        }
        if (value.duration == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.duration);
        }
        if (value.caption == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.caption);
        }
        if (value.title == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.title);
        }
        if (value.format == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.format);
        }
        stmt.bindLong(16, value.forwardCounter);
        // Position 17 is the WHERE key, bound after the 16 SET values.
        stmt.bindLong(17, value.id);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // With no WHERE clause, this removes every row of the table.
        final String _query = "DELETE FROM files ";
        return _query;
      }
    };
  }

  @Override
  public long insert(final File file) {
    // Refuses to start this blocking transaction from inside a suspending Room transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Yields the SQLite row id of the row just written, including when REPLACE first removed an
      // older row.
      long _result = __insertionAdapterOfFile.insertAndReturnId(file);
      // Marking success before endTransaction is what commits. If the insert throws, this line is
      // skipped and endTransaction rolls back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long[] insertMultiple(final ArrayList<File> files) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns one id per element, in list order. On the first conflict, OR ABORT throws, success
      // is never marked, and no row of the batch is kept.
      long[] _result = __insertionAdapterOfFile_1.insertAndReturnIdsArray(files);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final File file) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns the number of rows affected: 0 when no row has that file_id, 1 when one
      // does.
      _total +=__deletionAdapterOfFile.handle(file);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final File file) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // Counts the rows changed. An absent id gives 0, and no row is inserted in that case.
      _total +=__updateAdapterOfFile.handle(file);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally, after endTransaction, so the shared
    // statement is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public File getFileById(final int id) {
    // The id arrives as an int but is bound as a long, so only keys within the int range can be
    // looked up here.
    final String _sql = "SELECT * FROM files WHERE file_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name in the SELECT * result. A missing column throws
      // here rather than reading the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "file_id");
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
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "file_title");
      final int _cursorIndexOfFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "file_format");
      final int _cursorIndexOfForwardCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "forward_counter");
      final File _result;
      // Only the first row is read; an empty result gives null.
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final String _tmpRemoteImageId;
        // Nullable text columns are checked with isNull first, so NULL stays null instead of being
        // read as a string.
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
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final String _tmpFormat;
        if (_cursor.isNull(_cursorIndexOfFormat)) {
          _tmpFormat = null;
        } else {
          _tmpFormat = _cursor.getString(_cursorIndexOfFormat);
        }
        final int _tmpForwardCounter;
        _tmpForwardCounter = _cursor.getInt(_cursorIndexOfForwardCounter);
        // Argument order must match the File constructor's parameter order.
        _result = new File(_tmpId,_tmpType,_tmpRemoteImageId,_tmpDirection,_tmpStatus,_tmpFirstLocalLocation,_tmpSecondLocalLocation,_tmpRemoteLocation,_tmpSecondRemoteLocation,_tmpFileKey,_tmpFileSize,_tmpDuration,_tmpCaption,_tmpTitle,_tmpFormat,_tmpForwardCounter);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released in finally, so both happen even if
      // mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteMultiple(final int[] ids) {
    __db.assertNotSuspendingTransaction();
    // The IN list gets one placeholder per id, so the SQL text depends on the array length; for
    // example, three ids give IN (?,?,?).
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM files WHERE file_id IN (");
    final int _inputSize = ids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // Ids are bound in array order to positions 1 to n, matching the placeholders. A repeated id
    // still matches its row only once.
    for (int _item : ids) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    // The statement is compiled outside the transaction; only its execution runs inside it.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * No type converters are needed for this DAO's columns, so the list is empty.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
