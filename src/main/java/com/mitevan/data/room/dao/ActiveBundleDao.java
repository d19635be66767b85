/*
 * Reads and writes ActiveBundle rows, with bulk reads and deletes scoped to one userType and
 * cancellation updates keyed by subscriptionId.
 */
package com.mitevan.data.room.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.mitevan.data.room.model.ActiveBundle;

import java.util.List;

@Dao
public interface ActiveBundleDao {

    /**
     * A row whose primary key already exists is replaced, not rejected.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insert(ActiveBundle... contact);

    @Update
    public void update(ActiveBundle... contact);

    @Delete
    public void delete(ActiveBundle... contact);

    @Query("SELECT * FROM ActiveBundle where userType=:userType")
    public List<ActiveBundle> getAllActiveBundles(int userType);

    @Query("delete from ActiveBundle where userType=:userType")
    public void deleteAllBundles(int userType);

    /**
     * Changes every row with this subscriptionId whatever its userType; no match changes nothing.
     */
    @Query("update ActiveBundle SET cancellationDate=:cancelDate where subscriptionId=:subscriptionId")
    public void updateByIdcancelDate(String subscriptionId, String cancelDate);

}
