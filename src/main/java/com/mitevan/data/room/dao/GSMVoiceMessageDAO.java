/*
 * Declares Room operations on the gsm_voice_messages table, most of them limited to one user_id;
 * Room implements them from these annotations.
 */
package com.mitevan.data.room.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.mitevan.data.room.model.GSMVoiceMessageEntity;

import java.util.Date;
import java.util.List;

@Dao
public interface GSMVoiceMessageDAO {

    /**
     * A row that clashes on a unique key is replaced; the call returns the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(GSMVoiceMessageEntity gsmVoiceMessageEntity);

    @Delete
    int delete(GSMVoiceMessageEntity gsmVoiceMessageEntity);

    @Update
    int update(GSMVoiceMessageEntity gsmVoiceMessageEntity);

    @Query("SELECT * FROM gsm_voice_messages WHERE user_id = :userId")
    List<GSMVoiceMessageEntity> getAllGSMVoiceMessages(int userId);

    @Query("SELECT * FROM gsm_voice_messages WHERE id = :id")
    GSMVoiceMessageEntity getGSMVoiceMessageById(int id);

    @Query("SELECT * FROM gsm_voice_messages WHERE remote_id = :remoteId")
    GSMVoiceMessageEntity getGSMVoiceMessageByRemoteId(String remoteId);

    /**
     * Both id and user_id must match, so an id belonging to another user deletes nothing.
     */
    @Query("DELETE FROM gsm_voice_messages WHERE id = :id AND user_id = :userId")
    void deleteByID(int id, int userId);

    @Query("DELETE FROM gsm_voice_messages WHERE user_id = :userId")
    void deleteAll(int userId);

    /**
     * Selects rows never requested (last_request_date 0) or last requested before date. Room can
     * bind a Date only through a registered type converter.
     */
    @Query("SELECT * FROM gsm_voice_messages WHERE (last_request_date <  :date OR last_request_date = 0) AND user_id = :userId")
    List<GSMVoiceMessageEntity> getNotDeliveredGSMVoiceMessages(int userId, Date date);

}
