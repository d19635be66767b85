/*
 * Backs the recent-calls screen: it loads call records and voice messages, merges them into one
 * date-sorted list with day headers, and publishes that list together with the user's active
 * bundles through liveDataHolder. Loading progress goes out separately on stateHolder, as a
 * loading=true then loading=false pair around each load. The class listens to the voice-message
 * controller from construction until onCleared, and it rewrites row icons in place when a message
 * result arrives.
 */
package com.mitevan.view.recentcalls

import androidx.lifecycle.MutableLiveData
import com.mitevan.R
import com.mitevan.controller.BundlesController
import com.mitevan.controller.ContactsController
import com.mitevan.controller.GSMVoiceMessageController
import com.mitevan.controller.GSMVoiceMessageListener
import com.mitevan.data.api.model.FileResponse
import com.mitevan.data.room.model.Call
import com.mitevan.data.room.model.GSMVoiceMessage
import com.mitevan.data.room.rawObject.SuperObjects.Recent
import com.mitevan.view.common.BaseViewModel
import com.mitevan.view.common.SingleLiveEvent
import com.mitevan.view.recentcalls.RecentCallViewEntity.ItemType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.apache.commons.lang3.time.DateUtils
import java.util.Locale

class RecentCallsViewModel : BaseViewModel(), GSMVoiceMessageListener {

    /**
     * Every update posts the same dataHolder instance, so observers receive one shared object
     * whose lists are swapped or mutated between posts.
     */
    val liveDataHolder = MutableLiveData<DataHolder>()
    private val stateHolderLiveDate = SingleLiveEvent<StateHolder>()
    val dataHolder = DataHolder()

    private val mapper = RecentCallsViewEntityMapper(ContactsController.getInstance())

    val stateHolder: SingleLiveEvent<StateHolder>
        get() = stateHolderLiveDate

    init {
        // Registered here and removed in onCleared; the two calls must stay paired.
        GSMVoiceMessageController.getInstance().addFileListener(this)
        getUserBundles()
    }

    private fun getUserBundles() = launchJob {
        updateStateHolder(StateHolder(loading = true))

        dataHolder.activeBundles = BundlesController.getInstance().getActiveBundles().map {
            ActiveBundlesViewEntityMapper.toEntity(it)
        }.toMutableList()

        // The title row (isTitle) is inserted at index 0 only when at least one bundle exists, so
        // an empty list stays empty.
        if (dataHolder.activeBundles.isNotEmpty()) {
            dataHolder.activeBundles.add(
                0,
                ActiveBundlesViewEntity(isTitle = true)
            )
        }

        updateStateHolder(StateHolder(loading = false))
        updateLiveData()

    }


    /**
     * Loading is turned off only after the new data has been posted.
     */
    fun loadRecent(query: String) = launchJob {
        updateStateHolder(StateHolder(loading = true))
        loadRecords(query)
        updateLiveData()
        updateStateHolder(StateHolder(loading = false))
    }

    override fun onCleared() {
        GSMVoiceMessageController.getInstance().removeFileListener(this)
    }

    private suspend fun loadRecords(query: String) {
        withContext(Dispatchers.IO) {
            val callsFromDatabase = Call.getAllCalls()
            val filterCalls = filterByQuery(callsFromDatabase, query)
            // Grouping runs before the date sort, so runs of the same contact are found in
            // whatever order Call.getAllCalls returns.
            val groupCalls: ArrayList<Recent> = groupCallRecords(filterCalls as ArrayList<Call>)
            // Voice messages skip filterByQuery, so a query narrows only the call rows.
            val roomGSMVoiceMessage = ArrayList<Recent>(GSMVoiceMessage.getAllGSMVoiceMessages())
            groupCalls.addAll(roomGSMVoiceMessage)
            if (groupCalls.size > 1) groupCalls.sortByDescending { item -> item.date }
            val items = groupCalls.map {
                mapper.toEntity(it)
            }
            // Date headers are added after the descending sort, which keeps each day's items
            // contiguous.
            dataHolder.recentCalls = addDateItems(items).toMutableList()
        }
    }

    // Consecutive calls with the same contact are folded into the first call of the run.
    private fun groupCallRecords(recentCalls: ArrayList<Call>): ArrayList<Recent> {
        val groupedRecents = ArrayList<Recent>()
        if (recentCalls.size > 0) groupedRecents.add(recentCalls[0])
        for (i in 1 until recentCalls.size) {
            val last = groupedRecents[groupedRecents.size - 1]
            if (last is Call &&
                (last as Call).contact == recentCalls[i].contact
            ) {
                groupedRecents[groupedRecents.size - 1].groupedRecent.add(recentCalls[i])
            } else {
                groupedRecents.add(recentCalls[i])
            }
        }
        return groupedRecents
    }

    private fun updateLiveData() {
        liveDataHolder.value = dataHolder
    }

    private suspend fun deleteItemFromDatabase(recent: Recent) {
        withContext(Dispatchers.IO) {
            if (recent is Call) {
                // A grouped row removes every call in groupedRecent by id and then the row itself.
                // A single call is deleted directly.
                if ((recent as Call).groupedRecent.size > 1) {
                    for (recent2 in (recent as Call).groupedRecent) {
                        Call().deleteById(java.lang.String.valueOf(recent2.id))
                    }
                    recent.delete()
                } else {
                    recent.delete()
                }
            } else if (recent is GSMVoiceMessage) {
                // Reloads the voice message by id and passes that stored copy, not the mapped
                // entity, to the controller's delete.
                val gsmVoiceMessage = GSMVoiceMessage.getGSMVoiceMessageById(
                    (recent as GSMVoiceMessage).id
                )
                GSMVoiceMessageController.getInstance().deleteGSMFile(gsmVoiceMessage)
            }
        }

    }

    fun deleteRecord(entity: RecentCallViewEntity) = launchJob {
        val recent = mapper.fromEntity(entity)
        deleteItemFromDatabase(recent)
        // Reloads with an empty query, so any active search filter is dropped after a delete.
        loadRecords("")
        updateLiveData()
    }

    /**
     * Only MINI_CALL rows whose id equals the message id are changed. Statuses 3, 5 and 7 get the
     * received icon, and every other status gets the failed icon. The rows are changed in place
     * before the list is posted again.
     */
    override fun onReceiveGSMVoiceMessageResponse(gsmVoiceMessage: GSMVoiceMessage) {
        for (recentItem in dataHolder.recentCalls) {
            if (recentItem.itemType == ItemType.MINI_CALL) {
                if (gsmVoiceMessage.id == recentItem.id) {
                    if (gsmVoiceMessage.status == 3 ||
                        gsmVoiceMessage.status == 5 ||
                        gsmVoiceMessage.status == 7
                    ) {
                        recentItem.callStatusDrawable = R.drawable.call_received_received_icon
                    } else {
                        recentItem.callStatusDrawable = R.drawable.minicall_failed_icon
                    }
                }
            }
        }
        launchJob {
            updateLiveData()
        }

    }

    /**
     * Upload responses and progress are ignored here; only the final message response changes the
     * list.
     */
    override fun onReceiveGSMVoiceMessageUploadResponse(response: FileResponse, voiceMessageID: Int) {

    }

    override fun onUploadProgressUpdatedMiniCall(progress: Int, voiceMessageID: Int) {

    }

    private fun filterByQuery(list: List<Call>, query: String): List<Call> {
        var filteredItem: List<Call> = list

        // An empty query returns the original list unchanged.
        if (query.isNotEmpty())
            filteredItem = list.filter {
                matchesQuery(it, query.lowercase(Locale.getDefault()))
            }
        return filteredItem
    }

    private fun matchesQuery(call: Call, query: String): Boolean {
        // Calls with no contact or no jid never match. Regex.fromLiteral makes characters such as
        // '.' or '+' match literally. A hit on either the jid or the lowercased name is enough.
        return call.getContact()?.jid != null &&
                (call.getContact().jid.lowercase(Locale.getDefault()).contains(Regex.fromLiteral(query)) ||
                        call.getContact().name?.lowercase(Locale.getDefault())?.contains(Regex.fromLiteral(query)) == true)
    }

    // Inserts a date header before the first item of every day.
    private fun addDateItems(items: List<RecentCallViewEntity>): List<RecentCallViewEntity> {
        val convertedItems = mutableListOf<RecentCallViewEntity>()

        items.forEachIndexed { index, item ->
            if (index < 1) {
                convertedItems.add(
                    RecentCallViewEntity(
                        itemType = ItemType.DATE,
                        callTime = item.callTime
                    )
                )
            } else {
                if (!DateUtils.isSameDay(
                        item.callTime
                        , items[index - 1].callTime
                    )
                ) {
                    convertedItems.add(
                        RecentCallViewEntity(
                            itemType = ItemType.DATE,
                            callTime = item.callTime
                        )
                    )
                }
            }
            convertedItems.add(item)
        }
        return convertedItems
    }

    private fun updateStateHolder(stateHolder: StateHolder) {
        this.stateHolderLiveDate.value = stateHolder
    }

    /**
     * Both fields are nullable with defaults, so StateHolder(loading = true) leaves errorMessage
     * as an empty string.
     */
    data class StateHolder(
        val loading: Boolean? = false,
        val errorMessage: String? = ""
    )

    /**
     * Both lists are reassigned as a whole by the loaders rather than being cleared and refilled.
     */
    class DataHolder(
        var recentCalls: MutableList<RecentCallViewEntity> = mutableListOf(),
        var activeBundles: MutableList<ActiveBundlesViewEntity> = mutableListOf()
    )

}
