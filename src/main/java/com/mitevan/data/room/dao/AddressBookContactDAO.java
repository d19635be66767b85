/*
 * Declares reads, inserts, updates and deletes of AddressBookContact records; the list read, the
 * bulk delete and three other operations each take a user profile id.
 */
package com.mitevan.data.room.dao;

import com.mitevan.data.room.model.AddressBookContact;

import java.util.List;

public interface AddressBookContactDAO {

    List<AddressBookContact> getAllAddressBookContacts(int userProfileId);

    long insert(AddressBookContact contact);

    void insertMultiple(List<AddressBookContact> addressBookContactList);

    int update(AddressBookContact contact);

    void updateMultiple(List<AddressBookContact> addressBookContactList);

    void deleteByPhone(String phoneNumber, int userProfileId);

    int deleteAll(int userProfileId);

    void updateContactName(String phoneNumber, String contactName, int userProfileId);

    void markAsSynced(int userProfileId);
}
