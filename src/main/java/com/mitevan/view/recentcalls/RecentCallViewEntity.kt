/*
 * Holds one row of the recent calls list, which is a date header or a call or mini-call row as
 * chosen by itemType, together with contact data, status icon, duration and time. The mapper fills
 * historyList with the row itself first and then the grouped calls behind it.
 */
package com.mitevan.view.recentcalls

import com.mitevan.R
import com.mitevan.data.room.model.File
import com.mitevan.view.common.adapter.AbstractItemViewEntity
import java.io.Serializable
import java.util.Date

class RecentCallViewEntity (
    var contactName: String? = null,
    var recentCallTitle: String? = null,
    var contactNumber: String? = null,
    var callStatus: String? = null,
    var duration: String? = null,
    var id: Int? = null,
    var contactImageFile: File? = null,
    var contactId: Int? = null,
    var callStatusDrawable: Int? = null,
    var isBlaBlaUser: Boolean = false,
    var isAddressBook: Boolean = false,
    var itemType: ItemType? = null,
    var callTime: Date? = null,
    var contactType: ContactType? = null,
    var historyList: MutableList<RecentCallViewEntity> = mutableListOf()
): AbstractItemViewEntity, Serializable {

    enum class ItemType{
        DATE,
        MINI_CALL,
        CALL
    }

    enum class ContactType{
        BLABLA,
        ADDRESS_BOOK,
        LOGGED_IN_USER,
        OTHER
    }

    /**
     * A null itemType falls through to the date header layout, the same as DATE.
     */
    override val layResId get() =
            when(itemType){
                ItemType.MINI_CALL, ItemType.CALL -> R.layout.recent_calls_call_item_2
                else ->  R.layout.recent_calls_date_item
            }
}
