/*
 * Holds the editable marketing-consent choices for a settings screen, seeds them from the
 * logged-in account's string flags and publishes them through LiveData. Each toggle method changes
 * one shared data holder and republishes it, and the two subscription toggles also work out again
 * whether the channel layout is hidden. updateMarketingConsent posts a loading state and sends the
 * five choices as "true"/"false" strings. The outcome comes back later as a didUpdatedAccountInfo
 * notification, which becomes a one-shot state event. The observer is registered in init and
 * removed in onCleared.
 */
package com.mitevan.view.settings.marketingconsents

import androidx.lifecycle.MutableLiveData
import com.mitevan.controller.WebserviceController
import com.mitevan.data.api.model.WebservicesResponse
import com.mitevan.data.room.model.UserProfile
import com.mitevan.utilities.NotificationCenter
import com.mitevan.view.common.BaseViewModel
import com.mitevan.view.common.SingleLiveEvent
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class MarketingConsentViewModel(context: CoroutineDispatcher = Dispatchers.Main) : BaseViewModel(context), NotificationCenter.NotificationCenterDelegate {


    /**
     * A single mutable instance shared by every update; updateLiveData assigns this same reference
     * each time, so observers always receive the same object.
     */
    private val marketingAndConsentsDataHolder = MarketingConsentDataHolder()
    /**
     * One-shot events for the UI. Each post is a fresh holder, so any field not set in that post
     * falls back to its default; for example, showLoading returns to false.
     */
    private val stateHolderLiveData = SingleLiveEvent<MarketingConsentStateHolder>()
    private val dataHolderLiveData = MutableLiveData<MarketingConsentDataHolder>()

    init {
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didUpdatedAccountInfo)
        launchJob {
            // Each account flag is stored as a string, and getPromotionStatus turns it into the
            // boolean that the toggles edit.
            val conf = UserProfile.loggedInAccount
            marketingAndConsentsDataHolder.promotionsSettings.pushNotificationSelected = getPromotionStatus(conf.pushNotification)
            marketingAndConsentsDataHolder.promotionsSettings.textMessageSelected = getPromotionStatus(conf.textNotification)
            marketingAndConsentsDataHolder.promotionsSettings.emailSelected = getPromotionStatus(conf.emailNotification)
            marketingAndConsentsDataHolder.promotionsSettings.subscribeToBlabla = getPromotionStatus(conf.blablaNotification)
            marketingAndConsentsDataHolder.promotionsSettings.subscribeToOurProducts = getPromotionStatus(conf.otherProductsNotification)
            // The hideLayout field of the data holder is set from the loaded subscriptions before
            // publishing.
            marketingAndConsentsDataHolder.hideLayout = hideLayout()
            updateLiveData()
        }
    }

    override fun didReceivedNotification(id: Int, vararg args: Any) {
        if (id == NotificationCenter.didUpdatedAccountInfo) {
            // args[0] is read as a success flag, and on success a change event is posted. On
            // failure, args[1] must be a WebservicesResponse, and an error is only surfaced when
            // its id is not "0".
            if (args[0] as Boolean) {
                updateLiveState(MarketingConsentStateHolder(marketingConsentChanged = true))
            } else {
                val response = args[1] as WebservicesResponse
                if (response.id != "0") {
                    updateLiveState(MarketingConsentStateHolder(exceptionMessage =  response.message))
                }
            }
        }
    }

    /**
     * True only when both subscriptions are off. For example, Blabla off and own products off
     * gives true, while turning either one on gives false.
     */
    private fun hideLayout() = !marketingAndConsentsDataHolder.promotionsSettings.subscribeToOurProducts && !marketingAndConsentsDataHolder.promotionsSettings.subscribeToBlabla

    /**
     * Passes when nothing is subscribed, so no channel is needed, or when at least one of mail,
     * text or push is chosen. For example, Blabla on with all three channels off gives false.
     */
    fun wayOfCommunicationSelected() = (!marketingAndConsentsDataHolder.promotionsSettings.subscribeToOurProducts && !marketingAndConsentsDataHolder.promotionsSettings.subscribeToBlabla) ||
                marketingAndConsentsDataHolder.promotionsSettings.emailSelected || marketingAndConsentsDataHolder.promotionsSettings.textMessageSelected ||
                marketingAndConsentsDataHolder.promotionsSettings.pushNotificationSelected

    fun updateBlablaMarketingConsent(checked: Boolean) {
        marketingAndConsentsDataHolder.promotionsSettings.subscribeToBlabla = checked
        updateCommunicationLayout()
    }

    fun updateOthersMarketingConsent(checked: Boolean) {
        marketingAndConsentsDataHolder.promotionsSettings.subscribeToOurProducts = checked
        updateCommunicationLayout()
    }

    /**
     * Only the subscription toggles call this, because hideLayout depends on those two settings
     * alone; the channel toggles just republish.
     */
    private fun updateCommunicationLayout() {
        marketingAndConsentsDataHolder.hideLayout = hideLayout()
        updateLiveData()
    }

    fun updateNotifyByMail(checked: Boolean) {
        this.marketingAndConsentsDataHolder.promotionsSettings.emailSelected = checked
        updateLiveData()
    }

    fun updateNotifyByTextMessage(checked: Boolean) {
        this.marketingAndConsentsDataHolder.promotionsSettings.textMessageSelected = checked
        updateLiveData()
    }

    fun updateNotifyByPushNotification(checked: Boolean) {
        this.marketingAndConsentsDataHolder.promotionsSettings.pushNotificationSelected = checked
        updateLiveData()
    }

    private fun updateLiveState(holder: MarketingConsentStateHolder) {
        stateHolderLiveData.value = holder
    }

    fun getStateData() = stateHolderLiveData

    fun getLiveData() = dataHolderLiveData

    private fun updateLiveData() {
        dataHolderLiveData.value = marketingAndConsentsDataHolder
    }

    /**
     * Sends the values in the order Blabla, own products, email, text, push. The result arrives
     * later through didReceivedNotification, and the state it posts replaces the loading state.
     */
    fun updateMarketingConsent() = launchJob {
        updateLiveState(MarketingConsentStateHolder(showLoading = true))
        WebserviceController.getInstance().updateMarketingAndConsentsInfo(
            getPromotionStatusString(marketingAndConsentsDataHolder.promotionsSettings.subscribeToBlabla),
            getPromotionStatusString(
                    marketingAndConsentsDataHolder.promotionsSettings.subscribeToOurProducts
            ),
            getPromotionStatusString(
                    marketingAndConsentsDataHolder.promotionsSettings.emailSelected
            ),
            getPromotionStatusString(
                    marketingAndConsentsDataHolder.promotionsSettings.textMessageSelected
            ),
            getPromotionStatusString(
                marketingAndConsentsDataHolder.promotionsSettings.pushNotificationSelected
        ))
    }


    /**
     * Only the exact string "true" maps to true; any other value, including an empty or
     * differently cased string, maps to false.
     */
    private fun getPromotionStatus(status: String) = status == "true"

    // True when every consent setting still matches the logged-in account's stored values.
    fun thereIsNoChanges(): Boolean {
        // The profile is read fresh on each call rather than cached from init.
        val userProfile = UserProfile.loggedInAccount
        return ((marketingAndConsentsDataHolder.promotionsSettings.emailSelected == getPromotionStatus(userProfile.emailNotification)
                || !marketingAndConsentsDataHolder.promotionsSettings.emailSelected == !getPromotionStatus(userProfile.emailNotification)) &&
                (marketingAndConsentsDataHolder.promotionsSettings.pushNotificationSelected == getPromotionStatus(userProfile.pushNotification)
                        || !marketingAndConsentsDataHolder.promotionsSettings.pushNotificationSelected == !getPromotionStatus(userProfile.pushNotification)) &&
                (marketingAndConsentsDataHolder.promotionsSettings.textMessageSelected == getPromotionStatus(userProfile.textNotification)
                        || !marketingAndConsentsDataHolder.promotionsSettings.textMessageSelected == !getPromotionStatus(userProfile.textNotification)) &&
                (marketingAndConsentsDataHolder.promotionsSettings.subscribeToOurProducts == getPromotionStatus(userProfile.otherProductsNotification)
                        || !marketingAndConsentsDataHolder.promotionsSettings.subscribeToOurProducts == !getPromotionStatus(userProfile.otherProductsNotification)) &&
                (marketingAndConsentsDataHolder.promotionsSettings.subscribeToBlabla == getPromotionStatus(userProfile.blablaNotification)
                        || !marketingAndConsentsDataHolder.promotionsSettings.subscribeToBlabla == !getPromotionStatus(userProfile.blablaNotification)))
    }

    /**
     * Unregistering here stops NotificationCenter from calling into a cleared view model.
     */
    override fun onCleared() {
        super.onCleared()
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didUpdatedAccountInfo)
    }

    /**
     * The inverse of getPromotionStatus, producing the strings sent to the webservice.
     */
    private fun getPromotionStatusString(status: Boolean) = if (status) "true" else "false"

}
