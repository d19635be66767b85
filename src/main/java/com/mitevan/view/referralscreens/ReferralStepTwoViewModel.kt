/*
 * Builds the promo code once, when the view model is created, and publishes it through liveData
 * for the step-two screen.
 */
package com.mitevan.view.referralscreens

import androidx.lifecycle.MutableLiveData
import com.mitevan.data.room.model.UserProfile
import com.mitevan.view.common.BaseViewModel
import kotlinx.coroutines.Job

class ReferralStepTwoViewModel : BaseViewModel() {

    /**
     * This one instance is mutated and re-posted, so observers always receive the same object.
     */
    val dataHolder: DataHolder = DataHolder()
    val liveData = MutableLiveData<DataHolder>()

    init {
        getPromoCode()
    }

    private fun getPromoCode(): Job {
        return launchJob {
            // With no logged-in account the code is an empty string.
            when (UserProfile.loggedInAccount != null) {
                true -> {
                    // The code is "+" plus the number without its first two characters. For
                    // example, "001234" becomes "+1234".
                    dataHolder.promoCode = "+" + UserProfile.loggedInAccount.userNumber.substring(2)
                }
                else -> {
                    dataHolder.promoCode = ""
                }
            }
            updateLiveData()
        }
    }

    private fun updateLiveData() {
        liveData.value = dataHolder
    }

    class DataHolder(var promoCode: String? = null)
}
