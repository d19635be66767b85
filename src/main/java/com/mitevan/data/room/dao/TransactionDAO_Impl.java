/*
 * Stores and reads TransactionEntity rows in the transactions table through Room, with one column
 * for each entity field across sixteen columns. Writes go through three adapters and one shared
 * DELETE statement, all built once in the constructor. Every write runs inside its own database
 * transaction, which rolls back if a step throws. Reads bind a per-user filter into a pooled query
 * and map each cursor row, field by field, into a new entity, converting the date column through
 * DateConverter. Every read closes its cursor and returns the query to its pool. All methods block
 * the calling thread.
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
import com.mitevan.data.room.model.TransactionEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room DAO for the transactions table. The DAO's userId is matched against user_id and its
 * packageName against transaction_id (transactionExists) or _id (getTransactionByID).
 */
@SuppressWarnings("unchecked")
public final class TransactionDAO_Impl implements TransactionDAO {
  /**
   * Shared by every adapter and query. It holds the connection and the transaction state that each
   * method begins and ends.
   */
  private final RoomDatabase __db;

  /**
   * Reused for every insert: its statement is compiled once and rebound for each entity.
   */
  private final EntityInsertionAdapter<TransactionEntity> __insertionAdapterOfTransactionEntity;

  /**
   * Matches on the primary key only, so the entity's other fields play no part in which row is
   * deleted.
   */
  private final EntityDeletionOrUpdateAdapter<TransactionEntity> __deletionAdapterOfTransactionEntity;

  /**
   * Rewrites every column of the row whose _id equals the entity's id.
   */
  private final EntityDeletionOrUpdateAdapter<TransactionEntity> __updateAdapterOfTransactionEntity;

  /**
   * Compiled statement shared between calls, so each use must pair acquire with release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public TransactionDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Builds only the adapter here; the INSERT text from createQuery is not compiled until the
    // first insert.
    this.__insertionAdapterOfTransactionEntity = new EntityInsertionAdapter<TransactionEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so an entity that was never saved inserts with
        // no key of its own, while any other id is written as given. OR ABORT makes a constraint
        // violation fail this statement with an exception instead of replacing or skipping the
        // row.
        return "INSERT OR ABORT INTO `transactions` (`_id`,`transaction_id`,`user_id`,`amount`,`beneficiary`,`type`,`status`,`date`,`countryId`,`operatorId`,`productId`,`countryName`,`operatorName`,`purchase_data`,`data_signature`,`bundleId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TransactionEntity value) {
        // Placeholder numbers follow the column list in createQuery one to one, from 1 for _id to
        // 16 for bundleId, so reordering either side writes values into the wrong columns.
        stmt.bindLong(1, value.id);
        // Text fields go through a null check, so a null string is stored as SQL NULL instead of
        // being passed to bindString.
        if (value.transactionID == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.transactionID);
        }
        // Numeric fields are bound without a null branch.
        stmt.bindLong(3, value.userID);
        if (value.amount == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.amount);
        }
        if (value.beneficiary == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.beneficiary);
        }
        stmt.bindLong(6, value.type);
        stmt.bindLong(7, value.status);
        final Long _tmp;
        // The date is first turned into a Long timestamp; a null result stores NULL in the date
        // column.
        _tmp = DateConverter.dateToTimestamp(value.date);
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp);
        }
        stmt.bindLong(9, value.countryId);
        stmt.bindLong(10, value.operatorId);
        stmt.bindLong(11, value.productId);
        if (value.countryName == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.countryName);
        }
        if (value.operatorName == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.operatorName);
        }
        if (value.purchaseData == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.purchaseData);
        }
        if (value.dataSignature == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.dataSignature);
        }
        if (value.bundleId == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.bundleId);
        }
      }
    };
    this.__deletionAdapterOfTransactionEntity = new EntityDeletionOrUpdateAdapter<TransactionEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `transactions` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TransactionEntity value) {
        // Only the id is bound, so a detached copy with a matching id deletes the stored row even
        // if its other fields differ.
        stmt.bindLong(1, value.id);
      }
    };
    // Update binding mirrors the insert adapter, plus one extra placeholder for the WHERE clause.
    this.__updateAdapterOfTransactionEntity = new EntityDeletionOrUpdateAdapter<TransactionEntity>(__db) {
      @Override
      public String createQuery() {
        // Every column is set, _id included, but _id is set to the same value it is matched on, so
        // the key never changes through update.
        return "UPDATE OR ABORT `transactions` SET `_id` = ?,`transaction_id` = ?,`user_id` = ?,`amount` = ?,`beneficiary` = ?,`type` = ?,`status` = ?,`date` = ?,`countryId` = ?,`operatorId` = ?,`productId` = ?,`countryName` = ?,`operatorName` = ?,`purchase_data` = ?,`data_signature` = ?,`bundleId` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TransactionEntity value) {
        // Placeholders 1 to 16 are bound in the same order as in the insert adapter.
        stmt.bindLong(1, value.id);
        if (value.transactionID == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.transactionID);
        }
        stmt.bindLong(3, value.userID);
        if (value.amount == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.amount);
        }
        if (value.beneficiary == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.beneficiary);
        }
        stmt.bindLong(6, value.type);
        stmt.bindLong(7, value.status);
        final Long _tmp;
        _tmp = DateConverter.dateToTimestamp(value.date);
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp);
        }
        stmt.bindLong(9, value.countryId);
        stmt.bindLong(10, value.operatorId);
        stmt.bindLong(11, value.productId);
        if (value.countryName == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.countryName);
        }
        if (value.operatorName == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.operatorName);
        }
        if (value.purchaseData == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.purchaseData);
        }
        if (value.dataSignature == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.dataSignature);
        }
        if (value.bundleId == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.bundleId);
        }
        // Placeholder 17 feeds the WHERE clause. With id 42, only the row whose _id is 42 is
        // rewritten; if no such row exists, nothing changes and the count stays 0.
        stmt.bindLong(17, value.id);
      }
    };
    // Holds the per-user bulk delete used by deleteAll.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only user_id is bound, so all of one user's rows go, whatever their type or status.
        final String _query = "DELETE FROM transactions WHERE user_id = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final TransactionEntity transaction) {
    // Fails fast if the calling thread is inside a suspending Room transaction, which this
    // blocking call must not join.
    __db.assertNotSuspendingTransaction();
    // Even this single statement runs in a transaction, so it commits or rolls back as a unit and
    // nests inside any transaction the caller already has open.
    __db.beginTransaction();
    try {
      // Returns the row id SQLite reports for the new row. An OR ABORT conflict throws before
      // setTransactionSuccessful, so endTransaction rolls the insert back.
      long _result = __insertionAdapterOfTransactionEntity.insertAndReturnId(transaction);
      // Must run before endTransaction; without it the finally block would roll the insert back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Placed in finally so the transaction always ends, including when the insert throws.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final TransactionEntity transaction) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of affected rows, which is discarded here, so deleting a row
      // that is absent quietly does nothing.
      __deletionAdapterOfTransactionEntity.handle(transaction);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final TransactionEntity transaction) {
    // Same guard and transaction pattern as insert and delete.
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // _total starts at 0 and receives the number of rows changed: 1 when a row with that id
      // exists, 0 otherwise.
      _total +=__updateAdapterOfTransactionEntity.handle(transaction);
      __db.setTransactionSuccessful();
      // Returned inside the try, so the count is only seen after the transaction is marked
      // successful.
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(final int userId) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement, or a fresh one if the shared one is already
    // in use.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    int _argIndex = 1;
    // Bound before the transaction starts, since binding needs no transaction and only execution
    // does.
    _stmt.bindLong(_argIndex, userId);
    __db.beginTransaction();
    try {
      // The affected count is discarded; a user with no rows deletes nothing and does not fail.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction and inside finally, so the shared statement is freed even
      // when the delete throws. Without this, every later call would compile a new statement.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<TransactionEntity> getAllTransactions(final int userId) {
    // SQLite sorts NULL lowest, so under DESC the rows whose date is NULL come last.
    final String _sql = "SELECT * FROM transactions WHERE user_id = ? ORDER BY date DESC";
    // Takes a pooled query object sized for one argument; the release in finally returns it to the
    // pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // userId is the only argument, at placeholder 1.
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    // false skips copying the cursor into memory, and null passes no cancellation signal; the
    // query runs on the calling thread.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are looked up by name once, before the loop. If a column is missing from
      // the result, the call throws here instead of returning half-filled entities.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfTransactionID = CursorUtil.getColumnIndexOrThrow(_cursor, "transaction_id");
      final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfBeneficiary = CursorUtil.getColumnIndexOrThrow(_cursor, "beneficiary");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfCountryId = CursorUtil.getColumnIndexOrThrow(_cursor, "countryId");
      final int _cursorIndexOfOperatorId = CursorUtil.getColumnIndexOrThrow(_cursor, "operatorId");
      final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
      final int _cursorIndexOfCountryName = CursorUtil.getColumnIndexOrThrow(_cursor, "countryName");
      final int _cursorIndexOfOperatorName = CursorUtil.getColumnIndexOrThrow(_cursor, "operatorName");
      final int _cursorIndexOfPurchaseData = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_data");
      final int _cursorIndexOfDataSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "data_signature");
      final int _cursorIndexOfBundleId = CursorUtil.getColumnIndexOrThrow(_cursor, "bundleId");
      // Presized to the row count; an empty result gives an empty list, never null.
      final List<TransactionEntity> _result = new ArrayList<TransactionEntity>(_cursor.getCount());
      // Each pass builds a fresh entity, so no two list entries share an object.
      while(_cursor.moveToNext()) {
        final TransactionEntity _item;
        _item = new TransactionEntity();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        // isNull is checked first, so a NULL text column stays null on the entity instead of
        // depending on how the cursor renders a NULL string.
        if (_cursor.isNull(_cursorIndexOfTransactionID)) {
          _item.transactionID = null;
        } else {
          _item.transactionID = _cursor.getString(_cursorIndexOfTransactionID);
        }
        _item.userID = _cursor.getInt(_cursorIndexOfUserID);
        if (_cursor.isNull(_cursorIndexOfAmount)) {
          _item.amount = null;
        } else {
          _item.amount = _cursor.getString(_cursorIndexOfAmount);
        }
        if (_cursor.isNull(_cursorIndexOfBeneficiary)) {
          _item.beneficiary = null;
        } else {
          _item.beneficiary = _cursor.getString(_cursorIndexOfBeneficiary);
        }
        _item.type = _cursor.getInt(_cursorIndexOfType);
        _item.status = _cursor.getInt(_cursorIndexOfStatus);
        // A NULL date is carried as a null Long into DateConverter.fromTimestamp instead of being
        // read as a number.
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfDate);
        }
        _item.date = DateConverter.fromTimestamp(_tmp);
        _item.countryId = _cursor.getInt(_cursorIndexOfCountryId);
        _item.operatorId = _cursor.getInt(_cursorIndexOfOperatorId);
        _item.productId = _cursor.getInt(_cursorIndexOfProductId);
        if (_cursor.isNull(_cursorIndexOfCountryName)) {
          _item.countryName = null;
        } else {
          _item.countryName = _cursor.getString(_cursorIndexOfCountryName);
        }
        if (_cursor.isNull(_cursorIndexOfOperatorName)) {
          _item.operatorName = null;
        } else {
          _item.operatorName = _cursor.getString(_cursorIndexOfOperatorName);
        }
        if (_cursor.isNull(_cursorIndexOfPurchaseData)) {
          _item.purchaseData = null;
        } else {
          _item.purchaseData = _cursor.getString(_cursorIndexOfPurchaseData);
        }
        if (_cursor.isNull(_cursorIndexOfDataSignature)) {
          _item.dataSignature = null;
        } else {
          _item.dataSignature = _cursor.getString(_cursorIndexOfDataSignature);
        }
        if (_cursor.isNull(_cursorIndexOfBundleId)) {
          _item.bundleId = null;
        } else {
          _item.bundleId = _cursor.getString(_cursorIndexOfBundleId);
        }
        _result.add(_item);
      }
      // The list keeps the date DESC order of the query.
      return _result;
    } finally {
      // Closed before the query is released and on every path, so an exception while mapping does
      // not leak the cursor.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public TransactionEntity transactionExists(final int userId, final String packageName) {
    // There is no ORDER BY and only one row is read below, so when several rows share the
    // transaction_id, the one returned is whichever SQLite yields first.
    final String _sql = "SELECT * FROM transactions WHERE user_id = ? AND transaction_id = ?";
    // Sized for two arguments: userId at 1, packageName at 2.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    // A null packageName binds NULL, and transaction_id = NULL is never true in SQL. In that case
    // the method returns null, even if rows with a NULL transaction_id exist.
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Looked up the same way as in getAllTransactions, so a missing column throws before any row
      // is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfTransactionID = CursorUtil.getColumnIndexOrThrow(_cursor, "transaction_id");
      final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfBeneficiary = CursorUtil.getColumnIndexOrThrow(_cursor, "beneficiary");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfCountryId = CursorUtil.getColumnIndexOrThrow(_cursor, "countryId");
      final int _cursorIndexOfOperatorId = CursorUtil.getColumnIndexOrThrow(_cursor, "operatorId");
      final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
      final int _cursorIndexOfCountryName = CursorUtil.getColumnIndexOrThrow(_cursor, "countryName");
      final int _cursorIndexOfOperatorName = CursorUtil.getColumnIndexOrThrow(_cursor, "operatorName");
      final int _cursorIndexOfPurchaseData = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_data");
      final int _cursorIndexOfDataSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "data_signature");
      final int _cursorIndexOfBundleId = CursorUtil.getColumnIndexOrThrow(_cursor, "bundleId");
      final TransactionEntity _result;
      // Only the first row is mapped; any further matches are ignored.
      if(_cursor.moveToFirst()) {
        _result = new TransactionEntity();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfTransactionID)) {
          _result.transactionID = null;
        } else {
          _result.transactionID = _cursor.getString(_cursorIndexOfTransactionID);
        }
        _result.userID = _cursor.getInt(_cursorIndexOfUserID);
        if (_cursor.isNull(_cursorIndexOfAmount)) {
          _result.amount = null;
        } else {
          _result.amount = _cursor.getString(_cursorIndexOfAmount);
        }
        if (_cursor.isNull(_cursorIndexOfBeneficiary)) {
          _result.beneficiary = null;
        } else {
          _result.beneficiary = _cursor.getString(_cursorIndexOfBeneficiary);
        }
        _result.type = _cursor.getInt(_cursorIndexOfType);
        _result.status = _cursor.getInt(_cursorIndexOfStatus);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfDate);
        }
        _result.date = DateConverter.fromTimestamp(_tmp);
        _result.countryId = _cursor.getInt(_cursorIndexOfCountryId);
        _result.operatorId = _cursor.getInt(_cursorIndexOfOperatorId);
        _result.productId = _cursor.getInt(_cursorIndexOfProductId);
        if (_cursor.isNull(_cursorIndexOfCountryName)) {
          _result.countryName = null;
        } else {
          _result.countryName = _cursor.getString(_cursorIndexOfCountryName);
        }
        if (_cursor.isNull(_cursorIndexOfOperatorName)) {
          _result.operatorName = null;
        } else {
          _result.operatorName = _cursor.getString(_cursorIndexOfOperatorName);
        }
        if (_cursor.isNull(_cursorIndexOfPurchaseData)) {
          _result.purchaseData = null;
        } else {
          _result.purchaseData = _cursor.getString(_cursorIndexOfPurchaseData);
        }
        if (_cursor.isNull(_cursorIndexOfDataSignature)) {
          _result.dataSignature = null;
        } else {
          _result.dataSignature = _cursor.getString(_cursorIndexOfDataSignature);
        }
        if (_cursor.isNull(_cursorIndexOfBundleId)) {
          _result.bundleId = null;
        } else {
          _result.bundleId = _cursor.getString(_cursorIndexOfBundleId);
        }
      } else {
        // null means no match, not an empty entity, so callers must test the result for null.
        _result = null;
      }
      // Returned after the finally has closed the cursor; the entity holds copies of the values,
      // not cursor references.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public TransactionEntity getTransactionByID(final int userId, final String packageName) {
    // Runs and maps exactly as transactionExists, except that the second argument is compared with
    // _id instead of transaction_id.
    final String _sql = "SELECT * FROM transactions WHERE user_id = ? AND _id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    // Same NULL rule as transactionExists: a null packageName matches no row and gives null.
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfTransactionID = CursorUtil.getColumnIndexOrThrow(_cursor, "transaction_id");
      final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfBeneficiary = CursorUtil.getColumnIndexOrThrow(_cursor, "beneficiary");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfCountryId = CursorUtil.getColumnIndexOrThrow(_cursor, "countryId");
      final int _cursorIndexOfOperatorId = CursorUtil.getColumnIndexOrThrow(_cursor, "operatorId");
      final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
      final int _cursorIndexOfCountryName = CursorUtil.getColumnIndexOrThrow(_cursor, "countryName");
      final int _cursorIndexOfOperatorName = CursorUtil.getColumnIndexOrThrow(_cursor, "operatorName");
      final int _cursorIndexOfPurchaseData = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_data");
      final int _cursorIndexOfDataSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "data_signature");
      final int _cursorIndexOfBundleId = CursorUtil.getColumnIndexOrThrow(_cursor, "bundleId");
      final TransactionEntity _result;
      // Only the first matching row is mapped.
      if(_cursor.moveToFirst()) {
        _result = new TransactionEntity();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfTransactionID)) {
          _result.transactionID = null;
        } else {
          _result.transactionID = _cursor.getString(_cursorIndexOfTransactionID);
        }
        _result.userID = _cursor.getInt(_cursorIndexOfUserID);
        if (_cursor.isNull(_cursorIndexOfAmount)) {
          _result.amount = null;
        } else {
          _result.amount = _cursor.getString(_cursorIndexOfAmount);
        }
        if (_cursor.isNull(_cursorIndexOfBeneficiary)) {
          _result.beneficiary = null;
        } else {
          _result.beneficiary = _cursor.getString(_cursorIndexOfBeneficiary);
        }
        _result.type = _cursor.getInt(_cursorIndexOfType);
        _result.status = _cursor.getInt(_cursorIndexOfStatus);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfDate);
        }
        _result.date = DateConverter.fromTimestamp(_tmp);
        _result.countryId = _cursor.getInt(_cursorIndexOfCountryId);
        _result.operatorId = _cursor.getInt(_cursorIndexOfOperatorId);
        _result.productId = _cursor.getInt(_cursorIndexOfProductId);
        if (_cursor.isNull(_cursorIndexOfCountryName)) {
          _result.countryName = null;
        } else {
          _result.countryName = _cursor.getString(_cursorIndexOfCountryName);
        }
        if (_cursor.isNull(_cursorIndexOfOperatorName)) {
          _result.operatorName = null;
        } else {
          _result.operatorName = _cursor.getString(_cursorIndexOfOperatorName);
        }
        if (_cursor.isNull(_cursorIndexOfPurchaseData)) {
          _result.purchaseData = null;
        } else {
          _result.purchaseData = _cursor.getString(_cursorIndexOfPurchaseData);
        }
        if (_cursor.isNull(_cursorIndexOfDataSignature)) {
          _result.dataSignature = null;
        } else {
          _result.dataSignature = _cursor.getString(_cursorIndexOfDataSignature);
        }
        if (_cursor.isNull(_cursorIndexOfBundleId)) {
          _result.bundleId = null;
        } else {
          _result.bundleId = _cursor.getString(_cursorIndexOfBundleId);
        }
      } else {
        // No matching row gives null, not an exception.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TransactionEntity> getPendingPurchased(final int userId) {
    // The type and status values are literals in the SQL, not parameters. There is no ORDER BY, so
    // the list comes back in whatever order SQLite returns.
    final String _sql = "SELECT * FROM transactions WHERE user_id = ? AND type = 7 AND status = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Only the user id is bound; the other filters are fixed.
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfTransactionID = CursorUtil.getColumnIndexOrThrow(_cursor, "transaction_id");
      final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfBeneficiary = CursorUtil.getColumnIndexOrThrow(_cursor, "beneficiary");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfCountryId = CursorUtil.getColumnIndexOrThrow(_cursor, "countryId");
      final int _cursorIndexOfOperatorId = CursorUtil.getColumnIndexOrThrow(_cursor, "operatorId");
      final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
      final int _cursorIndexOfCountryName = CursorUtil.getColumnIndexOrThrow(_cursor, "countryName");
      final int _cursorIndexOfOperatorName = CursorUtil.getColumnIndexOrThrow(_cursor, "operatorName");
      final int _cursorIndexOfPurchaseData = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_data");
      final int _cursorIndexOfDataSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "data_signature");
      final int _cursorIndexOfBundleId = CursorUtil.getColumnIndexOrThrow(_cursor, "bundleId");
      // Mapping matches getAllTransactions; only the filter and the lack of ordering differ.
      final List<TransactionEntity> _result = new ArrayList<TransactionEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TransactionEntity _item;
        _item = new TransactionEntity();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfTransactionID)) {
          _item.transactionID = null;
        } else {
          _item.transactionID = _cursor.getString(_cursorIndexOfTransactionID);
        }
        _item.userID = _cursor.getInt(_cursorIndexOfUserID);
        if (_cursor.isNull(_cursorIndexOfAmount)) {
          _item.amount = null;
        } else {
          _item.amount = _cursor.getString(_cursorIndexOfAmount);
        }
        if (_cursor.isNull(_cursorIndexOfBeneficiary)) {
          _item.beneficiary = null;
        } else {
          _item.beneficiary = _cursor.getString(_cursorIndexOfBeneficiary);
        }
        _item.type = _cursor.getInt(_cursorIndexOfType);
        _item.status = _cursor.getInt(_cursorIndexOfStatus);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfDate);
        }
        _item.date = DateConverter.fromTimestamp(_tmp);
        _item.countryId = _cursor.getInt(_cursorIndexOfCountryId);
        _item.operatorId = _cursor.getInt(_cursorIndexOfOperatorId);
        _item.productId = _cursor.getInt(_cursorIndexOfProductId);
        if (_cursor.isNull(_cursorIndexOfCountryName)) {
          _item.countryName = null;
        } else {
          _item.countryName = _cursor.getString(_cursorIndexOfCountryName);
        }
        if (_cursor.isNull(_cursorIndexOfOperatorName)) {
          _item.operatorName = null;
        } else {
          _item.operatorName = _cursor.getString(_cursorIndexOfOperatorName);
        }
        if (_cursor.isNull(_cursorIndexOfPurchaseData)) {
          _item.purchaseData = null;
        } else {
          _item.purchaseData = _cursor.getString(_cursorIndexOfPurchaseData);
        }
        if (_cursor.isNull(_cursorIndexOfDataSignature)) {
          _item.dataSignature = null;
        } else {
          _item.dataSignature = _cursor.getString(_cursorIndexOfDataSignature);
        }
        if (_cursor.isNull(_cursorIndexOfBundleId)) {
          _item.bundleId = null;
        } else {
          _item.bundleId = _cursor.getString(_cursorIndexOfBundleId);
        }
        _result.add(_item);
      }
      // Empty when the user has no rows matching both literals.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TransactionEntity> getTopUpTransactions(final int userId) {
    // Matches rows whose type is either listed literal. As in getAllTransactions, NULL dates sort
    // last under DESC.
    final String _sql = "SELECT * FROM transactions WHERE user_id = ? AND type IN (4, 5) ORDER BY date DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // As in the other reads, the user filter is the only bound value.
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfTransactionID = CursorUtil.getColumnIndexOrThrow(_cursor, "transaction_id");
      final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfBeneficiary = CursorUtil.getColumnIndexOrThrow(_cursor, "beneficiary");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfCountryId = CursorUtil.getColumnIndexOrThrow(_cursor, "countryId");
      final int _cursorIndexOfOperatorId = CursorUtil.getColumnIndexOrThrow(_cursor, "operatorId");
      final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
      final int _cursorIndexOfCountryName = CursorUtil.getColumnIndexOrThrow(_cursor, "countryName");
      final int _cursorIndexOfOperatorName = CursorUtil.getColumnIndexOrThrow(_cursor, "operatorName");
      final int _cursorIndexOfPurchaseData = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_data");
      final int _cursorIndexOfDataSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "data_signature");
      final int _cursorIndexOfBundleId = CursorUtil.getColumnIndexOrThrow(_cursor, "bundleId");
      // An empty list comes back when the user has no rows of those types.
      final List<TransactionEntity> _result = new ArrayList<TransactionEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TransactionEntity _item;
        _item = new TransactionEntity();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfTransactionID)) {
          _item.transactionID = null;
        } else {
          _item.transactionID = _cursor.getString(_cursorIndexOfTransactionID);
        }
        _item.userID = _cursor.getInt(_cursorIndexOfUserID);
        if (_cursor.isNull(_cursorIndexOfAmount)) {
          _item.amount = null;
        } else {
          _item.amount = _cursor.getString(_cursorIndexOfAmount);
        }
        if (_cursor.isNull(_cursorIndexOfBeneficiary)) {
          _item.beneficiary = null;
        } else {
          _item.beneficiary = _cursor.getString(_cursorIndexOfBeneficiary);
        }
        _item.type = _cursor.getInt(_cursorIndexOfType);
        _item.status = _cursor.getInt(_cursorIndexOfStatus);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfDate);
        }
        _item.date = DateConverter.fromTimestamp(_tmp);
        _item.countryId = _cursor.getInt(_cursorIndexOfCountryId);
        _item.operatorId = _cursor.getInt(_cursorIndexOfOperatorId);
        _item.productId = _cursor.getInt(_cursorIndexOfProductId);
        if (_cursor.isNull(_cursorIndexOfCountryName)) {
          _item.countryName = null;
        } else {
          _item.countryName = _cursor.getString(_cursorIndexOfCountryName);
        }
        if (_cursor.isNull(_cursorIndexOfOperatorName)) {
          _item.operatorName = null;
        } else {
          _item.operatorName = _cursor.getString(_cursorIndexOfOperatorName);
        }
        if (_cursor.isNull(_cursorIndexOfPurchaseData)) {
          _item.purchaseData = null;
        } else {
          _item.purchaseData = _cursor.getString(_cursorIndexOfPurchaseData);
        }
        if (_cursor.isNull(_cursorIndexOfDataSignature)) {
          _item.dataSignature = null;
        } else {
          _item.dataSignature = _cursor.getString(_cursorIndexOfDataSignature);
        }
        if (_cursor.isNull(_cursorIndexOfBundleId)) {
          _item.bundleId = null;
        } else {
          _item.bundleId = _cursor.getString(_cursorIndexOfBundleId);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Returns the pooled query even when mapping throws.
      _statement.release();
    }
  }

  /**
   * Empty because DateConverter is only called through static methods above, so there is no
   * converter instance to supply to this DAO.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
