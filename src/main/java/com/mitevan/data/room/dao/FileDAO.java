/*
 * Declares the Room operations on the files table: single and batch replacing writes, whole-table
 * or id-list deletes, and lookup of one file by file_id.
 */
package com.mitevan.data.room.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.mitevan.data.room.model.File;

import java.util.ArrayList;

@Dao
public interface FileDAO {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(File message);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    int update(File message);

    @Delete()
    int delete(File message);

    @Query("DELETE FROM files")
    void deleteAll();

    /**
     * An empty fileIds array expands to an empty IN list, which matches no rows.
     */
    @Query("DELETE FROM files WHERE file_id IN (:fileIds)")
    void deleteMultiple(int[] fileIds);

    /**
     * Returns null when no row has the given file_id.
     */
    @Query("SELECT * FROM files WHERE file_id = :fileId")
    File getFileById(int fileId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long[] insertMultiple(ArrayList<File> files);
}
