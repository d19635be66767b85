/*
 * Keeps an observable list of announcements for a screen. It loads and merges stored and remote
 * announcements, adds ones delivered through NotificationCenter, and marks announcements seen
 * remotely and then locally. Every change edits one shared DataHolder and hands that same instance
 * to liveData. Work starts through launchJob, and network and storage calls move to
 * Dispatchers.IO. The nested mapper turns Announcement records into row entities, clearing
 * placeholder text and finding attachment files on the device.
 */
package com.mitevan.view.announcements

import androidx.lifecycle.MutableLiveData
import com.mitevan.R
import com.mitevan.controller.AnnouncementController
import com.mitevan.controller.FilesController
import com.mitevan.controller.WebserviceController
import com.mitevan.data.room.model.Announcement
import com.mitevan.utilities.NotificationCenter
import com.mitevan.view.common.BaseViewModel
import com.mitevan.view.common.adapter.AbstractItemViewEntity
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class AnnouncementsViewModel : BaseViewModel(), NotificationCenter.NotificationCenterDelegate {
    private val dataHolder: DataHolder = DataHolder()
    val liveData = MutableLiveData<DataHolder>()

    init {
        // Registered once per instance; the matching removal is in onCleared.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didDownloadAnnouncement)
    }

    override fun onCleared() {
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didDownloadAnnouncement)
    }

    override fun didReceivedNotification(id: Int, vararg args: Any) {
        // Assumes the first argument is an Announcement; any other payload fails the cast.
        val announcements = args[0] as Announcement
        addNewAnnouncement(AnnouncementEntityMapper.toEntity(announcements))
    }

    private fun addNewAnnouncement(announcement: AnnouncementViewEntity) = launchJob {
        dataHolder.announcements?.add(announcement)
        // distinctBy keeps the first entry for each id, so a repeated id keeps the older entry and
        // drops the new one. Sorting compares string ids, so "10" comes before "9". If the list is
        // null, both the add and the rebuild are skipped.
        dataHolder.announcements = dataHolder.announcements?.distinctBy { it.announcementId }
            ?.sortedBy { it.announcementId }?.toMutableList()
        updateLiveData()
    }

    fun addAnnouncementToPositionZero(announcement: Announcement) = launchJob {
        // Inserts at the head without deduplication or sorting; a later addNewAnnouncement
        // re-sorts the list and moves this entry.
        dataHolder.announcements?.add(0, AnnouncementEntityMapper.toEntity(announcement))
        updateLiveData()
    }

    fun updateToSeen(announcementId: String) = launchJob {
        // seen reports the remote outcome; local storage is updated only after a successful remote
        // reply.
        val isOk = setSeenRemote(announcementId)
        if (isOk) {
            setSeenLocal()
            dataHolder.seen = true
        } else {
            dataHolder.seen = false
        }
        updateLiveData()
    }

    private suspend fun setSeenRemote(announcementId: String): Boolean {
        return withContext(Dispatchers.IO) {
            val request = WebserviceController.getInstance().seenAnnouncements(announcementId)
            // Success means the reply exists and its id is exactly "0"; a null reply or any other
            // id counts as failure.
            return@withContext request?.id != null && request.id == "0"
        }
    }

    private suspend fun setSeenLocal() {
        withContext(Dispatchers.IO) {
            AnnouncementController.updateSeen()
        }
    }

    fun getAnnouncements() = launchJob {
        val announcements = getAndMerge()
        dataHolder.announcements = announcements
        updateLiveData()
    }

    private suspend fun getAndMerge(): MutableList<AnnouncementViewEntity> {
        return withContext(Dispatchers.IO) {
            // The remote merge runs first, so the local load no longer holds announcements that
            // it deleted.
            val remoteResults = AnnouncementController.getRemoteAnnouncements()
            val localResults = AnnouncementController.getLocalAnnouncements()
            val merged =
                (localResults + remoteResults).distinctBy { it.announcementId }
                    .sortedBy { it.announcementId }
            return@withContext merged.map { d -> AnnouncementEntityMapper.toEntity(d) }.toMutableList()
        }
    }

    private fun updateLiveData() {
        // Posts the same DataHolder object every time. LiveData.setValue must run on the main
        // thread.
        liveData.value = dataHolder
    }

    /**
     * announcements may be null, and then the add methods do nothing. seen holds the result of the
     * latest updateToSeen call.
     */
    data class DataHolder(var announcements: MutableList<AnnouncementViewEntity>? = mutableListOf(), var seen: Boolean = false)

    data class AnnouncementViewEntity(
        val announcementId: String,
        val userProfileId: Int,
        val title: String?,
        val subTitle: String?,
        val body: String?,
        val type: Int,
        val read: Int,
        val file: File?,
        val secondFile: File?,
        val domain: String,
        val fileStatus: Int,
        val fileType: Int,
        val callToActionName: String?,
        val callToActionUrl: String?
    ) : AbstractItemViewEntity {

        /**
         * Every announcement row uses the same item layout in the shared adapter.
         */
        override val layResId: Int
            get() = R.layout.announcements_item

    }

    object AnnouncementEntityMapper {

        fun toEntity(domain: Announcement) = AnnouncementViewEntity(
            domain.announcementId,
            domain.userProfileId,
            domain.title,
            domain.subTitle,
            getBody(domain),
            domain.type,
            domain.read,
            getFile(domain.fileName),
            getFile(domain.secondFileName),
            domain.domain,
            domain.fileStatus,
            domain.fileType,
            getCallToActionName(domain),
            domain.callToActionUrl
        )

        private fun getBody(domain: Announcement) =
            if (domain.body.isNullOrBlank() || domain.body == "<br>") {
                null
            } else {
                domain.body
            }

        private fun getCallToActionName(domain: Announcement) =
            if (domain.callToActionName.isNullOrBlank() || domain.callToActionName == "null") {
                null
            } else {
                domain.callToActionName
            }

        private fun getFile(rawName: String?): File? {
            rawName ?: return null
            val path = FilesController.sdCardDirectory + FilesController.BLABLA_PATH +
                FilesController.ANNOUNCEMENTS_PATH + File.separator
            // Keeps the text after the last slash, so "a/b/c.pdf" gives "c.pdf". With no slash,
            // lastIndexOf returns -1 and the whole name is kept.
            val name = rawName.substring(rawName.lastIndexOf("/") + 1)
            val file = File(path + name)
            // Returns null while the attachment is not yet on the device.
            return if (file.exists()) {
                file
            } else {
                null
            }
        }

    }
}
