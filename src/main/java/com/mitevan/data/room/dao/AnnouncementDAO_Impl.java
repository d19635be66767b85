/*
 * Stores Announcement objects in the announcement table for each user profile and reads them back.
 * Single-entity insert, delete and update go through Room adapters that bind the fourteen columns
 * by position and identify rows by announcement_id. Each of these runs in its own transaction.
 * Profile-wide writes reuse two shared compiled statements, each acquired and released around a
 * single execution: one rewrites the read column for the whole profile, and the other removes the
 * profile's type 0 rows. Both reads borrow a query object, walk a cursor, and close the cursor and
 * release the query in a finally block.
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

import com.mitevan.data.room.model.Announcement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AnnouncementDAO_Impl implements AnnouncementDAO {
  // Database used for every transaction and query; the adapters and shared statements are bound to
  // it.
  private final RoomDatabase __db;

  // With INSERT OR REPLACE, an announcement that conflicts on a unique or primary key replaces the
  // stored row instead of failing.
  private final EntityInsertionAdapter<Announcement> __insertionAdapterOfAnnouncement;

  // Deletes by announcement_id only, so the other fields of the passed object play no part.
  private final EntityDeletionOrUpdateAdapter<Announcement> __deletionAdapterOfAnnouncement;

  // Rewrites all fourteen columns of the rows whose announcement_id matches, binding the id twice:
  // as the new value in parameter 1 and as the key in parameter 15.
  private final EntityDeletionOrUpdateAdapter<Announcement> __updateAdapterOfAnnouncement;

  // Shared statement that rewrites the read column for every announcement of a profile.
  private final SharedSQLiteStatement __preparedStmtOfUpdateSeen;

  // Shared statement that deletes a profile's rows whose type is 0.
  private final SharedSQLiteStatement __preparedStmtOfDeleteUpdateAnnouncements;

  public AnnouncementDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAnnouncement = new EntityInsertionAdapter<Announcement>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `announcement` (`announcement_id`,`user_profile_id`,`title`,`sub_title`,`body`,`type`,`read`,`file_name`,`second_file_name`,`domain`,`file_status`,`file_type`,`call_to_action_name`,`call_to_action_url`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Announcement value) {
        // bindString does not accept null, so each null string is bound as SQL NULL. The int
        // columns type, read, fileStatus and fileType are primitives and are bound directly.
        if (value.announcementId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.announcementId);
        }
        stmt.bindLong(2, value.userProfileId);
        if (value.title == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.title);
        }
        if (value.subTitle == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.subTitle);
        }
        if (value.body == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.body);
        }
        // type is stored as a plain integer; deleteUpdateAnnouncements removes rows where it is 0.
        stmt.bindLong(6, value.type);
        // read is an int, not a boolean: getUnReadAnnouncements counts rows where it is 1, and
        // updateSeen writes 0.
        stmt.bindLong(7, value.read);
        if (value.fileName == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.fileName);
        }
        if (value.secondFileName == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.secondFileName);
        }
        if (value.domain == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.domain);
        }
        stmt.bindLong(11, value.fileStatus);
        stmt.bindLong(12, value.fileType);
        if (value.callToActionName == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.callToActionName);
        }
        if (value.callToActionUrl == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.callToActionUrl);
        }
      }
    };
    this.__deletionAdapterOfAnnouncement = new EntityDeletionOrUpdateAdapter<Announcement>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `announcement` WHERE `announcement_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Announcement value) {
        // A null announcementId binds NULL, which no row equals, so delete returns 0.
        if (value.announcementId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.announcementId);
        }
      }
    };
    this.__updateAdapterOfAnnouncement = new EntityDeletionOrUpdateAdapter<Announcement>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, a constraint failure throws out of handle, so update's transaction ends
        // without being marked successful and rolls back.
        return "UPDATE OR ABORT `announcement` SET `announcement_id` = ?,`user_profile_id` = ?,`title` = ?,`sub_title` = ?,`body` = ?,`type` = ?,`read` = ?,`file_name` = ?,`second_file_name` = ?,`domain` = ?,`file_status` = ?,`file_type` = ?,`call_to_action_name` = ?,`call_to_action_url` = ? WHERE `announcement_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Announcement value) {
        if (value.announcementId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.announcementId);
        }
        stmt.bindLong(2, value.userProfileId);
        if (value.title == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.title);
        }
        if (value.subTitle == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.subTitle);
        }
        if (value.body == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.body);
        }
        stmt.bindLong(6, value.type);
        stmt.bindLong(7, value.read);
        if (value.fileName == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.fileName);
        }
        if (value.secondFileName == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.secondFileName);
        }
        if (value.domain == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.domain);
        }
        stmt.bindLong(11, value.fileStatus);
        stmt.bindLong(12, value.fileType);
        if (value.callToActionName == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.callToActionName);
        }
        if (value.callToActionUrl == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.callToActionUrl);
        }
        // Parameter 15 is the WHERE key; since the same id goes into parameter 1, the key of the
        // row stays the same.
        if (value.announcementId == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.announcementId);
        }
      }
    };
    this.__preparedStmtOfUpdateSeen = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE announcement SET read = 0 WHERE user_profile_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteUpdateAnnouncements = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only the profile's rows with type 0 are removed; announcements of any other type are
        // kept.
        final String _query = "DELETE FROM announcement WHERE type = 0 AND user_profile_id = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final Announcement announcement) {
    // Rejects the call if a suspending transaction is in progress on this database.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns SQLite's rowid for the written row, not announcementId.
      final long _result = __insertionAdapterOfAnnouncement.insertAndReturnId(announcement);
      // If the insert throws, this mark is skipped and endTransaction rolls the insert back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final Announcement announcement) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns the number of rows removed whose announcement_id matches, 0 when there are
      // none.
      _total +=__deletionAdapterOfAnnouncement.handle(announcement);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final Announcement announcement) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // Returns the number of rows matched by announcement_id; when none match, no row is created
      // and the result is 0.
      _total +=__updateAdapterOfAnnouncement.handle(announcement);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateSeen(final int userProfileId) {
    __db.assertNotSuspendingTransaction();
    // Acquires the shared statement before binding; the finally block releases it even if
    // execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSeen.acquire();
    int _argIndex = 1;
    // The single placeholder is the profile id.
    _stmt.bindLong(_argIndex, userProfileId);
    __db.beginTransaction();
    try {
      // The affected-row count is dropped, since the method returns nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateSeen.release(_stmt);
    }
  }

  @Override
  public void deleteUpdateAnnouncements(final int userProfileId) {
    __db.assertNotSuspendingTransaction();
    // Same acquire, bind, execute and release sequence as updateSeen, using the delete statement.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUpdateAnnouncements.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, userProfileId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteUpdateAnnouncements.release(_stmt);
    }
  }

  @Override
  public List<Announcement> getAllAnnouncement(final int userProfileId) {
    // Returns every announcement of the profile, read or not. There is no ORDER BY, so rows come
    // in whatever order SQLite yields.
    final String _sql = "SELECT * FROM announcement WHERE user_profile_id = ?";
    // The borrowed query object is released in the finally block, after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userProfileId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Resolves column indices by name once; a missing column throws before any row is read.
      final int _cursorIndexOfAnnouncementId = CursorUtil.getColumnIndexOrThrow(_cursor, "announcement_id");
      final int _cursorIndexOfUserProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_profile_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSubTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_title");
      final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfSecondFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "second_file_name");
      final int _cursorIndexOfDomain = CursorUtil.getColumnIndexOrThrow(_cursor, "domain");
      final int _cursorIndexOfFileStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "file_status");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "file_type");
      final int _cursorIndexOfCallToActionName = CursorUtil.getColumnIndexOrThrow(_cursor, "call_to_action_name");
      final int _cursorIndexOfCallToActionUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "call_to_action_url");
      // Pre-sized to the row count; no matching rows gives an empty list, not null.
      final List<Announcement> _result = new ArrayList<Announcement>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpAnnouncementId;
        if (_cursor.isNull(_cursorIndexOfAnnouncementId)) {
          _tmpAnnouncementId = null;
        } else {
          _tmpAnnouncementId = _cursor.getString(_cursorIndexOfAnnouncementId);
        }
        // The int columns are read with getInt and no isNull check, unlike the string columns.
        final int _tmpUserProfileId;
        _tmpUserProfileId = _cursor.getInt(_cursorIndexOfUserProfileId);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final String _tmpSubTitle;
        if (_cursor.isNull(_cursorIndexOfSubTitle)) {
          _tmpSubTitle = null;
        } else {
          _tmpSubTitle = _cursor.getString(_cursorIndexOfSubTitle);
        }
        final String _tmpBody;
        if (_cursor.isNull(_cursorIndexOfBody)) {
          _tmpBody = null;
        } else {
          _tmpBody = _cursor.getString(_cursorIndexOfBody);
        }
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final int _tmpRead;
        _tmpRead = _cursor.getInt(_cursorIndexOfRead);
        final String _tmpFileName;
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        }
        final String _tmpSecondFileName;
        if (_cursor.isNull(_cursorIndexOfSecondFileName)) {
          _tmpSecondFileName = null;
        } else {
          _tmpSecondFileName = _cursor.getString(_cursorIndexOfSecondFileName);
        }
        final String _tmpDomain;
        if (_cursor.isNull(_cursorIndexOfDomain)) {
          _tmpDomain = null;
        } else {
          _tmpDomain = _cursor.getString(_cursorIndexOfDomain);
        }
        final int _tmpFileStatus;
        _tmpFileStatus = _cursor.getInt(_cursorIndexOfFileStatus);
        final int _tmpFileType;
        _tmpFileType = _cursor.getInt(_cursorIndexOfFileType);
        final String _tmpCallToActionName;
        if (_cursor.isNull(_cursorIndexOfCallToActionName)) {
          _tmpCallToActionName = null;
        } else {
          _tmpCallToActionName = _cursor.getString(_cursorIndexOfCallToActionName);
        }
        final String _tmpCallToActionUrl;
        if (_cursor.isNull(_cursorIndexOfCallToActionUrl)) {
          _tmpCallToActionUrl = null;
        } else {
          _tmpCallToActionUrl = _cursor.getString(_cursorIndexOfCallToActionUrl);
        }
        // Arguments have to follow the constructor's parameter order. Swapping two int values such
        // as type and read would still compile but would fill the wrong fields.
        _result.add(new Announcement(_tmpAnnouncementId,_tmpUserProfileId,_tmpTitle,_tmpSubTitle,_tmpBody,_tmpType,_tmpRead,_tmpFileName,_tmpSecondFileName,_tmpDomain,_tmpFileStatus,_tmpFileType,_tmpCallToActionName,_tmpCallToActionUrl));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getUnReadAnnouncements(final int userProfileId) {
    final String _sql = "SELECT COUNT(announcement_id) FROM announcement WHERE read = 1  AND user_profile_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userProfileId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT yields one row even when nothing matches: e.g. a profile with no read = 1 rows gives
      // getInt(0) = 0. The else branch covers a cursor with no row at all.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Empty, because every column maps directly to a String or an int, so no type converters are
  // needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
