/*
 * Round-trips one TransactionEntity through Room's TransactionDAO. The id that insert returns is
 * written back into the entity, and transactionExists(userID, transactionID) must then find the
 * same row with its Date unchanged.
 */
package com.mitevan.data.room;

import static org.junit.Assert.assertEquals;

import com.mitevan.data.room.dao.TransactionDAO;
import com.mitevan.data.room.model.TransactionEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    @Test
    public void storesTransactionAndReadsItBack() {
        TransactionDAO dao = AppDatabase.getInstance().TransactionDAO();
        TransactionEntity transaction = new TransactionEntity();
        transaction.transactionID = "order-1";
        transaction.userID = 7;
        transaction.date = new Date(1000);
        // insert returns the new row id as a long, which is narrowed here to the entity's int id.
        transaction.id = (int) dao.insert(transaction);

        TransactionEntity stored = dao.transactionExists(7, "order-1");
        assertEquals(transaction.id, stored.id);
        assertEquals(new Date(1000), stored.date);
    }
}
