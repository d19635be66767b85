/*
 * getReferralCode refreshes the account on the IO dispatcher and only afterwards reads the
 * referral code and value from BlaBlaPreferences, emitting both together as one Referral on
 * liveData.
 */
package com.mitevan.view.freecredit.viewmodel

import androidx.lifecycle.MutableLiveData
import com.mitevan.data.api.CoroutineWebservice
import com.mitevan.utilities.BlaBlaPreferences
import com.mitevan.view.common.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the user's referral code and reward value for ReferralRewardedScreen: the account info is
 * refreshed (which stores both in preferences) and the stored values are then emitted.
 */
class ReferralRewardViewModel : BaseViewModel() {

    val liveData = MutableLiveData<Referral>()

    fun getReferralCode() = launchJob {
        // The preferences are read only after this call returns. If it throws, nothing here
        // catches it and liveData is left unset.
        withContext(Dispatchers.IO) {
            // Reason 1 updates the referral data and bundles without touching the profile.
            CoroutineWebservice.getInstance().getAccountInfo(1)
        }
        val preferences = BlaBlaPreferences.getInstance()
        liveData.value = Referral(preferences.referralCode, preferences.referralValue)
    }
}
