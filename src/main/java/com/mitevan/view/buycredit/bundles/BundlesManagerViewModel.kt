/*
 * Cancels bundle subscriptions, either through the bundle controller or through the Google
 * subscription path, and reports progress to observers of myDataHolder. Each cancel call launches
 * a job that first posts a loading state. It then posts done when the returned id parses to 0, or
 * an error carrying the returned message otherwise. After a successful regular cancellation it
 * also asks the controller to update the stored bundle by id.
 */
package com.mitevan.view.buycredit.bundles

import com.mitevan.controller.BundlesController
import com.mitevan.view.buycredit.GetBundlesViewModel
import com.mitevan.view.common.SingleLiveEvent
import kotlinx.coroutines.Job

class BundlesManagerViewModel : GetBundlesViewModel() {
    private val cancelDataHolderLiveDate = SingleLiveEvent<DataHolderLiveDate>()
    private val stateHolderLiveDate = SingleLiveEvent<BundlesViewModel.StateHolder>()

    val myDataHolder: SingleLiveEvent<DataHolderLiveDate>
        get() = cancelDataHolderLiveDate

    val stateHolder: SingleLiveEvent<BundlesViewModel.StateHolder>
        get() = stateHolderLiveDate


    fun cancelSubscribeBundle(subscriptionId: String, bundleId: String): Job {
        return launchJob {
            updateStateHolder(DataHolderLiveDate(loading = true))
            val cancel = BundlesController.getInstance().cancelBundleSubscription(bundleId, subscriptionId)
            // Success needs a non-blank id equal to 0; a null or blank id takes the error branch
            // with the returned message.
            if (!cancel.id.isNullOrBlank() && cancel.id.toInt() == 0) {
                updateStateHolder(DataHolderLiveDate(done = true))
                BundlesController.getInstance().updateBundleCancelSubscriptionById("5555", bundleId)
            } else updateStateHolder(DataHolderLiveDate(errorMessage = cancel.message))
        }
    }

    fun cancelGoogleSubscribeBundle(subscriptionId: String): Job {
        return launchJob {
            updateStateHolder(DataHolderLiveDate(loading = true))
            val cancel = BundlesController.getInstance().cancelGoogleBundleSubscription(subscriptionId)
            if (!cancel.id.isNullOrBlank() && cancel.id.toInt() == 0) {
                updateStateHolder(DataHolderLiveDate(done = true))
            } else updateStateHolder(DataHolderLiveDate(errorMessage = cancel.message))
        }
    }

    private fun updateStateHolder(stateHolder: DataHolderLiveDate) {
        cancelDataHolderLiveDate.value = stateHolder
    }

    /**
     * Each emitted instance sets at most one of done, loading or errorMessage, so observers can
     * branch on whichever is present.
     */
    data class DataHolderLiveDate(
            val done: Boolean = false,
            val loading: Boolean = false,
            val errorMessage: String? = null
    )
}
