/*
 * Stores, changes and reads active_bundle rows for ActiveBundleDao on top of one RoomDatabase. The
 * constructor builds five reusable statements once, all bound to that database: an
 * insert-or-replace and an update that bind all eighteen entity fields in column order, a delete
 * by id, a delete by user profile and a cancellation-date update by bundle id. Every write method
 * runs its work inside its own transaction on the calling thread. The single query maps each row
 * of one user profile back into a new ActiveBundle. The entity's bundleType field is kept in the
 * with_wifi column in both directions.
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

import com.mitevan.data.room.model.ActiveBundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ActiveBundleDao_Impl implements ActiveBundleDao {
  // Database that every adapter and shared statement below is bound to, and whose transaction
  // calls wrap each write.
  private final RoomDatabase __db;

  // Prepared once and reused by insert; the adapter binds each entity in turn into the same
  // statement.
  private final EntityInsertionAdapter<ActiveBundle> __insertionAdapterOfActiveBundle;

  private final EntityDeletionOrUpdateAdapter<ActiveBundle> __deletionAdapterOfActiveBundle;

  private final EntityDeletionOrUpdateAdapter<ActiveBundle> __updateAdapterOfActiveBundle;

  // Shared statements are handed out by acquire and must be given back with release, which each
  // caller does in a finally block.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllBundles;

  private final SharedSQLiteStatement __preparedStmtOfUpdateByIdcancelDate;

  public ActiveBundleDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfActiveBundle = new EntityInsertionAdapter<ActiveBundle>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that clashes on the table's primary or unique key is deleted and
        // the new row written, so inserting an existing id overwrites it instead of failing.
        // Placeholders 1 to 18 follow this column list exactly, so bind below must keep the same
        // order.
        return "INSERT OR REPLACE INTO `active_bundle` (`id`,`user_profile_id`,`bundle_id`,`name`,`description`,`subscription_date`,`current_server_date`,`expired_date`,`calls`,`mini_calls`,`remaining_calls`,`remaining_mini_calls`,`remaining_wifi_days`,`with_wifi`,`subscription_id`,`cancellationDate`,`paymentGatWay`,`country_iso`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ActiveBundle value) {
        // Nullable text fields bind SQL NULL instead of a string; userProfileId and the three
        // dates are primitives and always bind as integers.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        stmt.bindLong(2, value.userProfileId);
        if (value.bundleId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.bundleId);
        }
        if (value.name == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.name);
        }
        if (value.description == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.description);
        }
        stmt.bindLong(6, value.subscriptionDate);
        stmt.bindLong(7, value.currentServerDate);
        stmt.bindLong(8, value.expiredDate);
        if (value.calls == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.calls);
        }
        if (value.miniCalls == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.miniCalls);
        }
        if (value.remainingCalls == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.remainingCalls);
        }
        if (value.remainingMiniCalls == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.remainingMiniCalls);
        }
        if (value.remainingWifiDays == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.remainingWifiDays);
        }
        // bundleType goes into the with_wifi column at slot 14; getAllActiveBundles reads it back
        // from the same column.
        if (value.bundleType == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.bundleType);
        }
        if (value.subscriptionId == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.subscriptionId);
        }
        if (value.cancellationDate == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.cancellationDate);
        }
        if (value.paymentGatWay == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.paymentGatWay);
        }
        if (value.countryISO == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.countryISO);
        }
      }
    };
    this.__deletionAdapterOfActiveBundle = new EntityDeletionOrUpdateAdapter<ActiveBundle>(__db) {
      @Override
      public String createQuery() {
        // A bundle with a null id binds NULL here, and id = NULL is never true in SQL, so that
        // entity deletes nothing.
        return "DELETE FROM `active_bundle` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ActiveBundle value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
      }
    };
    this.__updateAdapterOfActiveBundle = new EntityDeletionOrUpdateAdapter<ActiveBundle>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint clash throw, which in update leaves the transaction unmarked
        // so the whole batch is rolled back. WHERE id is bound from the same value as SET id, so
        // the key itself never changes and an entity whose id is absent from the table updates no
        // row.
        return "UPDATE OR ABORT `active_bundle` SET `id` = ?,`user_profile_id` = ?,`bundle_id` = ?,`name` = ?,`description` = ?,`subscription_date` = ?,`current_server_date` = ?,`expired_date` = ?,`calls` = ?,`mini_calls` = ?,`remaining_calls` = ?,`remaining_mini_calls` = ?,`remaining_wifi_days` = ?,`with_wifi` = ?,`subscription_id` = ?,`cancellationDate` = ?,`paymentGatWay` = ?,`country_iso` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ActiveBundle value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        stmt.bindLong(2, value.userProfileId);
        if (value.bundleId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.bundleId);
        }
        if (value.name == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.name);
        }
        if (value.description == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.description);
        }
        stmt.bindLong(6, value.subscriptionDate);
        stmt.bindLong(7, value.currentServerDate);
        stmt.bindLong(8, value.expiredDate);
        if (value.calls == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.calls);
        }
        if (value.miniCalls == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.miniCalls);
        }
        if (value.remainingCalls == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.remainingCalls);
        }
        if (value.remainingMiniCalls == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.remainingMiniCalls);
        }
        if (value.remainingWifiDays == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.remainingWifiDays);
        }
        if (value.bundleType == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.bundleType);
        }
        if (value.subscriptionId == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.subscriptionId);
        }
        if (value.cancellationDate == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.cancellationDate);
        }
        if (value.paymentGatWay == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.paymentGatWay);
        }
        if (value.countryISO == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.countryISO);
        }
        // Slot 19 is the WHERE placeholder; it repeats the id bound at slot 1.
        if (value.id == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.id);
        }
      }
    };
    this.__preparedStmtOfDeleteAllBundles = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every bundle row of one user profile, whatever its id or bundle_id.
        final String _query = "delete  FROM active_bundle WHERE user_profile_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateByIdcancelDate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches on bundle_id, not on the id key, so every row sharing that bundle_id gets the
        // new cancellation date, across all user profiles.
        final String _query = "update active_bundle set cancellationDate=?  WHERE bundle_id = ? ";
        return _query;
      }
    };
  }

  @Override
  public void insert(final ActiveBundle... bundles) {
    // Fails fast when called from inside a suspending transaction, before any statement runs.
    __db.assertNotSuspendingTransaction();
    // All bundles go in under one transaction: if any insert throws, setTransactionSuccessful is
    // skipped and endTransaction rolls back every row of this call.
    __db.beginTransaction();
    try {
      __insertionAdapterOfActiveBundle.insert(bundles);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes by id only; the other fields of the passed bundles play no part.
  @Override
  public void delete(final ActiveBundle... bundles) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete once per bundle and totals the rows affected, but that
      // count is dropped here.
      __deletionAdapterOfActiveBundle.handleMultiple(bundles);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final ActiveBundle... bundles) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same all-or-nothing rule as insert: one aborted row rolls back the updates already made in
      // this call.
      __updateAdapterOfActiveBundle.handleMultiple(bundles);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The number of rows removed, returned by executeUpdateDelete, is not passed back to the caller.
  @Override
  public void deleteAllBundles(final int userProfileId) {
    __db.assertNotSuspendingTransaction();
    // The argument is bound before the transaction starts; the statement is released in finally so
    // it goes back for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllBundles.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, userProfileId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllBundles.release(_stmt);
    }
  }

  @Override
  public void updateByIdcancelDate(final String cancellationDate, final String bundleId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateByIdcancelDate.acquire();
    int _argIndex = 1;
    // A null cancellationDate binds NULL and clears the column on matching rows; a null bundleId
    // binds NULL and, since bundle_id = NULL is never true, changes nothing.
    if (cancellationDate == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, cancellationDate);
    }
    _argIndex = 2;
    if (bundleId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, bundleId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateByIdcancelDate.release(_stmt);
    }
  }

  @Override
  public List<ActiveBundle> getAllActiveBundles(final int userProfileId) {
    final String _sql = "SELECT * FROM active_bundle WHERE user_profile_id = ? ";
    // Borrows a pooled query object sized for one argument; release in the finally block gives it
    // back after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userProfileId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once before the loop; getColumnIndexOrThrow throws if the
      // result lacks any of these names, so a renamed column fails here rather than filling the
      // wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_profile_id");
      final int _cursorIndexOfBundleId = CursorUtil.getColumnIndexOrThrow(_cursor, "bundle_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfSubscriptionDate = CursorUtil.getColumnIndexOrThrow(_cursor, "subscription_date");
      final int _cursorIndexOfCurrentServerDate = CursorUtil.getColumnIndexOrThrow(_cursor, "current_server_date");
      final int _cursorIndexOfExpiredDate = CursorUtil.getColumnIndexOrThrow(_cursor, "expired_date");
      final int _cursorIndexOfCalls = CursorUtil.getColumnIndexOrThrow(_cursor, "calls");
      final int _cursorIndexOfMiniCalls = CursorUtil.getColumnIndexOrThrow(_cursor, "mini_calls");
      final int _cursorIndexOfRemainingCalls = CursorUtil.getColumnIndexOrThrow(_cursor, "remaining_calls");
      final int _cursorIndexOfRemainingMiniCalls = CursorUtil.getColumnIndexOrThrow(_cursor, "remaining_mini_calls");
      final int _cursorIndexOfRemainingWifiDays = CursorUtil.getColumnIndexOrThrow(_cursor, "remaining_wifi_days");
      // The with_wifi column feeds bundleType, mirroring slot 14 of the insert and update.
      final int _cursorIndexOfBundleType = CursorUtil.getColumnIndexOrThrow(_cursor, "with_wifi");
      final int _cursorIndexOfSubscriptionId = CursorUtil.getColumnIndexOrThrow(_cursor, "subscription_id");
      final int _cursorIndexOfCancellationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "cancellationDate");
      final int _cursorIndexOfPaymentGatWay = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentGatWay");
      final int _cursorIndexOfCountryISO = CursorUtil.getColumnIndexOrThrow(_cursor, "country_iso");
      // Sized to the row count up front; a user profile with no bundles gets an empty list, never
      // null.
      final List<ActiveBundle> _result = new ArrayList<ActiveBundle>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ActiveBundle _item;
        _item = new ActiveBundle();
        // isNull is checked first so a NULL text column stays null on the entity.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getString(_cursorIndexOfId);
        }
        // Numeric columns are read directly, with no null check.
        _item.userProfileId = _cursor.getInt(_cursorIndexOfUserProfileId);
        if (_cursor.isNull(_cursorIndexOfBundleId)) {
          _item.bundleId = null;
        } else {
          _item.bundleId = _cursor.getString(_cursorIndexOfBundleId);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _item.description = null;
        } else {
          _item.description = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.subscriptionDate = _cursor.getLong(_cursorIndexOfSubscriptionDate);
        _item.currentServerDate = _cursor.getLong(_cursorIndexOfCurrentServerDate);
        _item.expiredDate = _cursor.getLong(_cursorIndexOfExpiredDate);
        if (_cursor.isNull(_cursorIndexOfCalls)) {
          _item.calls = null;
        } else {
          _item.calls = _cursor.getString(_cursorIndexOfCalls);
        }
        if (_cursor.isNull(_cursorIndexOfMiniCalls)) {
          _item.miniCalls = null;
        } else {
          _item.miniCalls = _cursor.getString(_cursorIndexOfMiniCalls);
        }
        if (_cursor.isNull(_cursorIndexOfRemainingCalls)) {
          _item.remainingCalls = null;
        } else {
          _item.remainingCalls = _cursor.getString(_cursorIndexOfRemainingCalls);
        }
        if (_cursor.isNull(_cursorIndexOfRemainingMiniCalls)) {
          _item.remainingMiniCalls = null;
        } else {
          _item.remainingMiniCalls = _cursor.getString(_cursorIndexOfRemainingMiniCalls);
        }
        if (_cursor.isNull(_cursorIndexOfRemainingWifiDays)) {
          _item.remainingWifiDays = null;
        } else {
          _item.remainingWifiDays = _cursor.getString(_cursorIndexOfRemainingWifiDays);
        }
        if (_cursor.isNull(_cursorIndexOfBundleType)) {
          _item.bundleType = null;
        } else {
          _item.bundleType = _cursor.getString(_cursorIndexOfBundleType);
        }
        if (_cursor.isNull(_cursorIndexOfSubscriptionId)) {
          _item.subscriptionId = null;
        } else {
          _item.subscriptionId = _cursor.getString(_cursorIndexOfSubscriptionId);
        }
        if (_cursor.isNull(_cursorIndexOfCancellationDate)) {
          _item.cancellationDate = null;
        } else {
          _item.cancellationDate = _cursor.getString(_cursorIndexOfCancellationDate);
        }
        if (_cursor.isNull(_cursorIndexOfPaymentGatWay)) {
          _item.paymentGatWay = null;
        } else {
          _item.paymentGatWay = _cursor.getString(_cursorIndexOfPaymentGatWay);
        }
        if (_cursor.isNull(_cursorIndexOfCountryISO)) {
          _item.countryISO = null;
        } else {
          _item.countryISO = _cursor.getString(_cursorIndexOfCountryISO);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor closes before the query object returns to the pool.
      _statement.release();
    }
  }

  // No type converters are needed, since every field maps straight to an integer or text column.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
