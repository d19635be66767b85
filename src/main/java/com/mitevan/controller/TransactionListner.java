/*
 * Callbacks delivering a Transactions record, one for a BlaBla balance and one for a recharge
 * balance.
 */
package com.mitevan.controller;

import com.mitevan.model.Transactions;

public interface TransactionListner {
	public void onReceiveBlaBlaBalance(Transactions transaction);
	public void onReceiveRechageBalance(Transactions transaction);
}
