/*
 * Reads the device address book through the contacts provider, reduces each phone number to digits
 * and passes it through Utils.adjustNumber, then keeps the results in a static map keyed by that
 * number and stores them through AddressBookContact. getAllAddressBookContacts rebuilds the map
 * and storage from scratch. syncAddressBook, on a background thread, compares a fresh scan with
 * the map: it finds numbers not yet cached or not yet sent, renames changed contacts and removes
 * numbers that are no longer on the device. The map and the syncStarted flag are static and shared
 * by every caller, and both scans lock the map while they fill it. If the map is empty when a sync
 * runs, every number the scan finds is treated as new.
 */
package com.mitevan.controller;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.mitevan.data.room.AppDatabase;
import com.mitevan.data.room.model.AddressBookContact;
import com.mitevan.data.room.model.Contact;
import com.mitevan.utilities.ConnectionDetector;
import com.mitevan.utilities.Log;
import com.mitevan.utilities.NotificationCenter;
import com.mitevan.utilities.Utils;
import com.mitevan.view.BlaBlaApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class AddressBookController {
    /**
     * Shared cache of the last scan, keyed by adjusted phone number; a number listed under two
     * contacts keeps only the entry put last.
     */
    public final static HashMap<String, AddressBookContact> cachedAddressBookContacts = new HashMap<>();

    /**
     * True while a sync thread is running; each exit path of that thread sets it back to false.
     */
    public static boolean syncStarted;

    /**
     * The holder class below is loaded only on first access, so the single instance is created
     * lazily without explicit null checks.
     */
    public static synchronized AddressBookController getInstance() {
        return Loader.INSTANCE;
    }


    private static class Loader {
        static final AddressBookController INSTANCE = new AddressBookController();
    }

    private AddressBookController() {

    }

    /**
     * Full rebuild: the cache is cleared and refilled from the provider, and every usable number
     * is inserted into storage as one batch; nothing happens when the cursor is null or has no
     * rows.
     */
    public static void getAllAddressBookContacts() {

        try (Cursor cursor = getAllContacts()) {

            if (cursor != null && cursor.moveToFirst()) {
                // Holding the map's lock for the clear-and-refill keeps a concurrent sync from
                // reading a half-built cache.
                synchronized (cachedAddressBookContacts) {

                    cachedAddressBookContacts.clear();

                    String contactId;
                    ArrayList<AddressBookContact> addressBookContacts = new ArrayList<>();

                    do {
                        try {
                            contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                            String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                            int hasPhoneNumber = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                            // Only contacts flagged as having a phone number get a second query
                            // for their phone rows, one query per contact.
                            if (hasPhoneNumber > 0) {
                                //get the number for this contactId
                                try (Cursor phones = BlaBlaApplication.getInstance().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null)) {
                                    if (phones != null && phones.moveToFirst()) {
                                        do {
                                            String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                            // Whitespace is trimmed and every non-digit run is
                                            // stripped before adjustment, e.g. "+1 (555) 010-9999"
                                            // becomes "15550109999"; entries whose adjusted number
                                            // is empty are skipped.
                                            phoneNumber = Utils.adjustNumber(phoneNumber.trim().replaceAll("\\D+", ""));
                                            if (!phoneNumber.equals("")) {
                                                // One AddressBookContact per phone number, so a
                                                // contact with two numbers yields two entries that
                                                // share the same contactId.
                                                AddressBookContact addressBookContact = new AddressBookContact(contactId, phoneNumber, contactName, false, 0);
                                                addressBookContacts.add(addressBookContact);
                                                cachedAddressBookContacts.put(phoneNumber, addressBookContact);
                                            }
                                        } while (phones.moveToNext());
                                    }

                                }
                            }
                        } catch (Exception e) {
                            // A failure on one contact is logged and the loop moves on to the next
                            // row, so a single bad record does not abort the scan.
                            Log.exception(e);
                        }


                    } while (cursor.moveToNext());

                    // The batch insert is skipped when no contact produced a usable number.
                    if (!addressBookContacts.isEmpty()) {
                        AddressBookContact.insertMultiple(addressBookContacts);
                    }
                }


            }
        }

    }

    /**
     * Adds every contact not yet marked sent to the map passed in, taking them from the cache or,
     * when the cache is empty, from storage. Each one gets newContact = false, so insertContacts
     * skips it because it already exists, while updateContacts still receives it.
     */
    private void filterContacts(HashMap<String, AddressBookContact> newPhoneNumbers) {
        ArrayList<AddressBookContact> addressBookContacts = new ArrayList<>(cachedAddressBookContacts.values());
        if (addressBookContacts.size() == 0)
            addressBookContacts = AddressBookContact.getAllAddressBookContacts();

        // Storage can return null, and in that case nothing is added.
        if (addressBookContacts == null)
            return;

        for (AddressBookContact contact : addressBookContacts) {
            if (!contact.sent) {
                contact.newContact = false;
                newPhoneNumbers.put(contact.phoneNumber, contact);
            }

        }

    }

    /**
     * Null projection, selection and sort order: every column of every contact row, in provider
     * order.
     */
    private static Cursor getAllContacts() {
        return BlaBlaApplication.getInstance().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
    }

    /**
     * Starts a background sync unless one is already running. With sync false the cache is still
     * refreshed, but nothing is written or deleted. With refreshContacts true,
     * ContactsController.collectContacts runs afterwards, but only when the contacts cursor is not
     * null.
     */
    public synchronized void syncAddressBook(final Boolean refreshContacts, final boolean sync) {
        Thread thread = new Thread(() -> {

            try {
                // Without a network the thread returns before reading anything and clears the flag
                // so a later call can start again.
                if (!ConnectionDetector.checkNetworkAvailability()) {
                    syncStarted = false;
                    return;
                }

                //update Room database with the new contacts
                //map of new numbers
                HashMap<String, AddressBookContact> newContacts = new HashMap<>();

                // Every adjusted number seen in this scan; deleteFriends uses it to find cached
                // numbers that are gone from the device.
                ArrayList<String> phoneNumbers = new ArrayList<>();


                //collect the contacts that were not sent yet
                filterContacts(newContacts);

                try (Cursor cursor = getAllContacts()) {

                    // A null cursor ends the sync early and clears the flag; collectContacts is
                    // not reached.
                    if (cursor == null) {
                        syncStarted = false;
                        return;
                    }

                    if (cursor.moveToFirst()) {

                        String contactId;
                        // The map is locked for the whole scan because entries are read and
                        // replaced as each row is processed.
                        synchronized (cachedAddressBookContacts) {

                            do {

                                contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                                String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                                int hasPhoneNumber = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                                if (hasPhoneNumber > 0) {
                                    //get the number for this contactId
                                    try (Cursor phones = BlaBlaApplication.getInstance().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null)) {

                                        if (phones != null && phones.moveToFirst()) {
                                            do {
                                                String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                                phoneNumber = Utils.adjustNumber(phoneNumber.trim().replaceAll("\\D+", ""));
                                                if (!phoneNumber.equals("")) {
                                                    phoneNumbers.add(phoneNumber);
                                                    AddressBookContact newAddressBookContact = new AddressBookContact(contactId, phoneNumber, contactName, false, 0);
                                                    AddressBookContact mAddressBookContact = cachedAddressBookContacts.get(phoneNumber);
                                                    // A cached number counts as existing; only a changed
                                                    // display name is written, and it is applied by
                                                    // contactId to all of that contact's rows.
                                                    if (mAddressBookContact != null) {

                                                        if (!mAddressBookContact.contactName.equals(newAddressBookContact.contactName)) {
                                                            AddressBookContact.updateContactName(newAddressBookContact.contactName, newAddressBookContact.contactId);
                                                        }

                                                    } else {
                                                        // Numbers missing from the cache become new, unsent
                                                        // entries that addFriends will insert.
                                                        newAddressBookContact.newContact = true;
                                                        newAddressBookContact.sent = false;
                                                        newContacts.put(newAddressBookContact.phoneNumber, newAddressBookContact);
                                                    }

                                                    // The cache entry is always replaced with the
                                                    // freshly built object, so the next comparison uses
                                                    // the current name.
                                                    cachedAddressBookContacts.put(phoneNumber, newAddressBookContact);
                                                }
                                            } while (phones.moveToNext());
                                        }
                                    }
                                }
                            } while (cursor.moveToNext());
                        }
                    }
                    // Storage is changed, and the finished notification posted, only when sync is
                    // requested and something was actually added or removed.
                    if (sync) {
                        boolean newAdded = addFriends(new ArrayList<>(newContacts.keySet()), new ArrayList<>(newContacts.values()));
                        boolean delAdded = deleteFriends(phoneNumbers);
                        if (delAdded || newAdded) {
                            syncingFinished();
                        }
                    }

                    syncStarted = false;

                    if (refreshContacts)
                        ContactsController.getInstance().collectContacts();

                }
            } catch (Exception e) {
                syncStarted = false;
                Log.exception(e);
            }


        });

        // A call made while a sync is running creates a thread but never starts it, so at most one
        // sync thread runs per start of the flag.
        if (!syncStarted) {
            syncStarted = true;
            thread.start();
        }


    }

    /**
     * Returns true when there was anything to add. Entries flagged newContact are inserted, and
     * then every entry passed in is updated, including unsent ones that were already stored.
     */
    private boolean addFriends(ArrayList<String> keySet, ArrayList<AddressBookContact> newContacts) {

        if (!keySet.isEmpty()) {

            insertContacts(newContacts);
            updateContacts(newContacts);
            return true;
        }

        return false;
    }

    /**
     * Any cached number missing from the scan's list is removed both as an AddressBookContact and
     * from Contact storage. For example, cache {A, B, C} with current numbers [A, C] deletes B.
     * The check is a linear search per cached entry. Returns true only when something was deleted.
     */
    private boolean deleteFriends(ArrayList<String> phoneNumbers) {

        ArrayList<String> numbersToDelete = new ArrayList<>();
        ArrayList<AddressBookContact> contactsToDelete = new ArrayList<>();

        ArrayList<AddressBookContact> addressBookContacts = new ArrayList<>(cachedAddressBookContacts.values());
        boolean numberExist;

        for (int i = 0; i < addressBookContacts.size(); i++) {
            numberExist = false;
            for (String phoneNumber : phoneNumbers) {
                if (phoneNumber.equals(addressBookContacts.get(i).phoneNumber)) {
                    numberExist = true;
                    break;
                }
            }

            if (!numberExist) {
                numbersToDelete.add(addressBookContacts.get(i).phoneNumber);
                contactsToDelete.add(addressBookContacts.get(i));
            }

        }

        if (!numbersToDelete.isEmpty()) {
            deleteAccounts(contactsToDelete);
            Contact.deleteMultiple(numbersToDelete);
            return true;
        }

        return false;
    }

    /**
     * Lets listeners of addressBookSyncFinished refresh after the address book changed.
     */
    private void syncingFinished() {
        NotificationCenter.getInstance().postNotificationName(NotificationCenter.addressBookSyncFinished);
    }

    /**
     * Only entries flagged newContact are inserted; the batch call is skipped when there are none.
     */
    private void insertContacts(ArrayList<AddressBookContact> contacts) {

        ArrayList<AddressBookContact> addressBookContacts = new ArrayList<>();

        for (AddressBookContact contact : contacts) {
            if (contact.newContact)
                addressBookContacts.add(contact);
        }

        if (!addressBookContacts.isEmpty())
            AddressBookContact.insertMultiple(addressBookContacts);

    }

    private void updateContacts(ArrayList<AddressBookContact> contacts) {
        AddressBookContact.updateMultiple(contacts);

    }

    private void deleteAccounts(ArrayList<AddressBookContact> contacts) {
        AddressBookContact.deleteMultiple(contacts);
    }

    /**
     * Removes every stored address book contact of the given account type straight through the
     * DAO, without touching the in-memory cache.
     */
    public void deleteAll(int accountType) {
        AppDatabase.getInstance().AddressBookContactDAO().deleteAll(accountType);

    }

}
