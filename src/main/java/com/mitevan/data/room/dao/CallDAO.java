/*
 * Declares the call-log persistence operations for CallEntity: insert, update and delete, plus
 * queries and bulk changes that take an int id.
 */
package com.mitevan.data.room.dao;

import com.mitevan.data.room.model.CallEntity;

import java.util.List;

public interface CallDAO {

    long insert(CallEntity callEntity);

    int update(CallEntity callEntity);

    List<CallEntity> getAllCalls(int id);

    List<CallEntity> getAllNotSeenCalls(int id);

    CallEntity getLastCall(int id);

    void deleteCall(int id, String callId);

    void delete(CallEntity callEntity);

    void deleteAll(int id);

    int getNotSeenCallsContacts(int id);

    int makeCallsSeen(int id);
}
