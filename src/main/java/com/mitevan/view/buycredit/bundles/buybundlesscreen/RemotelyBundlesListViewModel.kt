/*
 * Loads rates into a country list as soon as it is built, and offers a refresh that reports
 * loading and error state through a single-event holder. setAllCountries fetches all rates on the
 * IO dispatcher, maps each one through CountriesRatesMapper into dataHolder.countriesList, then
 * calls updateDataHolder. refreshBundles posts loading true and runs getRemotelyBundles, then
 * posts loading false, adding the error message on failure. setSelectedBundle records the choice
 * both in dataHolder and as the shared pending purchase.
 */
package com.mitevan.view.buycredit.bundles.buybundlesscreen

import com.mitevan.controller.BundlesController
import com.mitevan.data.api.ResponseException
import com.mitevan.data.api.model.RatesResponse
import com.mitevan.view.buycredit.GetBundlesViewModel
import com.mitevan.view.buycredit.bundles.BundlesItemViewEntity
import com.mitevan.view.buycredit.payasyougo.viewmodels.PayAsYouGoViewModel
import com.mitevan.view.common.SingleLiveEvent

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RemotelyBundlesListViewModel() : GetBundlesViewModel() {

    private val stateHolderLiveDate = SingleLiveEvent<StateHolder>()

    /**
     * The country load starts at construction, so getAllCountries returns whatever dataHolder
     * holds until that job finishes.
     */
    init {
        setAllCountries()
    }

    fun refreshBundles() = launchJob {
        try {
            // show loading
            updateStateHolder(StateHolder(loading = true))
            getRemotelyBundles()
            updateStateHolder(StateHolder(loading = false))
        } catch (e: ResponseException) {
            // ResponseException is caught first so that its responseMessage is shown; any other
            // exception falls through with e.message, which may be null.
            updateStateHolder(StateHolder(loading = false, errorMessage = e.responseMessage))
        } catch (e: Exception) {
            updateStateHolder(StateHolder(loading = false, errorMessage = e.message))
        }
    }

    private fun setAllCountries() = launchJob {
        val ratesList = getRatesList()
        dataHolder.countriesList =
            ratesList.map { rateResponse ->
                PayAsYouGoViewModel.CountriesRatesMapper.toEntity(
                    rateResponse
                )
            }
        updateDataHolder()
    }

    private suspend fun getRatesList(): List<RatesResponse.Rate> {
        // getAllRates runs on Dispatchers.IO, which keeps the call off the dispatcher that
        // launchJob uses.
        return withContext(Dispatchers.IO) {
            (BundlesController.getInstance().getAllRates())
        }
    }


    fun getAllCountries() = dataHolder.countriesList


    private fun updateStateHolder(stateHolder: StateHolder) {
        stateHolderLiveDate.value = stateHolder
    }

    fun getStateHolder() = stateHolderLiveDate

    fun setSelectedBundle(entity: BundlesItemViewEntity) {
        dataHolder.selectedBundle = entity
        GetBundlesViewModel.setPendingPurchaseBundle(entity)
    }

    /**
     * loading false with a null errorMessage means the refresh succeeded.
     */
    data class StateHolder(
        val loading: Boolean = false,
        val errorMessage: String? = null
    )
}
