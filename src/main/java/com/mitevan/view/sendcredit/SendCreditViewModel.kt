/*
 * Holds the input and status for sending credit to a phone number, and exposes both to the screen
 * as LiveData. sendCredit validates the number, checks the network and checks that the account
 * exists, then starts the transfer. The transfer's outcome comes back through the didMakeTransfer
 * notification and is turned into a StateHolder error code. A single DataHolder is shared by all
 * the setters and is re-published after each change.
 */
package com.mitevan.view.sendcredit

import androidx.lifecycle.MutableLiveData
import com.mitevan.controller.TransactionsController
import com.mitevan.controller.WebserviceController
import com.mitevan.data.api.model.WebservicesResponse
import com.mitevan.data.room.model.UserProfile
import com.mitevan.utilities.ConnectionDetector
import com.mitevan.utilities.NotificationCenter
import com.mitevan.view.common.BaseViewModel
import com.mitevan.view.common.SingleLiveEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class SendCreditViewModel : BaseViewModel(), NotificationCenter.NotificationCenterDelegate {

    val stateHolder: SingleLiveEvent<StateHolder> get() = stateHolderLiveDate
    private val stateHolderLiveDate = SingleLiveEvent<StateHolder>()


    fun getDataHolder(): MutableLiveData<DataHolder> = dataHolderLiveDate
    private val dataHolderLiveDate = MutableLiveData<DataHolder>()


    /**
     * The same instance is mutated and posted again each time, so observers always receive one
     * shared reference.
     */
    private val dataHolder = DataHolder()

    init {
        // let also runs when the account or its sign is null, and then currency becomes an empty
        // string.
        UserProfile.loggedInAccount?.currencySign.let {
            dataHolder.currency = if (it == null) "" else it
        }
        updateDataHolder()
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didMakeTransfer)
    }


    /**
     * args[0] is the success flag and args[1] the WebservicesResponse. A failed call with id "-2"
     * maps to -2 (no connection), and any other failure maps to 2. A completed call with an id
     * other than "0" maps to 2 with the server's message.
     */
    override fun didReceivedNotification(id: Int, vararg args: Any) {
        launchJob {
            if (id == NotificationCenter.didMakeTransfer) {
                val success: Boolean = args[0] as Boolean
                if (!success) {
                    val response: WebservicesResponse = args[1] as WebservicesResponse
                    if (response.id == "-2") {
                        updateStateHolder(StateHolder(errorCode = -2))
                    } else {
                        updateStateHolder(
                            StateHolder(
                                errorCode = 2,
                                errorMessage = "Transfer failed"
                            )
                        )
                    }
                } else {
                    val response: WebservicesResponse = args[1] as WebservicesResponse
                    if (response.id != "0") {
                        updateStateHolder(StateHolder(errorCode = 2, errorMessage = response.message))
                    } else {
                        // This suspends until the balance request returns, so errorCode 0 is
                        // posted only after it.
                        getNewBalance()
                        updateStateHolder(StateHolder(errorCode = 0))
                    }
                }
            }
        }
    }


    /**
     * The defaults read the current holder values, so a caller can pass just one argument without
     * clearing the other.
     */
    fun setData(
        number: String? = dataHolder.phoneNumber,
        amount: String? = dataHolder.value
    ) = launchJob {
        dataHolder.phoneNumber = number
        dataHolder.value = amount
        updateDataHolder()
    }

    /**
     * Loading is posted first. The checks run in order, and the first one that fails posts its
     * code, so a blank number is reported before a missing connection.
     */
    fun sendCredit(number: String?, value: String?) = launchJob {
        updateStateHolder(StateHolder(true))
        dataHolder.phoneNumber = number
        dataHolder.value = value

        when {
            dataHolder.phoneNumber.isNullOrBlank() -> {
                updateStateHolder(StateHolder(errorCode = 1))
            }
            !ConnectionDetector.checkNetworkAvailability() -> {
                updateStateHolder(StateHolder(errorCode = -2))
            }
            !isAccountExist(dataHolder) -> {
                updateStateHolder(StateHolder(errorCode = 1))
            }
            else -> {
                topUpBlaBlaAccount(dataHolder)
                // This only clears loading; the transfer result is posted by
                // didReceivedNotification.
                updateStateHolder(StateHolder(false))
            }
        }
    }

    private suspend fun isAccountExist(dataHolder: DataHolder): Boolean {
        return withContext(Dispatchers.IO) {
            return@withContext WebserviceController.getInstance()
                .accountExist(dataHolder.phoneNumber)
        }
    }

    private fun topUpBlaBlaAccount(dataHolder: DataHolder) {
        TransactionsController.getInstance().transferBlaBlaBalance(
            dataHolder.phoneNumber?.replace("+", ""),
            dataHolder.value
        )
    }

    private suspend fun getNewBalance() {
        withContext(Dispatchers.IO) {
            // The returned balance is not used here.
            WebserviceController.getInstance().getBalance()
        }
    }

    private fun updateStateHolder(stateHolder: StateHolder) {
        // Assigning value rather than calling postValue requires the main thread.
        this.stateHolderLiveDate.value = stateHolder
    }

    private fun updateDataHolder() {
        this.dataHolderLiveDate.value = dataHolder
    }

    override fun onCleared() {
        super.onCleared()
        // This stops notifications from reaching the cleared ViewModel.
        NotificationCenter.getInstance()
            .removeObserver(this, NotificationCenter.didMakeTransfer);
    }


    data class DataHolder(
        var value: String? = null,
        var phoneNumber: String? = null,
        var currency: String? = null
    )

    // errorCode: -1 none, 0 success, 1 invalid or unknown number, 2 server error, -2 no connection
    data class StateHolder(
        val loading: Boolean? = false,
        val errorCode: Int? = -1,
        val errorMessage: String? = ""
    )
}
