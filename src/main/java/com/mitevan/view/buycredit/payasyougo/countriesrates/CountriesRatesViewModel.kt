/*
 * Loads all rates once when the view model is created and rounds each rate up to one decimal place
 * in a view entity. It publishes the entities as a map from entity to occurrence count, sorted by
 * country name. Loading and error states go out as one-shot events through stateHolder, and the
 * map goes through dataHolder.
 */
package com.mitevan.view.buycredit.payasyougo.countriesrates

import androidx.lifecycle.MutableLiveData
import com.mitevan.controller.BundlesController
import com.mitevan.data.api.ResponseException
import com.mitevan.data.api.model.RatesResponse
import com.mitevan.utilities.Log
import com.mitevan.view.common.BaseViewModel
import com.mitevan.view.common.SingleLiveEvent
import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CountriesRatesViewModel : BaseViewModel() {

    private val stateHolderLiveDate = SingleLiveEvent<StateHolder>()
    val stateHolder: SingleLiveEvent<StateHolder> get() = stateHolderLiveDate

    private val dataHolderLiveDate = MutableLiveData<DataHolder>()
    val dataHolder: MutableLiveData<DataHolder> get() = dataHolderLiveDate

    /**
     * One instance is reused, so every update posts this same object to dataHolder.
     */
    private val dataHolderState: DataHolder = DataHolder()

    init {
        getRates()
    }

    private fun getRates() = launchJob {
        try {
            getContactsCountriesRate()
        } catch (ex: ResponseException) {
            updateStateHolder(StateHolder(errorMessage = ex.responseMessage))
        } catch (ex: Exception) {
            // Any other failure shows its own message and is also logged.
            updateStateHolder(StateHolder(errorMessage = ex.message))
            Log.exception(ex)
        }
    }

    private suspend fun getContactsCountriesRate() {
        updateStateHolder(StateHolder(loading = true))
        val nonDollarRates = getRatesList()

        // On an empty list only the loading state is cleared, and dataHolder is never set.
        if (nonDollarRates.isNotEmpty()) {
            val countryRatesViewEntity = ArrayList<CountryRatesViewEntity>(nonDollarRates.size)
            nonDollarRates.forEach {
                countryRatesViewEntity.add(CountriesRatesMapper.toEntity(it))
            }
            dataHolderState.allCountriesRates = getMapOfCountries(countryRatesViewEntity)
            updateDataHolder()
            updateStateHolder(StateHolder())
        } else {
            updateStateHolder(StateHolder())
        }
    }

    private suspend fun getRatesList(): List<RatesResponse.Rate> {
        return withContext(Dispatchers.IO) {
            BundlesController.getInstance().getAllRates()
        }
    }

    private fun updateStateHolder(stateHolder: StateHolder) {
        stateHolderLiveDate.value = stateHolder
    }

    private fun updateDataHolder() {
        dataHolderLiveDate.value = dataHolderState
    }

    class DataHolder(var allCountriesRates: Map<CountryRatesViewEntity, Int> = HashMap())

    class StateHolder(val loading: Boolean = false, val errorMessage: String? = null)

    object CountriesRatesMapper {
        /**
         * The rate is rounded away from zero to one decimal through its string form, so 0.12
         * becomes "0.2" and 1.0 stays "1.0".
         */
        fun toEntity(rate: RatesResponse.Rate): CountryRatesViewEntity =
            CountryRatesViewEntity(
                rate.country,
                BigDecimal(rate.rate.toString()).setScale(1,
                    RoundingMode.UP).toString()
            )
    }

    // Counts how often each entity occurs, ordered by country name.
    private fun getMapOfCountries(list: ArrayList<CountryRatesViewEntity>): Map<CountryRatesViewEntity, Int> {
        val map = HashMap<CountryRatesViewEntity, Int>()
        list.forEach {
            map[it] = (map[it] ?: 0).plus(1)
        }
        // The pairs are sorted, and toMap keeps that order, so the map iterates alphabetically by
        // display name. Entities with the same ISO code and rate share one key.
        return map.toList().sortedBy { it.first.countryName() }.toMap()
    }
}
