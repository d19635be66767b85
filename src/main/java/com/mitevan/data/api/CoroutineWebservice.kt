/*
 * Wraps the coroutine service interface in suspend calls that each send a request map, built from
 * call-specific keys plus commonParameters(), and return the decoded response. On any exception
 * most calls log it and return a fallback instead: an object with id "-2" or "7", an empty list or
 * bundle data, false or "". getReferrals is the exception and lets errors reach its caller.
 * Account-info responses flow into updateAccountInfo and updateProfile, which write
 * UserProfile.loggedInAccount, preferences and the bundles controller, then notify view listeners
 * and NotificationCenter on the main thread. One shared instance is reached through getInstance.
 */
package com.mitevan.data.api

import android.os.Build
import com.mitevan.controller.BundlesController
import com.mitevan.controller.UserController
import com.mitevan.controller.WebserviceController
import com.mitevan.data.api.mappers.BundleMapper
import com.mitevan.data.api.model.AccountInfoResponse
import com.mitevan.data.api.model.AddReferralResponse
import com.mitevan.data.api.model.BasicResponse
import com.mitevan.data.api.model.BundleResponse
import com.mitevan.data.api.model.BuyCreditResponse
import com.mitevan.data.api.model.CheckPromoCodeResponse
import com.mitevan.data.api.model.GetWayResponse
import com.mitevan.data.api.model.PaymentResponse
import com.mitevan.data.api.model.ReferralResponse
import com.mitevan.data.api.model.SubmitReferralResponse
import com.mitevan.data.api.model.SubscriptionResponse
import com.mitevan.data.room.model.ActiveBundle
import com.mitevan.data.room.model.UserProfile
import com.mitevan.utilities.BlaBlaPreferences
import com.mitevan.utilities.Log
import com.mitevan.utilities.NotificationCenter
import java.util.HashMap

class CoroutineWebservice : BaseWebservice<CoroutineWebserviceInterface>() {

    /**
     * Every method below sends its request through this service object, obtained from the base
     * class for this interface.
     */
    override val service = getCoroutineService(CoroutineWebserviceInterface::class.java)

    /**
     * A failed cast or a checkResponse error lands in the catch, which returns bundle data with a
     * null first field and an empty map, so callers always get an object rather than an exception.
     */
    suspend fun getAvailableBundles()  = try {
        checkResponse((service.getAvailableBundles(commonParameters())) as BundleResponse).value
    }catch (e:Exception){
        Log.exception(e)
        BundleResponse.BundleData(null, HashMap())
    }

    /**
     * Errors are logged and swallowed, so callers cannot tell a failed refresh from a successful
     * one; reason only decides whether updateAccountInfo also rewrites the profile.
     */
    suspend fun getAccountInfo(reason:Int){
        try {
            updateAccountInfo(service.getAccountInfoAsync(Build.VERSION.RELEASE, commonParameters()).await(),reason)
        }catch (e:Exception){
            Log.exception(e)
        }
    }

    /**
     * Unlike getAccountInfo, this refreshes only the profile, not bundles or referral preferences.
     * A null balance returns "" here, while updateProfile stores "0" for it.
     */
    suspend fun getUserBalance():String  = try {
        val result = service.getAccountInfoAsync(Build.VERSION.RELEASE, commonParameters()).await().value
        updateProfile(result)
        result.balance ?: ""
    }catch (e:Exception){
        Log.exception(e)
        ""
    }

    suspend fun addReferralAccount(referralNumber:String) = try {
        val parameters = commonParameters()
        // The number is sent with an "sf" prefix, so "1234" goes out as "sf1234".
        parameters["referralUsername"] = "sf$referralNumber"
        service.addReferralResponseAsync(parameters)
    }catch (e:Exception){
        Log.exception(e)
        // Id "-2" marks a call that failed locally instead of a server answer.
        AddReferralResponse().also { it.id = "-2" }
    }

    suspend fun cancelBundle(bundleId:String, subscriptionId:String) = try {
        // With map plus, entries on the right win on duplicate keys, so a key also present in
        // commonParameters() replaces the one from toCancel; the same holds for every merged map
        // below.
        val params = BundleMapper.toCancel(subscriptionId, bundleId) + commonParameters()
        service.cancelBundle(params)
    }catch (e:Exception){
        Log.exception(e)
        BasicResponse()
    }

    suspend fun checkPromoCode(promoCode:String, bundleId:String) = try {
        service.checkPromoCode( mapOf("promoCode" to promoCode,
            "bundleId" to bundleId) + commonParameters())
    }catch (e:Exception){
        Log.exception(e)
        CheckPromoCodeResponse()
    }

    suspend fun checkReferralCode(referralCode:String, price:String) = try {
        service.checkReferralCode(mapOf("referralCode" to referralCode,
            "price" to price) + commonParameters())
    }catch (e:Exception){
        Log.exception(e)
        CheckPromoCodeResponse()
    }

    suspend fun cancelGoogleBundle(subscriptionId:String) = try {
        service.cancelGoogleBundle(mutableMapOf("subscriptionId" to subscriptionId) + commonParameters())
    }catch (e:Exception){
        Log.exception(e)
        BasicResponse()
    }

    /**
     * No catch here: ResponseException from checkResponse and any network error propagate to the
     * caller.
     */
    @Throws(ResponseException::class)
    suspend fun getReferrals() : ReferralResponse {
        return  checkResponse((service.getReferrals(commonParameters())))
    }

    suspend fun subscribeBundle(cardToken:String, receiptId:String, bundleId:String, consumerToken:String) : Boolean {
        return try {
            val response = service.subscribeBundle(BundleMapper.toSubscription(
                cardToken,
                receiptId,
                consumerToken,
                bundleId
            ) + commonParameters()) as SubscriptionResponse
            // Success means the id parses to zero: "0" and "00" give true, "-2" gives false. A
            // null or non-numeric id throws NumberFormatException, which the catch turns into
            // false.
            Integer.parseInt(response.id) == 0
        }catch (e:Exception){
            Log.exception(e)
            false
        }
    }

    suspend fun makeJudoPaySubscription(cardToken:String,receiptId:String,bundleId:String, promoCode:String) = try {
        service.makeJudoPaySubscription(BundleMapper.toJudoSubscription(cardToken,receiptId,bundleId, promoCode)
                + commonParameters())
    }catch (e:Exception){
        Log.exception(e)
        BasicResponse().also {
            it.id = "-2"
            it.message = "failed"
        }
    }
    /**
     * Sends only the transaction reference and price; a failure yields a PaymentResponse rather
     * than a BasicResponse.
     */
    suspend fun makeTrustPaymentPayment(transactionReference:String, price:String) = try {
        service.makeTrustPayment(mapOf("transactionReference" to transactionReference,
            "price" to price
        ) + commonParameters())
    }catch (e:Exception){
        Log.exception(e)
        PaymentResponse().also {
            it.id = "-2"
            it.message = "failed"
        }
    }

    suspend fun makeTrustPaymentSubscription(transactionReference:String,  bundleId:String) = try {
        service.makeTrustPaymentSubscription(mapOf(
            "transactionReference" to transactionReference,
            "bundleId" to bundleId
        )+ commonParameters())
    }catch (e:Exception){
        Log.exception(e)
        BasicResponse().also {
            it.id = "-2"
            it.message = "failed"
        }
    }

    private fun updateAccountInfo(responseValue: AccountInfoResponse, reason:Int) {
        // Stored bundles for the logged-in account are deleted before the response's bundles are
        // handed to BundlesController at the end.
        ActiveBundle.deleteAllBundles(UserProfile.loggedInAccount.id)
        BlaBlaPreferences.getInstance()
            .addUserReferralCode(responseValue.value.referral.referralCode)
        BlaBlaPreferences.getInstance().addReferralValue(responseValue.value.referral.rewardValue)
        // Only reason 0 rewrites the profile; any other reason updates referral data and bundles
        // alone.
        if(reason == 0){
            updateProfile(responseValue.value)
        }
        BundlesController.getInstance().updateActiveBundlesAndWifi(responseValue.value.bundles)
    }

    private fun updateProfile(account: AccountInfoResponse.Info){
        UserProfile.loggedInAccount.userName = account.fullName
        UserProfile.loggedInAccount.city = account.city
        UserProfile.loggedInAccount.address = account.address
        UserProfile.loggedInAccount.email = account.email
        // A null balance is stored as "0".
        UserProfile.loggedInAccount.balance = account.balance ?: "0"
        UserProfile.loggedInAccount.currency = account.currency
        // Only the exact string "1" sets the flag; "0", null or any other value clears it.
        UserProfile.loggedInAccount.referralTaken = account.hasReferral == "1"
        UserProfile.loggedInAccount.showAds = account.showAds == "1"
        // Persists after all fields are assigned, so the saved profile holds the new values
        // together.
        UserProfile.loggedInAccount.updateUserProfile()
        // Fills the profile's currency signs from its currency.
        UserController.getInstance().getCurrencySign()
        // Listeners are walked by index, so a listener removed or added during the loop can shift
        // the indices or skip entries; the walk is posted to the main thread, where they change.
        android.os.Handler(android.os.Looper.getMainLooper()).post {
            for (i in 0 until WebserviceController.getInstance().viewListeners.size) {
                WebserviceController.getInstance().viewListeners[i].OnReceiveAccountInfoResponse(account)
            }
            NotificationCenter.getInstance()
                .postNotificationName(NotificationCenter.didReceivedAccountInfo)
        }
    }

    suspend fun getAllRates() = try {
        // On failure the list is empty, so callers cannot tell "no rates" from a failed request.
        checkResponse((service.getAllRates(commonParameters()))).value
    }catch (e:Exception){
        Log.exception(e)
        emptyList()
    }

    suspend fun getUnlimitedCountries() = try {
        checkResponse((service.getUnlimitedCountries(commonParameters()))).value
    }catch (e:Exception){
        Log.exception(e)
        emptyList()
    }

    /**
     * The key name is configurable: canMakePayment("5") sends bundleId=5, while
     * canMakePayment("5", "creditId") sends creditId=5.
     */
    suspend fun canMakePayment(id:String, parameter : String = "bundleId")  = try {
        service.canMakePayment(mutableMapOf(parameter to id)+ commonParameters())
    }catch (e:Exception){
        Log.exception(e)
        BasicResponse().also {
            it.id = "-2"
            it.message = "failed"
        }
    }

    /**
     * A failure returns a GetWayResponse with id "-2" and message "failed".
     */
    suspend fun getMyGatWay()  = try {
        service.getCreditCardGetWay(commonParameters())
    }catch (e:Exception){
        Log.exception(e)
        GetWayResponse().also {
            it.id = "-2"
            it.message = "failed"
        }
    }

    suspend fun makeBundleSubscriptionByBlaBlaCredit(bundleId: String,  promoCode: String)  = try {
        service.subscriptionByBlaBlaCredit(mutableMapOf("bundleId" to bundleId,"promoCode" to promoCode) + commonParameters())
        .also {
            // Only id "0" copies the returned balance into the profile and saves it; any other id
            // leaves the local balance unchanged.
            if (it.id == "0") {
                UserProfile.loggedInAccount.balance = it.balance
                UserProfile.loggedInAccount.updateUserProfile()
            }
        }
    }catch (e:Exception){
        Log.exception(e)
        BuyCreditResponse().also {
            // This fallback uses id "7" instead of the "-2" used by the other payment calls, so
            // callers checking for "-2" will not match it.
            it.id = "7"
            it.message = "failed"
        }
    }

    /**
     * A failure returns a SubmitReferralResponse with id "-2" and message "failed".
     */
    suspend fun submitReferralCode(referralCode: String)  = try {
        service.submitReferralCode(mutableMapOf("referralCode" to referralCode) + commonParameters())
    }catch (e:Exception){
        Log.exception(e)
        SubmitReferralResponse().also {
            it.id = "-2"
            it.message = "failed"
        }
    }

    /**
     * A failure returns a BasicResponse with id "-2" and message "failed".
     */
    suspend fun getTrustPaymentCredentials()  = try {
        service.getTrustPaymentGatewayCredentials(commonParameters())
    }catch (e:Exception){
        Log.exception(e)
        BasicResponse().also {
            it.id = "-2"
            it.message = "failed"
        }
    }

    /**
     * The holder object is initialized on first access, so the shared instance is built when
     * getInstance is first called.
     */
    private object Loader {
        val INSTANCE = CoroutineWebservice()
    }

    companion object {
        @Synchronized
        fun getInstance():CoroutineWebservice = Loader.INSTANCE
    }
}
