/*
 * Implements ContactDAO against the user_roster table through the RoomDatabase given to the
 * constructor. The constructor builds two entity adapters (insert-or-replace, and update by _id)
 * and two reusable soft-delete statements. Each write method runs one of these in its own
 * transaction, so callers must not be inside a suspending transaction. Deletion never removes
 * rows; it sets deleted = 1. The single read query skips those rows, left-joins each remaining
 * contact to its image file and returns ContactFile pairs whose file may be null.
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

import com.mitevan.data.room.model.ContactEntity;
import com.mitevan.data.room.model.File;
import com.mitevan.data.room.rawObject.compObject.ContactFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The fields hold SQL templates and binders that are built once in the constructor and reused by
 * every call; no per-call data is kept in fields.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ContactDAO_Impl implements ContactDAO {
  // Supplies connections and transactions; every adapter and statement below is built on this same
  // database.
  private final RoomDatabase __db;

  // Writes all 19 columns of a ContactEntity with INSERT OR REPLACE; only insert uses it.
  private final EntityInsertionAdapter<ContactEntity> __insertionAdapterOfContactEntity;

  // Binds the same 19 columns plus the entity's id for the WHERE clause; only update uses it.
  private final EntityDeletionOrUpdateAdapter<ContactEntity> __updateAdapterOfContactEntity;

  // Reusable statement that marks rows deleted by phone and profile id; delete acquires and
  // releases it on each call.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  // Reusable statement used by deleteById; its SQL is the same phone-and-profile soft delete as
  // __preparedStmtOfDelete.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  // Only builds the SQL templates; no database work happens until one of the methods below runs.
  public ContactDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfContactEntity = new EntityInsertionAdapter<ContactEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL for _id. A new entity with id 0 is written with
        // a NULL key. An entity with id 42 is written with key 42 and replaces any row it
        // conflicts with.
        return "INSERT OR REPLACE INTO `user_roster` (`_id`,`user_profile_id`,`phone`,`name`,`status_message`,`presence`,`subscription`,`last_seen`,`image_file_id`,`mute_Notification`,`prevent_notification`,`mute_internal_notification`,`in_chat_background`,`is_private`,`is_blocked`,`seen_is_enabled`,`public_key`,`message_key`,`deleted`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContactEntity value) {
        // Placeholder order must match the column list above. Note that field jid fills column
        // phone and field type fills column subscription.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.userProfileId);
        // Android SQLite statements reject a null passed to bindString, so every nullable string
        // is checked and bound as SQL NULL instead.
        if (value.jid == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.jid);
        }
        if (value.name == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.name);
        }
        if (value.statusMessage == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.statusMessage);
        }
        // Primitive fields cannot be null, so they are bound directly as longs.
        stmt.bindLong(6, value.presence);
        stmt.bindLong(7, value.type);
        stmt.bindLong(8, value.lastSeen);
        stmt.bindLong(9, value.imageFileId);
        stmt.bindLong(10, value.muteNotification);
        stmt.bindLong(11, value.preventNotification);
        stmt.bindLong(12, value.muteInternalNotification);
        if (value.InChatBackground == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.InChatBackground);
        }
        stmt.bindLong(14, value.isPrivate);
        stmt.bindLong(15, value.isBlocked);
        stmt.bindLong(16, value.seenEnabled);
        if (value.publicKey == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.publicKey);
        }
        if (value.messageKey == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.messageKey);
        }
        stmt.bindLong(19, value.deleted);
      }
    };
    this.__updateAdapterOfContactEntity = new EntityDeletionOrUpdateAdapter<ContactEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict fail this statement instead of replacing rows,
        // unlike the insert adapter.
        return "UPDATE OR ABORT `user_roster` SET `_id` = ?,`user_profile_id` = ?,`phone` = ?,`name` = ?,`status_message` = ?,`presence` = ?,`subscription` = ?,`last_seen` = ?,`image_file_id` = ?,`mute_Notification` = ?,`prevent_notification` = ?,`mute_internal_notification` = ?,`in_chat_background` = ?,`is_private` = ?,`is_blocked` = ?,`seen_is_enabled` = ?,`public_key` = ?,`message_key` = ?,`deleted` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContactEntity value) {
        // Placeholders 1 to 19 mirror the insert binding, so both adapters write the same columns
        // in the same order.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.userProfileId);
        if (value.jid == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.jid);
        }
        if (value.name == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.name);
        }
        if (value.statusMessage == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.statusMessage);
        }
        stmt.bindLong(6, value.presence);
        stmt.bindLong(7, value.type);
        stmt.bindLong(8, value.lastSeen);
        stmt.bindLong(9, value.imageFileId);
        stmt.bindLong(10, value.muteNotification);
        stmt.bindLong(11, value.preventNotification);
        stmt.bindLong(12, value.muteInternalNotification);
        if (value.InChatBackground == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.InChatBackground);
        }
        stmt.bindLong(14, value.isPrivate);
        stmt.bindLong(15, value.isBlocked);
        stmt.bindLong(16, value.seenEnabled);
        if (value.publicKey == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.publicKey);
        }
        if (value.messageKey == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.messageKey);
        }
        stmt.bindLong(19, value.deleted);
        // Placeholder 20 is the WHERE key. For an entity with id 7 the statement sets _id = 7 and
        // matches WHERE _id = 7, so the key itself never changes.
        stmt.bindLong(20, value.id);
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Rows are only flagged, not removed, so the data stays in the table while
        // getAllContactsWithFiles stops returning it.
        final String _query = "UPDATE user_roster SET deleted = 1 WHERE phone = ? AND user_profile_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // deleteById matches by phone and user_profile_id exactly as delete does; no row id is
        // involved.
        final String _query = "UPDATE user_roster SET deleted = 1 WHERE phone = ? AND user_profile_id = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final ContactEntity contact) {
    // The assertion rejects a call made while a suspending transaction is open on this database.
    // The blocking transaction below would not work correctly there.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the rowid SQLite reports for the written row. When id was 0, this is the key the
      // database assigned.
      final long _result = __insertionAdapterOfContactEntity.insertAndReturnId(contact);
      // Success must be marked before endTransaction; otherwise endTransaction rolls the insert
      // back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final ContactEntity contact) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed: 0 when no row has the entity's id, otherwise
      // the count matched by _id.
      _total +=__updateAdapterOfContactEntity.handle(contact);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final String phone, final int userProfileId) {
    __db.assertNotSuspendingTransaction();
    // The acquired statement may be the shared cached instance, so both arguments are bound fresh
    // on every call.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    // A null phone is bound as SQL NULL. Because phone = NULL is never true, a null phone updates
    // no rows.
    if (phone == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, phone);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, userProfileId);
    __db.beginTransaction();
    try {
      // Returns the number of matched rows. Rows already flagged deleted still match, so calling
      // delete twice returns the same count both times.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Release runs in finally, so the shared statement is returned even when the update throws.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public void deleteById(final String phone, final int userProfileId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    if (phone == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, phone);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, userProfileId);
    __db.beginTransaction();
    try {
      // The row count from executeUpdateDelete is ignored here.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public List<ContactFile> getAllContactsWithFiles(final int id) {
    // The subquery keeps only this profile's non-deleted contacts and sorts them by name before
    // the join. The LEFT JOIN keeps contacts whose image_file_id matches no file, filling every
    // files column with NULL.
    final String _sql = "SELECT files.*, user_roster.* FROM (SELECT * FROM user_roster WHERE (user_roster.user_profile_id = ? AND deleted = 0) ORDER BY user_roster.name ) AS user_roster LEFT JOIN files ON user_roster.image_file_id = files.file_id";
    // The second argument is the number of bind placeholders in _sql, here the single profile id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    // Passing false reads the live cursor without copying it first; null means the query has no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved once, before the loop, and getColumnIndexOrThrow fails fast if
      // the result lacks a named column.
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "file_id");
      // "type" here is the files column. The contact's type comes from the roster column
      // subscription, read through _cursorIndexOfType_1.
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
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfUserProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_profile_id");
      final int _cursorIndexOfJid = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfStatusMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "status_message");
      final int _cursorIndexOfPresence = CursorUtil.getColumnIndexOrThrow(_cursor, "presence");
      final int _cursorIndexOfType_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "subscription");
      final int _cursorIndexOfLastSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "last_seen");
      final int _cursorIndexOfImageFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "image_file_id");
      final int _cursorIndexOfMuteNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "mute_Notification");
      final int _cursorIndexOfPreventNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "prevent_notification");
      final int _cursorIndexOfMuteInternalNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "mute_internal_notification");
      final int _cursorIndexOfInChatBackground = CursorUtil.getColumnIndexOrThrow(_cursor, "in_chat_background");
      final int _cursorIndexOfIsPrivate = CursorUtil.getColumnIndexOrThrow(_cursor, "is_private");
      final int _cursorIndexOfIsBlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "is_blocked");
      final int _cursorIndexOfSeenEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "seen_is_enabled");
      final int _cursorIndexOfPublicKey = CursorUtil.getColumnIndexOrThrow(_cursor, "public_key");
      final int _cursorIndexOfMessageKey = CursorUtil.getColumnIndexOrThrow(_cursor, "message_key");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      // The cursor's row count is used as the initial capacity, since the loop adds one item per
      // row.
      final List<ContactFile> _result = new ArrayList<ContactFile>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ContactFile _item;
        final File _tmpFile;
        // A File is built only if at least one files column is non-null. A contact with no
        // matching file yields all-NULL file columns from the LEFT JOIN and gets a null file.
        if (! (_cursor.isNull(_cursorIndexOfFileId) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfRemoteImageId) && _cursor.isNull(_cursorIndexOfDirection) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfFirstLocalLocation) && _cursor.isNull(_cursorIndexOfSecondLocalLocation) && _cursor.isNull(_cursorIndexOfRemoteLocation) && _cursor.isNull(_cursorIndexOfSecondRemoteLocation) && _cursor.isNull(_cursorIndexOfFileKey) && _cursor.isNull(_cursorIndexOfFileSize) && _cursor.isNull(_cursorIndexOfDuration) && _cursor.isNull(_cursorIndexOfCaption) && _cursor.isNull(_cursorIndexOfFileTitle) && _cursor.isNull(_cursorIndexOfFileFormat) && _cursor.isNull(_cursorIndexOfForwardCounter))) {
          final long _tmpFileId;
          // file_id is read as a long, while the contact's image_file_id below is read as an int.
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
          // Constructor arguments follow the column order of the files table as read above.
          _tmpFile = new File(_tmpFileId,_tmpType,_tmpRemoteImageId,_tmpDirection,_tmpStatus,_tmpFirstLocalLocation,_tmpSecondLocalLocation,_tmpRemoteLocation,_tmpSecondRemoteLocation,_tmpFileKey,_tmpFileSize,_tmpDuration,_tmpCaption,_tmpFileTitle,_tmpFileFormat,_tmpForwardCounter);
        } else  {
          _tmpFile = null;
        }
        final ContactEntity _tmpContact;
        // The contact is null only if every roster column in the row is NULL. This test mirrors
        // the file check above.
        if (! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfUserProfileId) && _cursor.isNull(_cursorIndexOfJid) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfStatusMessage) && _cursor.isNull(_cursorIndexOfPresence) && _cursor.isNull(_cursorIndexOfType_1) && _cursor.isNull(_cursorIndexOfLastSeen) && _cursor.isNull(_cursorIndexOfImageFileId) && _cursor.isNull(_cursorIndexOfMuteNotification) && _cursor.isNull(_cursorIndexOfPreventNotification) && _cursor.isNull(_cursorIndexOfMuteInternalNotification) && _cursor.isNull(_cursorIndexOfInChatBackground) && _cursor.isNull(_cursorIndexOfIsPrivate) && _cursor.isNull(_cursorIndexOfIsBlocked) && _cursor.isNull(_cursorIndexOfSeenEnabled) && _cursor.isNull(_cursorIndexOfPublicKey) && _cursor.isNull(_cursorIndexOfMessageKey) && _cursor.isNull(_cursorIndexOfDeleted))) {
          _tmpContact = new ContactEntity();
          // The contact id is read as an int, though insert binds it as a long.
          _tmpContact.id = _cursor.getInt(_cursorIndexOfId);
          _tmpContact.userProfileId = _cursor.getInt(_cursorIndexOfUserProfileId);
          if (_cursor.isNull(_cursorIndexOfJid)) {
            _tmpContact.jid = null;
          } else {
            _tmpContact.jid = _cursor.getString(_cursorIndexOfJid);
          }
          if (_cursor.isNull(_cursorIndexOfName)) {
            _tmpContact.name = null;
          } else {
            _tmpContact.name = _cursor.getString(_cursorIndexOfName);
          }
          if (_cursor.isNull(_cursorIndexOfStatusMessage)) {
            _tmpContact.statusMessage = null;
          } else {
            _tmpContact.statusMessage = _cursor.getString(_cursorIndexOfStatusMessage);
          }
          _tmpContact.presence = _cursor.getInt(_cursorIndexOfPresence);
          _tmpContact.type = _cursor.getInt(_cursorIndexOfType_1);
          _tmpContact.lastSeen = _cursor.getLong(_cursorIndexOfLastSeen);
          _tmpContact.imageFileId = _cursor.getInt(_cursorIndexOfImageFileId);
          _tmpContact.muteNotification = _cursor.getInt(_cursorIndexOfMuteNotification);
          _tmpContact.preventNotification = _cursor.getInt(_cursorIndexOfPreventNotification);
          _tmpContact.muteInternalNotification = _cursor.getInt(_cursorIndexOfMuteInternalNotification);
          if (_cursor.isNull(_cursorIndexOfInChatBackground)) {
            _tmpContact.InChatBackground = null;
          } else {
            _tmpContact.InChatBackground = _cursor.getString(_cursorIndexOfInChatBackground);
          }
          _tmpContact.isPrivate = _cursor.getInt(_cursorIndexOfIsPrivate);
          _tmpContact.isBlocked = _cursor.getInt(_cursorIndexOfIsBlocked);
          _tmpContact.seenEnabled = _cursor.getInt(_cursorIndexOfSeenEnabled);
          if (_cursor.isNull(_cursorIndexOfPublicKey)) {
            _tmpContact.publicKey = null;
          } else {
            _tmpContact.publicKey = _cursor.getString(_cursorIndexOfPublicKey);
          }
          if (_cursor.isNull(_cursorIndexOfMessageKey)) {
            _tmpContact.messageKey = null;
          } else {
            _tmpContact.messageKey = _cursor.getString(_cursorIndexOfMessageKey);
          }
          _tmpContact.deleted = _cursor.getInt(_cursorIndexOfDeleted);
        } else  {
          _tmpContact = null;
        }
        // Each joined row becomes one ContactFile pairing the possibly null file with the contact.
        _item = new ContactFile();
        _item.file = _tmpFile;
        _item.contact = _tmpContact;
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both the cursor and the pooled query object are freed in finally, even when mapping a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns no converters, because every mapped field above is a primitive or a String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
