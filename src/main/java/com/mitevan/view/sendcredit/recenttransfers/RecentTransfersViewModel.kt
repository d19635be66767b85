/*
 * Loads recent transfers and a loading flag into LiveData for a screen to observe. On creation it
 * starts a load and registers itself as a transaction listener, so incoming transactions are
 * appended to the same list; onCleared unregisters it. Every update republishes the one shared
 * DataHolder instance.
 */
package com.mitevan.view.sendcredit.recenttransfers

import androidx.lifecycle.MutableLiveData
import com.mitevan.controller.TransactionListener
import com.mitevan.controller.TransactionsController
import com.mitevan.controller.WebserviceController
import com.mitevan.data.room.model.Transaction
import com.mitevan.view.common.BaseViewModel
import com.mitevan.view.common.SingleLiveEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class RecentTransfersViewModel : BaseViewModel(),TransactionListener {

	private val stateHolderLiveDate: SingleLiveEvent<StateHolder> = SingleLiveEvent()
	private val dataHolderLiveDate = MutableLiveData<DataHolder>()
	private val dataHolder = DataHolder()

	init {
		getRecentTransactions()
		TransactionsController.getInstance().addTransactionlistener(this)
	}

	val stateHolder: SingleLiveEvent<StateHolder>
		get() = stateHolderLiveDate

	fun getDataHolder(): MutableLiveData<DataHolder> = dataHolderLiveDate

	fun getRecentTransactions(): Job = launchJob {
		updateStateHolder(StateHolder(true))
		// The balance request is awaited before transactions are read, and its result is not used
		// here.
		getNewBalance()
		// only transactions of type 5 are listed as recent transfers
		val list: List<Transaction> = Transaction.getAllTransactions().filter {
			it.type == 5
		}
		dataHolder.transfersList = list.toMutableList()
		updateStateHolder(StateHolder(false))
		updateDataHolder()
	}

	override fun onReceiveBlaBlaBalance(transaction: Transaction) {
		// Before the first load assigns transfersList it is null, so the safe call drops the
		// transaction; the type filter is not applied to transactions added here.
		dataHolder.transfersList?.add(transaction)
		updateDataHolder()
	}

	override fun onReceiveRechargeBalance(transaction: Transaction) {
		dataHolder.transfersList?.add(transaction)
		updateDataHolder()
	}

	private suspend fun getNewBalance() {
		withContext(Dispatchers.IO) {
			WebserviceController.getInstance().getBalance()
		}
	}
	private fun updateStateHolder(stateHolder: StateHolder) {
		stateHolderLiveDate.value = stateHolder

	}

	/**
	 * Posts the same mutable instance each time; LiveData still notifies observers on every
	 * assignment, and this assignment must happen on the main thread.
	 */
	private fun updateDataHolder() {
		dataHolderLiveDate.value = dataHolder
	}

	data class DataHolder(var transfersList: MutableList<Transaction>? = null)
	data class StateHolder(val loading: Boolean? = false)

	override fun onCleared() {
		super.onCleared()
		TransactionsController.getInstance().removeTransactionlistener(this)
	}

}
