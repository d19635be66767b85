/*
 * Declares the webservice endpoints used from coroutines: each is a form-encoded POST to a path
 * under the base URL, and @FieldMap sends every map entry as one form field, so maps such as the
 * one commonParameters builds can be passed as they are. Suspend methods return the parsed body
 * directly and throw on HTTP errors; the one Deferred method needs the coroutine call adapter, so
 * this interface has to be created through getCoroutineService. Parameter types differ: some take
 * Map, others HashMap, which accepts a commonParameters result directly.
 */
package com.mitevan.data.api

import com.mitevan.data.api.model.AccountInfoResponse
import com.mitevan.data.api.model.AddReferralResponse
import com.mitevan.data.api.model.BasicResponse
import com.mitevan.data.api.model.BundleResponse
import com.mitevan.data.api.model.BuyCreditResponse
import com.mitevan.data.api.model.CheckPromoCodeResponse
import com.mitevan.data.api.model.GetWayResponse
import com.mitevan.data.api.model.PaymentResponse
import com.mitevan.data.api.model.RatesResponse
import com.mitevan.data.api.model.ReferralResponse
import com.mitevan.data.api.model.SubmitReferralResponse
import com.mitevan.data.api.model.SubscriptionResponse
import com.mitevan.data.api.model.TrustPaymentConfigurationsResponse
import com.mitevan.data.api.model.UnlimitedCountriesResponse
import kotlinx.coroutines.Deferred
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface CoroutineWebserviceInterface {
    /**
     * Referral and promo codes are checked by different endpoints but parsed into the same
     * CheckPromoCodeResponse.
     */
    @POST("checkReferralCode")
    @FormUrlEncoded
    suspend fun checkReferralCode(@FieldMap parameters: Map<String, String>): CheckPromoCodeResponse

    @POST("checkPromoCode")
    @FormUrlEncoded
    suspend fun checkPromoCode(@FieldMap parameters: Map<String, String>): CheckPromoCodeResponse

    @POST("getAllRates")
    @FormUrlEncoded
    suspend fun getAllRates(@FieldMap parameters: HashMap<String, String>): RatesResponse

    /**
     * Cancelling a bundle and cancelling a Google subscription are separate endpoints with the
     * same BasicResponse result.
     */
    @POST("cancelBundleSubscription")
    @FormUrlEncoded
    suspend fun cancelBundle(@FieldMap parameters: Map<String, String>): BasicResponse


    @POST("cancelGoogleSubscription")
    @FormUrlEncoded
    suspend fun cancelGoogleBundle(@FieldMap parameters: Map<String, String>): BasicResponse

    @POST("getTrustPaymentGateway")
    @FormUrlEncoded
    suspend fun getTrustPaymentGatewayCredentials(@FieldMap parameters: Map<String, String>): TrustPaymentConfigurationsResponse

    /**
     * Buys a bundle with account credit, while subscribeBundle below pays for one by card.
     */
    @POST("blablaCreditCallBundlePurchase")
    @FormUrlEncoded
    suspend fun subscriptionByBlaBlaCredit(@FieldMap param: Map<String, String>): BuyCreditResponse


    @POST("getCreditCardPaymentGateway")
    @FormUrlEncoded
    suspend fun getCreditCardGetWay(@FieldMap common: HashMap<String, String>): GetWayResponse

    /**
     * The response type here is SubscriptionResponse, unlike the other payment calls, which return
     * BasicResponse or PaymentResponse.
     */
    @POST("purchaseBundleCardPayment")
    @FormUrlEncoded
    suspend fun subscribeBundle(@FieldMap common: Map<String, String>): SubscriptionResponse

    @POST("getCallBundlesWithDiscount")
    @FormUrlEncoded
    suspend fun getAvailableBundles(@FieldMap parameters: HashMap<String, String>): BundleResponse

    @POST("canMakePayment")
    @FormUrlEncoded
    suspend fun canMakePayment(@FieldMap common: Map<String, String>): BasicResponse

    @POST("getReferrals")
    @FormUrlEncoded
    suspend fun getReferrals(@FieldMap parameters: Map<String, String>): ReferralResponse

    @POST("getUnlimitedCountries")
    @FormUrlEncoded
    suspend fun getUnlimitedCountries(@FieldMap parameters: HashMap<String, String>): UnlimitedCountriesResponse

    /**
     * The JudoPay and Trust Payment subscription calls share a shape and differ only in endpoint
     * path.
     */
    @POST("makeJudoPaySubscriptionPayment")
    @FormUrlEncoded
    suspend fun makeJudoPaySubscription(@FieldMap common: Map<String, String>): BasicResponse

    @POST("makeTrustPaymentSubscriptionPayment")
    @FormUrlEncoded
    suspend fun makeTrustPaymentSubscription(@FieldMap common: Map<String, String>): BasicResponse

    @POST("makeTrustPayment")
    @FormUrlEncoded
    suspend fun makeTrustPayment(@FieldMap common: Map<String, String>): PaymentResponse

    @POST("submitReferral")
    @FormUrlEncoded
    suspend fun submitReferralCode(@FieldMap common: Map<String, String>): SubmitReferralResponse

    /**
     * Suspends until the response arrives; no Deferred is returned despite the name.
     */
    @POST("addReferralAccount")
    @FormUrlEncoded
    suspend fun addReferralResponseAsync(@FieldMap common: Map<String, String>): AddReferralResponse

    /**
     * The only non-suspend method: it returns a Deferred that callers await for the response or
     * its error, and sends deviceOSVersion as its own field next to the map's entries.
     */
    @POST("getAccountInfo")
    @FormUrlEncoded
    fun getAccountInfoAsync(@Field("deviceOSVersion") osVersion: String, @FieldMap common: HashMap<String, String>): Deferred<AccountInfoResponse>

}
