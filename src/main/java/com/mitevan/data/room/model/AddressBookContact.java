/*
 * An address book entry keyed by contactId and scoped to a user profile. Most static helpers read
 * `UserProfile.loggedInAccount` for that scope and delegate to the AddressBookContact DAO. Reading
 * all contacts also refills the phone-number cache in AddressBookController, and updateMultiple
 * marks entries as sent before starting background reloads.
 */
package com.mitevan.data.room.model;

import androidx.annotation.NonNull;
import androidx.room.PrimaryKey;

import com.mitevan.controller.AddressBookController;
import com.mitevan.controller.ContactsController;
import com.mitevan.data.room.AppDatabase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddressBookContact implements Serializable {
	@NonNull
	@PrimaryKey
	public String contactId = "";
	@NonNull
	public String phoneNumber = "";
	public String contactName;
	public int userProfileId;
	public boolean sent = false;
	public int deleted = 0;
	public boolean newContact = false;

	/**
	 * Takes its owner from the logged-in account when there is one, otherwise leaving
	 * userProfileId at 0. A null name leaves contactName null.
	 */
	public AddressBookContact(String contactId, String phoneNumber, String contactName, boolean sent, int isDeleted) {
		this.contactId = contactId;
		this.phoneNumber = phoneNumber;
		if(contactName != null)
			this.contactName = contactName;
		this.sent = sent;
		this.deleted = isDeleted;
		if (UserProfile.loggedInAccount != null) {
			this.userProfileId = UserProfile.loggedInAccount.id;
		}
	}

	public AddressBookContact() {
	}

	public void insert() {
		AppDatabase.getInstance().AddressBookContactDAO().insert(this);
	}

	public static void updateContactName(final String contactNumber, final String contactName) {
		// Callers need a logged-in account, since its id is read without a null check; the same
		// holds for the helpers below.
		AppDatabase.getInstance().AddressBookContactDAO().updateContactName(contactNumber, contactName, UserProfile.loggedInAccount.id);
	}
	public static void deleteByPhoneNumber(final String contactNumber) {
		AppDatabase.getInstance().AddressBookContactDAO().deleteByPhone(contactNumber, UserProfile.loggedInAccount.id);
	}

	public static ArrayList<AddressBookContact> getAllAddressBookContacts() {
		// Returns null rather than an empty list when nobody is logged in.
		if(UserProfile.loggedInAccount == null)
			return null;
		ArrayList<AddressBookContact> addressBookContacts = new ArrayList<>(AppDatabase.getInstance().AddressBookContactDAO().getAllAddressBookContacts(UserProfile.loggedInAccount.id));
		// The cache is keyed by phone number, so when two rows share a number the later one in the
		// list wins.
		for (int i = 0; addressBookContacts.size() > i; i++) {
			AddressBookController.cachedAddressBookContacts.put(addressBookContacts.get(i).phoneNumber, addressBookContacts.get(i));
		}
		return addressBookContacts;
	}

	public static void deleteMultiple(final ArrayList<AddressBookContact> contacts) {
		for (int i = 0; i < contacts.size(); i++) {
			AppDatabase.getInstance().AddressBookContactDAO().deleteByPhone(contacts.get(i).phoneNumber, UserProfile.loggedInAccount.id);
		}
	}


	public static void updateMultiple(final ArrayList<AddressBookContact> contacts) {
		List<AddressBookContact> sentContacts = new ArrayList<>();
		for (int i = 0; i < contacts.size(); i++) {
			// Only entries owned by the current account are marked sent and written. For example,
			// with three entries of which one belongs to another profile, two are updated.
			if (contacts.get(i).userProfileId == UserProfile.loggedInAccount.id) {
				contacts.get(i).sent = true;
				sentContacts.add(contacts.get(i));
			}
		}
		AppDatabase.getInstance()
				.AddressBookContactDAO()
				.updateMultiple(sentContacts);
		AppDatabase.getInstance()
				.AddressBookContactDAO()
				.markAsSynced(UserProfile.loggedInAccount.id);
		// The reloads run on their own threads and are not awaited, so the cache and contact list
		// refresh after this method returns.
		new Thread(AddressBookContact::getAllAddressBookContacts).start();
		new Thread(() -> ContactsController.getInstance().getAllContacts()).start();
	}

	public static void insertMultiple(final ArrayList<AddressBookContact> addressBookContacts) {
		for (int i = 0; i < addressBookContacts.size(); i++) {
			// Every entry is reassigned to the current account before insert, overriding whatever
			// owner the constructor set.
			addressBookContacts.get(i).userProfileId = UserProfile.loggedInAccount.id;
		}
		AppDatabase.getInstance().AddressBookContactDAO().insertMultiple(addressBookContacts);
	}
}
