/*
 * Keeps one shared controller that turns account call bundles into stored ActiveBundle rows, reads
 * those rows back for the logged-in profile, and passes bundle, rate, subscription and
 * cancellation requests to CoroutineWebservice. Available bundles, rates and unlimited countries
 * are kept in fields after they are fetched. Rates and countries are reused on later calls. Rows
 * written by updateActiveBundlesAndWifi are the ones that getActiveBundles and
 * getRemainingCallsOfActiveBundles read back.
 */
package com.mitevan.controller

import com.mitevan.data.api.CoroutineWebservice
import com.mitevan.data.api.model.AccountInfoResponse
import com.mitevan.data.api.model.BasicResponse
import com.mitevan.data.api.model.BundleResponse
import com.mitevan.data.api.model.RatesResponse
import com.mitevan.data.room.model.ActiveBundle
import com.mitevan.data.room.model.UserProfile
import com.mitevan.utilities.NotificationCenter

class BundlesController private constructor() {

    companion object {
        @Synchronized
        fun getInstance() = Loader.INSTANCE
    }

    /**
     * The JVM initialises this holder on first access, so the instance is built when getInstance
     * is first called.
     */
    private object Loader {
        val INSTANCE = BundlesController()
    }

    private var bundles: BundleResponse.BundleData? = null
    private var rates: List<RatesResponse.Rate>? = null
    private var unlimitedCountries: List<String>? = null

    fun updateActiveBundlesAndWifi(callBundles: ArrayList<AccountInfoResponse.CallBundle>?) {

        if (null != callBundles && callBundles.size > 0) {
            for (bundle in callBundles) {
                // Entries with a null or empty name are skipped. Named entries are expected to
                // carry a bundleId.
                if (bundle.name != null && !bundle.name.isEmpty()) {
                    val activeBundle = ActiveBundle()
                    // Trimming drops spaces and control characters at both ends, so bundleId " 20
                    // " with subscription date S gives the id "20_S". Each subscription date of
                    // the same bundle keys its own row.
                    activeBundle.id = bundle.bundleId!!.trim { it <= ' ' } + "_" + bundle.subscriptionDate
                    activeBundle.userProfileId = UserProfile.loggedInAccount.id
                    activeBundle.bundleId = bundle.bundleId!!.trim { it <= ' ' }
                    activeBundle.name = bundle.name!!.trim { it <= ' ' }
                    val description = if (null != bundle.description)
                        bundle.description!!.trim { it <= ' ' }
                    else
                        ""
                    activeBundle.description = description
                    activeBundle.bundleType = "0"
                    activeBundle.subscriptionDate = bundle.subscriptionDate
                    activeBundle.expiredDate = bundle.expiredDate
                    activeBundle.currentServerDate = bundle.currentServerDate
                    activeBundle.calls = bundle.calls
                    activeBundle.remainingCalls = bundle.remainingCalls
                    activeBundle.miniCalls = bundle.miniCalls
                    activeBundle.countryISO = bundle.countryISO
                    activeBundle.subscriptionId = bundle.subscriptionId
                    activeBundle.paymentGatWay = bundle.paymentGatWay
                    activeBundle.cancellationDate = bundle.cancellationDate
                    activeBundle.remainingMiniCalls = bundle.remainingMiniCalls
                    // A non-numeric count makes toInt throw. This method only ever sets the flag
                    // to true, so a count of 0 leaves its earlier value.
                    if (activeBundle.remainingMiniCalls != null && activeBundle.remainingMiniCalls != "") {
                        val runneds = activeBundle.remainingMiniCalls.toInt()
                        if (runneds > 0) {
                            //mark the logged in account as having a minicall bundle
                            UserProfile.loggedInAccount.haveMinicallBundle = true
                        }
                    }

                    activeBundle.insert()
                }
            }
        }
        // This is posted even when the list is null or empty, so listeners are told after every
        // call.
        NotificationCenter.getInstance().postNotificationName(NotificationCenter.gotAccountBundles, true)
    }

    suspend fun getAvailableBundles(): BundleResponse.BundleData  {
        bundles = CoroutineWebservice.getInstance().getAvailableBundles()
        return bundles!!
    }

    suspend fun getActiveBundles(): List<ActiveBundle> {

        if (UserProfile.loggedInAccount == null)
            return emptyList()

        val lists = ActiveBundle.getActiveBundles(UserProfile.loggedInAccount.id)

        //when the first bundle has no countryISO, do a getAccountInfo() and reload
        if (lists.isEmpty() || !lists[0].countryISO.isNullOrEmpty()) {
            return lists
        }

        //try to use getAccountInfo to populate countryISO
        CoroutineWebservice.getInstance().getAccountInfo(1)
        // The reread is returned whether or not getAccountInfo filled countryISO.
        return ActiveBundle.getActiveBundles(UserProfile.loggedInAccount.id)
    }

    fun getRemainingCallsOfActiveBundles(): String {

        // Returns "" with no logged-in account. Returns "0" when no row has bundleId 20, 21 or 22.
        // Otherwise it returns the remainingCalls of the first such row.
        var bowtieRemCall = "0"
        if (UserProfile.loggedInAccount == null)
            return ""
        try {
            val lists = ActiveBundle.getActiveBundles(UserProfile.loggedInAccount.id)
            val bowtieSub = lists.first {
                (it.bundleId == "20" || it.bundleId == "21" || it.bundleId == "22")
            }

            bowtieRemCall = bowtieSub.remainingCalls

        } catch (e: NoSuchElementException) {

        }
        return bowtieRemCall

    }

    suspend fun getAllRates(): List<RatesResponse.Rate> {

        // A null or empty cache triggers a fetch. Each fetched rate is scaled by 100 in place, so
        // 0.12 becomes 12.
        if (rates == null || rates!!.isEmpty()) {
            val ratereps = CoroutineWebservice.getInstance().getAllRates()

            val rateCent = ArrayList<RatesResponse.Rate>()

            for (rate in ratereps) {
                val rt = rate.rate
                val cenRt = (rt * 100)

                rate.rate = cenRt
                rateCent.add(rate)
            }
                    rates = rateCent
        }

        return rates!!
    }

    suspend fun subscribe(cardToken: String, receiptId: String, bundleId: String, consumerToken: String): Boolean  {

        return CoroutineWebservice.getInstance().subscribeBundle(cardToken, receiptId, bundleId, consumerToken)
    }

    suspend fun cancelBundleSubscription(bundleId: String, subscriptionId: String):BasicResponse  {
        return CoroutineWebservice.getInstance().cancelBundle(bundleId, subscriptionId)
    }

    suspend fun cancelGoogleBundleSubscription(subscriptionId: String): BasicResponse   {
        return CoroutineWebservice.getInstance().cancelGoogleBundle(subscriptionId)
    }

    suspend fun getUnlimitedCountries(): List<String> {
        // Fetched only while the field is null. Unlike rates, an empty result is kept and not
        // fetched again.
        if (unlimitedCountries == null) {
            unlimitedCountries = CoroutineWebservice.getInstance().getUnlimitedCountries()
        }
        return unlimitedCountries!!
    }

    fun updateBundleCancelSubscriptionById(cancellationDate: String, id: String) {
        // The cancellation date comes first and the row id second, matching updateByID's
        // parameters.
        ActiveBundle.updateByID(cancellationDate, id)
    }
}
