/*
 * Handles a referral number the user enters and reports each outcome as a StateHolder on a
 * single-event live data. The number is normalized and the user's own number is rejected.
 * Connectivity is checked before the request is sent to the web service. If the request succeeds,
 * the returned balance is stored on the logged-in profile and a ReferralAdded event is logged to
 * three analytics sinks. The last state published then asks the screen to move to step two.
 */
package com.mitevan.view.referralscreens

import android.os.Bundle
import com.mitevan.R
import com.mitevan.controller.events.MoEngageGateway
import com.mitevan.data.api.CoroutineWebservice
import com.mitevan.data.api.model.AddReferralResponse
import com.mitevan.data.room.model.UserProfile
import com.mitevan.utilities.AndroidUtilities
import com.mitevan.utilities.ConnectionDetector
import com.mitevan.utilities.CountryCode
import com.mitevan.utilities.Utils
import com.mitevan.view.BlaBlaApplication
import com.mitevan.view.BlaBlaHome
import com.mitevan.view.common.BaseViewModel
import com.mitevan.view.common.SingleLiveEvent
import kotlinx.coroutines.Job
import java.util.Locale

class ReferralStepOneViewModel : BaseViewModel() {

    /**
     * Each update replaces the whole state with a new StateHolder, so any field not set in it is
     * null rather than keeping its earlier value.
     */
    val stateHolderLiveData: SingleLiveEvent<StateHolder> = SingleLiveEvent()

    fun useReferral(referralNumber: String): Job {
        return launchJob {
            // The same normalized value is used both for the self-referral check and as the
            // request argument.
            val addressBookName = Utils.adjustNumber(referralNumber)
            // Self-referral check: the normalized input is compared with the logged-in number
            // after every "sf" is removed from it. If they match, an error is published and no
            // request is made.
            if (addressBookName == UserProfile.loggedInAccount.userNumber.replace("sf", "")) {
                updateStateHolder(StateHolder(errorMessage = BlaBlaApplication.getStringResource(R.string.referals_wrong_code)))
                return@launchJob
            }

            // This check runs before loading is shown, so the no-internet error is published
            // without any loading state.
            if (!ConnectionDetector.checkNetworkAvailability()) {
                AddReferralResponse().id = "-2"
                updateStateHolder(StateHolder(errorMessage = BlaBlaApplication.getStringResource(R.string.no_internet_connection)))
                return@launchJob
            }
            try {
                // Loading is turned on before the suspending request, and every branch below sets
                // showLoading back to false.
                updateStateHolder(StateHolder(showLoading = true))
                val responseObject = CoroutineWebservice.getInstance().addReferralAccount(addressBookName)
                // Only an id of "0" takes the success path. Any other id shows the server's
                // message, which the holder allows to be null.
                if (responseObject.id == "0") {
                    // getUserBalance starts its own job and is not awaited, so navigation can be
                    // signalled before the profile is saved.
                    getUserBalance(responseObject)
                    setReferrerAddedEvent(referralNumber)
                    updateStateHolder(StateHolder(showLoading = false, navigateToStepTwo = true))
                } else {
                    updateStateHolder(StateHolder(errorMessage = responseObject.message, showLoading = false))
                }
            } catch (e: Exception) {
                // This catch covers the request and anything thrown in the success branch,
                // including the analytics logging. In each case the screen gets the generic failed
                // message.
                updateStateHolder(StateHolder(errorMessage = BlaBlaApplication.getStringResource(R.string.failed), showLoading = false))
            }
        }
    }

    private fun getUserBalance(addReferralResponse: AddReferralResponse) : Job{
        return launchJob {
            val userProfile: UserProfile = UserProfile.loggedInAccount
            // The balance is copied onto the shared logged-in profile and then persisted.
            userProfile.balance = addReferralResponse.balance
            userProfile.updateUserProfile()
        }
    }

    private fun updateStateHolder(stateHolder: StateHolder) {
        stateHolderLiveData.value = stateHolder
    }


    private fun setReferrerAddedEvent(referrerNumber: String) {
        var country: String?
        country = if (CountryCode.getInstance().getCountryNameByPhoneNumber(UserProfile.loggedInAccount.userNumber.replace("sf", "")) == -1) {
            UserProfile.loggedInAccount.userNumber.replace("sf", "");
        } else {
            AndroidUtilities.getEnglishResources(BlaBlaApplication.getInstance()).getString(CountryCode.getInstance().getCountryNameByPhoneNumber(UserProfile.loggedInAccount.userNumber.replace("sf", "")));
        }

        val bundle = Bundle()
        bundle.putString("MobileNumber", UserProfile.loggedInAccount.userNumber.replace("sf", ""));
        bundle.putString("LoginCountry", country);
        // countryCode is parsed with toInt, and the ISO code is logged in lowercase.
        var iso: String = CountryCode.getInstance().getISO(UserProfile.loggedInAccount.countryCode.toInt());
        iso = iso.lowercase(Locale.ROOT);
        bundle.putString("LoginCountryISO", iso);
        bundle.putString("Language", AndroidUtilities.getCurrentLang());
        bundle.putString("Referrer", referrerNumber);

        // The same bundle is sent under the same event name to the Facebook, MoEngage and Firebase
        // logging calls.
        BlaBlaHome.logFacebookEvent("ReferralAdded", bundle);
        MoEngageGateway.getInstance().logEvent("ReferralAdded", bundle);
        BlaBlaHome.logFireBaseEvent("ReferralAdded", bundle);
    }

    /**
     * All fields are nullable so that each update sets only the ones it concerns.
     */
    class StateHolder(var errorMessage: String? = null, var showLoading: Boolean? = null, var navigateToStepTwo: Boolean? = null)
}
