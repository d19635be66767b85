/*
 * Drives the home screen: it tracks which tab is shown and whether the user has credit or an
 * active bundle, and publishes both through LiveData that always carries one shared, mutable
 * DataHolder. On creation it reads any stored dynamic link URL, maps its path into a one-shot
 * DynamicLinkStateHolder event, and then clears the stored URL. It also registers for transfer
 * notifications, refreshing the balance after a successful transfer, and unregisters in onCleared.
 */
package com.mitevan.view.homescreen

import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import com.mitevan.controller.BundlesController
import com.mitevan.controller.UserController
import com.mitevan.controller.WebserviceController
import com.mitevan.controller.events.MoEngageGateway
import com.mitevan.data.api.CoroutineWebservice
import com.mitevan.data.api.model.SubmitReferralResponse
import com.mitevan.data.api.model.WebservicesResponse
import com.mitevan.data.room.model.UserProfile
import com.mitevan.utilities.AndroidUtilities
import com.mitevan.utilities.BlaBlaPreferences
import com.mitevan.utilities.CountryCode
import com.mitevan.utilities.NotificationCenter
import com.mitevan.view.BlaBlaApplication
import com.mitevan.view.common.BaseViewModel
import com.mitevan.view.common.SingleLiveEvent
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The dispatcher is only forwarded to BaseViewModel; callers may pass another one in place of the
 * Main default.
 */
class HomeScreenViewModel(
    context: CoroutineDispatcher = Dispatchers.Main
) : BaseViewModel(context), NotificationCenter.NotificationCenterDelegate {

    enum class Screen {
        RecentCallsScreen,
        ContactsScreen,
        BuyCreditScreen,
        FreeCreditScreen,
        KeyPadScreen,
    }

    /**
     * Every post carries the same DataHolder instance, so changing a field reaches observers only
     * after updateDataHolder or updateCurrentScreen sets the value again.
     */
    private val dataHolderLiveData = MutableLiveData<DataHolder>()

    /**
     * Holds the latest mapped link. resetDynamicLink replaces it with a default holder, and
     * getDynamicLinkOpen and getDynamicLinkCountry read its current value.
     */
    private var dynamicLinkStatHolder = SingleLiveEvent<DynamicLinkStateHolder>()


    private val dataHolder = DataHolder()

    /**
     * The observer added here is paired with removeObserver in onCleared. The three jobs below are
     * launched after the first DataHolder is published.
     */
    init {
        updateCurrentScreen(Screen.RecentCallsScreen)
        updateDataHolder()
        NotificationCenter.getInstance().run {
            addObserver(this@HomeScreenViewModel, NotificationCenter.didMakeTransfer)
        }

        getDynamicLink()

        getUserBundleOrCredit()

        getReferralCode()
    }

    /**
     * An empty preference means no pending link. Mapping runs before clearing, so if mapDataHolder
     * throws, the URL stays stored.
     */
    private fun getDynamicLink() = launchJob {
        val dynamicLinkUrl = BlaBlaPreferences.getInstance().dynamicLinkUrl
        if (dynamicLinkUrl.isNotEmpty()) {
            mapDataHolder(dynamicLinkUrl)
            removeDynamicLink()
        }
    }

    /**
     * Only the URL path picks the screen, and query parameters add extra data. For example, path
     * /Bundle with country=France gives openDynamic true, COUNTRY_BUNDLES and extraData "France".
     */
    private suspend fun mapDataHolder(url: String) {
        val tempState = DynamicLinkStateHolder()
        val dynamicLinkUrl = Uri.parse(url)
        val path = dynamicLinkUrl.path
        var dynamicLinkScreen: DynamicLinkScreen? = null
        if (path != null) {
            when (path) {
                "/ReferralProgram" -> {
                    dynamicLinkScreen = DynamicLinkScreen.FREE_CREDIT_SCREEN
                }
                "/Referral" -> {
                    // A /Referral link with no code parameter skips the request and keeps the
                    // default screen.
                    dynamicLinkUrl.getQueryParameter("code")?.let {
                        val response = submitReferral(it)
                        // An id of "0" is read as success here, as it is for transfer responses
                        // below; any other id leaves the default screen and sends no event log.
                        if (response.id == "0") {
                            tempState.extraData = response.referrerName
                            tempState.referrerCode = it
                            logReferrerEvent(response)
                            dynamicLinkScreen = DynamicLinkScreen.REFERRAL_SCREEN
                        }
                    }
                }
                "/PayAsYouGo" -> {
                    dynamicLinkScreen = DynamicLinkScreen.PAY_AS_YOU_GO
                    // A missing country gives a null extraData, which getDynamicLinkCountry turns
                    // into "".
                    val countryName = dynamicLinkUrl.getQueryParameter("country")
                    tempState.extraData = countryName
                }
                "/Bundle" -> {
                    tempState.openDynamic = true
                    dynamicLinkScreen = DynamicLinkScreen.COUNTRY_BUNDLES

                    val countryName = dynamicLinkUrl.getQueryParameter("country")
                    tempState.extraData = countryName
                }
                "/Invite" -> {
                    dynamicLinkScreen = DynamicLinkScreen.INVITE
                }
                "/ChatSupport" -> {
                    dynamicLinkScreen = DynamicLinkScreen.SUPPORT_CHAT
                }
                "/Contacts" -> {
                    dynamicLinkScreen = DynamicLinkScreen.CONTACTS
                }
                "/TopUp" -> {
                    dynamicLinkScreen = DynamicLinkScreen.TOP_UP
                }
                "/PromoCode" -> {
                    dynamicLinkScreen = DynamicLinkScreen.PROMO_CODE
                }
                "/SendCredit" -> {
                    dynamicLinkScreen = DynamicLinkScreen.SEND_CREDIT
                }
                "/MiniCalls" -> {
                    dynamicLinkScreen = DynamicLinkScreen.MINI_CALLS
                }
            }
        }
        // Unknown paths keep the holder's default screen
        dynamicLinkScreen?.let { tempState.dynamicLinkScreen = it }

        // An event is published even for unknown paths, carrying the holder's default values.
        updateDynamicLink(tempState)
    }

    /**
     * The account's referral code and reward, which the free-credit tab shows and shares, come
     * with the account info.
     */
    private fun getReferralCode() = launchJob {
        // The result is not used here; the call only runs on the IO dispatcher.
        withContext(Dispatchers.IO) {
            CoroutineWebservice.getInstance().getAccountInfo(1)
        }
    }

    private fun removeDynamicLink() = launchJob {
        // Setting "" makes the isNotEmpty check in getDynamicLink skip this link from now on.
        BlaBlaPreferences.getInstance().dynamicLinkUrl = ""
    }

    private fun updateDynamicLink(tempState: DynamicLinkStateHolder) {
        dynamicLinkStatHolder.value = tempState
    }

    fun getDynamicLinkStateHolder() = dynamicLinkStatHolder

    /**
     * After a reset, getDynamicLinkOpen returns false and getDynamicLinkCountry returns "" until a
     * new link is mapped.
     */
    fun resetDynamicLink() {
        updateDynamicLink(DynamicLinkStateHolder())
    }

    private suspend fun submitReferral(referralCode: String) : SubmitReferralResponse {
        return CoroutineWebservice.getInstance().submitReferralCode(referralCode)
    }

    /**
     * The "sf" marker is stripped from the stored number before each use. A lookup result of -1
     * means no country was found, and the bare number is logged instead. Any other result is
     * treated as a string resource id and read from English resources, so the value does not
     * depend on the device language.
     */
    private fun logReferrerEvent(referralResponse: SubmitReferralResponse) {
        var country: String
        if (CountryCode.getInstance()
                .getCountryNameByPhoneNumber(UserProfile.loggedInAccount.userNumber.replace("sf", "")) == -1
        ) {
            country = UserProfile.loggedInAccount.userNumber.replace("sf", "")
        } else {
            val res = AndroidUtilities.getEnglishResources(BlaBlaApplication.getInstance())
            country = res.getString(
                    CountryCode.getInstance().getCountryNameByPhoneNumber(UserProfile.loggedInAccount.userNumber.replace("sf", ""))
            )
        }

        val bundle = Bundle()

        bundle.putString("MobileNumber", UserProfile.loggedInAccount.userNumber.replace("sf", ""))
        bundle.putString("LoginCountry", country)
        bundle.putString(
                "LoginCountryISO",
                CountryCode.getInstance().getISO(UserProfile.loggedInAccount.countryCode.toInt()).lowercase()
        )
        bundle.putString("Language", AndroidUtilities.getCurrentLang())
        bundle.putString("Referrer", referralResponse.referrerMobileNumber)
        MoEngageGateway.getInstance().logEvent("ReferralAdded", bundle)
    }

    /**
     * This returns false when no event value has been set yet.
     */
    fun getDynamicLinkOpen() = dynamicLinkStatHolder.value?.openDynamic ?: false

    fun getDynamicLinkCountry() = dynamicLinkStatHolder.value?.extraData ?: ""

    /**
     * The same DataHolder object is reassigned, so this acts as a re-publish with the new screen.
     */
    fun updateCurrentScreen(nextScreen: Screen) {
        dataHolder.currentScreen = nextScreen
        dataHolderLiveData.value = dataHolder
    }

    fun getDataHolder() = dataHolderLiveData

    /**
     * Despite its name, this returns nothing; it re-posts the stored screen so that observers
     * receive it again.
     */
    fun getCurrentScreen() {
        updateCurrentScreen(dataHolder.currentScreen)
    }

    /**
     * A positive balance settles the flag without a network call. For example, "12.5" gives true
     * at once, while "0.00" or "" falls through to the bundle lookup. If the account or its
     * balance is null, nothing runs and the flag stays false.
     */
    private fun getUserBundleOrCredit() = launchJob {
        if (UserProfile.loggedInAccount != null && UserProfile.loggedInAccount.balance != null) {
            if (!UserProfile.loggedInAccount.balance.isNullOrBlank()
                    && UserProfile.loggedInAccount.balance.toDouble() > 0) {
                dataHolder.isHasCreditOrBundle = true
                updateDataHolder()
                return@launchJob
            }

            // The loading flag is published around the bundle fetch so the screen can show
            // progress.
            showLoading()
            val bundles = BundlesController.getInstance().getActiveBundles()
            hideLoading()
            dataHolder.isHasCreditOrBundle = bundles.isNotEmpty()
            updateDataHolder()
        }
    }

    private fun showLoading() {
        dataHolder.loading = true
        updateDataHolder()
    }

    private fun hideLoading() {
        dataHolder.loading = false
        updateDataHolder()
    }


    /**
     * The notification is handed to a coroutine so that the suspending handler can switch to the
     * main dispatcher before doing its work.
     */
    override fun didReceivedNotification(
            id: Int,
            vararg args: Any?
    ) {
        launch {
            didReceiveNotification(id, args)
        }
    }

    private suspend fun didReceiveNotification(
            id: Int,
            args: Array<out Any?>
    ): Unit = withContext(Dispatchers.Main) {
        when (id) {
            NotificationCenter.didMakeTransfer -> {
                // args[0] is expected to be a success Boolean and args[1] a WebservicesResponse;
                // other types make these casts throw.
                if (args[0] as Boolean) {
                    val response = args[1] as WebservicesResponse
                    if (response.id == "0") {
                        getNewBalance()
                    }
                }
            }
        }
    }

    /**
     * The balance request runs on the IO dispatcher, and its return value is discarded here.
     */
    suspend fun getNewBalance(): Unit = withContext(Dispatchers.IO) {
        WebserviceController.getInstance().getBalance()
    }

    private fun updateDataHolder() {
        dataHolderLiveData.value = dataHolder
    }

    /**
     * Removing the observer added in init stops NotificationCenter from calling this view model
     * after it is cleared.
     */
    override fun onCleared() {
        super.onCleared()

        NotificationCenter.getInstance().run {
            removeObserver(this@HomeScreenViewModel, NotificationCenter.didMakeTransfer)
        }
    }

    /**
     * Registration is attempted only while the preference reports that no push token has been
     * added.
     */
    fun checkPushToken() = launchJob {
        if (!BlaBlaPreferences.getInstance().isPushTokenAdded) {
            UserController.getInstance().registerDeviceIdForNotification()
        }
    }


    /**
     * The fields are vars because one instance is mutated in place and re-posted, never copied.
     */
    data class DataHolder(
            var currentScreen: Screen = Screen.RecentCallsScreen,
            var isHasCreditOrBundle: Boolean = false,
            var loading: Boolean = false
    )
}
