/*
 * Models a contact, converts it to and from ContactEntity rows through the ContactDAO, and lets it
 * travel in Android Parcels. Database calls pass or stamp UserProfile.loggedInAccount.id, so a
 * logged-in account must exist first. writeToParcel and the Parcel constructor form one format and
 * must change together. deleteMultiple also edits the in-memory maps of ContactsController and
 * AddressBookController, so those caches and the table change in one pass. The nested classes hold
 * int codes for deleted, seenEnabled and isBlocked, plus contact type and subscription codes.
 */
package com.mitevan.data.room.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.mitevan.controller.AddressBookController;
import com.mitevan.controller.ContactsController;
import com.mitevan.data.room.AppDatabase;
import com.mitevan.data.room.rawObject.SuperObjects.Participant;
import com.mitevan.data.room.rawObject.compObject.ContactFile;
import com.mitevan.utilities.ObjectComparator;

import java.io.Serializable;
import java.util.ArrayList;

public class Contact extends Participant implements Parcelable, Serializable {

    /**
     * Parcelable hook that Android uses to rebuild contacts; it delegates to the Parcel
     * constructor and sizes arrays for bulk reads.
     */
    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel in) {
            return new Contact(in);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };
    public int id;
    public int userProfileId;
    public String phone;
    /**
     * Same default as in ContactEntity and as getStatusMessage's fallback for null or empty text.
     */
    public String statusMessage = "Let's BlaBla";
    /**
     * Starts at -1 here but at 0 in ContactEntity; loaded contacts take the entity's value.
     */
    public int presence = -1;
    /**
     * 5 is the value of SUBSCRIPTION_TYPE.NOT_BLABLA_CONTACT; deleteMultiple sets 4, the value of
     * SUBSCRIPTION_NONE.
     */
    public int type = 5;
    public long lastSeen = -1;
    public int imageFileId = -1;

    /**
     * A BLOCK_STATUS value: UNBLOCKED (1) unless the contact is blocked (BLOCKED, 0).
     */
    public int isBlocked = BLOCK_STATUS.UNBLOCKED;
    /**
     * Holds SEEN_STATUS codes, and deleted below holds DELETED codes; the defaults are enabled and
     * not deleted.
     */
    public int seenEnabled = 1;
    public int deleted = 0;
    public String publicKey;
    /**
     * typing and the flags below are not copied to ContactEntity, so they are not stored. All of
     * them except isAddressBookContact are carried in parcels.
     */
    public boolean typing = false;
    public boolean isBlablaContact = false;
    public boolean isAddressBookContact = false;
    public boolean archivedMessagesCalled = false;
    public boolean selected = false;


    /**
     * Reads must follow writeToParcel's exact order and types. Of the Participant fields only jid
     * and name are restored, and isAddressBookContact is not read back, so it takes its default.
     */
    protected Contact(Parcel in) {
        id = in.readInt();
        userProfileId = in.readInt();
        phone = in.readString();
        statusMessage = in.readString();
        presence = in.readInt();
        type = in.readInt();
        lastSeen = in.readLong();
        imageFileId = in.readInt();
        isBlocked = in.readInt();
        seenEnabled = in.readInt();
        deleted = in.readInt();
        publicKey = in.readString();
        typing = in.readByte() != 0;
        isBlablaContact = in.readByte() != 0;
        archivedMessagesCalled = in.readByte() != 0;
        selected = in.readByte() != 0;
        jid = in.readString();
        name = in.readString();
    }

    public Contact() {

    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof Contact) {
            if (super.equals(object)) {
                Contact tempContact =(Contact) object;
                if (tempContact.id == this.id && ObjectComparator.compare(tempContact.phone, this.phone)
                        && ObjectComparator.compare(tempContact.statusMessage, this.statusMessage) && tempContact.presence == this.presence
                        && tempContact.type == this.type && tempContact.lastSeen == this.lastSeen && tempContact.imageFileId == this.imageFileId
                        && tempContact.isBlocked == this.isBlocked && tempContact.seenEnabled == this.seenEnabled && tempContact.deleted == this.deleted
                        && ObjectComparator.compare(tempContact.publicKey, this.publicKey)) {
                    return true;
                }
            }
        }

        return false;
    }

    public long insert() {
        // Stamped before conversion so the row belongs to the current account and passes update's
        // account check.
        this.userProfileId = UserProfile.loggedInAccount.id;
        long insertedContactId = AppDatabase.getInstance().ContactDAO().insert(toContactEntity(this));

        // Keeps the generated row id; the cast to int drops the high bits of ids above
        // Integer.MAX_VALUE.
        this.id = (int) insertedContactId;
        return insertedContactId;
    }

    public boolean update() {
        // Returns false without a database call when the contact belongs to another account.
        // Otherwise it is true only when the DAO result is above zero.
        return userProfileId == UserProfile.loggedInAccount.id ? AppDatabase.getInstance().ContactDAO().update(toContactEntity(this)) > 0 : false;
    }

    /**
     * For each jid, it drops the jid from the address-book cache. A contact found in
     * blablaContacts is rewritten to type 4, its name is set to its jid, and it is stored back.
     * Then the database row for that jid and the logged-in account is deleted. The contact
     * therefore stays in memory, renamed, after its row is gone. An empty list does nothing.
     */
    public static void deleteMultiple(ArrayList<String> jids) {
        for (int counter = 0; counter < jids.size(); counter++) {
            Contact contact = ContactsController.getInstance().blablaContacts.get(jids.get(counter));
            if (AddressBookController.cachedAddressBookContacts.size() > 0) {
                AddressBookController.cachedAddressBookContacts.remove(jids.get(counter));
            }
            if (contact != null) {
                contact.type = 4;
                contact.name = contact.jid;
                ContactsController.getInstance().blablaContacts.put(jids.get(counter), contact);
            }
            AppDatabase.getInstance().ContactDAO().deleteById(jids.get(counter), UserProfile.loggedInAccount.id);
        }
    }

    public static void deleteById(String jid) {
        AppDatabase.getInstance().ContactDAO().deleteById(jid, UserProfile.loggedInAccount.id);
    }

    public static ArrayList<Contact> getAllContactsWithFiles() {
        // Each ContactFile pairs a contact entity with its file. The file is attached to the
        // entity and given the contact's imageFileId as its id, so the converted Contact carries
        // it. Null pairs are skipped, and a contact without a file gets a null file.
        ArrayList<ContactEntity> tempContactEntities = new ArrayList<>();
        ArrayList<ContactFile> contactFiles = new ArrayList<>(AppDatabase.getInstance().ContactDAO().getAllContactsWithFiles(UserProfile.loggedInAccount.id));
        for (int counter = 0; counter < contactFiles.size(); counter++) {
            if (contactFiles.get(counter) != null) {
                ContactEntity tempContact = contactFiles.get(counter).contact;
                if (contactFiles.get(counter) != null) {
                    tempContact.file = contactFiles.get(counter).file;
                    if (tempContact.file != null) {
                        tempContact.file.id = contactFiles.get(counter).contact.imageFileId;
                    }
                    tempContactEntities.add(tempContact);
                }
            }
        }

        return toContactArray(tempContactEntities);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        // Falls back to the jid when the name is null or empty; with name "" and jid "J" it
        // returns "J".
        if (this.name != null && !this.name.equals("")) {
            return this.name;
        } else {
            return this.jid;
        }
    }

    /** The status, or the default one where there is none. */
    public String getStatusMessage() {
        return statusMessage == null || statusMessage.equals("") ? "Let's BlaBla" : statusMessage;
    }

    public String toString() {
        // Returns name and jid joined by a space, or the jid alone when name is null. Name "N"
        // with jid "J" gives "N J", while an empty name gives " J".
        if (this.name != null) {
            return this.name + " " + this.jid;
        } else {
            return this.jid;
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeInt(userProfileId);
        parcel.writeString(phone);
        parcel.writeString(statusMessage);
        parcel.writeInt(presence);
        parcel.writeInt(type);
        parcel.writeLong(lastSeen);
        parcel.writeInt(imageFileId);
        parcel.writeInt(isBlocked);
        parcel.writeInt(seenEnabled);
        parcel.writeInt(deleted);
        parcel.writeString(publicKey);
        parcel.writeByte((byte) (typing ? 1 : 0));
        parcel.writeByte((byte) (isBlablaContact ? 1 : 0));
        parcel.writeByte((byte) (archivedMessagesCalled ? 1 : 0));
        parcel.writeByte((byte) (selected ? 1 : 0));
        parcel.writeString(jid);
        parcel.writeString(name);
    }

    public static ContactEntity toContactEntity(Contact contact) {
        // Copies the stored fields, including the notification, background, privacy and messageKey
        // fields inherited from Participant. Phone, file and the in-memory flags are not copied.
        // Null input gives null.
        if (contact != null) {
            ContactEntity tempContactEntity = new ContactEntity();
            tempContactEntity.id = contact.id;
            tempContactEntity.userProfileId = contact.userProfileId;
            tempContactEntity.jid = contact.jid;
            tempContactEntity.name = contact.name;
            tempContactEntity.statusMessage = contact.statusMessage;
            tempContactEntity.presence = contact.presence;
            tempContactEntity.type = contact.type;
            tempContactEntity.lastSeen = contact.lastSeen;
            tempContactEntity.imageFileId = contact.imageFileId;
            tempContactEntity.muteNotification = contact.muteNotification;
            tempContactEntity.preventNotification = contact.preventNotification;
            tempContactEntity.muteInternalNotification = contact.muteInternalNotification;
            tempContactEntity.InChatBackground = contact.InChatBackground;
            tempContactEntity.isPrivate = contact.isPrivate;
            tempContactEntity.isBlocked = contact.isBlocked;
            tempContactEntity.seenEnabled = contact.seenEnabled;
            tempContactEntity.deleted = contact.deleted;
            tempContactEntity.publicKey = contact.publicKey;
            tempContactEntity.messageKey = contact.messageKey;
            return tempContactEntity;
        }


        return null;
    }

    /**
     * Null entries are skipped. Each contact also gets lastMessage reset to an empty string,
     * participantType set to 0, and the entity's file, which no other converter here sets.
     */
    private static ArrayList<Contact> toContactArray(ArrayList<ContactEntity> contactEntities) {
        ArrayList<Contact> tempContacts = new ArrayList<>();
        for (int counter = 0; counter < contactEntities.size(); counter++) {
            if (contactEntities.get(counter) != null) {
                Contact tempContact = new Contact();
                tempContact.id = contactEntities.get(counter).id;
                tempContact.userProfileId = contactEntities.get(counter).userProfileId;
                tempContact.jid = contactEntities.get(counter).jid;
                tempContact.name = contactEntities.get(counter).name;
                tempContact.statusMessage = contactEntities.get(counter).statusMessage;
                tempContact.type = contactEntities.get(counter).type;
                tempContact.presence = contactEntities.get(counter).presence;
                tempContact.lastSeen = contactEntities.get(counter).lastSeen;
                tempContact.imageFileId = contactEntities.get(counter).imageFileId;
                tempContact.muteNotification = contactEntities.get(counter).muteNotification;
                tempContact.preventNotification = contactEntities.get(counter).preventNotification;
                tempContact.muteInternalNotification = contactEntities.get(counter).muteInternalNotification;
                tempContact.InChatBackground = contactEntities.get(counter).InChatBackground;
                tempContact.isPrivate = contactEntities.get(counter).isPrivate;
                tempContact.isBlocked = contactEntities.get(counter).isBlocked;
                tempContact.seenEnabled = contactEntities.get(counter).seenEnabled;
                tempContact.deleted = contactEntities.get(counter).deleted;
                tempContact.publicKey = contactEntities.get(counter).publicKey;
                tempContact.messageKey = contactEntities.get(counter).messageKey;
                tempContact.lastMessage = "";
                tempContact.file = contactEntities.get(counter).file;
                tempContact.participantType = 0;
                tempContacts.add(tempContact);
            }
        }

        return tempContacts;
    }


    /**
     * Codes for the deleted field.
     */
    public static class DELETED implements Serializable{
        public static final int NOT_DELETED = 0;
        public static final int DELETED = 1;
    }

    /**
     * Codes for seenEnabled.
     */
    public static class SEEN_STATUS implements Serializable {
        public static final int SEEN_DISABLE = 0;
        public static final int SEEN_ENABLE = 1;
    }

    public static class CONTACT_TYPE implements Serializable {
        public static final int ALL = 0;
        public static final int BLABLA = 1;
        public static final int ADDRESS_BOOK = 2;
    }

    public static class BLABLA_TYPE implements Serializable {
        public static final int ALL = 0;
        public static final int BOTH = 1;
    }

    /**
     * The numbers do not follow the name order: TO is 1, BOTH 2, FROM 3, NONE 4 and
     * NOT_BLABLA_CONTACT 5. The type field's default of 5 and deleteMultiple's 4 come from this
     * range.
     */
    public static class SUBSCRIPTION_TYPE implements Serializable{
        public static final int SUBSCRIPTION_TO = 1;
        public static final int SUBSCRIPTION_FROM = 3;
        public static final int SUBSCRIPTION_BOTH = 2;
        public static final int SUBSCRIPTION_NONE = 4;
        public static final int NOT_BLABLA_CONTACT = 5;

    }

    public static class BLOCK_STATUS implements Serializable{
        public static final int BLOCKED = 0;
        public static final int UNBLOCKED = 1;
    }



}
