/*
 * Declares only insert and delete for VideoEditedInfo; insert uses the default aborting conflict
 * strategy.
 */
package com.mitevan.data.room.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;

import com.mitevan.data.room.model.VideoEditedInfo;

@Dao
public interface VideoEditedInfoDAO {


    @Insert
    long insert(VideoEditedInfo videoEditedInfo);

    @Delete
    void delete(VideoEditedInfo videoEditedInfo);

}
