/*
 * Extends GetBundlesViewModel with a one-shot loading and error state. refreshBundles runs inside
 * launchJob, stores the active bundles in the inherited dataHolder, then calls getRemotelyBundles,
 * and reports progress through a SingleLiveEvent, so a screen that starts observing later does not
 * replay an old state. setSelectedBundle records the chosen bundle in that same dataHolder and
 * passes it to setPendingPurchaseBundle. ActiveBundlesViewEntity is the row type for held bundles,
 * and its read properties are aliases over the constructor fields.
 */
package com.mitevan.view.buycredit.bundles

import com.mitevan.R
import com.mitevan.data.api.ResponseException
import com.mitevan.view.buycredit.GetBundlesViewModel
import com.mitevan.view.common.SingleLiveEvent
import com.mitevan.view.common.adapter.AbstractItemViewEntity
import java.io.Serializable

/**
 * View model of the bundles tab: the account's active bundles and the bundles that can be bought,
 * with a loading/error state beside the data of GetBundlesViewModel.
 */
class BundlesViewModel : GetBundlesViewModel() {

    /**
     * Only this class assigns it; screens observe it through stateHolder.
     */
    private val stateHolderLiveDate = SingleLiveEvent<StateHolder>()

    val stateHolder: SingleLiveEvent<StateHolder>
        get() = stateHolderLiveDate

    /**
     * Reloads the active bundles and then the bundles on sale; loading is cleared on success and
     * on failure, and a failure carries the server's message when there is one.
     */
    fun refreshBundles() = launchJob {
        try {
            // Each assignment goes through LiveData.setValue, which must run on the main thread,
            // so launchJob has to run this block there.
            stateHolderLiveDate.value = StateHolder(loading = true)
            // The active bundles are stored before the bundles on sale are fetched. If
            // getActiveBundles throws, getRemotelyBundles never runs and dataHolder keeps its
            // earlier list.
            dataHolder.activeBundlesList = getActiveBundles()
            getRemotelyBundles()
            stateHolderLiveDate.value = StateHolder(loading = false)
        } catch (e: ResponseException) {
            // The more specific catch comes first, so a server failure reports responseMessage
            // rather than the exception's own message.
            stateHolderLiveDate.value = StateHolder(loading = false, errorMessage = e.responseMessage)
        } catch (e: Exception) {
            stateHolderLiveDate.value = StateHolder(loading = false, errorMessage = e.message)
        }
    }

    /**
     * The selection is stored first and then passed on, so both places hold the same entity.
     */
    fun setSelectedBundle(entity: BundlesItemViewEntity) {
        dataHolder.selectedBundle = entity
        setPendingPurchaseBundle(entity)
    }

    /**
     * StateHolder() with no arguments means not loading and no error.
     */
    data class StateHolder(val loading: Boolean = false, val errorMessage: String? = null)

    /**
     * One bundle the account holds. The screens read it as name, calls, daysRemaining, ...;
     * BundlesMapper builds it from the stored ActiveBundle.
     */
    class ActiveBundlesViewEntity(
        val id: String?,
        val title: String?,
        val productId: String?,
        val gatWay: String?,
        val originalCalls: Long,
        val remainingCalls: Long,
        val countryFlag: String,
        val usagePercentage: Double,
        val cancellationDate: String?,
        val progressLine: Int,
        val remainingDays: Long
    ) : AbstractItemViewEntity, Serializable {

        val name: String? get() = title

        /** The bundle's minutes; -1 marks an unlimited bundle. */
        val calls: Long get() = originalCalls

        val bundleCountryFlag: String get() = countryFlag

        val percentageCalls: Double get() = usagePercentage

        val daysRemaining: Long get() = remainingDays

        /** The manage button shows only for a running subscription that is not cancelled. */
        fun getShowManage(): Int = progressLine

        override val layResId: Int get() = R.layout.active_bundle_list_item
    }
}
