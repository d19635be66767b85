/*
 * Stores and removes video_edited_info rows through a RoomDatabase. The constructor builds two
 * statement adapters: one inserts or replaces a whole row, and one deletes a row by `_id`.
 * `insert` and `delete` each run their adapter inside their own transaction on the shared
 * database.
 */
package com.mitevan.data.room.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.mitevan.data.room.model.VideoEditedInfo;

import java.util.Collections;
import java.util.List;

public final class VideoEditedInfoDAO_Impl implements VideoEditedInfoDAO {

    private final RoomDatabase __db;
    private final EntityInsertionAdapter<VideoEditedInfo> __insertionAdapterOfVideoEditedInfo;
    private final EntityDeletionOrUpdateAdapter<VideoEditedInfo> __deletionAdapterOfVideoEditedInfo;


    public VideoEditedInfoDAO_Impl(RoomDatabase database) {
        this.__db = database;
        this.__insertionAdapterOfVideoEditedInfo = new EntityInsertionAdapter<VideoEditedInfo>(database) {
            @Override
            public String createQuery() {
                // `nullif(?, 0)` turns an id of 0 into NULL, so SQLite assigns a fresh rowid. With
                // id 0 a new row is added, while with id 7 OR REPLACE overwrites any existing row
                // 7.
                return "INSERT OR REPLACE INTO `video_edited_info` (`_id`,`file_id`,`start_time`,`end_time`,`rotation_value`,`original_width`,`original_height`,`result_width`,`result_height`,`bit_rate`,`original_path`,`output_file_path`,`compress`,`video_recorded_in_blabla`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, VideoEditedInfo value) {
                // The bind indexes follow the column list in the query, 1 through 14, so adding or
                // reordering a column means renumbering every bind below.
                statement.bindLong(1, value.id);
                statement.bindLong(2, value.fileId);
                statement.bindLong(3, value.startTime);
                statement.bindLong(4, value.endTime);
                // Nullable strings are bound as SQL NULL explicitly instead of being passed as
                // null to bindString.
                if (value.rotationValue == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.rotationValue);
                }
                statement.bindLong(6, value.originalWidth);
                statement.bindLong(7, value.originalHeight);
                statement.bindLong(8, value.resultWidth);
                statement.bindLong(9, value.resultHeight);
                statement.bindLong(10, value.bitrate);
                if (value.originalPath == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, value.originalPath);
                }
                if (value.outputFilePath == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, value.outputFilePath);
                }
                final int _tmp;
                // Booleans are stored as integers, true as 1 and false as 0. The same applies to
                // column 14.
                _tmp = value.compress ? 1 : 0;
                statement.bindLong(13, _tmp);
                final int _tmp_1;
                _tmp_1 = value.videoRecordedInBlaBla ? 1 : 0;
                statement.bindLong(14, _tmp_1);
            }
        };
        this.__deletionAdapterOfVideoEditedInfo = new EntityDeletionOrUpdateAdapter<VideoEditedInfo>(database) {
            @Override
            public String createQuery() {
                // Only `_id` decides which row is deleted, and the entity's other fields are
                // ignored.
                return "DELETE FROM `video_edited_info` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, VideoEditedInfo value) {
                statement.bindLong(1, value.id);
            }
        };
    }

    @Override
    public long insert(final VideoEditedInfo videoEditedInfo) {
        // The transaction is opened only after this check, which keeps this blocking call out of a
        // suspending transaction.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Returns the rowid written. For a replaced row this is the id of the row that was
            // inserted in its place.
            long _result = __insertionAdapterOfVideoEditedInfo.insertAndReturnId(videoEditedInfo);
            // The transaction commits only if it is marked successful before endTransaction. If
            // the insert throws, the finally block ends it without this mark and the write is
            // rolled back.
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(final VideoEditedInfo videoEditedInfo) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The number of rows deleted is discarded, so deleting an entity with no matching
            // `_id` is silent.
            __deletionAdapterOfVideoEditedInfo.handle(videoEditedInfo);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * No type converters are needed, since every field binds directly as a long or a string.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
