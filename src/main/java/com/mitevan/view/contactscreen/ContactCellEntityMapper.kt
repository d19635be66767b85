/*
 * Converts stored contacts into list-item view entities and converts a view entity back into an
 * address-book contact. mapContacts loads contacts, removes duplicates, sorts and filters them
 * before mapping each one.
 */
package com.mitevan.view.contactscreen

import com.mitevan.controller.ContactsController
import com.mitevan.data.room.model.AddressBookContact
import com.mitevan.data.room.model.Contact

object ContactCellEntityMapper {

    fun toEntity(domain: Contact): ContactsViewModel.ContactItemViewEntity = ContactsViewModel.ContactItemViewEntity(
        "+${domain.jid}",
        domain.name,
        ContactsViewModel.ContactItemViewEntity.ContactListItemType.CONTACT_ITEM,
        domain.file, domain.id.toString(), domain.isBlablaContact
    )

    fun mapContacts(): List<ContactsViewModel.ContactItemViewEntity> =
        ContactsController.getInstance().getContacts(0, 0).asSequence().distinctBy { it.jid }.sortedBy { it.name }.filter { it.deleted != 1 }.map {
            toEntity(it)
        }.toMutableList()

    fun fromEntity(entity: ContactsViewModel.ContactItemViewEntity): AddressBookContact =
        AddressBookContact(entity.contactId ?: "", entity.phoneNumber ?: "", entity.contactName ?: "", false, 0)

}
