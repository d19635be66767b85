/*
 * Loads the list of countries with unlimited bundles once, when the view model is created, and
 * exposes it together with a loading and error state. getCountries posts a loading state and
 * fetches country codes from BundlesController on the IO dispatcher. It maps each code to a row
 * entity, then posts the shared DataHolder and a finished state. Any failure becomes a state that
 * carries the error message.
 */
package com.mitevan.view.buycredit.bundles.unlimitedcountries

import androidx.lifecycle.MutableLiveData
import com.mitevan.controller.BundlesController
import com.mitevan.data.api.ResponseException
import com.mitevan.view.common.BaseViewModel
import com.mitevan.view.common.SingleLiveEvent
import com.mitevan.view.common.adapter.AbstractItemViewEntity
import com.mitevan.view.common.toFlagEmoji
import com.mitevan.R
import java.io.Serializable
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UnlimitedCountriesViewModel : BaseViewModel() {

    val dataHolder: MutableLiveData<DataHolder> get() = dataHolderLiveDate
    val stateHolder: SingleLiveEvent<StateHolder> get() = stateHolderLiveDate

    /**
     * One instance is reused and posted on every update, so observers receive the same object with
     * its list replaced.
     */
    private val dataHolderState = DataHolder()

    private val stateHolderLiveDate: SingleLiveEvent<StateHolder> = SingleLiveEvent()
    private val dataHolderLiveDate: MutableLiveData<DataHolder> = MutableLiveData()

    data class UnlimitedCountryViewEntity(val countryCode: String) : AbstractItemViewEntity, Serializable {
        fun countryNameWithFlag() : String {
            // For example, "FR" gives the toFlagEmoji result, four spaces, then the country name
            // in the default display locale, such as France.
            return countryCode.toFlagEmoji() + "    " + Locale("", countryCode).displayCountry
        }

        override val layResId: Int get() {
            return R.layout.country_rate_item
        }
    }

    object CountriesMapper {
        fun toEntity(countryIso: String): UnlimitedCountryViewEntity {
            return UnlimitedCountryViewEntity(countryIso)
        }
    }

    init {
        // Only errors thrown while starting the job reach these catches; errors inside the
        // coroutine are handled within getCountries.
        try {
            getCountries()
        } catch (e: ResponseException) {
            updateStateHolder(StateHolder(errorMessage = e.responseMessage))
        } catch (e: Exception) {
            updateStateHolder(StateHolder(errorMessage = e.message))
        }
    }

    private fun getCountries() = launchJob {
        updateStateHolder(StateHolder(loading = true))
        try {
            dataHolderState.countriesList = getCountriesList()
            updateDataHolder()
            updateStateHolder(StateHolder(loading = false))
        } catch (e: CancellationException) {
            // Rethrown so that cancelling the job ends it, rather than showing the cancellation as
            // an error.
            throw e
        } catch (e: ResponseException) {
            updateStateHolder(StateHolder(loading = false, errorMessage = e.responseMessage))
        } catch (e: Exception) {
            updateStateHolder(StateHolder(loading = false, errorMessage = e.message))
        }
    }

    private suspend fun getCountriesList(): List<UnlimitedCountryViewEntity> {
        return withContext(Dispatchers.IO) {
            BundlesController.getInstance().getUnlimitedCountries()
                    .map { CountriesMapper.toEntity(it) }
        }
    }

    private fun updateStateHolder(stateHolder: StateHolder) {
        // Assigns value directly, which LiveData allows only on the main thread; only the fetch
        // itself is moved to Dispatchers.IO.
        stateHolderLiveDate.value = stateHolder
    }

    private fun updateDataHolder() {
        dataHolderLiveDate.value = dataHolderState
    }

    data class StateHolder(val loading: Boolean? = null, val errorMessage: String? = null)

    data class DataHolder(var countriesList: List<UnlimitedCountryViewEntity> = emptyList())

}
