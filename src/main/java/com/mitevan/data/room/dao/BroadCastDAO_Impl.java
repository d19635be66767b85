/*
 * Stores and reads rows of the `broadcasts` table through a Room database, one user profile at a
 * time. The constructor builds an update adapter and a reusable delete statement, both tied to the
 * same database. Update and delete each run in their own transaction. The two queries filter on
 * user_id and copy each cursor row into a BroadCastEntity field by field. creationTime is stored
 * as a nullable Long timestamp and passes through DateConverter in both directions. Every method
 * first asserts that it is not running inside a suspending transaction.
 */
package com.mitevan.data.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.mitevan.data.room.converter.DateConverter;
import com.mitevan.data.room.model.BroadCastEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BroadCastDAO_Impl implements BroadCastDAO {
    /**
     * Database shared by all statements and queries below; also used to open and close each write
     * transaction.
     */
    private final RoomDatabase __db;

    /**
     * Turns one BroadCastEntity into the UPDATE below, matching the row by its broadcast_id.
     */
    private final EntityDeletionOrUpdateAdapter<BroadCastEntity> __updateAdapterOfBroadCastEntity;

    /**
     * Pooled DELETE statement: each call acquires it, binds it and must release it afterwards.
     */
    private final SharedSQLiteStatement __preparedStmtOfDelete;

    public BroadCastDAO_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__updateAdapterOfBroadCastEntity = new EntityDeletionOrUpdateAdapter<BroadCastEntity>(__db) {
            @Override
            public String createQuery() {
                // The same jid is bound to both the SET broadcast_id slot and the WHERE slot, so
                // the key is rewritten to its own value. An entity whose broadcast_id has no row
                // changes nothing and counts as 0.
                return "UPDATE OR ABORT `broadcasts` SET `broadcast_id` = ?,`user_id` = ?,`name` = ?,`in_chat_background` = ?,`creation_time` = ?,`message_key` = ? WHERE `broadcast_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BroadCastEntity value) {
                // Each nullable String column gets an explicit bindNull when the field is null,
                // because bindString does not accept null.
                if (value.jid == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.jid);
                }
                // userProfileId is a primitive and is always bound, widened to long.
                stmt.bindLong(2, value.userProfileId);
                if (value.name == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.name);
                }
                if (value.InChatBackground == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.InChatBackground);
                }
                // The Date becomes a Long timestamp through DateConverter; a null result is stored
                // as SQL NULL.
                final Long _tmp = DateConverter.dateToTimestamp(value.creationTime);
                if (_tmp == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, _tmp);
                }
                if (value.messageKey == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.messageKey);
                }
                // Parameter 7 is the WHERE key, so the row updated is the one whose broadcast_id
                // equals the entity's jid.
                if (value.jid == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.jid);
                }
            }
        };
        this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM broadcasts WHERE broadcast_id = ?";
                return _query;
            }
        };
    }

    @Override
    public int update(final BroadCastEntity broadCastEntity) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle returns the number of rows changed, for example 1 for a match and 0 for none.
            // The commit happens only if setTransactionSuccessful is reached, so an exception
            // rolls the update back.
            final int _total = __updateAdapterOfBroadCastEntity.handle(broadCastEntity);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(final String id) {
        __db.assertNotSuspendingTransaction();
        // acquire may hand back the shared compiled statement; the finally block must release it
        // so later calls can reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        // A null id binds NULL, and `broadcast_id = NULL` is never true in SQL, so no row is
        // deleted.
        if (id == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, id);
        }
        __db.beginTransaction();
        try {
            // The count of deleted rows is discarded, so deleting an unknown id completes
            // silently.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDelete.release(_stmt);
        }
    }

    @Override
    public BroadCastEntity getBroadCastById(final String broadCastId, final int myUserId) {
        final String _sql = "SELECT * FROM broadcasts WHERE user_id = ? AND broadcast_id = ?";
        // 2 is the number of ? placeholders in _sql.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // user_id is the first placeholder and broadcast_id the second, following the SQL order
        // rather than the parameter order.
        _statement.bindLong(_argIndex, myUserId);
        _argIndex = 2;
        if (broadCastId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, broadCastId);
        }
        __db.assertNotSuspendingTransaction();
        // Runs without a cancellation signal and outside any transaction.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up by name once, and the lookup throws if the table
            // lacks a column.
            final int _cursorIndexOfJid = CursorUtil.getColumnIndexOrThrow(_cursor, "broadcast_id");
            final int _cursorIndexOfUserProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfInChatBackground = CursorUtil.getColumnIndexOrThrow(_cursor, "in_chat_background");
            final int _cursorIndexOfCreationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "creation_time");
            final int _cursorIndexOfMessageKey = CursorUtil.getColumnIndexOrThrow(_cursor, "message_key");
            final BroadCastEntity _result;
            // Only the first row is read; if no row matches both user_id and broadcast_id, the
            // result is null.
            if (_cursor.moveToFirst()) {
                _result = new BroadCastEntity();
                if (_cursor.isNull(_cursorIndexOfJid)) {
                    _result.jid = null;
                } else {
                    _result.jid = _cursor.getString(_cursorIndexOfJid);
                }
                _result.userProfileId = _cursor.getInt(_cursorIndexOfUserProfileId);
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _result.name = null;
                } else {
                    _result.name = _cursor.getString(_cursorIndexOfName);
                }
                if (_cursor.isNull(_cursorIndexOfInChatBackground)) {
                    _result.InChatBackground = null;
                } else {
                    _result.InChatBackground = _cursor.getString(_cursorIndexOfInChatBackground);
                }
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfCreationTime)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfCreationTime);
                }
                // A NULL creation_time reaches the converter as a null Long.
                _result.creationTime = DateConverter.fromTimestamp(_tmp);
                if (_cursor.isNull(_cursorIndexOfMessageKey)) {
                    _result.messageKey = null;
                } else {
                    _result.messageKey = _cursor.getString(_cursorIndexOfMessageKey);
                }
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and the query is returned to its pool even when mapping throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<BroadCastEntity> getAllBroadCasts(final int myUserId) {
        final String _sql = "SELECT * FROM broadcasts WHERE user_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, myUserId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfJid = CursorUtil.getColumnIndexOrThrow(_cursor, "broadcast_id");
            final int _cursorIndexOfUserProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfInChatBackground = CursorUtil.getColumnIndexOrThrow(_cursor, "in_chat_background");
            final int _cursorIndexOfCreationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "creation_time");
            final int _cursorIndexOfMessageKey = CursorUtil.getColumnIndexOrThrow(_cursor, "message_key");
            // The list is presized to the row count so adding items never grows it.
            final List<BroadCastEntity> _result = new ArrayList<BroadCastEntity>(_cursor.getCount());
            // moveToNext starts before the first row, so an empty result returns an empty list,
            // never null.
            while(_cursor.moveToNext()) {
                final BroadCastEntity _item;
                _item = new BroadCastEntity();
                if (_cursor.isNull(_cursorIndexOfJid)) {
                    _item.jid = null;
                } else {
                    _item.jid = _cursor.getString(_cursorIndexOfJid);
                }
                _item.userProfileId = _cursor.getInt(_cursorIndexOfUserProfileId);
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _item.name = null;
                } else {
                    _item.name = _cursor.getString(_cursorIndexOfName);
                }
                if (_cursor.isNull(_cursorIndexOfInChatBackground)) {
                    _item.InChatBackground = null;
                } else {
                    _item.InChatBackground = _cursor.getString(_cursorIndexOfInChatBackground);
                }
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfCreationTime)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfCreationTime);
                }
                _item.creationTime = DateConverter.fromTimestamp(_tmp);
                if (_cursor.isNull(_cursorIndexOfMessageKey)) {
                    _item.messageKey = null;
                } else {
                    _item.messageKey = _cursor.getString(_cursorIndexOfMessageKey);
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
     * Returns no converter classes; DateConverter is only called statically in this class.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
