/*
 * Builds the contacts screen state. On creation it stores the promo code and loads active bundles;
 * getContactList fetches contacts, removes duplicates, sorts, filters and maps them, then inserts
 * an add-contact row and title rows. Both flows change one shared ContactListDataHolder and then
 * publish that same instance through dataHolder, so each update also carries the other flow's last
 * values. stateHolder sends loading and error states as one-shot events around each load.
 */
package com.mitevan.view.contactscreen

import androidx.lifecycle.MutableLiveData
import com.mitevan.R
import com.mitevan.controller.BundlesController
import com.mitevan.controller.ContactsController
import com.mitevan.data.room.model.File
import com.mitevan.data.room.model.UserProfile
import com.mitevan.view.common.BaseViewModel
import com.mitevan.view.common.SingleLiveEvent
import com.mitevan.view.common.adapter.AbstractItemViewEntity
import com.mitevan.view.recentcalls.ActiveBundlesViewEntity
import com.mitevan.view.recentcalls.ActiveBundlesViewEntityMapper
import java.util.Locale

class ContactsViewModel : BaseViewModel() {

    /**
     * Every update posts the same contactListDataHolder object, so observers read bundle, contact
     * and promo code fields from one snapshot.
     */
    val dataHolder = MutableLiveData<ContactListDataHolder>()
    private val contactListDataHolder = ContactListDataHolder()
    val stateHolder = SingleLiveEvent<StateHolder>()

    init {
        // The promo code is the user's number without its first two characters
        val userNumber = UserProfile.loggedInAccount?.userNumber?.substring(2)

        contactListDataHolder.apply {
            this.promoCode = userNumber
        }
        getUserBundles()
    }

    /**
     * Loading is set to true before the bundle fetch and false after it, and only then is the data
     * holder published.
     */
    private fun getUserBundles() = launchJob {
        updateStateHolder(StateHolder(loading = true))
        contactListDataHolder.activeBundles =
            BundlesController.getInstance().getActiveBundles()
                .map {
                    ActiveBundlesViewEntityMapper.toEntity(
                        it
                    )
                }
                .toMutableList()

        // The title entry (isTitle) is prepended only when at least one active bundle
        // exists, so an empty list stays empty.
        if(contactListDataHolder.activeBundles.isNotEmpty())
            contactListDataHolder.activeBundles.add(
                0,
                ActiveBundlesViewEntity(
                    isTitle = true
                )
            )

        updateStateHolder(StateHolder(loading = false))
        updateDataHolder()
    }

    /**
     * A null query is treated as empty, which skips filtering. If anything throws, an error state
     * is sent, but loading false is still sent and the holder is republished with its previous
     * contactList unchanged.
     */
    fun getContactList(query: String?, type: Int) = launchJob {
        updateStateHolder(StateHolder(loading = true))
        try {
            val list = getMappedContactList(query, type)
            if(list.isNotEmpty()){
                contactListDataHolder.contactList = list
            }else{
                contactListDataHolder.contactList = listOf()
            }

        } catch (e: Exception) {
            updateStateHolder(StateHolder(errorMessage = e.message))
        }

        updateStateHolder(StateHolder(loading = false))
        updateDataHolder()
    }

    private fun updateStateHolder(state: StateHolder) {
        stateHolder.value = state
    }

    private fun getMappedContactList(query: String?, type: Int): List<ContactItemViewEntity> {
        // Deduplication by jid runs before the deleted filter, so only the first entry for each
        // jid is ever checked for deletion. The sort compares lowercased names.
        val contacts = ContactsController.getInstance().getContacts(0, type)

        val filteredContacts = filterByQuery(
            contacts
            .asSequence()
            .distinctBy { it.jid }
            .sortedBy { it.name.lowercase(Locale.getDefault()) }
            .filter { it.deleted != 1 }
            .map {
                ContactCellEntityMapper.toEntity(it)
            }
            .toList()
            ,
            query ?: ""
        ).toMutableList()

        // The final order is the ADD_CONTACT row, an optional "#" title, and then the contacts
        // with letter titles between them.
        val modifiedList = mutableListOf<ContactItemViewEntity>()
        modifiedList.add(
            0,
            ContactItemViewEntity(
                itemType = ContactItemViewEntity.ContactListItemType.ADD_CONTACT
            )
        )
        // This must run before grouping so the "#" title lands above the first contact rather than
        // after the list.
        addHashIfNumbers(filteredContacts, modifiedList)
        groupContactsByFirstChar(filteredContacts, modifiedList)

        return modifiedList
    }

    private fun groupContactsByFirstChar(
        contactsList: List<ContactItemViewEntity>,
        modifiedList: MutableList<ContactItemViewEntity>
    ) {
        // A letter title is inserted when both names are non-blank, the current name does not
        // start with a digit, and its first letter differs case-insensitively from the previous
        // one. For example, "+1 555", "alice", "Anna", "bob" gives titles "A" before alice and "B"
        // before bob. The contact at index 0 never gets a letter title, and blank names never
        // cause one.
        contactsList.forEachIndexed { index, contact ->
            if (index != 0
                && !contact.contactName.isNullOrBlank()
                && !contactsList[index - 1].contactName.isNullOrBlank()
                && contact.contactName.first().isDigit().not()
                && contactsList[index - 1].contactName?.first()
                    ?.lowercaseChar() != contact.contactName.first().lowercaseChar()
            ) {
                modifiedList.add(
                    ContactItemViewEntity(
                        contactName = contact.contactName.first()
                            .uppercaseChar().toString(),
                        itemType = ContactItemViewEntity.ContactListItemType.TITLE
                    )
                )
                modifiedList.add(contact)
            } else {
                modifiedList.add(contact)
            }
        }
    }

    private fun addHashIfNumbers(
        contactsList: List<ContactItemViewEntity>,
        modifiedList: MutableList<ContactItemViewEntity>
    ) {
        // Only the first contact is checked. Since the sort uses lowercased names, names starting
        // with '+' or a digit sort ahead of letters.
        if (contactsList.isNotEmpty() && (contactsList[0].contactName?.firstOrNull()?.isDigit() == true
                    || contactsList[0].contactName?.firstOrNull() == '+')
        )
            modifiedList.add(
                ContactItemViewEntity(
                    contactName = "#",
                    itemType = ContactItemViewEntity.ContactListItemType.TITLE
                )
            )
    }

    /**
     * The lowercased query is built for each contact, and the contact's fields are lowercased too,
     * so matching ignores case.
     */
    private fun filterByQuery(list: List<ContactItemViewEntity>, query: String): List<ContactItemViewEntity> {
        return if (query.isEmpty()) {
            list
        } else {
            list.filter { contact ->
                matchesQuery(contact, query.lowercase(Locale.getDefault()))
            }
        }
    }

    // Contacts without a phone number never match a query
    private fun matchesQuery(contact: ContactItemViewEntity, query: String): Boolean {
        // Regex.escape makes the query match literally, so this is a plain substring test that
        // treats characters like '.' or '(' as ordinary text.
        val phoneMatches = contact.phoneNumber?.lowercase(Locale.getDefault())?.contains(Regex.escape(query).toRegex())
        val contactNameMatches = contact.contactName?.lowercase(Locale.getDefault())?.contains(Regex.escape(query).toRegex())
        return contact.phoneNumber != null && (phoneMatches == true || contactNameMatches == true)
    }

    private fun updateDataHolder() {
        dataHolder.value = contactListDataHolder
    }

    /**
     * This holder is mutable and shared between both loaders; fields are reassigned in place
     * rather than copied.
     */
    class ContactListDataHolder(
        var contactList: List<ContactItemViewEntity>? = null,
        var activeBundles :MutableList<ActiveBundlesViewEntity> = mutableListOf(),
        var promoCode: String? = null,
    )

    class StateHolder(
        val loading: Boolean = false,
        val errorMessage: String? = null
    )

    class ContactItemViewEntity(
        val phoneNumber: String? = null,
        val contactName: String? = null,

        var itemType: ContactListItemType = ContactListItemType.CONTACT_ITEM,

        val imageFile: File? = null,
        val contactId: String? = null,
        val isBlaBlaUser: Boolean = false
    ) : AbstractItemViewEntity {
        /**
         * The row layout comes from itemType, and anything other than ADD_CONTACT or TITLE falls
         * back to the contact row layout.
         */
        override val layResId: Int get() {
            return when(itemType){
                ContactListItemType.ADD_CONTACT -> R.layout.add_contact
                ContactListItemType.TITLE -> R.layout.contact_alphabet
                else -> R.layout.contacts_list_item
            }
        }
        enum class ContactListItemType{
            ADD_CONTACT,
            CONTACT_ITEM,
            TITLE
        }
    }
}
