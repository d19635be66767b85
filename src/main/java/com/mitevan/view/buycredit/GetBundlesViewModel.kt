/*
 * Loads the user's active bundles and the available bundles off the main thread, groups the
 * available ones into one row per country, sorts the rows with Egypt first, and posts the shared
 * DataHolder through LiveData. When a purchase starts it builds an analytics Bundle in
 * BlaBlaHome.pendingBundle. Later, either the refreshed active bundles or a fresh balance decide
 * whether a BuyCredit success or failure is logged, and the pending Bundle is then cleared.
 * Companion fields keep the previous balance, the bundle being bought and the dynamic-link flags
 * across ViewModel instances.
 */
package com.mitevan.view.buycredit

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.mitevan.controller.BundlesController
import com.mitevan.controller.events.AppsFlyerEvents
import com.mitevan.controller.events.MoEngageGateway
import com.mitevan.data.api.CoroutineWebservice
import com.mitevan.data.room.model.UserProfile
import com.mitevan.utilities.AndroidUtilities
import com.mitevan.utilities.BlaBlaPreferences
import com.mitevan.utilities.CountryCode
import com.mitevan.view.BlaBlaApplication
import com.mitevan.view.BlaBlaHome
import com.mitevan.view.buycredit.bundles.BundlesItemViewEntity
import com.mitevan.view.buycredit.bundles.BundlesMapper
import com.mitevan.view.buycredit.bundles.BundlesViewModel
import com.mitevan.view.buycredit.bundles.HorizontalBundlesItemViewEntity
import com.mitevan.view.buycredit.payasyougo.countriesrates.CountryRatesViewEntity
import com.mitevan.view.common.BaseViewModel
import com.mitevan.view.common.replaceNonstandardDigits
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

open class GetBundlesViewModel : BaseViewModel() {

    /**
     * The same DataHolder instance is posted every time, so observers receive the mutated object
     * rather than a snapshot.
     */
    val dataHolderLiveDate = MutableLiveData<DataHolder>()
    val dataHolder = DataHolder()

    val handler = Handler(Looper.getMainLooper())

    /**
     * Replaces pendingBundle with a fresh Bundle so no keys from an earlier attempt survive. It
     * then fills the Bundle from the logged-in account and dataHolder.selectedBundle, which must
     * be set before this call. Passing paymentMethodClicked logs CheckoutStarted with a
     * PaymentMethod key; otherwise it logs PurchaseInitiated. The later result checks depend on
     * the CreditType and PaymentMethod written here.
     */
    fun logBundleSelectedEvent(creditType: String, paymentMethodClicked: Boolean = false, paymentMethod: String = "") = launchJob {
        BlaBlaHome.pendingBundle = Bundle()
        BlaBlaHome.pendingBundle.apply {
            val countryCoder = CountryCode.getInstance()
            val userNumer: String = UserProfile.loggedInAccount.userNumber
            var loginCountry = ""
            // A lookup result of -1 means no country matched, so the number without "sf" is logged
            // as the country. Otherwise the resource id is resolved with English resources, so the
            // logged name does not depend on the UI language.
            if (countryCoder.getCountryNameByPhoneNumber(userNumer.replace("sf", "")) == -1) {
                loginCountry = userNumer.replace("sf", "")
            } else {
                val code = CountryCode.getInstance().getCountryNameByPhoneNumber(userNumer.replace("sf", ""))
                loginCountry = AndroidUtilities.getEnglishResources(BlaBlaApplication.getInstance()).getString(code)
            }
            val rates = dataHolder.selectedBundle.countryRates
            var bundlesCountry = ""
            // The same fallback applies to the bundle country: when the lookup returns -1, the ISO
            // itself is used, or an empty string if countryRates is null.
            if (countryCoder.getCountryNameByISO(rates?.countryIso) == -1) {
                bundlesCountry = rates?.countryIso ?: ""
            } else {
                val code = CountryCode.getInstance().getCountryNameByISO(rates?.countryIso)
                bundlesCountry = AndroidUtilities.getEnglishResources(BlaBlaApplication.getInstance()).getString(code)
            }
            putString("MobileNumber", userNumer.removePrefix("sf"))
            putString("LoginCountry", loginCountry)
            putString("LoginCountryISO", CountryCode.getInstance().getISO(UserProfile.loggedInAccount.countryCode.toInt()).lowercase(Locale.ROOT))
            putString("CreditType", creditType)
            putString("BundleName", dataHolder.selectedBundle.name)
            putString("BundleCountry", bundlesCountry)
            putString("BundleCountryISO", rates?.countryIso?.lowercase(Locale.ROOT) ?: "")
            // checkUserBalance later compares the balance increase against this value; a null
            // price gives 0.0.
            putDouble("NumericValue", getBundleValue(dataHolder.selectedBundle)?.toDouble() ?: 0.0)
            putString("Language", Locale.getDefault().language)
            putDouble("NumericCurrentBalance", UserProfile.loggedInAccount.balance.toDouble())
            putLong("NumericRemainingMinutes", BundlesController.getInstance().getRemainingCallsOfActiveBundles().toLong())
            putString("Currency", UserProfile.loggedInAccount.currency)

            if (paymentMethodClicked) {
                putString("PaymentMethod", paymentMethod)
                BlaBlaHome.logFireBaseEvent("CheckoutStarted", this)
                BlaBlaHome.logFacebookEvent("CheckoutStarted", this)
                BlaBlaHome.logFacebookEvent("fb_mobile_initiated_checkout", this)
                MoEngageGateway.getInstance().logEvent("CheckoutStarted", this)
            } else {
                BlaBlaHome.logFireBaseEvent("PurchaseInitiated", this)
                BlaBlaHome.logFacebookEvent("PurchaseInitiated", this)
                MoEngageGateway.getInstance().logEvent("PurchaseInitiated", this)
            }
        }
    }

    /**
     * A null or blank discount falls back to the regular price; for example, discount " " with
     * price "5" gives "5", while discount "4.5" gives "4.5".
     */
    private fun getBundleValue(selectedBundle: BundlesItemViewEntity): String? {
        return if (selectedBundle.discountPrice.isNullOrBlank()) selectedBundle.price else selectedBundle.discountPrice
    }

    /**
     * Active bundles are loaded first because logBundlePurchased, started at the end of
     * getMappedBundlesList, matches the pending purchase against dataHolder.activeBundlesList.
     */
    fun getBundlesList() = launchJob {
        dataHolder.activeBundlesList = getActiveBundles()
        getRemotelyBundles()
    }

    suspend fun getRemotelyBundles() { getMappedBundlesList() }

    /**
     * Runs the controller call on the IO dispatcher and maps each model to a view entity.
     */
    protected suspend fun getActiveBundles(): List<BundlesViewModel.ActiveBundlesViewEntity> {
        return withContext(Dispatchers.IO) {
            BundlesController.getInstance().getActiveBundles().map {
                BundlesMapper.activeBundleToEntity(it)
            }
        }
    }

    /**
     * Clears bundlesList before refilling it, so repeated loads do not duplicate rows. Each map
     * entry is keyed by a country code and becomes one horizontal row, with its bundles mapped
     * using that same key.
     */
    private suspend fun getMappedBundlesList() = withContext(Dispatchers.IO) {
        BundlesController.getInstance().getAvailableBundles().let {
            dataHolder.remainingSec = it.discountRemainingSeconds
            dataHolder.bundlesList.clear()
            it.bundle.asIterable().forEach {  countryRates ->

                val countryRatesViewEntity = CountryRatesViewEntity(countryRates.key)

                val horizontalBundlesItemViewEntity = HorizontalBundlesItemViewEntity(
                    countryRatesViewEntity.countryName(),
                    countryRates.value.map { BundlesMapper.toEntity(it, countryRates.key) })

                dataHolder.bundlesList.add(horizontalBundlesItemViewEntity)
            }
            sortBundlesList()
            updateDataHolder()
            // Runs as its own launched job, after the sorted list has already been posted.
            logBundlePurchased()
        }
    }

    /**
     * Rows are sorted by countryName, and each Egypt row is then inserted at index 0. For example,
     * [Jordan, Egypt, Algeria] becomes [Algeria, Egypt, Jordan] and then [Egypt, Algeria, Jordan];
     * several Egypt rows would end up in reverse order.
     */
    private fun sortBundlesList() {
        if (dataHolder.bundlesList.size > 1) {
            dataHolder.bundlesList.sortBy { it.countryName }
        }
        // Egypt bundles are moved to the front of the alphabetical list
        val sortedList = mutableListOf<HorizontalBundlesItemViewEntity>()
        dataHolder.bundlesList.forEach {
            if (it.countryName == "Egypt") {
                sortedList.add(0,it)
            } else {
                sortedList.add(it)
            }
        }
        dataHolder.bundlesList = sortedList
    }

    protected fun updateDataHolder() {
        dataHolderLiveDate.postValue(dataHolder)
    }

    /**
     * Acts only when the pending Bundle is a "Bundles" purchase that reached checkout, meaning a
     * PaymentMethod was stored. The purchase counts as a success when pendingPurchaseBundle's id
     * appears among the active bundles, and as FirstSubscription when it is the only active
     * bundle. Clearing the Bundle afterwards makes logBuyCredit a no-op on later loads.
     */
    private fun logBundlePurchased() = launchJob {
        val activeBundle = dataHolder.activeBundlesList.firstOrNull { it.id == pendingPurchaseBundle.id }
        if (BlaBlaHome.pendingBundle.getString("CreditType") == "Bundles") {
            if (!BlaBlaHome.pendingBundle.getString("PaymentMethod").isNullOrBlank()) {
                if (activeBundle != null) {
                    if (dataHolder.activeBundlesList.size == 1) {
                        AppsFlyerEvents.logEvent("FirstSubscription")
                    }
                    logBuyCredit("Success")
                } else {
                    logBuyCredit("Failed")
                }
                BlaBlaHome.pendingBundle.clear()
            }
        }
    }

    /**
     * Used for non-Inapp PayAsYouGo purchases: the balance increase must equal NumericValue after
     * rounding to two decimals. For example, a stored "10" and a fetched "15.5" give 5.5, which
     * matches a NumericValue of 5.5 and logs Success. If either balance string is empty, the
     * pending Bundle is cleared without logging anything.
     */
    private fun checkUserBalance(previousBalance: String) {
        if (BlaBlaHome.pendingBundle.getString("CreditType") == "PayAsYouGo"){
            if ((BlaBlaHome.pendingBundle.getString("PaymentMethod") != "Inapp")) {
                if (GetBundlesViewModel.previousBalance.isNotEmpty() && previousBalance.isNotEmpty()) {
                    val differenceBalance = replaceNonstandardDigits(previousBalance).toDouble() - replaceNonstandardDigits(
                        GetBundlesViewModel.previousBalance).toDouble()
                    val addedValue = replaceNonstandardDigits(BlaBlaHome.pendingBundle.getDouble("NumericValue").toString()).toDouble()
                    if (differenceBalance.toRoundedDouble() == addedValue.toRoundedDouble()) {
                        logBuyCredit("Success")
                        if (BlaBlaPreferences.getInstance().firstPayAsYouGo){
                            AppsFlyerEvents.logEvent("FirstPAYG")
                            BlaBlaPreferences.getInstance().setFirstPayAsYouG()
                        }
                        // The baseline moves only on success, so a failed check keeps comparing
                        // against the older balance.
                        GetBundlesViewModel.previousBalance = previousBalance
                    } else {
                        logBuyCredit("Failed")
                    }
                }
                BlaBlaHome.pendingBundle.clear()
            }
        }
    }

    /**
     * Does nothing once pendingBundle has been cleared, which stops a result from being logged
     * twice. With isBundle, promo fields are added, and Bundle'sNewPrice is stored as a double
     * when positive or as an empty string otherwise. A Success status also logs PaymentSuccess and
     * fb_mobile_purchase.
     */
    private fun logBuyCredit(status: String, isBundle: Boolean = false) {
        if (!BlaBlaHome.pendingBundle.isEmpty) {
            BlaBlaHome.pendingBundle.apply {
                putString("BuyCreditStatus", status)
                putString("language", AndroidUtilities.getCurrentLang())
                if (isBundle) {
                    putString("PromoCodeName", BlaBlaHome.promoCodeData.promoCodeName)
                    putBoolean("PromoCodeActivation", BlaBlaHome.promoCodeData.promoCodeActivation)
                    if (BlaBlaHome.promoCodeData.bundleNewPrice > 0)
                        putDouble("Bundle'sNewPrice", BlaBlaHome.promoCodeData.bundleNewPrice)
                    else
                        putString("Bundle'sNewPrice", "")
                }

                if (status == "Success"){
                    AppsFlyerEvents.logEvent("PaymentSuccess")
                    BlaBlaHome.logFacebookEvent("fb_mobile_purchase", BlaBlaHome.pendingBundle)
                }

                BlaBlaHome.logFireBaseEvent("BuyCredit", this)
                BlaBlaHome.logFacebookEvent("BuyCredit", this)
                MoEngageGateway.getInstance().logEvent("BuyCredit", this)

            }
        }
    }

    private fun Double.toRoundedDouble(): Double {
        return DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(this).toDouble()
    }

    fun setDynamicLinkCountryIso(linkCountryIso: String) {
        dynamicLinkCountryName = if (linkCountryIso.isEmpty()) "" else linkCountryIso
    }

    /**
     * Reads the companion field, so the value is shared by every instance until
     * resetDynamicLinkParam is called.
     */
    val dynamicLinkCountryIso get() = dynamicLinkCountryName

    fun dynamicLinkOpenBuyBundle(): Boolean = dynamicLinkOpenBuyBundle

    fun setOpenBundlesByDynamicLink(open: Boolean) {
        dynamicLinkOpenBuyBundle = open
    }

    fun resetDynamicLinkParam() {
        dynamicLinkCountryName = ""
        dynamicLinkOpenBuyBundle = false
    }

    /**
     * remainingSec holds discountRemainingSeconds from the last available-bundles load;
     * bundlesList is replaced by the sorted copy on each load.
     */
    data class DataHolder(
        var originallist: List<BundlesItemViewEntity> = emptyList(),
        var bundlesList: MutableList<HorizontalBundlesItemViewEntity> = mutableListOf(),
        var activeBundlesList: List<BundlesViewModel.ActiveBundlesViewEntity> = emptyList(),
        var selectedBundle: BundlesItemViewEntity = BundlesItemViewEntity(),
        var countriesList: List<CountryRatesViewEntity> = emptyList(),
        var selectedCountry: CountryRatesViewEntity? = null,
        var remainingSec: String? = null
    )

    companion object {
        /**
         * Starts at "0" and lives in the companion, so the comparison baseline outlasts any single
         * ViewModel.
         */
        var previousBalance: String = "0"
        var pendingPurchaseBundle = BundlesItemViewEntity()

        @JvmName("keepPendingPurchaseBundle") // the var above already owns the JVM name of its setter
        fun setPendingPurchaseBundle(entity: BundlesItemViewEntity) {
            pendingPurchaseBundle = entity
        }

        var dynamicLinkOpenBuyBundle: Boolean = false

        var dynamicLinkCountryName: String = ""

    }
    /**
     * Fetches the balance through the webservice and passes it to checkUserBalance as the new
     * balance to compare.
     */
    fun getAccountInfoAndBalance() = launchJob {
        val user = CoroutineWebservice.getInstance().getUserBalance()
        checkUserBalance(user)
    }
}
