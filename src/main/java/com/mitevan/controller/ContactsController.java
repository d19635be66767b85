/*
 * Keeps the app's in-memory view of contacts, groups, group members and broadcast lists, and ties
 * it to local storage, the phone's address book, the XMPP server and the file server. Lookups read
 * the maps first and fall back to storage, caching what they load. Server events arrive through
 * ContactsListener callbacks and roster or login data; each updates a Contact, persists it and,
 * where screens need to know, posts a NotificationCenter event or calls the registered listeners.
 * getAllContacts or onReceiveRoster fills blablaContacts and then rebuilds the merged allContacts
 * list that the search methods read. One shared instance is reached through getInstance.
 */
package com.mitevan.controller;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import com.mitevan.R;
import com.mitevan.controller.WebRTCPackage.LooperExecutor;
import com.mitevan.controller.security.EncryptionManager;
import com.mitevan.data.room.model.AddressBookContact;
import com.mitevan.data.room.model.BroadCast;
import com.mitevan.data.room.model.Contact;
import com.mitevan.data.room.model.UserProfile;
import com.mitevan.model.BroadCastMember;
import com.mitevan.model.Group;
import com.mitevan.model.GroupMember;
import com.mitevan.utilities.Log;
import com.mitevan.utilities.NotificationCenter;
import com.mitevan.utilities.ServerConfig;
import com.mitevan.view.BlaBlaApplication;
import com.mitevan.view.BlaBlaService;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.BlockPackets.UnBlockEvent;
import org.jivesoftware.smackx.FilesModule.XmppContact;
import org.jivesoftware.smackx.LoginData.LoginDataEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ContactsController implements ContactsListener {
    /**
     * Contacts known to the app, keyed by their bare jid (the number without server part or "sf");
     * filled by getAllContacts and onReceiveRoster and read by most lookups here.
     */
    public final HashMap<String, Contact> blablaContacts = new HashMap<>();
    /**
     * Pictures being waited for, keyed by number; an entry is removed when a reply listing that
     * jid arrives in onReceiveContactsImagesWithJids.
     */
    public final HashMap<String, Object> changedImages = new HashMap<>();
    /**
     * Formats a timestamp as its calendar day, so two times can be compared by day, or by integer
     * difference, in getLastSeenString.
     */
    private final SimpleDateFormat comparedFormat = new SimpleDateFormat("yyyyMMdd");
    /**
     * The merged list of app contacts and address-book-only entries built by collectContacts; code
     * that reads or rebuilds it holds this list's own lock.
     */
    private final ArrayList<Contact> allContacts = new ArrayList<>();
    private final Object synckObject = new Object();
    /**
     * Broadcast lists by jid; getAllBroadCasts swaps in a new map rather than clearing this one.
     */
    public HashMap<String, BroadCast> broadCasts = new HashMap<>();
    /** The chat groups by jid, and the members of each group by group jid and member id. */
    public final HashMap<String, Group> groups = new HashMap<>();
    /**
     * Guarded by its own monitor; each group's inner map is loaded lazily by groupMembersMap.
     */
    private final HashMap<String, HashMap<String, GroupMember>> groupsMembers = new HashMap<>();
    /** The members of each broadcast list by its jid. */
    public final HashMap<String, ArrayList<BroadCastMember>> broadcastsMembers = new HashMap<>();
    /** The screens that list contacts. */
    private final ArrayList<ContactsViewListener> contactsViewListeners = new ArrayList<>();
    /**
     * Runs broadcast writes off the caller's thread, one task after another in submission order;
     * started in the constructor.
     */
    private LooperExecutor databaseExecutor = new LooperExecutor();


    /**
     * Private so that the only instance is the one made by Loader.
     */
    private ContactsController() {
        databaseExecutor.requestStart();
    }

    /**
     * The instance is created the first time this is called, when Loader is first initialised;
     * class initialisation makes that happen once.
     */
    public static ContactsController getInstance() {
        return ContactsController.Loader.INSTANCE;
    }

    /**
     * Inserts one new raw contact into the phone's contacts provider in a single batch, adding a
     * data row for each non-null argument. Operation 0 creates the raw contact under the given
     * account, and every later row uses withValueBackReference(RAW_CONTACT_ID, 0) to take the id
     * that operation 0 produced, so the raw-contact insert must stay first in the list. Any
     * failure, including a provider error, is logged and the method returns normally.
     */
    private static void addAsContactAutomatic(Context context, String name, String mobilePhone, String workEmail, String homeEmail, String workPhone, String homePhone, String otherPhone, String account_name, String account_type, byte[] image) {
        try {

            ArrayList<ContentProviderOperation> ops = new ArrayList<>();

            {

                // With null account type and name the raw contact is not tied to any account.
                ops.add(ContentProviderOperation.newInsert(
                        ContactsContract.RawContacts.CONTENT_URI)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, account_type)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, account_name).build());

                // Each optional field is skipped when null, so a call with only a name produces
                // two operations: the raw contact and its name row.
                if (name != null)
                    ops.add(ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(
                                    ContactsContract.Data.RAW_CONTACT_ID,
                                    0)
                            .withValue(
                                    ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                            .withValue(
                                    ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                                    name).build());

                if (mobilePhone != null) {
                    ops.add(ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(
                                    ContactsContract.Data.RAW_CONTACT_ID, 0)
                            .withValue(
                                    ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,
                                    mobilePhone)
                            .withValue(
                                    ContactsContract.CommonDataKinds.Phone.TYPE,
                                    ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                            .build());
                }

                if (workPhone != null) {
                    ops.add(ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(
                                    ContactsContract.Data.RAW_CONTACT_ID, 0)
                            .withValue(
                                    ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,
                                    workPhone)
                            .withValue(
                                    ContactsContract.CommonDataKinds.Phone.TYPE,
                                    ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
                            .build());
                }

                if (homePhone != null) {
                    ops.add(ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(
                                    ContactsContract.Data.RAW_CONTACT_ID, 0)
                            .withValue(
                                    ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,
                                    homePhone)
                            .withValue(
                                    ContactsContract.CommonDataKinds.Phone.TYPE,
                                    ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
                            .build());
                }

                if (otherPhone != null) {
                    ops.add(ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(
                                    ContactsContract.Data.RAW_CONTACT_ID, 0)
                            .withValue(
                                    ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,
                                    otherPhone)
                            .withValue(
                                    ContactsContract.CommonDataKinds.Phone.TYPE,
                                    ContactsContract.CommonDataKinds.Phone.TYPE_OTHER)
                            .build());
                }

                if (workEmail != null) {
                    ops.add(ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(
                                    ContactsContract.Data.RAW_CONTACT_ID, 0)
                            .withValue(
                                    ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Email.DATA,
                                    workEmail)
                            .withValue(
                                    ContactsContract.CommonDataKinds.Email.TYPE,
                                    ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                            .build());
                }

                if (homeEmail != null) {
                    ops.add(ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(
                                    ContactsContract.Data.RAW_CONTACT_ID, 0)
                            .withValue(
                                    ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Email.DATA,
                                    homeEmail)
                            .withValue(
                                    ContactsContract.CommonDataKinds.Email.TYPE,
                                    ContactsContract.CommonDataKinds.Email.TYPE_HOME)
                            .build());
                }

                if (image != null) {
                    ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(
                            ContactsContract.Data.RAW_CONTACT_ID, 0)
                            .withValue(
                                    ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                            .withValue(
                                    ContactsContract.CommonDataKinds.Photo.PHOTO,
                                    image)

                            .build());
                }
            }

            // Sends all rows as one batch to the contacts provider's authority, so they are
            // applied together.
            context.getContentResolver().applyBatch("com.android.contacts", ops);

        } catch (Exception e) {
            Log.exception(e);
        }

    }

    /**
     * Builds a sorted list of contacts from the address book, the app's contacts, or both,
     * selected by the two codes listed below. Both sources write into one map keyed by jid, so a
     * jid present in both ends up once.
     */
    public ArrayList<Contact> getContacts(int where, int whichContacts) {
        // where = 0 -> blabla contacts of type 1 or 2
        // where = 1 -> blabla contacts of type 2 only
        // whichContacts = 0 -> get address book and blabla contacts
        // whichContacts = 1 -> get blabla contacts only
        // whichContacts = 2 -> get address book contacts only

        HashMap<String, Contact> allBlaBlaContacts = new HashMap<>();

        if (whichContacts == 0) {
            // The address book is read first and app contacts second, so for a jid in both the
            // app's Contact replaces the address-book one.
            getAddressBookContacts(allBlaBlaContacts);
            getBlaBlaContacts(allBlaBlaContacts, where);
        } else if (whichContacts == 1) {
            getBlaBlaContacts(allBlaBlaContacts, where);
        } else if (whichContacts == 2) {
            getAddressBookContacts(allBlaBlaContacts);
        }

        ArrayList<Contact> allContacts = new ArrayList<>(allBlaBlaContacts.values());
        // Sorts by name ignoring case, for example "bob" before "Carl"; every entry therefore
        // needs a non-null name.
        Collections.sort(allContacts, (c1, c2) -> c1.getName().compareToIgnoreCase(c2.getName()));

        allBlaBlaContacts.clear();

        return allContacts;
    }

    /**
     * Adds one Contact per address-book entry with a number, keyed by that number, into the
     * caller's map.
     */
    private void getAddressBookContacts(HashMap<String, Contact> allBlaBlaContacts) {
        ArrayList<AddressBookContact> adr = new ArrayList<>(AddressBookController.cachedAddressBookContacts.values());
        for (int i = 0; i < adr.size(); i++) {

            if (adr.get(i).phoneNumber == null || (adr.get(i).phoneNumber != null && adr.get(i).phoneNumber == UserProfile.loggedInAccount.userNumber))
                continue;

            Contact c = new Contact();
            // A blank or missing name falls back to the number with a plus sign, so "201001234567"
            // shows as "+201001234567".
            if (adr.get(i).contactName == null || adr.get(i).contactName.trim().equals(""))
                c.name = "+" + adr.get(i).phoneNumber;
            else
                c.name = adr.get(i).contactName;
            c.jid = adr.get(i).phoneNumber;
            allBlaBlaContacts.put(c.jid, c);
        }
    }

    /**
     * Adds the app's contacts whose type passes the "where" filter into the caller's map. The
     * user's own jid is skipped, taken as userNumber without its first two characters.
     */
    private void getBlaBlaContacts(HashMap<String, Contact> allBlaBlaContacts, int where) {
        // Copies the values so the loop does not run over the live map while other code changes
        // it.
        ArrayList<Contact> blConts = new ArrayList<>(ContactsController.getInstance().blablaContacts.values());
        for (Contact adr : blConts) {
            if (adr.jid.equals(UserProfile.loggedInAccount.userNumber.substring(2)))
                continue;
            boolean add = false;
            if (where == 0) {
                if (adr.type == 2 || adr.type == 1)
                    add = true;
            } else if (where == 1) {
                if (adr.type == 2)
                    add = true;
            }
            if (add) {
                // While an address-book sync is running, names are left as they are. Otherwise the
                // address-book name is written into the shared Contact object itself, so the
                // change is also seen through blablaContacts.
                if (!AddressBookController.syncStarted) {
                    String contactName = ContactsController.getInstance().getContactNameFromAddressBook(adr.jid);
                    if (contactName != null) {
                        adr.name = contactName;
                    }
                }
                allBlaBlaContacts.put(adr.jid, adr);
            }
        }
    }

    /**
     * Listeners are told through onContactsUpdate when a contact is deleted; the list is locked
     * because registration and notification may happen on different threads.
     */
    public void addContactsViewListener(ContactsViewListener listener) {
        synchronized (contactsViewListeners) {
            contactsViewListeners.add(listener);
        }
    }

    public void removeContactViewListener(ContactsViewListener listener) {
        synchronized (contactsViewListeners) {
            contactsViewListeners.remove(listener);
        }
    }

    public ArrayList<Contact> getSubscribedContacts() {
        return getContacts(0, 0);
    }

    /**
     * Returns a Contact for any non-null jid. The fixed support and announcement jids and the
     * user's own number get fixed contacts built on each call. A known jid returns the shared
     * object from blablaContacts. Any other jid gets a new unsaved contact whose name is the jid
     * itself. Only a null jid gives null.
     */
    public Contact getContactFromLocalArray(String jid) {
        if (jid == null)
            return null;
        if (jid.equals("445550000000")) {
            Contact c = new Contact();
            c.name = "BlaBla Support";
            c.jid = "445550000000";
            c.type = 3;
            return c;
        }
        // Any jid containing "announcement", in any case, maps to the same fixed contact, whose
        // jid is replaced with "blabla.announcements".
        if (jid.toLowerCase().contains("announcement")) {
            Contact c = new Contact();
            c.name = "BlaBla Announcements";
            c.jid = "blabla.announcements";
            c.type = 3;
            c.isAnnouncement = true;
            return c;
        }
        // Every "sf" is removed before comparing, so both "sf201001234567" and "201001234567"
        // match a userNumber whose first two characters are dropped to give "201001234567".
        if (jid.replace("sf", "").equals(UserProfile.loggedInAccount.userNumber.substring(2))) {
            Contact c = new Contact();
            c.jid = UserProfile.loggedInAccount.userNumber.substring(2);
            c.name = UserProfile.loggedInAccount.userName;
            c.isBlablaContact = true;
            c.file = UserProfile.loggedInAccount.file;
            return c;
        }
        Boolean isAddressBookContact = false;
        if (AddressBookController.cachedAddressBookContacts.containsKey(jid))
            isAddressBookContact = true;
        Contact contact = blablaContacts.get(jid);
        if (contact != null) {
            // The flag is written onto the shared cached Contact, so it is refreshed each time the
            // contact is looked up here.
            contact.isAddressBookContact = isAddressBookContact;
            return contact;
        } else {
            Contact temp = new Contact();
            temp.jid = jid;
            temp.name = jid;
            return temp;
        }
    }

    /** Deletes the contact from the app's contacts, then tells the contact lists; true once it is gone. */
    public boolean DeleteContact(String jid) {
        // Removes the row from storage before the map, so the contact is gone from both when
        // listeners run.
        Contact.deleteMultiple(new ArrayList<>(java.util.Collections.singletonList(jid)));
        blablaContacts.remove(jid);
        ArrayList<ContactsViewListener> listeners;
        // The listeners are copied under the lock and called outside it, so a listener may
        // register or unregister during the callback without changing the list being iterated.
        synchronized (contactsViewListeners) {
            listeners = new ArrayList<>(contactsViewListeners);
        }
        for (ContactsViewListener listener : listeners) {
            listener.onContactsUpdate();
        }
        return true;
    }

    /** Deletes the contact's number from the phone's address book and from the app's copy of it. */
    public void DeleteContactFromBlaBlaAddressBook(String jid, Context context) {
        // The phone is changed first; the cached entry is removed afterwards even if the phone
        // update fails, because failures there are only logged.
        DeleteContactFromPhoneAddressBook(jid, context);
        AddressBookController.cachedAddressBookContacts.remove(jid);
    }

    // Deletes the matching phone contact and, if it had more than one number, re-adds it without the deleted one
    private void DeleteContactFromPhoneAddressBook(String contactNumber, Context _context) {
        ContentResolver resolver = _context.getContentResolver();
        // The jid's first character is dropped, and the rest is compared with each address-book
        // number after that number's own prefix is stripped below.
        contactNumber = contactNumber.substring(1);
        ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<ContentProviderOperation>();
        // Every phone contact whose number matches is returned; each match is handled in turn by
        // the loop below.
        Cursor c = resolver.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(contactNumber)), null, null, null, ContactsContract.PhoneLookup.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
        Cursor phones = null, emails = null, rawContactCursor = null;
        String mobilePhone = null;
        String workEmail = null;
        String homeEmail = null;
        String workPhone = null;
        String homePhone = null;
        String otherPhone = null;
        String account_name = null;
        String account_type = null;

        while (c.moveToNext()) {
            // Values found for the previous contact are cleared, so nothing from one contact is
            // carried into the next one that is re-added.
            mobilePhone = workEmail = homeEmail = workPhone = homePhone = otherPhone = account_name = account_type = null;
            try {
                // The lookup key gives a URI for the whole aggregated contact, which is what the
                // delete below removes.
                String lookupKey = c.getString(c.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);

                String id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                String username = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                rawContactCursor = resolver.query(
                        ContactsContract.RawContacts.CONTENT_URI,
                        new String[]{ContactsContract.RawContacts.ACCOUNT_NAME,
                                ContactsContract.RawContacts.ACCOUNT_TYPE
                        },
                        ContactsContract.RawContacts.CONTACT_ID + "=?",
                        new String[]{id},
                        null
                );
                String photo_url = c.getString(c.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));

                // When several raw contacts exist, the account of the last one with a non-null
                // type is kept, and the re-added contact is placed under that account.
                while (rawContactCursor.moveToNext()) {
                    if (rawContactCursor.getString(rawContactCursor.
                            getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE)) != null) {
                        account_name = rawContactCursor.getString(rawContactCursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_NAME));
                        account_type = rawContactCursor.getString(rawContactCursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE));
                    }
                }

                emails = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id}, null);
                while (emails.moveToNext()) {
                    int emailType = emails.getInt(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                    String email = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    // Only home and work emails are kept for the re-added contact; a later row of
                    // the same type replaces an earlier one.
                    switch (emailType) {
                        case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
                            homeEmail = email;
                            break;
                        case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
                            workEmail = email;
                            break;
                    }
                }

                phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                // The row count is read before the loop: with one number only, that number is the
                // one being deleted, so nothing is re-added.
                int count = phones.getCount();
                if (phones.moveToFirst()) {
                    int phonesType;
                    do {
                        String addressBookNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replace(" ", "");
                        // Strips a "002", "+2" or "2" prefix after removing spaces. For example
                        // "+20 100 123 4567" becomes "+201001234567" and then "01001234567", the
                        // same form as a jid "201001234567" after its first character is dropped.
                        if (addressBookNumber.startsWith("002"))
                            addressBookNumber = addressBookNumber.substring(3);
                        else if (addressBookNumber.startsWith("+2"))
                            addressBookNumber = addressBookNumber.substring(2);
                        else if (addressBookNumber.startsWith("2"))
                            addressBookNumber = addressBookNumber.substring(1);

                        phonesType = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));

                        // Only one number per type is kept, the last row of that type, and numbers
                        // of types other than these four are not carried over; the number being
                        // deleted becomes null so it is left out of the re-add.
                        switch (phonesType) {
                            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                                homePhone = addressBookNumber;

                                if ((homePhone.equals(contactNumber)))
                                    homePhone = null;
                                break;

                            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                                mobilePhone = addressBookNumber;

                                if ((mobilePhone.trim().equals(contactNumber.trim())))
                                    mobilePhone = null;
                                break;

                            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                                workPhone = addressBookNumber;
                                if ((workPhone.trim().equals(contactNumber.trim())))
                                    workPhone = null;
                                break;

                            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                                otherPhone = addressBookNumber;

                                if ((otherPhone.trim().equals(contactNumber.trim())))
                                    otherPhone = null;
                                break;

                        }
                    } while (phones.moveToNext());

                    // The photo is read before the contact is deleted and turned into PNG bytes,
                    // so it can be written to the new raw contact.
                    byte[] image = null;
                    if (photo_url != null) {
                        Bitmap photo = retrieveContactPhoto(id);
                        if (photo != null) {
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            photo.compress(Bitmap.CompressFormat.PNG, 100, stream);
                            image = stream.toByteArray();
                        }
                    }

                    contentProviderOperations.clear();
                    BlaBlaApplication.getInstance().getContentResolver().applyBatch(ContactsContract.AUTHORITY, contentProviderOperations);
                    // Deleting through the lookup URI removes the aggregated contact with all of
                    // its raw contacts and data rows.
                    contentProviderOperations.add(ContentProviderOperation.newDelete(uri).build());

                    resolver.applyBatch(ContactsContract.AUTHORITY, contentProviderOperations);
                    // Re-adds the contact without the deleted number, under the same name and
                    // account, as a new raw contact with a new id.
                    if (count > 1)
                        addAsContactAutomatic(BlaBlaApplication.getInstance(), username, mobilePhone, workEmail, homeEmail, workPhone, homePhone, otherPhone, account_name, account_type, image);
                }
            } catch (Exception e) {
                Log.exception(e);
            }
        }

        if (c != null)
            c.close();
        if (phones != null)
            phones.close();
        if (emails != null)
            emails.close();
        if (rawContactCursor != null)
            rawContactCursor.close();
    }

    /**
     * Reads the contact's stored photo through the contacts provider; null when the contact has no
     * photo or reading fails. The id must be numeric, since it is parsed with Long.valueOf.
     */
    private Bitmap retrieveContactPhoto(String contactID) {
        Bitmap photo = null;
        try {
            InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(BlaBlaApplication.getInstance().getContentResolver(), ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(contactID)));

            if (inputStream != null) {
                photo = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return photo;
    }

    /**
     * Reloads every app contact from storage into blablaContacts, applies address-book names,
     * starts missing thumbnail downloads and then rebuilds allContacts. The map is cleared first,
     * so contacts deleted from storage disappear from it.
     */
    public void getAllContacts() {
        blablaContacts.clear();
        ArrayList<Contact> blaBlaContacts = Contact.getAllContactsWithFiles();
        for (int i = 0; i < blaBlaContacts.size(); i++) {
            Contact contact = blaBlaContacts.get(i);
            contact.fromAddressBook = false;
            String name = null;
            AddressBookContact tempAddressBookContact = AddressBookController.cachedAddressBookContacts.get(contact.jid);
            // A non-empty address-book name overrides the stored name; otherwise the stored name
            // stays.
            if (tempAddressBookContact != null && (tempAddressBookContact.contactName != null) && !tempAddressBookContact.contactName.equals(""))
                name = tempAddressBookContact.contactName;
            if (name != null)
                contact.name = name;
            // A thumbnail is downloaded only when the server has one (second remote location set)
            // and no local copy is recorded yet; otherwise no download is started.
            if (contact.file != null && contact.file.secondRemoteLocation != null && !contact.file.secondRemoteLocation.equals("")) {
                if (contact.file.secondLocalLocation == null || contact.file.secondLocalLocation.equals(""))
                    ContactsController.getInstance().downloadContactImage(contact, true);
            }
            // Type 5 is the one type marked as not being an app contact; every other type is
            // marked as one.
            if (contact.type == 5) {
                contact.isBlablaContact = false;
            } else {
                contact.isBlablaContact = true;
            }
            blablaContacts.put(contact.jid, contact);
        }
        // collectContacts does not lock allContacts itself, so the lock is taken here around it.
        synchronized (allContacts) {
            collectContacts();
        }

    }

    /**
     * Downloads a contact's picture to a file named after its jid, the thumbnail (second remote
     * location) into absolutePath and the full picture into sdCardDirectory. Each new download for
     * a jid overwrites the previous file. user.file must be non-null.
     */
    public void downloadContactImage(final Contact user, final boolean thumb) {

        String imageLocalPath = FilesController.BLABLA_PATH + FilesController.PROFILE_PICTURES_PATH + File.separator + user.jid + ".jpg";
        File file = new File((thumb ? FilesController.absolutePath : FilesController.sdCardDirectory) + imageLocalPath);
        FileController.getInstance().downloadFile(ServerConfig.FILE_SERVER, thumb ? user.file.secondRemoteLocation : user.file.remoteLocation, file, user.file.fileSize, new FileController.DownloadResponse() {
            @Override
            public void onSuccess(String response) {
                // The thumbnail's path is stored in the second local location and the full image's
                // in the first, matching the remote locations they came from.
                if (thumb)
                    user.file.secondLocalLocation = imageLocalPath;
                else
                    user.file.firstLocalLocation = imageLocalPath;
                // Status 1 marks the file as present locally; onReceiveContactProfilePicture sets
                // 0 until this runs.
                user.file.status = 1;

                user.file.update();
                // The file row is saved first so its id can be linked from the contact before the
                // contact is saved.
                user.imageFileId = (int) user.file.id;

                user.update();

                // Screens showing the contact are told which of the two images is now on disk.
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.didDownloadContactPhoto, user, thumb);
            }

            // A failed download leaves the file record unchanged, so its status stays as it was.
            @Override
            public void onFailed(String response) {

            }

        }, null);

    }

    /** A group's picture, saved and announced like a contact's. */
    public void downloadGroupImage(final Group group, final boolean thumb) {
        // Does nothing when the group has no picture record.
        if (group.file != null)
            downloadChatImage(group.file, group.jid, thumb, () -> {
                // Runs only after a successful download, so the group is saved with the new local
                // path set by downloadChatImage.
                group.update();
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.didDownloadGroupPhoto, group, thumb);
            });
    }

    /**
     * Same flow as downloadGroupImage but keyed by member id and without a notification; the
     * member is saved after the download.
     */
    public void downloadMemberImage(final GroupMember member, final boolean thumb) {
        if (member.file != null)
            downloadChatImage(member.file, member.memberId, thumb, member::update);
    }

    /**
     * Shared by group and member pictures: saves the file under the given name in the same folder
     * and by the same thumbnail rule as contact pictures, updates the file record, then runs the
     * given callback. Nothing runs on failure.
     */
    private void downloadChatImage(final com.mitevan.model.File image, String name, final boolean thumb, final Runnable downloaded) {
        final String imageLocalPath = FilesController.BLABLA_PATH + FilesController.PROFILE_PICTURES_PATH + File.separator + name + ".jpg";
        File file = new File((thumb ? FilesController.absolutePath : FilesController.sdCardDirectory) + imageLocalPath);
        FileController.getInstance().downloadFile(ServerConfig.FILE_SERVER, thumb ? image.secondRemoteLocation : image.remoteLocation, file, image.fileSize, new FileController.DownloadResponse() {
            @Override
            public void onSuccess(String response) {
                if (thumb)
                    image.secondLocalLocation = imageLocalPath;
                else
                    image.firstLocalLocation = imageLocalPath;
                image.status = 1;
                image.update();
                downloaded.run();
            }

            @Override
            public void onFailed(String response) {

            }
        }, null);
    }

    /**
     * Uploads a new group's picture, the full image from the sd card and then its thumbnail, and
     * tells the group's members where both are.
     */
    public void uploadGroupImage(final Group group) {
        // Two uploads run one after the other: the thumbnail starts only after the full image
        // succeeds, and the group is told of both locations only after both succeed.
        final com.mitevan.model.File image = group.file;
        NewFileController.getInstance().uploadFile(FilesController.sdCardDirectory + image.firstLocalLocation, "image", image.firstLocalLocation, new NewFileController.UploadResponse() {
            @Override
            public void onSuccess(com.mitevan.data.api.model.FileResponse response) {
                image.remoteLocation = response.location;
                image.fileSize = response.fileSize;
                NewFileController.getInstance().uploadFile(FilesController.absolutePath + image.secondLocalLocation, "image", image.secondLocalLocation, new NewFileController.UploadResponse() {
                    @Override
                    public void onSuccess(com.mitevan.data.api.model.FileResponse response) {
                        image.secondRemoteLocation = response.location;
                        image.status = 1;
                        image.update();
                        // Only the picture locations are sent; the null argument leaves the
                        // group's other info as it is.
                        XmppManager.getInstance().changeGroupInfo(group.jid, null, image.remoteLocation, image.secondRemoteLocation);
                    }
                }, null);
            }
        }, null);
    }

    /**
     * Empties the merged list and the contact map; groups, members and broadcasts stay cached.
     */
    public void clearHashMapObjects() {
        allContacts.clear();
        blablaContacts.clear();
    }

    /**
     * Queued on databaseExecutor so the caller does not wait for storage.
     */
    public void updateBroadcast(BroadCast broadCast) {
        databaseExecutor.execute(broadCast::update);
    }

    public void deleteBroadcast(String broadCastId) {
        databaseExecutor.execute(() -> BroadCast.delete(broadCastId));
    }

    /**
     * The icon that a recent chat shows before its last message: none (0) for a received one,
     * else whether the sent one is pending (type 5), sent (delivery 0) or delivered, as the chat's
     * bubbles show it.
     */
    public int getMessageDirectIndicatorImage(int messageType, int delivery) {
        // For example, type 2 with delivery 0 gives msg_sent, and type 2 with delivery 1 gives
        // delivered.
        return messageType == 1 ? 0 : messageType == 5 ? R.drawable.msg_pending : delivery == 0 ? R.drawable.msg_sent : R.drawable.delivered;
    }

    /**
     * Reads from the map first; on a miss, loads from storage and stores the result under that id,
     * so later calls are served from the map.
     */
    public BroadCast getBroadCast(String broadCastID) {
        BroadCast broadCast = broadCasts.get(broadCastID);
        if (broadCast != null) {
            return broadCast;
        }
        broadCast = BroadCast.getBroadCastById(broadCastID);
        broadCasts.put(broadCastID, broadCast);
        return broadCast;
    }

    /**
     * The group id is not used; the name comes from the contact, and only contacts of type 1 or 2
     * give a name. Others, including unknown numbers, give the empty string.
     */
    public String getMemberName(String jid, String gid) {
        String name = "";
        Contact contact = ContactsController.getInstance().getContactFromLocalArray(jid);
        if (contact != null && (contact.type == 1 || contact.type == 2)) {
            name = contact.name;
        }
        return name;
    }

    /**
     * Loads every broadcast list from storage into a new map, keyed by jid; a later list with the
     * same jid replaces an earlier one.
     */
    public void getAllBroadCasts() {
        broadCasts = new HashMap<>();
        ArrayList<BroadCast> broadCastArrayList = BroadCast.getAllBroadCasts();


        for (int j = 0; j < broadCastArrayList.size(); j++) {
            broadCasts.put(broadCastArrayList.get(j).jid, broadCastArrayList.get(j));
        }
    }

    /**
     * A group missing from the map is read from storage and kept; null when there is no such
     * group.
     */
    public Group getGroup(String groupJid) {
        synchronized (groups) {
            Group group = groups.get(groupJid);
            // A null jid skips storage, and a group that storage lacks is not cached, so it is
            // read again on the next call.
            if (group == null && groupJid != null) {
                group = Group.getGroupById(groupJid);
                if (group != null)
                    groups.put(groupJid, group);
            }
            return group;
        }
    }

    /**
     * Replaces any group cached under the same jid.
     */
    public void addToGroups(Group group) {
        synchronized (groups) {
            groups.put(group.jid, group);
        }
    }

    /**
     * Only the cache entry goes; storage is unchanged and getGroup reads it back on the next
     * lookup.
     */
    public void removeGroup(String groupJid) {
        synchronized (groups) {
            groups.remove(groupJid);
        }
    }

    /** The group's members, every role included; read from storage on the group's first use. */
    private HashMap<String, GroupMember> groupMembersMap(String groupJid) {
        // Callers already hold this lock; Java monitors are reentrant, so taking it again here
        // does not block.
        synchronized (groupsMembers) {
            HashMap<String, GroupMember> members = groupsMembers.get(groupJid);
            if (members == null) {
                members = new HashMap<>();
                // The members are keyed by member id, so a duplicate id read from storage keeps
                // the last row.
                for (GroupMember member : GroupMember.getGroupMembers(groupJid))
                    members.put(member.memberId, member);
                groupsMembers.put(groupJid, members);
            }
            return members;
        }
    }

    /**
     * Returns a copy of the list, but the GroupMember objects themselves are the cached ones.
     */
    public ArrayList<GroupMember> getGroupMembers(String groupJid) {
        synchronized (groupsMembers) {
            return new ArrayList<>(groupMembersMap(groupJid).values());
        }
    }

    /**
     * Null when the group has no member with that id; the group's members are loaded first if
     * needed.
     */
    public GroupMember getMemberInSpecificGroup(String groupJid, String memberId) {
        synchronized (groupsMembers) {
            return groupMembersMap(groupJid).get(memberId);
        }
    }

    /** A group member as a contact (its number, name and public key); null when the group has no such member. */
    public Contact getMemberInSpecificGroupAsContact(String groupJid, String memberId) {
        GroupMember member = getMemberInSpecificGroup(groupJid, memberId);
        if (member == null)
            return null;
        Contact contact = new Contact();
        contact.jid = member.memberId;
        contact.name = member.memberName;
        contact.publicKey = member.publicKey;
        return contact;
    }

    /** The sender of a group message; its jid may still carry the "sf" prefix. */
    public GroupMember getMember(String groupJid, String senderJid) {
        // Every "sf" is removed, so "sf201001234567" finds member "201001234567"; a null sender
        // gives null without touching the cache.
        return senderJid == null ? null : getMemberInSpecificGroup(groupJid, senderJid.replace("sf", ""));
    }

    /** Adds the member to its group, or replaces the one with its id. */
    public void addGroupMember(GroupMember member) {
        // Loads the group's members from storage first if needed, so adding one member does not
        // hide the others.
        synchronized (groupsMembers) {
            groupMembersMap(member.groupId).put(member.memberId, member);
        }
    }

    /**
     * Drops the group's cached members so the next lookup reads them again from storage.
     */
    public void removeGroupMembers(String groupJid) {
        synchronized (groupsMembers) {
            groupsMembers.remove(groupJid);
        }
    }

    /**
     * The group's present members but the user, each with the message key encrypted with their
     * public key as session key ("-1" for a member without a key).
     */
    public ArrayList<GroupMember> getGroupMembersWithSessionKeys(String groupJid, String messageKey) {
        // The user's own id is userNumber without its first two characters, as elsewhere in this
        // class.
        ArrayList<GroupMember> members = new ArrayList<>();
        String myId = UserProfile.loggedInAccount.userNumber.substring(2);
        for (GroupMember member : getGroupMembers(groupJid)) {
            if (member.memberId.equals(myId) || member.role == GroupMember.ROLE_KICKED || member.role == GroupMember.ROLE_LEFT)
                continue;
            // The key is written onto the cached GroupMember object, so it stays there until the
            // next call for this group overwrites it.
            member.sessoionKey = sessionKey(member.publicKey, messageKey);
            members.add(member);
        }
        return members;
    }

    /** The broadcast list's members; read from storage on the list's first use. */
    public ArrayList<BroadCastMember> getBroadcastMembersAsParticipants(String broadcastJid) {
        // Loaded lists are kept per broadcast jid; callers get a copy of the list, which they may
        // change without affecting the cache.
        synchronized (broadcastsMembers) {
            ArrayList<BroadCastMember> members = broadcastsMembers.get(broadcastJid);
            if (members == null) {
                members = BroadCastMember.getBroadCastMembers(broadcastJid);
                broadcastsMembers.put(broadcastJid, members);
            }
            return new ArrayList<>(members);
        }
    }

    /** The broadcast list's members, each with the message key encrypted with their contact's public key. */
    public ArrayList<BroadCastMember> getBroadcastMembersWithSessionKeys(String broadcastJid, String messageKey) {
        // The keys are written onto the cached BroadCastMember objects shared with the cache.
        ArrayList<BroadCastMember> members = getBroadcastMembersAsParticipants(broadcastJid);
        for (BroadCastMember member : members)
            member.sessoionKey = sessionKey(getContactFromLocalArray(member.memberId).publicKey, messageKey);
        return members;
    }

    /**
     * Returns "-1" when there is no usable public key (null, empty or "-1"); otherwise the message
     * key is encrypted with the public key after its newlines and spaces are removed.
     */
    private static String sessionKey(String publicKey, String messageKey) {
        if (publicKey == null || publicKey.isEmpty() || publicKey.equals("-1"))
            return "-1";
        return EncryptionManager.getInstance().encryptMessageKey(publicKey.replace("\n", "").replace(" ", ""), messageKey);
    }

    public void updateContactsGroups(ArrayList<Contact> groups) {
        ArrayList<Contact> groupContacts = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++) {

        }
    }

    /**
     * Applies a contact's new status message on a new thread, so storage writes do not block the
     * caller. The user's own number updates the profile instead, and only when the text changed.
     */
    void onPersonalMessageChanged(String phoneNumber, String message) {
        Thread server = new Thread(() -> {
            try {
                // The user's number has every "sf" removed before it is compared with the incoming
                // number.
                if (UserProfile.loggedInAccount.userNumber.replace("sf", "").equals(phoneNumber)) {
                    if (!UserProfile.loggedInAccount.statusMessage.equals(message)) {
                        UserProfile.loggedInAccount.statusMessage = message;
                        UserProfile.loggedInAccount.updateUserProfile();
                    }
                    return;
                }
                // Only a null number gives null here; any other unknown number yields a temporary
                // contact, which is still updated.
                Contact contact = getContactFromLocalArray(phoneNumber);
                if (contact == null)
                    return;
                contact.statusMessage = message;
                contact.update();
            } catch (Exception e) {
                Log.exception(e);
            }
        });
        if (!server.isAlive())
            server.start();
    }

    /** The number of a jid such as "sf201001234567@server/resource". */
    private static String numberOf(String jid) {
        // For "sf201001234567@server/resource", splitting at "@" gives "sf201001234567" and
        // removing "sf" gives "201001234567"; a jid without "@" keeps its whole text.
        return jid.split("@")[0].replace("sf", "");
    }

    /** Marks a known contact online or offline; going offline sets when it was last seen. */
    @Override
    public void onPresenceChanged(String jid, Presence presence) {
        // Presence for a number not in blablaContacts is ignored.
        Contact contact = blablaContacts.get(numberOf(jid));
        if (contact == null)
            return;
        contact.presence = presence.isAvailable() ? 1 : 0;
        // Last seen is set only on going offline, so while online it keeps the time of the
        // previous disconnect.
        if (!presence.isAvailable())
            contact.lastSeen = new Date().getTime();
        // Saved before the notification, so screens reading storage see the new state.
        contact.update();
        NotificationCenter.getInstance().postNotificationName(NotificationCenter.onPresenceChanged, contact);
    }

    /** Pictures that were asked for by jid: each is no longer waited for. */
    @Override
    public void onReceiveContactsImagesWithJids(ArrayList<XmppContact> listContacts) {
        // Each reply is removed from the pending map before being handled, so the entry is gone
        // even when the contact is unknown and the picture is skipped.
        for (XmppContact contact : listContacts) {
            changedImages.remove(numberOf(contact.jid));
            onReceiveContactProfilePicture(contact);
        }
    }

    @Override
    public void onReceiveContactsImages(ArrayList<XmppContact> contactsImages) {
        for (XmppContact contact : contactsImages)
            onReceiveContactProfilePicture(contact);
    }

    /** Keeps where a known contact's new picture is and downloads its thumbnail. */
    @Override
    public void onReceiveContactProfilePicture(XmppContact xmppContact) {
        Contact contact = blablaContacts.get(numberOf(xmppContact.jid));
        if (contact == null || xmppContact.imageUrlHR == null)
            return;
        if (contact.file == null)
            contact.file = new com.mitevan.data.room.model.File();
        contact.file.remoteImageId = xmppContact.imageId;
        contact.file.format = xmppContact.imageFormat;
        contact.file.remoteLocation = xmppContact.imageUrlHR;
        contact.file.secondRemoteLocation = xmppContact.imageUrlLR;
        contact.file.type = com.mitevan.data.room.model.File.FILE_TYPE.IMAGE;
        contact.file.direction = com.mitevan.data.room.model.File.FILE_DIRECTION.DOWNLOAD;
        // Status 0 marks the picture as not downloaded yet; downloadContactImage sets it to 1 once
        // the thumbnail is on disk.
        contact.file.status = 0;
        // An id of 0 means the record was never saved, so it is inserted; after the insert its id
        // is used to link the contact below.
        if (contact.file.id == 0)
            contact.file.insert();
        else
            contact.file.update();
        contact.imageFileId = (int) contact.file.id;
        contact.update();
        // Only the thumbnail is fetched here; the full picture keeps just its remote location.
        downloadContactImage(contact, true);
    }

    /** The user's roster from the server: each entry's contact is added or brought up to date. */
    public void onReceiveRoster(ArrayList<UnBlockEvent.RosterItem> roster) {
        // Each roster entry is matched to blablaContacts by its bare number; unknown numbers
        // become new contacts, which are inserted rather than updated.
        for (UnBlockEvent.RosterItem item : roster) {
            String number = numberOf(item.jid);
            Contact contact = blablaContacts.get(number);
            boolean known = contact != null;
            if (!known) {
                contact = new Contact();
                contact.jid = number;
            }
            // Without a roster name the number itself is used as the name, and without a personal
            // message the default "Let's BlaBla" is used.
            contact.name = item.name != null ? item.name : number;
            // The type comes from the entry's subscription, through PrivacyController's mapping.
            contact.type = PrivacyController.getInstance().getSubscription(item.subscription);
            contact.statusMessage = item.personalMessage != null ? item.personalMessage : "Let's BlaBla";
            contact.isBlablaContact = true;
            if (known)
                contact.update();
            else
                contact.insert();
            blablaContacts.put(number, contact);
        }
        // After every entry is applied, the merged list is rebuilt under its lock so that searches
        // see the new names and types.
        synchronized (allContacts) {
            collectContacts();
        }
    }

    /** The server's block list at login: listed contacts are blocked, the others not. */
    public void updateBlockedUser(LoginDataEvent loginDataEvent) {
        // Blocked jids are reduced to bare numbers so they can be compared with contact jids.
        ArrayList<String> blocked = new ArrayList<>();
        for (String jid : loginDataEvent.privacySettings.blockedUsers)
            blocked.add(numberOf(jid));
        // Contacts not in blablaContacts are not touched, and only contacts whose block status
        // changes are written to storage.
        for (Contact contact : new ArrayList<>(blablaContacts.values())) {
            int isBlocked = blocked.contains(contact.jid) ? Contact.BLOCK_STATUS.BLOCKED : Contact.BLOCK_STATUS.UNBLOCKED;
            if (contact.isBlocked != isBlocked) {
                contact.isBlocked = isBlocked;
                contact.update();
            }
        }
    }

    /**
     * Returns a display name: the address-book name when no sync is running, otherwise the app's
     * contact, prefixed with "+". For an unknown "+201001234567", the leading "+" is dropped, the
     * lookup returns a temporary contact whose name and jid are the same string, and the result is
     * "+201001234567".
     */
    public String getContactName(String phoneNumber) {
        try {
            if (phoneNumber != null && phoneNumber.startsWith("+")) {
                phoneNumber = phoneNumber.substring(1);
            }
            String name = null;
            if (!AddressBookController.syncStarted)
                name = getContactNameFromAddressBook(phoneNumber);

            if (name != null)
                return name;
            else {
                Contact contact = getContactFromLocalArray(phoneNumber);
                if (contact != null && contact.name == contact.jid) {
                    return "+" + contact.jid;
                } else if (contact != null) {
                    return "+" + contact.name;
                }
            }
        } catch (Exception e) {
            Log.exception(e);
        }
        return "+" + phoneNumber;
    }

    /**
     * Null when the number has no non-empty address-book name. A null number throws inside the
     * try, which is logged, and gives null.
     */
    public String getContactNameFromAddressBook(String phoneNumber) {
        try {
            if (phoneNumber.equals("445550000000"))
                return "BlaBla Support";
            if (phoneNumber.toLowerCase().contains("announcement"))
                return "BlaBla Announcements";

            AddressBookContact addressBookContact = AddressBookController.cachedAddressBookContacts.get(phoneNumber);
            if (addressBookContact != null && addressBookContact.contactName != null && !addressBookContact.contactName.equals(""))
                return addressBookContact.contactName;
        } catch (Exception e) {
            Log.exception(e);
        }
        return null;
    }

    /**
     * Shows "today" with the time when both dates format to the same day, and "yesterday" with the
     * time when their yyyyMMdd values differ by exactly 1 as integers. Any other case shows only
     * the date.
     */
    public String getLastSeenString(Contact contact) {
        Date currentDate = new Date();
        Date lastSeenDate = new Date(contact.lastSeen);
        if (comparedFormat.format(currentDate).equals(comparedFormat.format(lastSeenDate))) {
            return BlaBlaApplication.getInstance().getApplicationContext().getString(R.string.today) + " " + BlaBlaService.formatterTime.format(lastSeenDate);
        } else if (Integer.parseInt(comparedFormat.format(currentDate)) - Integer.parseInt(comparedFormat.format(lastSeenDate)) == 1) {
            return BlaBlaApplication.getInstance().getApplicationContext().getString(R.string.yesterday) + " " + BlaBlaService.formatterTime.format(lastSeenDate);
        } else {
            return BlaBlaService.formatterDate.format(lastSeenDate);
        }
    }

    /**
     * Rebuilds allContacts from the app contacts of type 1 or 2, with address-book names where
     * present, followed by every address-book entry not already covered. Callers must hold the
     * allContacts lock, as getAllContacts and onReceiveRoster do.
     */
    public void collectContacts() {
        allContacts.clear();
        HashMap<String, AddressBookContact> contactsMap = new HashMap<>();
        // The address book is copied under its own lock, so the loops below do not hold that lock.
        synchronized (AddressBookController.cachedAddressBookContacts) {
            contactsMap.putAll(AddressBookController.cachedAddressBookContacts);
        }
        ArrayList<Contact> generlaArray = new ArrayList<>(blablaContacts.values());
        for (Contact c : generlaArray) {
            if (c.type == 2 || c.type == 1) {
                if (contactsMap.get(c.jid) != null && contactsMap.get(c.jid).contactName != null && !contactsMap.get(c.jid).contactName.equals("")) {
                    c.name = contactsMap.get(c.jid).contactName;
                }
                allContacts.add(c);
                // The number is removed from the copy once an app contact covers it, so the second
                // loop does not add it again.
                contactsMap.remove(c.jid);
            }
        }
        for (Map.Entry<String, AddressBookContact> entry : contactsMap.entrySet()) {
            AddressBookContact addr = entry.getValue();
            // Entries without a number are skipped; the rest become plain contacts named as in the
            // address book, which may leave the name null.
            if (addr.phoneNumber != null && !addr.phoneNumber.equals("")) {
                Contact contact = new Contact();
                contact.jid = addr.phoneNumber;
                contact.name = addr.contactName;
                allContacts.add(contact);
            }
        }
    }

    /**
     * Returns the contacts whose name contains the pattern, keyed by jid; names are lowercased
     * before the match but the pattern is not, so it must already be lowercase to match. With a
     * null map the search runs over allContacts under its lock.
     */
    HashMap<String, Contact> filterContactsWithPattern(String pattern, HashMap<String, Contact> contactsHash) {
        int start, end;
        HashMap<String, Contact> filtered = new HashMap<>();

        if (contactsHash != null) {
            for (Map.Entry<String, Contact> entry : contactsHash.entrySet()) {
                Contact c = entry.getValue();

                if (c != null && c.name != null && c.name.toLowerCase().contains(pattern)) {
                    StringBuilder sb = new StringBuilder(c.name);
                    start = c.name.toLowerCase().indexOf(pattern);
                    end = start + 22 + pattern.length(); // 22 is the number of characters that will be added (number of characters after adding the <font> tag)
                    sb.insert(start, "<font color='#eb306f'>");
                    sb.insert(end, "</font>");
                    filtered.put(c.jid, c);
                }
            }
        } else {
            synchronized (allContacts) {
                for (int j = 0; j < allContacts.size(); j++) {
                    Contact c = allContacts.get(j);

                    if (c != null && c.name != null && c.name.toLowerCase().contains(pattern)) {
                        StringBuilder sb = new StringBuilder(c.name);
                        start = c.name.toLowerCase().indexOf(pattern);
                        end = start + 22 + pattern.length();
                        sb.insert(start, "<font color='#eb306f'>");
                        sb.insert(end, "</font>");
                        filtered.put(c.jid, c);
                    }
                }
            }
        }
        return filtered;
    }

    /**
     * Adds to the given map, or to a new one when null, every contact in allContacts whose jid
     * contains the number, and returns all the values. Entries already in the map are kept, so
     * "+2010" adds "201001234567" unless that jid is already present.
     */
    ArrayList<Contact> getContactsFromLocalArrayWithNumber(HashMap<String, Contact> filteredContacts, String number) {
        if (filteredContacts == null)
            filteredContacts = new HashMap<>();

        if (number.startsWith("+"))
            number = number.substring(1);

        synchronized (allContacts) {
            for (Contact contact : allContacts) {
                if (contact != null && contact.jid != null && contact.jid.contains(number)) {
                    if (!filteredContacts.containsKey(contact.jid))
                        filteredContacts.put(contact.jid, contact);
                }
            }
        }

        return new ArrayList<>(filteredContacts.values());
    }

    /**
     * Renames every app contact with that exact jid, saves it and puts it back under its jid;
     * nothing changes for an unknown jid.
     */
    public void updateParticipantByJid(String jid, String phoneName) {
        ArrayList<Contact> contactsUpdate = new ArrayList<>(blablaContacts.values());
        for (int i = 0; i < contactsUpdate.size(); i++) {
            if (contactsUpdate.get(i).jid.equals(jid)) {
                contactsUpdate.get(i).name = phoneName;
                contactsUpdate.get(i).update();
                blablaContacts.put(contactsUpdate.get(i).jid, contactsUpdate.get(i));
            }
        }
    }

    /**
     * Each subscription sends a new add-friend request on an io thread. On success an address-book
     * entry named by the number is stored, cached and emitted on the main thread; a request error
     * is passed to the subscriber.
     */
    public Single<Object> addFriend(String mobileNumber) {
        return Single.create(new SingleOnSubscribe<Object>() {
            @Override
            public void subscribe(SingleEmitter<Object> emitter) {
                WebserviceController.getInstance().addFriend(mobileNumber)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<Object>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onSuccess(Object o) {
                                AddressBookContact addrContact = new AddressBookContact();
                                addrContact.phoneNumber = mobileNumber;
                                addrContact.contactName = mobileNumber;
                                // The entry is marked sent and not deleted, and it belongs to the
                                // logged-in profile.
                                addrContact.sent = true;
                                addrContact.deleted = 0;
                                addrContact.userProfileId = UserProfile.loggedInAccount.id;
                                addrContact.insert();
                                AddressBookController.cachedAddressBookContacts.put(mobileNumber, addrContact);
                                emitter.onSuccess(addrContact);
                            }


                            @Override
                            public void onError(Throwable e) {
                                emitter.onError(e);
                            }
                        });

            }
        });
    }

    /**
     * Holder for the single instance; it is built only when getInstance first reads it.
     */
    private static class Loader {
        static final ContactsController INSTANCE = new ContactsController();
    }
}
