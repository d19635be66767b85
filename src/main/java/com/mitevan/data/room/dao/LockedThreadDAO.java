/*
 * Declares a replacing insert, a delete and a per-user listing for the locked_threads table; Room
 * implements them from these annotations.
 */
package com.mitevan.data.room.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.mitevan.data.room.model.LockedThread;

import java.util.List;

@Dao
public interface LockedThreadDAO {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(LockedThread lockedThread);

    @Delete
    void delete(LockedThread lockedThread);

    /**
     * Gives an empty list, not null, when the user has no rows.
     */
    @Query("SELECT * FROM locked_threads WHERE user_id = :userId")
    List<LockedThread> getAllLockedThreads(int userId);

}
