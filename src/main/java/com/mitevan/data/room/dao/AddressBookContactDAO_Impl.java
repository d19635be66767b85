/*
 * Maps AddressBookContact objects to and from the user_contacts table, and runs each write inside
 * its own database transaction. Entity inserts and updates go through Room adapters that bind the
 * six columns in a fixed order. The single-purpose writes reuse shared compiled statements, which
 * are acquired, bound, executed and released on each call. Deleting by phone is soft: it sets
 * deleted to 1, and getAllAddressBookContacts returns only the profile's rows whose deleted is 0.
 * deleteAll removes the profile's rows outright. Each query and write method blocks and first
 * checks that no suspending transaction is in progress.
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

import com.mitevan.data.room.model.AddressBookContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AddressBookContactDAO_Impl implements AddressBookContactDAO {
  // Database on which every method opens its transaction; the adapters and shared statements below
  // are bound to it.
  private final RoomDatabase __db;

  // Binds all six columns by position. Because the statement is INSERT OR REPLACE, a row that
  // conflicts on a unique or primary key replaces the stored row instead of failing.
  private final EntityInsertionAdapter<AddressBookContact> __insertionAdapterOfAddressBookContact;

  // Finds the target row by phone and binds phoneNumber twice: once as the new value in parameter
  // 3 and once as the key in parameter 7.
  private final EntityDeletionOrUpdateAdapter<AddressBookContact> __updateAdapterOfAddressBookContact;

  // Compiled once and reused across calls. Each caller acquires it and releases it in a finally
  // block so that the next call can use it again.
  private final SharedSQLiteStatement __preparedStmtOfMarkAsSynced;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByPhone;

  private final SharedSQLiteStatement __preparedStmtOfUpdateContactName;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public AddressBookContactDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAddressBookContact = new EntityInsertionAdapter<AddressBookContact>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `user_contacts` (`_id`,`user_profile_id`,`phone`,`contact_name`,`sent`,`deleted`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AddressBookContact value) {
        // bindString does not accept null, so each null string field is bound as SQL NULL instead.
        if (value.contactId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.contactId);
        }
        // userProfileId is a primitive, so it is bound without a null check.
        stmt.bindLong(2, value.userProfileId);
        if (value.phoneNumber == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.phoneNumber);
        }
        if (value.contactName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.contactName);
        }
        final int _tmp;
        // SQLite has no boolean type, so sent is stored as 1 or 0; getAllAddressBookContacts turns
        // it back into a boolean with != 0.
        _tmp = value.sent ? 1 : 0;
        stmt.bindLong(5, _tmp);
        // deleted is stored as a plain integer. A value of 0 keeps the row visible to
        // getAllAddressBookContacts, and deleteByPhone sets it to 1.
        stmt.bindLong(6, value.deleted);
      }
    };
    this.__updateAdapterOfAddressBookContact = new EntityDeletionOrUpdateAdapter<AddressBookContact>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, a constraint failure aborts this statement and throws, so the caller's
        // transaction ends unmarked and rolls back. The WHERE clause uses phone alone, so every
        // row holding that phone is rewritten, whatever its profile.
        return "UPDATE OR ABORT `user_contacts` SET `_id` = ?,`user_profile_id` = ?,`phone` = ?,`contact_name` = ?,`sent` = ?,`deleted` = ? WHERE `phone` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AddressBookContact value) {
        if (value.contactId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.contactId);
        }
        stmt.bindLong(2, value.userProfileId);
        if (value.phoneNumber == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.phoneNumber);
        }
        if (value.contactName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.contactName);
        }
        final int _tmp;
        _tmp = value.sent ? 1 : 0;
        stmt.bindLong(5, _tmp);
        stmt.bindLong(6, value.deleted);
        // Parameter 7 is the WHERE key. With a null phoneNumber the condition phone = NULL is
        // never true in SQL, so no row changes and handle returns 0.
        if (value.phoneNumber == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.phoneNumber);
        }
      }
    };
    this.__preparedStmtOfMarkAsSynced = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Sets sent on every contact of the profile in one statement, including rows that are
        // already sent or soft-deleted.
        final String _query = "UPDATE user_contacts SET sent = 1 WHERE user_profile_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByPhone = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Soft delete: the row stays in the table, and getAllAddressBookContacts stops returning
        // it.
        final String _query = "UPDATE user_contacts SET deleted = 1 WHERE phone = ? AND user_profile_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateContactName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches on both _id and profile, so a contact id that belongs to another profile changes
        // nothing.
        final String _query = "UPDATE user_contacts SET contact_name = ? WHERE _id = ? AND user_profile_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Hard delete of all of the profile's rows, including those already soft-deleted.
        final String _query = "DELETE FROM user_contacts WHERE  user_profile_id = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final AddressBookContact obj) {
    // Rejects the call if a suspending transaction is in progress on this database.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the SQLite rowid assigned to the written row, which is separate from contactId.
      final long _result = __insertionAdapterOfAddressBookContact.insertAndReturnId(obj);
      // If the insert throws, this mark is skipped and endTransaction in the finally block rolls
      // the write back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertMultiple(final List<AddressBookContact> contacts) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All contacts are written in one transaction, so a failure on any one of them undoes the
      // whole list.
      __insertionAdapterOfAddressBookContact.insert(contacts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final AddressBookContact obj) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, e.g. 0 when no row has that phone.
      _total +=__updateAdapterOfAddressBookContact.handle(obj);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateMultiple(final List<AddressBookContact> contacts) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Updates each contact by phone in turn and drops the per-row counts. An exception on any
      // one of them rolls back all of them.
      __updateAdapterOfAddressBookContact.handleMultiple(contacts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void markAsSynced(final int userId) {
    __db.assertNotSuspendingTransaction();
    // Acquires the statement before binding. The finally block releases it even if the update
    // throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkAsSynced.acquire();
    int _argIndex = 1;
    // The only placeholder is user_profile_id.
    _stmt.bindLong(_argIndex, userId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkAsSynced.release(_stmt);
    }
  }

  @Override
  public void deleteByPhone(final String phoneNo, final int userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPhone.acquire();
    int _argIndex = 1;
    // A null phone binds NULL, and because phone = NULL never matches, nothing is marked deleted.
    if (phoneNo == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, phoneNo);
    }
    // Argument indices follow the placeholder order in the query: phone first, then profile.
    _argIndex = 2;
    _stmt.bindLong(_argIndex, userId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByPhone.release(_stmt);
    }
  }

  @Override
  public void updateContactName(final String contactName, final String contactId, final int userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateContactName.acquire();
    int _argIndex = 1;
    // A null name is written as NULL and clears the stored contact name.
    if (contactName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, contactName);
    }
    _argIndex = 2;
    // A null id binds NULL, which no _id equals, so nothing is renamed.
    if (contactId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, contactId);
    }
    _argIndex = 3;
    _stmt.bindLong(_argIndex, userId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateContactName.release(_stmt);
    }
  }

  @Override
  public int deleteAll(final int userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, userId);
    __db.beginTransaction();
    try {
      // Number of rows removed, e.g. 0 when the profile had no contacts.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<AddressBookContact> getAllAddressBookContacts(final int userId) {
    // Rows with deleted = 1 are left out. There is no ORDER BY, so rows come back in whatever
    // order SQLite yields.
    final String _sql = "SELECT * FROM user_contacts WHERE (user_profile_id = ? AND deleted = 0)";
    // Borrows a query object sized for one argument; the finally block releases it after closing
    // the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Resolves column positions by name once, before the loop. A missing column throws before
      // any row is read.
      final int _cursorIndexOfContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfUserProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_profile_id");
      final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      final int _cursorIndexOfContactName = CursorUtil.getColumnIndexOrThrow(_cursor, "contact_name");
      final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      // Pre-sized to the row count; when no row matches, the result is an empty list, not null.
      final List<AddressBookContact> _result = new ArrayList<AddressBookContact>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpContactId;
        if (_cursor.isNull(_cursorIndexOfContactId)) {
          _tmpContactId = null;
        } else {
          _tmpContactId = _cursor.getString(_cursorIndexOfContactId);
        }
        final String _tmpPhoneNumber;
        if (_cursor.isNull(_cursorIndexOfPhoneNumber)) {
          _tmpPhoneNumber = null;
        } else {
          _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
        }
        final String _tmpContactName;
        if (_cursor.isNull(_cursorIndexOfContactName)) {
          _tmpContactName = null;
        } else {
          _tmpContactName = _cursor.getString(_cursorIndexOfContactName);
        }
        final boolean _tmpSent;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSent);
        // Any non-zero value reads as true, so a stored 2 would also count as sent.
        _tmpSent = _tmp != 0;
        final int _tmpDeleted;
        _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted);
        // The constructor takes no profile id, so userProfileId is assigned after the object is
        // built.
        final AddressBookContact _item = new AddressBookContact(_tmpContactId,_tmpPhoneNumber,_tmpContactName,_tmpSent,_tmpDeleted);
        _item.userProfileId = _cursor.getInt(_cursorIndexOfUserProfileId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Empty, because the only non-string column type, the boolean sent, is converted by hand.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
