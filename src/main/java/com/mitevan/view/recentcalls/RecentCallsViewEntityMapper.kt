/*
 * Maps stored recent entries to recent-call rows and back. toEntity dispatches on the runtime
 * type: voice messages and calls become rows, and any other entry becomes a date header. Each
 * row's historyList is filled first, and getContactData then resolves the name, number, image and
 * contact type through a fixed order of lookups, using the history size for a count in the title.
 * fromEntity keeps only ids, so a round trip returns bare objects rather than the full originals.
 */
package com.mitevan.view.recentcalls

import com.mitevan.R
import com.mitevan.controller.AddressBookController
import com.mitevan.controller.ContactsController
import com.mitevan.data.room.model.Call
import com.mitevan.data.room.model.GSMVoiceMessage
import com.mitevan.data.room.model.UserProfile
import com.mitevan.data.room.rawObject.SuperObjects.Recent
import com.mitevan.utilities.AndroidUtilities
import java.util.concurrent.TimeUnit

class RecentCallsViewEntityMapper (
        private val contactsController: ContactsController
) {

    /**
     * Grouped recents are mapped by calling this method again, so every nested row also gets its
     * own historyList that starts with itself.
     */
    fun toEntity(recent: Recent): RecentCallViewEntity{
        return  when {
            recent is GSMVoiceMessage -> mapGSMVoiceMessageViewEntity(recent as GSMVoiceMessage)
            recent is Call -> mapCallViewEntity(recent as Call)
            else -> RecentCallViewEntity(itemType = RecentCallViewEntity.ItemType.DATE, callTime = recent.date)
        }
    }

    /**
     * MINI_CALL rows become a GSMVoiceMessage that keeps the id and contact id, and every other
     * row becomes a Call that keeps only the id. A null id or contact id becomes 0.
     */
    fun fromEntity(entity: RecentCallViewEntity): Recent {
        if(entity.itemType == RecentCallViewEntity.ItemType.MINI_CALL){
            return GSMVoiceMessage().apply {

            id = entity.id ?: 0
            userProfileID = entity.contactId ?: 0

            // groupedRecent is rebuilt from ids only, and it includes the row itself because the
            // mapper puts it at index 0. An empty history leaves groupedRecent as the new object
            // has it.
            if(entity.historyList.isNotEmpty()){
                groupedRecent =  entity.historyList.map { Recent().apply { this.id = it.id ?: 0 } } as ArrayList<Recent>
            }
        }}else{
            return Call().apply {

                id = entity.id ?: 0

                if(entity.historyList.isNotEmpty()){
                    groupedRecent =  entity.historyList.map { Recent().apply { this.id = it.id ?: 0 } } as ArrayList<Recent>
                }
            }
        }
    }

    /**
     * The duration is copied as given, without formatting, and contactId is never set here.
     */
    private fun mapGSMVoiceMessageViewEntity(gsmVoiceMessage: GSMVoiceMessage): RecentCallViewEntity{
        val recentCallViewEntity = RecentCallViewEntity()

        recentCallViewEntity.id = gsmVoiceMessage.id
        recentCallViewEntity.duration = gsmVoiceMessage.duration
        recentCallViewEntity.itemType = RecentCallViewEntity.ItemType.MINI_CALL
        // The history must be filled before getContactData, because the title count is read from
        // its size. For example, two grouped messages give a size of 3, which shows as "(3) Name".
        recentCallViewEntity.historyList.add(0, recentCallViewEntity)
        recentCallViewEntity.historyList.addAll(gsmVoiceMessage.groupedRecent.map { toEntity(it) })
        getContactData(recentCallViewEntity, gsmVoiceMessage.participantNumber)
        recentCallViewEntity.callTime = gsmVoiceMessage.date
        setGSMVoiceMessageImage(recentCallViewEntity, gsmVoiceMessage)

        return recentCallViewEntity
    }

    private fun mapCallViewEntity(recent: Call): RecentCallViewEntity{

        val recentCallViewEntity = RecentCallViewEntity()

        recentCallViewEntity.itemType = RecentCallViewEntity.ItemType.CALL
        recentCallViewEntity.id = recent.id
        // The contact id is null when the number is not in the local contact array.
        recentCallViewEntity.contactId = contactsController.getContactFromLocalArray(recent.contact)?.userProfileId

        recentCallViewEntity.historyList.add(0, recentCallViewEntity)
        recentCallViewEntity.historyList.addAll(recent.groupedRecent.map { toEntity(it) })

        // Whole minutes come from truncating the milliseconds, and the seconds are the remainder.
        // For example, 125000 ms gives 2 minutes and 125 − 120 = 5 seconds, which shows as "2 min
        // 5 sec".
        recentCallViewEntity.duration = String.format("%d min %d sec",
                TimeUnit.MILLISECONDS.toMinutes(recent.duration),
                TimeUnit.MILLISECONDS.toSeconds(recent.duration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(recent.duration))
        )
        getContactData(recentCallViewEntity, recent.contact)
        setCallImage(recentCallViewEntity, recent)
        recentCallViewEntity.callTime = recent.date

        return recentCallViewEntity
    }

    /**
     * The branches are tried in order: the logged-in user, a Blabla contact from the local array,
     * a cached address-book entry, and then a fallback. Each branch sets the title the same way:
     * with more than one history entry, non-Arabic locales put "(n) " before the name and Arabic
     * puts " (n)" after it. An image is attached only when the file has a secondLocalLocation.
     */
    private fun getContactData(callViewEntity: RecentCallViewEntity, contactNumber: String) {

        val contact = contactsController.getContactFromLocalArray(contactNumber)
        val contactType = AddressBookController.cachedAddressBookContacts[contactNumber]

        // The logged-in user's number is compared without its first two characters
        if (contactNumber == UserProfile.loggedInAccount.userNumber.substring(2)) {
            callViewEntity.contactName = UserProfile.loggedInAccount.userName
            if (UserProfile.loggedInAccount.file!= null && UserProfile.loggedInAccount.file.secondLocalLocation != null) {
                callViewEntity.contactImageFile = UserProfile.loggedInAccount.file
            }
            callViewEntity.contactType = RecentCallViewEntity.ContactType.LOGGED_IN_USER
            // This branch requires the user's own number to be in the local contact array, because
            // contact is dereferenced with !!.
            callViewEntity.contactNumber = "+" + contact!!.jid
            if (callViewEntity.historyList.size > 1) {
                if (!AndroidUtilities.isArabic()) {
                    callViewEntity.recentCallTitle = "(" + callViewEntity.historyList!!.size + ") " + UserProfile.loggedInAccount.userName
                } else {
                    callViewEntity.recentCallTitle = UserProfile.loggedInAccount.userName + " (" + callViewEntity.historyList!!.size + ")"
                }
            } else {
                callViewEntity.recentCallTitle = UserProfile.loggedInAccount.userName

            }
            callViewEntity.isBlaBlaUser = true
            callViewEntity.isAddressBook = contact.isAddressBookContact

        } else if (contact != null && contact.isBlablaContact) {
            if (callViewEntity.historyList.size > 1) {
                if (!AndroidUtilities.isArabic()) {
                    callViewEntity.recentCallTitle = "(" + callViewEntity.historyList!!.size + ") " + contact.getName()
                } else {
                    callViewEntity.recentCallTitle = contact.getName() + " (" + callViewEntity.historyList!!.size + ")"
                }
            } else {
                callViewEntity.recentCallTitle = contact.getName()
            }
            if (contact.file != null && contact.file.secondLocalLocation != null) {
                callViewEntity.contactImageFile = contact.file
            }
            callViewEntity.contactName = contact.getName()
            callViewEntity.isBlaBlaUser = true
            callViewEntity.contactType = (RecentCallViewEntity.ContactType.BLABLA)
            callViewEntity.contactNumber = "+" + contact.jid
            callViewEntity.isAddressBook = contact.isAddressBookContact

        } else if (contactType != null) {
            if (callViewEntity.historyList.size > 1) {
                if (!AndroidUtilities.isArabic()) {
                    callViewEntity.recentCallTitle = "(" + callViewEntity.historyList!!.size + ") " + contactType.contactName
                } else {
                    callViewEntity.recentCallTitle = contactType.contactName + " (" + callViewEntity.historyList!!.size + ")"
                }
            } else {
                callViewEntity.recentCallTitle = contactType.contactName

            }
            if (contact != null && contact.file != null && contact.file.secondLocalLocation!= null)
                callViewEntity.contactImageFile = contact.file

            val contactNumber = "+" + contactType.phoneNumber
            callViewEntity.contactNumber = contactNumber
            // When the address book stores the number as the name, the shown name becomes the
            // number with "+" in front.
            if (contactType.phoneNumber == contactType.contactName)
                callViewEntity.contactName = contactNumber
            else
                callViewEntity.contactName = contactType.contactName

            callViewEntity.contactType = (RecentCallViewEntity.ContactType.ADDRESS_BOOK)
            callViewEntity.isAddressBook = true
        } else {
            if (callViewEntity.historyList.size > 1) {
                if (!AndroidUtilities.isArabic()) {
                    callViewEntity.recentCallTitle = "(" + callViewEntity.historyList!!.size + ") " + ContactsController.getInstance()!!.getContactName(contactNumber)
                } else {
                    callViewEntity.recentCallTitle = ContactsController.getInstance()!!.getContactName(contactNumber) + " (" + callViewEntity.historyList!!.size + ")"
                }
            } else {
                callViewEntity.recentCallTitle = ContactsController.getInstance()!!.getContactName(contactNumber)

            }

            // If the number is unknown to the local array, contactType stays null and the raw
            // number with "+" in front is shown.
            if (contact != null) {
                callViewEntity.contactType = (RecentCallViewEntity.ContactType.OTHER)
                callViewEntity.contactNumber = "+" + contact.jid
                callViewEntity.contactName = ContactsController.getInstance()!!.getContactName(contactNumber)
                callViewEntity.isAddressBook = ContactsController.getInstance()!!.getContactFromLocalArray(contactNumber).isAddressBookContact

            } else {
                callViewEntity.contactNumber = "+" + contactNumber
            }
        }
    }

    private fun setCallImage(callViewEntity: RecentCallViewEntity, recentCall: Call) {
        // Direction is checked before status, so incoming (2) and outgoing (1) calls never get the
        // cancelled icon. Status 0 gives the cancelled icon only for other directions, and
        // direction 3 and every remaining case get the missed icon.
        if (recentCall.direction == 2) {
            callViewEntity.callStatusDrawable = R.drawable.incomming_icon
        } else if (recentCall.direction == 1) {
            callViewEntity.callStatusDrawable = R.drawable.outgoing_icon
        } else if (recentCall.status == 0) {
            callViewEntity.callStatusDrawable = R.drawable.cancelled_icon

        } else if (recentCall.direction == 3) {
            callViewEntity.callStatusDrawable = R.drawable.missed_icon
        } else {
            callViewEntity.callStatusDrawable = R.drawable.missed_icon
        }
    }

    /**
     * Every status leads to the same mini-call action icon.
     */
    private fun setGSMVoiceMessageImage(callViewEntity: RecentCallViewEntity, recentCall: GSMVoiceMessage) {

        if (recentCall.status == 2 || recentCall.status == 4 || recentCall.status == 7) {
            callViewEntity.callStatusDrawable =  R.drawable.minicall_action_icon
        } else {
            callViewEntity.callStatusDrawable =  R.drawable.minicall_action_icon
        }
    }

}
