/*
 * Declares Room access to the transactions table; every read and the bulk delete filter on
 * balance_id using the caller's userId.
 */
package com.mitevan.data.room.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.mitevan.data.room.model.TransactionEntity;

import java.util.List;

@Dao
public interface TransactionDAO {

    /**
     * The default conflict handling aborts, so a clashing row throws instead of replacing the
     * existing one.
     */
    @Insert
    long insert(TransactionEntity transaction);

    @Delete
    void delete(TransactionEntity transaction);

    @Update
    int update(TransactionEntity transaction);

    @Query("SELECT * FROM transactions WHERE balance_id = :userId")
    List<TransactionEntity> getAllTransactions(int userId);

    /**
     * Returns a matching row only when its credits value is non-zero; otherwise the result is
     * null.
     */
    @Query("SELECT * FROM transactions WHERE balance_id = :userId AND packageName = :packageName AND credits != 0")
    TransactionEntity transactionExists(int userId, String packageName);

    @Query("SELECT * FROM transactions WHERE balance_id = :userId AND packageName = :packageName")
    TransactionEntity getTransactionByID(int userId, String packageName);

    /**
     * Selects rows whose credits are exactly 0, the opposite of the credits test in
     * transactionExists.
     */
    @Query("SELECT * FROM transactions WHERE balance_id = :userId AND credits = 0")
    List<TransactionEntity> getPendingPurchased(int userId);

    /**
     * is_top_up must equal 1 exactly; any other value is excluded.
     */
    @Query("SELECT * FROM transactions WHERE balance_id = :userId AND is_top_up = 1")
    List<TransactionEntity> getTopUpTransactions(int userId);

    @Query("DELETE FROM transactions WHERE balance_id = :userId")
    void deleteAll(int userId);

}
