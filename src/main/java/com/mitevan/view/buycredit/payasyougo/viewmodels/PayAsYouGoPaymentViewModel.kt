/*
 * Drives a pay-as-you-go purchase screen through two event streams: one for screen state (loading,
 * promo code outcome) and one for payment outcomes that tell the view what to open next.
 * canMakePayment asks the web service whether the amount can be paid, then fetches Trust Payment
 * credentials and posts a configuration built from them. trustPaymentPayment later reports the
 * transaction result. Each service response counts as success only when its id is "0"; otherwise
 * its message is posted.
 */
package com.mitevan.view.buycredit.payasyougo.viewmodels

import com.mitevan.data.api.model.TrustPaymentConfigurationsResponse
import com.mitevan.data.api.CoroutineWebservice
import com.mitevan.data.room.model.UserProfile
import com.mitevan.view.buycredit.bundles.PromoCodeData
import com.mitevan.view.buycredit.renvedex.entities.RenveDexConfigurations
import com.mitevan.view.common.BaseViewModel
import com.mitevan.view.common.SingleLiveEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PayAsYouGoPaymentViewModel : BaseViewModel() {

    /**
     * Backs stateHolder. Each posted StateHolder replaces the previous one whole, so any field not
     * set reverts to its default, such as loading false.
     */
    private val stateHolderLiveDate = SingleLiveEvent<StateHolder>()
    private val dataHolderLiveDate = SingleLiveEvent<PaymentDataHolder>()

    /**
     * Kept for the ViewModel's lifetime: checkReferralCode fills it on success, and resetPromoCode
     * leaves it untouched.
     */
    private val promoCodeData = PromoCodeData()

    /**
     * Loading is switched on before the call and off only after the outcome is posted, so the view
     * gets the result first.
     */
    fun trustPaymentPayment(transactionReference: String, price: String) = launchJob {
        updateStateHolder(StateHolder(loading = true))
        val response = CoroutineWebservice.getInstance().makeTrustPaymentPayment(transactionReference, price)
        if (response.id == "0") {
            updateDataHolder(PaymentDataHolder(transActionDone = true))
        } else {
            updateDataHolder(PaymentDataHolder(message = response.message))
        }
        updateStateHolder(StateHolder(loading = false))
    }

    val stateHolder: SingleLiveEvent<StateHolder>
        get() = stateHolderLiveDate

    val paymentDataHolder: SingleLiveEvent<PaymentDataHolder>
        get() = dataHolderLiveDate

    /**
     * The loading flag spans both the permission check and the credential fetch. getCredentials
     * also toggles loading itself, so the view can see loading false before this final false.
     */
    fun canMakePayment(paymentValue: String) = launchJob {
        updateStateHolder(StateHolder(loading = true))
        makePayment(paymentValue)
        updateStateHolder(StateHolder(loading = false))
    }

    private suspend fun makePayment(paymentValue: String) {
        withContext(Dispatchers.IO) {
            val response = CoroutineWebservice.getInstance().canMakePayment(paymentValue,"paymentValue")
            if (response.id == "0") {
                getCredentials(paymentValue)
            } else {
                updateDataHolder(PaymentDataHolder(message = response.message))
            }
            
        }
    }

    /**
     * Chooses the flow from the gateway name: exactly "JudoPay" opens JudoPay, and any other name
     * on success opens the browser flow.
     */
    private suspend fun getCreditCardGetWay() {
        val response = CoroutineWebservice.getInstance().getMyGatWay()
        if (response.id == "0") {
            if (response.gateway == "JudoPay") {
                updateDataHolder(PaymentDataHolder(openJudoPay = true))
            } else {
                updateDataHolder(PaymentDataHolder(openChrome = true))
            }
        } else {
            updateDataHolder(PaymentDataHolder(message = response.message))
        }
    }

    internal suspend fun getCredentials(paymentValue: String) {
        updateStateHolder(StateHolder(loading = true))
        val response = CoroutineWebservice.getInstance().getTrustPaymentCredentials()
        updateStateHolder(StateHolder(loading = false))
        // The type check guards the credential fields. Any other response type, or an id other
        // than "0", takes the message branch.
        if (response is TrustPaymentConfigurationsResponse && response.id == "0") {
            val accessKey = response.accessKey
            // Order reference in the form "P@<user number>@<payment value>"
            val orderRefNumber = "P@" + UserProfile.loggedInAccount.userNumber + "@" + paymentValue
            val merchantUsername = response.merchantUsername
            val siteReference = response.siteReference

            val termUrl = response.termUrl
            // With user number 1234 and payment value "10", orderRefNumber is "P@1234@10". The
            // five values are passed to RenveDexConfigurations in this order.
            val renveDexConfigurations = RenveDexConfigurations(accessKey, siteReference, merchantUsername, orderRefNumber, termUrl)
            updateDataHolder(PaymentDataHolder(openTrustPayment = true, renveDexConfigurations = renveDexConfigurations))
        } else {
            updateDataHolder(PaymentDataHolder(message = response.message))
        }
    }

    internal fun updateDataHolder(stateHolder: PaymentDataHolder) {
        dataHolderLiveDate.postValue(stateHolder)
    }

    fun checkReferralCode(promoCode: String, price: Double) = launchJob {
        val response = CoroutineWebservice.getInstance().checkReferralCode(promoCode, price.toString())
        if (response.id == "0") {
            promoCodeData.bundleNewPrice = response.newPrice?.toDouble()
                ?: 0.0

            promoCodeData.promoCodeActivation = true
            promoCodeData.promoCodeName = promoCode
            // The view receives the raw newPrice string, not the parsed Double kept in
            // promoCodeData.
            updateStateHolder(
                StateHolder(
                    isPromoCodeValid = true,
                    priceAfterPromoCode = response.newPrice
                )
            )
        } else {
            updateStateHolder(
                StateHolder(
                    isPromoCodeValid = false,
                    message = response.message
                )
            )
        }
    }

    /**
     * Posting an all-default StateHolder sets isPromoCodeValid back to null and loading to false.
     */
    fun resetPromoCode() {
        updateStateHolder(StateHolder())
    }

    internal fun updateStateHolder(stateHolder: StateHolder) {
        stateHolderLiveDate.postValue(stateHolder)
    }

    data class StateHolder(

        val loading: Boolean = false,
        val errorMessage: String? = null,
        val isPromoCodeValid: Boolean? = null,
        val priceAfterPromoCode: String? = null,
        val message: String? = null
    )

    /**
     * Each flag stands for one view action, and each instance posted here sets at most one of
     * them.
     */
    data class PaymentDataHolder(
        val openTrustPayment: Boolean = false,
        val openChrome: Boolean = false,
        val transActionDone: Boolean = false,
        val message: String? = null,
        val renveDexConfigurations: RenveDexConfigurations? = null,
        val openJudoPay: Boolean = false
    )
}
