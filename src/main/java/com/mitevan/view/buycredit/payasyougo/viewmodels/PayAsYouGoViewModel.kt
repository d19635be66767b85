/*
 * Loads call rates for a pay-as-you-go credit screen, ranks the countries found in the user's
 * address book, and logs analytics when a credit amount is picked. getRates drives the load: it
 * fetches all rates on the IO dispatcher, maps phone numbers from the contacts to region codes,
 * and counts how many entries each country gets. It fills the one shared DataHolder and publishes
 * it through LiveData. Loading and error status go out separately through a StateHolder event. The
 * log and balance methods share a static analytics Bundle on BlaBlaHome, so setUserPreviousBalance
 * copies whatever the last logging run left there.
 */
package com.mitevan.view.buycredit.payasyougo.viewmodels

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import com.mitevan.controller.BundlesController
import com.mitevan.controller.ContactsController
import com.mitevan.controller.events.MoEngageGateway
import com.mitevan.data.api.ResponseException
import com.mitevan.data.api.model.RatesResponse
import com.mitevan.data.room.model.UserProfile
import com.mitevan.utilities.AndroidUtilities
import com.mitevan.utilities.CountryCode
import com.mitevan.utilities.Log
import com.mitevan.utilities.NotificationCenter
import com.mitevan.view.BlaBlaApplication
import com.mitevan.view.BlaBlaHome
import com.mitevan.view.buycredit.GetBundlesViewModel
import com.mitevan.view.buycredit.payasyougo.countriesrates.CountryRatesViewEntity
import com.mitevan.view.common.SingleLiveEvent
import com.mitevan.view.common.replaceNonstandardDigits
import com.mitevan.view.contactscreen.ContactCellEntityMapper
import com.mitevan.view.contactscreen.ContactsViewModel
import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PayAsYouGoViewModel : GetBundlesViewModel(), NotificationCenter.NotificationCenterDelegate {
    /**
     * Emits loading and error status separately from the data, so a status change never
     * republishes the rates.
     */
    private val stateHolderLiveDate = SingleLiveEvent<StateHolder>()
    private val payAsYouGoLiveData = MutableLiveData<DataHolder>()

    /**
     * Only one instance ever exists; each publish posts this same object again, so observers see
     * its fields as mutated in place.
     */
    val payAsYouGoDataHolder : DataHolder = DataHolder() //for data that should be the source of data for this screen

    init {
        // Paired with the removeObserver in onCleared, so the view model is not kept registered
        // after it is cleared.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.addressBookSyncFinished)
    }

    /**
     * A ResponseException reports its server message without logging, and any other exception
     * reports its own message and is logged; both end the loading state.
     */
    fun getRates() = launchJob {
        try {
            getContactsCountriesRate()
        } catch (e: ResponseException) {
            updateStateHolder(
                    StateHolder(
                            false,
                            e.responseMessage
                    )
            )
        } catch (e: Exception) {
            updateStateHolder(
                    StateHolder(
                            false,
                            e.message
                    )
            )
            Log.exception(e)
        }
    }

    private suspend fun getContactsCountriesRate() {
        // Loading is signalled before any work, and the final non-loading state is only posted if
        // every step succeeds; otherwise getRates posts it with the error.
        updateStateHolder(
                StateHolder(
                        true,
                        null
                )
        )
        val addressBookRates = getAddressBookRates()
        // The keys come out ordered by how many contacts fall in each country, busiest first, so
        // the screen lists the most-called countries at the top.
        val addressBookCountry = getMapOfCountries(addressBookRates).keys.toMutableList()
        removeUserCountryRate(addressBookCountry)
        payAsYouGoDataHolder.addressBookRates = addressBookCountry
        updatePayAsYouGoDataHolder()
        updateStateHolder(
                StateHolder(
                        false,
                        null
                )
        )
    }

    private fun removeUserCountryRate(addressBookCountries: MutableList<CountryRatesViewEntity>) {
        // The user's own country is dropped from the address-book list by comparing ISO codes
        // case-insensitively.
        val iso = CountryCode.getInstance().getISO(UserProfile.loggedInAccount.countryCode.toInt())
        addressBookCountries.removeAll { it.countryIso.lowercase(Locale.getDefault()) == iso.lowercase(Locale.getDefault()) }
    }

    private fun getAddressBookCountries(): ArrayList<CountryRatesViewEntity> {
        val phoneUtil = PhoneNumberUtil.getInstance()
        val addressBookRegionCode = arrayListOf<CountryRatesViewEntity>()
        // With a null default region only numbers in international form count as possible, so the
        // parse below only sees numbers that already passed that check.
        val addressBookContacts = getMappedContactList().filter { phoneUtil.isPossibleNumber(it.phoneNumber, null) }
        addressBookContacts.forEach {
            val number = phoneUtil.parse(it.phoneNumber, null)
            number?.let {
                phoneUtil.getRegionCodeForNumber(it)?.let {
                    addressBookRegionCode.add(CountryRatesViewEntity(it))
                }
            }
        }
        return addressBookRegionCode
    }

    private suspend fun getAddressBookRates(): ArrayList<CountryRatesViewEntity> {
        val rates = getRatesList()
        val countryRegionCodes = getAddressBookCountries()
        val addressBookRates = arrayListOf<CountryRatesViewEntity>()

        // All rates are mapped and counted too, but each country normally appears once, so the
        // counts here do not rank anything.
        payAsYouGoDataHolder.allCountriesRates = getMapOfCountries(rates.map { CountriesRatesMapper.toEntity(it) } as ArrayList<CountryRatesViewEntity>)
        //set selected country from dynamic link
        if (dynamicLinkCountryIso.isNotEmpty()){
            // The dynamic-link country is looked up case-insensitively among all rates; if none
            // matches, the selection is left untouched.
            payAsYouGoDataHolder.allCountriesRates.keys.toList().firstOrNull { it.countryIso.equals(dynamicLinkCountryIso, true) }?.let { countryRatesViewEntity ->
                setSelectedCountry(countryRatesViewEntity)
            }
        }

        // Each matching contact adds one entry, so a country with three contacts appears three
        // times; getMapOfCountries later turns that repetition into its ranking count.
        rates.forEach { rate ->
            countryRegionCodes.forEach { addressBookCountry ->
                if (rate.country == addressBookCountry.countryIso) {
                    // The rate is truncated to one decimal, not rounded, e.g. 2.57 becomes "2.5".
                    addressBookRates.add(CountryRatesViewEntity(rate.country, (BigDecimal(rate.rate.toString()).setScale(1, RoundingMode.DOWN)).toString()))
                }
            }
        }
        return addressBookRates
    }

    private suspend fun getRatesList() : List<RatesResponse.Rate>{
        return withContext(Dispatchers.IO){
            BundlesController.getInstance().getAllRates()
        }
    }

    private fun updateStateHolder(stateHolder: StateHolder){
        stateHolderLiveDate.value = stateHolder
    }

    private fun updatePayAsYouGoDataHolder(){
        payAsYouGoLiveData.value = payAsYouGoDataHolder
    }

    fun getStateHolder(): SingleLiveEvent<StateHolder> {
        return stateHolderLiveDate
    }

    fun getLiveData(): MutableLiveData<DataHolder> {
        return payAsYouGoLiveData
    }

    private fun getMappedContactList(): MutableList<ContactsViewModel.ContactItemViewEntity> {
        // Duplicates by jid are dropped before sorting, so the first occurrence wins; entries
        // whose deleted flag is 1 are excluded.
        val contacts = ContactsController.getInstance().getContacts(0,0)

        return contacts
                .asSequence()
                .distinctBy { it.jid }
                .sortedBy { it.name.lowercase(Locale.getDefault()) }
                .filter { it.deleted != 1 }
                .map { ContactCellEntityMapper.toEntity(it) }
                .toMutableList()
    }

    class StateHolder(val loading: Boolean = false, val errorMessage: String? = null)

    class DataHolder(var addressBookRates: List<CountryRatesViewEntity> = arrayListOf(),
                     var allCountriesRates: Map<CountryRatesViewEntity,Int> = hashMapOf(),
                     var selectedCountry: CountryRatesViewEntity? = null,
                     var selectedPrice: Double = 0.0)

    /**
     * Counts equal entries, then sorts by count descending; toMap keeps that order because it
     * builds a LinkedHashMap. For example, [FR, DE, FR] gives {FR=2, DE=1}.
     */
    private fun getMapOfCountries(list: ArrayList<CountryRatesViewEntity>): Map<CountryRatesViewEntity, Int> {
        val map = HashMap<CountryRatesViewEntity, Int>()
        for (item in list) {
            if (map.containsKey(item)) {
                map[item] = map[item]!!.plus(1)
            } else {
                map[item] = 1
            }
        }
        val mapSortedByValLambda = map.toList().sortedByDescending { (_, value) -> value }.toMap()
        return mapSortedByValLambda
    }

    object CountriesRatesMapper {
        fun toEntity(rate: RatesResponse.Rate) = with(rate){
            CountryRatesViewEntity(country, (BigDecimal(rate.rate.toString()).setScale(1, RoundingMode.DOWN)).toString())
        }
    }

    override fun onCleared() {
        super.onCleared()
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.addressBookSyncFinished)
    }

    override fun didReceivedNotification(id: Int, vararg args: Any) {
    }

    /**
     * Only stores the price and does not republish the DataHolder, so observers see it on the next
     * publish.
     */
    fun setSelectedPrice(selectedPrice: Int) {
        payAsYouGoDataHolder.selectedPrice = getSelectedPrice(selectedPrice)
    }

    private fun getSelectedPrice(selectedPrice: Int): Double{
        // Option 1 gives 4.99, 2 gives 9.99, 3 gives 19.99, and any other value, including 0 or
        // negatives, falls through to 29.99.
        val price = when(selectedPrice) {
            1 -> 4.99
            2 -> 9.99
            3 -> 19.99
            else -> 29.99
        }
        return price
    }

    /**
     * Null clears the selection; the holder is published immediately.
     */
    fun setSelectedCountry(selectedCountry: CountryRatesViewEntity? = null) {
        payAsYouGoDataHolder.selectedCountry = selectedCountry
        updatePayAsYouGoDataHolder()
    }

    fun logBundleSelectedPayAsYouGoEvent(creditType: String, paymentMethodClicked: Boolean = false, paymentMethod:String = "") = launchJob {
        // A fresh Bundle replaces the shared static one, so values from a previous selection never
        // carry over.
        BlaBlaHome.pendingBundle = Bundle()
        val countryName : String
        // -1 means no country matched the number, and the cleaned number itself is logged as the
        // country; otherwise the result is a string resource id, read from English resources so
        // the name does not depend on the device language.
        if(CountryCode.getInstance().getCountryNameByPhoneNumber(UserProfile.loggedInAccount.userNumber.replace("sf", "")) == -1) {
            countryName = UserProfile.loggedInAccount.userNumber.replace("sf", "")
        }
        else {
            countryName = AndroidUtilities.getEnglishResources(BlaBlaApplication.getInstance()).getString(CountryCode.getInstance().getCountryNameByPhoneNumber(UserProfile.loggedInAccount.userNumber.replace("sf", "")))
        }
        BlaBlaHome.pendingBundle.putString("MobileNumber", UserProfile.loggedInAccount.userNumber.removePrefix("sf"))
        BlaBlaHome.pendingBundle.putString("LoginCountry", countryName)
        BlaBlaHome.pendingBundle.putString("LoginCountryISO", CountryCode.getInstance().getISO(UserProfile.loggedInAccount.countryCode.toInt()).lowercase(Locale.getDefault()))
        BlaBlaHome.pendingBundle.putString("CreditType", creditType)
        BlaBlaHome.pendingBundle.putString("Language", Locale.getDefault().language)
        BlaBlaHome.pendingBundle.putDouble("NumericValue", payAsYouGoDataHolder.selectedPrice)
        BlaBlaHome.pendingBundle.putString("Currency", UserProfile.loggedInAccount.currency)
        // The balance is only added when present; it is passed through replaceNonstandardDigits
        // first, then parsed as a Double.
        if (UserProfile.loggedInAccount.balance != null)
            BlaBlaHome.pendingBundle.putDouble("NumericCurrentBalance", replaceNonstandardDigits(UserProfile.loggedInAccount.balance).toDouble())
        BlaBlaHome.pendingBundle.putLong("NumericRemainingMinutes", BundlesController.getInstance().getRemainingCallsOfActiveBundles().toLong())
        // The same bundle goes to all three analytics sinks, as CheckoutStarted once a payment
        // method was clicked and as PurchaseInitiated otherwise.
        if(paymentMethodClicked) {
            BlaBlaHome.pendingBundle.putString("PaymentMethod", paymentMethod)
            BlaBlaHome.logFireBaseEvent("CheckoutStarted", BlaBlaHome.pendingBundle)
            BlaBlaHome.logFacebookEvent("CheckoutStarted", BlaBlaHome.pendingBundle)
            MoEngageGateway.getInstance().logEvent("CheckoutStarted",BlaBlaHome.pendingBundle)
        }
        else {
            BlaBlaHome.logFireBaseEvent("PurchaseInitiated", BlaBlaHome.pendingBundle)
            BlaBlaHome.logFacebookEvent("PurchaseInitiated", BlaBlaHome.pendingBundle)
            MoEngageGateway.getInstance().logEvent("PurchaseInitiated",BlaBlaHome.pendingBundle)
        }
    }

    fun setUserPreviousBalance(userBalance: String) {
        GetBundlesViewModel.previousBalance = userBalance
        BlaBlaHome.payAsYouGoBundle = BlaBlaHome.pendingBundle
        BlaBlaHome.previousBalance = GetBundlesViewModel.previousBalance.toDouble()
    }

}
