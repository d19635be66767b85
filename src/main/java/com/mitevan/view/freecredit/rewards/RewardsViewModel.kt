/*
 * Starts loading the referrals from its init block, so the request begins when the view model is
 * created, with no call from the screen. The network call, and the mapping of each referral
 * through RewardsViewEntityMapper, run on the IO dispatcher. The rows go to dataHolder, a plain
 * MutableLiveData that replays its last value to new observers. Loading and errors go through a
 * SingleLiveEvent that delivers each state once.
 */
package com.mitevan.view.freecredit.rewards

import androidx.lifecycle.MutableLiveData
import com.mitevan.data.api.CoroutineWebservice
import com.mitevan.data.api.ResponseException
import com.mitevan.view.common.BaseViewModel
import com.mitevan.view.common.SingleLiveEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The rewards screen's view model: loads the account's referrals once it is created and maps
 * them to rows; loading is cleared on success and failure alike, and a failure carries the
 * server's message when there is one.
 */
class RewardsViewModel : BaseViewModel() {

    private val stateHolderLiveData = SingleLiveEvent<StateHolder>()
    private val dataHolderLiveData = MutableLiveData<DataHolder>()

    val dataHolder: MutableLiveData<DataHolder>
        get() = dataHolderLiveData

    init {
        getReferrals()
    }

    fun getStateHolder(): SingleLiveEvent<StateHolder> = stateHolderLiveData

    private fun getReferrals() = launchJob {
        try {
            stateHolderLiveData.value = StateHolder(loading = true)
            val referrals = withContext(Dispatchers.IO) {
                CoroutineWebservice.getInstance().getReferrals().referrals.map { RewardsViewEntityMapper.toEntity(it) }
            }
            // The list is set before loading turns false, so it is already in place when the
            // spinner goes away.
            dataHolderLiveData.value = DataHolder(referrals)
            stateHolderLiveData.value = StateHolder(loading = false)
        } catch (e: ResponseException) {
            stateHolderLiveData.value = StateHolder(loading = false, errorMessage = e.responseMessage)
        } catch (e: Exception) {
            stateHolderLiveData.value = StateHolder(loading = false, errorMessage = e.message)
        }
    }

    enum class RewardStatus {
        COMPLETED,
        PENDING
    }

    /** Loading ends as false on success and on failure; a failure also carries the message. */
    data class StateHolder(val loading: Boolean? = null, val errorMessage: String? = null)

    /**
     * Defaults to an empty list, so a DataHolder never holds a null list.
     */
    data class DataHolder(val referralsList: List<RewardViewEntity> = emptyList())
}
