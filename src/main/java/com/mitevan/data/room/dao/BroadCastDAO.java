/*
 * Declares data access for broadcast entities: deletion by id, an update that returns a count,
 * lookup by id and user, and a per-user listing.
 */
package com.mitevan.data.room.dao;

import com.mitevan.data.room.model.BroadCastEntity;

import java.util.List;

public interface BroadCastDAO {

    public void delete(String broadCastId);

    public int update(BroadCastEntity broadCast);

    public BroadCastEntity getBroadCastById(String broadCastId, int userId);

    public List<BroadCastEntity> getAllBroadCasts(int userId);
}
