/*
 * Receives the stored Transaction that TransactionsController hands on when a BlaBla or recharge
 * balance update arrives.
 */
package com.mitevan.controller;

import com.mitevan.data.room.model.Transaction;

public interface TransactionListener {
    public void onReceiveBlaBlaBalance(Transaction transaction);
    public void onReceiveRechargeBalance(Transaction transaction);
}
