/*
 * Runs the bundle purchase flows: each public entry launches a coroutine job that posts a loading
 * state, calls a webservice on the IO dispatcher, and then posts either a success flag or the
 * server's message. Observers receive results through two single-shot live events, one for screen
 * state such as loading and promo code validity, and one for payment outcomes. A response id of
 * "0" counts as success in every call. Card payment needs setSelectedBundle before canMakePayment,
 * because the order reference is built from the stored bundle's id. The credit purchase and promo
 * code steps also write into shared BlaBlaHome state.
 */
package com.mitevan.view.buycredit.bundles

import com.mitevan.controller.WebserviceController
import com.mitevan.data.api.model.TrustPaymentConfigurationsResponse
import com.mitevan.data.api.CoroutineWebservice
import com.mitevan.data.api.model.WebservicesResponse
import com.mitevan.data.room.model.UserProfile
import com.mitevan.view.BlaBlaHome
import com.mitevan.view.buycredit.renvedex.entities.RenveDexConfigurations
import com.mitevan.view.common.BaseViewModel
import com.mitevan.view.common.SingleLiveEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class PaymentBundlesViewModel : BaseViewModel() {

    private val stateHolderLiveDate = SingleLiveEvent<StateHolder>()
    private val dataHolderLiveDate = SingleLiveEvent<PaymentDataHolder>()
    /**
     * Starts as a default entity, so if no bundle was selected, the order reference built in
     * getCredentials uses the default id.
     */
    private var selectedBundle = BundlesItemViewEntity()


    private fun updateStateHolder(stateHolder: StateHolder) {
        stateHolderLiveDate.postValue(stateHolder)
    }

    private fun updateDataHolder(dataHolder: PaymentDataHolder) {
        dataHolderLiveDate.postValue(dataHolder)
    }

    fun authenticateSubscription(productId: String?, id: String?): Job = launchJob {
        updateStateHolder(StateHolder(loading = true))
        val webservicesResponse = authenticate(productId, id)
        // Any id other than "0" is a failure, and the server's description becomes the message
        // shown to the observer.
        if (webservicesResponse.id == "0")
            updateDataHolder(PaymentDataHolder(authenticated = true))
        else
            updateDataHolder(PaymentDataHolder(message = webservicesResponse.description))
        updateStateHolder(StateHolder(loading = false))
    }

    fun subscriptionByCredit(id: String, promoCode: String): Job = launchJob {
        updateStateHolder(StateHolder(loading = true))
        subscribeByMyCredit(id, promoCode)
        updateStateHolder(StateHolder(loading = false))
    }

    fun trustPaymentSubscription(transactionReference: String, bundleId: String): Job = launchJob {
        updateStateHolder(StateHolder(loading = true))
        makeTrustPaymentSubscription(transactionReference, bundleId)
        updateStateHolder(StateHolder(loading = false))
    }

    /**
     * Reads the failure text from message, while the credit purchase reads it from description.
     */
    private suspend fun makeTrustPaymentSubscription(transactionReference: String, bundleId: String) {
        withContext(Dispatchers.IO) {
            val webServicesResponse = CoroutineWebservice.getInstance().makeTrustPaymentSubscription(transactionReference, bundleId)
            if (webServicesResponse.id == "0") {
                updateDataHolder(PaymentDataHolder(buyedByBlablaCreditOrJudo = true))
            } else
                updateDataHolder(PaymentDataHolder(message = webServicesResponse.message))
        }
    }

    private suspend fun authenticate(productId: String?, id: String?): WebservicesResponse = withContext(Dispatchers.IO) {
        WebserviceController.getInstance().authenticateSubscriptionPurchase(productId, id)
    }

    private suspend fun subscribeByMyCredit(id: String, promoCode: String) {
        withContext(Dispatchers.IO) {
            val apiResponse = CoroutineWebservice.getInstance().makeBundleSubscriptionByBlaBlaCredit(id, promoCode)
            if (apiResponse.id == "0") {
                // The status string is stored in the shared pending bundle before the outcome is
                // posted, so it is already set when an observer reacts.
                BlaBlaHome.pendingBundle.putString("BuyCreditStatus", "Success");
                updateDataHolder(PaymentDataHolder(buyedByBlablaCreditOrJudo = true))
            } else {
                BlaBlaHome.pendingBundle.putString("BuyCreditStatus", "Failed");
                updateDataHolder(PaymentDataHolder(message = apiResponse.description))
            }

        }
    }

    /**
     * These getters return the same event objects that the private update methods post to.
     */
    val stateHolder
        get() = stateHolderLiveDate
    val paymentDataHolder
        get() = dataHolderLiveDate

    fun canMakePayment(id: String): Job = launchJob {
        updateStateHolder(StateHolder(loading = true))
        makePayment(id)
        updateStateHolder(StateHolder(loading = false))
    }

    private suspend fun makePayment(id: String) {
        withContext(Dispatchers.IO) {
            val response = CoroutineWebservice.getInstance().canMakePayment(id)
            if (response.id == "0")
                // Runs while still inside the IO context, so the credentials request also stays
                // off the main thread.
                getCredentials()
            else
                updateDataHolder(PaymentDataHolder(message = response.message))

        }
    }

    private suspend fun getCredentials() {
        // Loading is posted again around the credentials request, inside the loading span that
        // canMakePayment opened, so observers can see loading turn false before the outer false.
        updateStateHolder(StateHolder(loading = true))
        val response = CoroutineWebservice.getInstance().getTrustPaymentCredentials()
        updateStateHolder(StateHolder(loading = false))
        // The type check is needed to read the access key and site fields. For example, user
        // number 1234 and bundle id 7 give the order reference "B@1234@7".
        if (response is TrustPaymentConfigurationsResponse && response.id == "0") {
            // Order reference: user number and selected bundle id
            val renveDexConfigurations = RenveDexConfigurations(response.accessKey, response.siteReference,
                    response.merchantUsername, "B@" + UserProfile.loggedInAccount.userNumber + "@" + selectedBundle.id,
                    response.termUrl)
            updateDataHolder(PaymentDataHolder(openTrustPayment = true, renveDexConfigurations = renveDexConfigurations))
        } else
            updateDataHolder(PaymentDataHolder(message = response.message))
    }

    fun setSelectedBundle(it: BundlesItemViewEntity) {
        selectedBundle = it
    }

    fun checkPromoCode(promoCode: String, bundleId: String): Job =
            launchJob {
                // Posts no loading state and does not switch to the IO dispatcher, unlike the
                // other calls.
                val response = CoroutineWebservice.getInstance().checkPromoCode(promoCode, bundleId)
                if (response.id == "0") {
                    // A null price is stored as 0.0, and "12.5" is stored as 12.5. A non-numeric
                    // string makes parseDouble throw a NumberFormatException before the activation
                    // flag is set.
                    BlaBlaHome.promoCodeData.bundleNewPrice = if (response.newPrice == null) 0.toDouble() else java.lang.Double.parseDouble(response.newPrice!!)
                    BlaBlaHome.promoCodeData.promoCodeActivation = true
                    BlaBlaHome.promoCodeData.promoCodeName = promoCode
                    // The observer gets the raw price string, not the parsed double.
                    updateStateHolder(StateHolder(isPromoCodeValid = true, priceAfterPromoCode = response.newPrice))
                } else
                    updateStateHolder(StateHolder(isPromoCodeValid = false, message = response.message))
            }

    fun resetPromoCode() {
        // A default StateHolder has isPromoCodeValid set to null, which clears the last promo
        // result and turns loading off.
        updateStateHolder(StateHolder())
    }

    fun setPromoCodeData(promoCode: String) {
        // Writes only to pendingBundle. The promoCodeData fields stay as checkPromoCode left them.
        BlaBlaHome.pendingBundle.putString("PromoCodeName", promoCode)
    }


    /**
     * isPromoCodeValid is nullable, so null means no check result, as opposed to true or false.
     */
    data class StateHolder(val loading: Boolean = false, val errorMessage: String? = null, val isPromoCodeValid: Boolean? = null, val priceAfterPromoCode: String? = null, val message: String? = null)
    /**
     * Each post sets a single outcome, and every other flag keeps its false or null default.
     */
    data class PaymentDataHolder(val buyedByBlablaCreditOrJudo: Boolean = false, val authenticated: Boolean = false,
                                 val openTrustPayment: Boolean = false, val renveDexConfigurations: RenveDexConfigurations? = null,
                                 val openChrome: Boolean = false, val message: String? = null, val openJudoPay: Boolean = false)
}
