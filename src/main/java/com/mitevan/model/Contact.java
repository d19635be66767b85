/*
 * Maps rows of the user_roster table to Contact objects and back. A Contact can be built from
 * constructor arguments, from ContentValues, from a Cursor row (optionally joined with the files
 * table for the avatar image), or from a Parcel. getContentValues feeds insert and update, and
 * writeToParcel mirrors the Parcel constructor field for field. Every constructor that sets a
 * public or message key strips newlines and spaces from it. insert, update, delete and every
 * static query or bulk update except resetMessageKeys read UserProfile.loggedInAccount.id, so that
 * account must be set before any of them is called.
 */
package com.mitevan.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.mitevan.utilities.Log;

import java.util.ArrayList;

@SuppressWarnings({ "RedundantIfStatement", "UnusedDeclaration" })
public class Contact extends Participant implements Parcelable {
	// Column names for the two keys. Whatever is read through them has its newlines and spaces
	// removed before it is kept.
	public static final String FIELD_PUBLIC_KEY = "public_key";
	public static final String FIELD_MESSAGE_KEY = "message_key";

	
	
	
	public enum Availability{
		AVAILABLE,
		AWAY,
		BUSY,
		OFFLINE
	}
	// Stored by ordinal, both in the seen_is_enabled column and in the Parcel, so SEEN_DISABLE is
	// 0 and SEEN_ENABLE is 1. Reordering these constants or inserting one between them changes the
	// meaning of every stored row.
	public static enum SeenEnabled{
        SEEN_DISABLE,
        SEEN_ENABLE
    }
	// Every query and statement in this class targets this table, always qualified by the
	// logged-in profile id except in resetMessageKeys.
	public static final String ROSTER_TABLE_NAME = "user_roster";
	public static final String FIELD_PHONE = "phone";
	public static final String FIELD_AVATAR_DATA = "avatar_data";
	public static final String FIELD_AVATAR_ID = "avatar_id";
	public static final String FIELD_PRESENCE = "presence";
	public static final String FIELD_LAST_SEEN = "last_seen";
	public static final String FIELD_SUBSCRIBTION = "subsrcribtion";
	public static final String FIELD_NAME = "name";
	public static final String FIELD_STATUS_MESSAGE = "status_message";
	public static final String FIELD_ID = "_id";
	public static final String FIELD_USER_PROFILE_ID = "user_profile_id";
	public static final String FIELD_MUTE_NOTIFICATION = "mute_Notification";
	public static final String FIELD_PREVENT_NOTIFICATION = "prevent_notification";
    public static final String FIELD_MUTE_INTERNAL_NOTIFICATION = "mute_internal_notification";
    public static final String FIELD_IS_PRIVATE = "is_private";
    public static final String FIELD_IS_BLOCKED = "is_blocked";
	public static final String FIELD_INCHAT_BACKGROUND = "inchat_background";
	public static final String FIELD_SEEN_ENABLE = "seen_is_enabled";
    public static final String FIELD_IMAGE_FILE_ID = "image_file_id";

	// Codes held in the type field and stored in the subsrcribtion column. loadAllContactsImages,
	// and getAllContactsWithFiles with all set to false, keep only TO and BOTH; getNoneContacts
	// selects NONE.
	public static final int SUBSCRIBTION_TO = 1;
	public static final int SUBSCRIBTION_FROM = 3;
	public static final int SUBSCRIBTION_BOTH = 2;
	public static final int SUBSCRIBTION_NONE = 4;
	// Values of isBlocked and of the is_blocked column. Note that 0 means blocked and 1 means
	// unblocked, so getBlockedContacts filters on 0.
	public static final int BLOCKED = 0;
	public static final int UNBLOCKED = 1;

	// getContentValues does not write this field; it stores the logged-in account's id instead.
	// Only copyOne and the long constructor set it.
	public int userProfileId; //to which user profile this contact is related
	// Carried through the Parcel but never read from or written to the database by this class.
	public boolean isBlablaContact=true;
	public Bitmap addressBookPhoto;
	// getContentValues leaves this exact default out, and getStatusMessage falls back to it. A
	// Cursor row whose status is NULL keeps it.
	public String statusMessage="Let's BlaBla";
	public CharSequence emojiStatusMessage;
	// -1 means unknown presence; getContentValues does not write it, so an update leaves the
	// stored presence as it was.
	public int presence= -1;
	// Holds one of the SUBSCRIBTION_* codes once loaded, or NOT_BLABLA_CONTACT until then.
	public int type=NOT_BLABLA_CONTACT;
	// -1 marks no last-seen time. It is skipped when saving.
	public long lastSeen= -1;
    // It does travel through the Parcel, written as 1 or 0.
    public boolean typing=false; //not saved in the db
    // Written to the database as its ordinal and read back by index into values().
    public SeenEnabled seenEnabled = SeenEnabled.SEEN_ENABLE;
    
	// Set to 5 so it cannot collide with the subscription codes 1 to 4 that share the type field.
	public static final int NOT_BLABLA_CONTACT=5;
	public boolean archivedMessagesCalled = false;//not saved in the db
    // Starts unblocked; the Cursor constructor replaces it only when is_blocked is not NULL.
    public int isBlocked = UNBLOCKED;
    // Not saved, not parcelled and not copied by copyOne, so it is lost whenever a Contact is
    // rebuilt.
    public boolean selected = false;
    // Kept without newlines or spaces by every constructor that sets it; copyOne copies it as it
    // already is.
    public String publicKey;
    public String generatedID;

	public SearchPattern searchPattern;
	
	// Holds a search string together with whether it is to be matched as a number or as text.
	public static class SearchPattern
	{
		public String patternString;
		public PatternType patternType;
		public static enum PatternType
		{
			number,
			text
		}
	}
	
	// Leaves every field at its default; copyOne starts from this and fills in the persisted
	// settings.
	public Contact() {
	}

    // public_key and message_key must be non-null, because replace is called on them directly. For
    // example, a key "AB CD\nEF" is kept as "ABCDEF". A fresh File holding only imageFileId is
    // attached, and lastMessage starts empty.
    public Contact(int userProfileId, String jid, String name, String statusMessage, int type, long lastSeen, int presence,
					int imageFileId,
					int muteNotification, int preventNotification ,
                    int muteInternalNotification,String InChatBackground , int isPrivate , int isBlocked,SeenEnabled seenEnabled,String public_key,String message_key) {
        this.userProfileId = userProfileId;
        this.jid = jid;
        this.name = name;
        this.statusMessage = statusMessage;
        this.type = type;
        this.presence = presence;
		this.lastSeen=lastSeen;
        this.file = new File();
        this.file.id = imageFileId;
        this.muteNotification = muteNotification;
        this.preventNotification = preventNotification;
        this.muteInternalNotification = muteInternalNotification;
        this.InChatBackground = InChatBackground;
		this.isPrivate = isPrivate;
        this.lastMessage = "";
        this.isBlocked = isBlocked;
        this.publicKey=public_key .replace("\n", "") .replace(" ", "");
        this.messageKey=message_key .replace("\n", "") .replace(" ", "");
        this.seenEnabled = seenEnabled;
    }

    // Copies only the keys present in cv; fields whose keys are absent keep their defaults. Steps
    // run in order, so if one throws (for example on a non-numeric image_file_id), the exception
    // is logged and every later field keeps its default.
    public Contact(ContentValues cv) {
        try {
                  // Sentinel shared by all the integer reads below. An integer given explicitly as
                  // -1 is treated exactly like an absent key.
                  int intDefaultValue = -1;
            String value;
            //Read Strings
            if ((value = cv.getAsString(FIELD_PHONE)) != null) jid = value;
            if ((value = cv.getAsString(FIELD_NAME)) != null) name = value;
            if ((value = cv.getAsString(FIELD_STATUS_MESSAGE)) != null) statusMessage = value;

            // getAsInteger returns an Integer, and the comparisons below unbox it once it is
            // known to be non-null. A key that is absent from cv gives null, which is skipped,
            // so that field keeps its default.
            Integer intValue = intDefaultValue;
            //Read Integers
            if ( (intValue = cv.getAsInteger(FIELD_SUBSCRIBTION)) != null && intValue !=intDefaultValue) type = intValue;
            if ( (intValue = cv.getAsInteger(FIELD_PRESENCE)) != null && intValue !=intDefaultValue) presence = intValue;
            if ( (intValue = cv.getAsInteger(FIELD_IS_PRIVATE)) != null && intValue !=intDefaultValue) isPrivate = intValue;
            if ( (intValue = cv.getAsInteger(FIELD_MUTE_NOTIFICATION)) != null && intValue !=intDefaultValue) muteNotification = intValue;
                if ( (intValue = cv.getAsInteger(FIELD_PREVENT_NOTIFICATION)) != null && intValue !=intDefaultValue)preventNotification = intValue;
            if ((intValue = cv.getAsInteger(FIELD_MUTE_INTERNAL_NOTIFICATION)) != null && intValue != intDefaultValue) muteInternalNotification = intValue;
            if ((intValue = cv.getAsInteger(FIELD_IS_BLOCKED)) != null && intValue != intDefaultValue) isBlocked = intValue;
            // Ordinal 0 gives SEEN_DISABLE and 1 gives SEEN_ENABLE. Any other value throws
            // ArrayIndexOutOfBoundsException, which the catch logs, and the keys and the remaining
            // fields are then not read.
            if ((intValue = cv.getAsInteger(FIELD_SEEN_ENABLE)) != null && intValue != intDefaultValue) seenEnabled = SeenEnabled.values()[intValue];
            // The id arrives as a string and is parsed. "12" gives 12, while "abc" throws
            // NumberFormatException and ends the copy. A File is created only if none is attached
            // yet.
            if ((value =cv.getAsString(FIELD_IMAGE_FILE_ID))!= null){
                if (file == null) {
                    file = new File();
                }
                file.id= Integer.valueOf(value);
            }
            
            if ((value =cv.getAsString(FIELD_INCHAT_BACKGROUND)) != null) InChatBackground = value;
			// getAsLong is unboxed here as well, only when cv carries last_seen; otherwise it keeps
			// its default.
			if (cv.getAsLong(FIELD_LAST_SEEN) != null) this.lastSeen= cv.getAsLong(FIELD_LAST_SEEN);

            // Same normalisation as the other constructors, so a key read here compares equal to
            // one read from a Cursor or a Parcel.
            if ((value =cv.getAsString(FIELD_PUBLIC_KEY)) != null) publicKey=value.replace("\n", "") .replace(" ", "");
            if ((value =cv.getAsString(FIELD_MESSAGE_KEY)) != null) messageKey=value.replace("\n", "") .replace(" ", "");
        } catch (Exception e) {
            Log.exception(e);
        }
    }

    // Reads in the exact order writeToParcel writes. Fields that are not in the Parcel
    // (userProfileId, file, the three notification flags, InChatBackground, isPrivate, selected)
    // keep their defaults. If a read throws, the fields read so far are kept, the rest keep their
    // defaults, and nothing is logged.
    public Contact(Parcel in) {

        try{
            jid = in.readString();
            name = in.readString();
            statusMessage = in.readString();
			this.lastSeen= in.readLong();
            presence = in.readInt();
            type = in.readInt();
            // Any non-zero int reads as true, which matches the 1 or 0 that writeToParcel writes.
            typing = in.readInt() != 0;
            isBlablaContact = in.readInt() != 0;
            hasNotification = in.readInt() != 0;
            archivedMessagesCalled = in.readInt() != 0;
            isBlocked = in.readInt();
            // Same ordinal rule as elsewhere: 0 is SEEN_DISABLE and 1 is SEEN_ENABLE.
            seenEnabled = SeenEnabled.values()[in.readInt()];
            // writeString can write null, so a key that was null before parcelling stays null
            // instead of being normalised.
            String key = in.readString();
            publicKey = key == null ? null : key .replace("\n", "") .replace(" ", "");
            key = in.readString();
            messageKey = key == null ? null : key .replace("\n", "") .replace(" ", "");

        }catch (Exception e){

        }
    }
	// Reads the cursor's current row and never moves the cursor, so the caller must position it
	// first. Phone, name, presence, subscription, the three notification columns and background
	// are read unconditionally. The other columns are checked for NULL, and a NULL keeps the
	// field's default. It works both for plain SELECT * rows and for the joined queries below.
	public Contact(Cursor cursor) {
		
		this.jid =cursor.getString(cursor.getColumnIndex(FIELD_PHONE));
		this.name =cursor.getString(cursor.getColumnIndex(FIELD_NAME));
		
		// A NULL status leaves the "Let's BlaBla" default in place.
		if(!cursor.isNull(cursor.getColumnIndex(FIELD_STATUS_MESSAGE)))
			this.statusMessage =cursor.getString(cursor.getColumnIndex(FIELD_STATUS_MESSAGE));
		
		this.presence =cursor.getInt(cursor.getColumnIndex(FIELD_PRESENCE));
		// A NULL last_seen leaves lastSeen at -1, so getContentValues will not write it back.
		if(!cursor.isNull(cursor.getColumnIndex(FIELD_LAST_SEEN)))
			this.lastSeen =cursor.getLong(cursor.getColumnIndex(FIELD_LAST_SEEN));
		
		this.type =cursor.getInt(cursor.getColumnIndex(FIELD_SUBSCRIBTION));
		this.muteNotification =cursor.getInt(cursor.getColumnIndex(FIELD_MUTE_NOTIFICATION));
		this.preventNotification =cursor.getInt(cursor.getColumnIndex(FIELD_PREVENT_NOTIFICATION));
		this.muteInternalNotification =cursor.getInt(cursor.getColumnIndex(FIELD_MUTE_INTERNAL_NOTIFICATION));
		this.InChatBackground =cursor.getString(cursor.getColumnIndex(FIELD_INCHAT_BACKGROUND));
		if ((!cursor.isNull(cursor.getColumnIndex(FIELD_IS_PRIVATE)))) {
			this.isPrivate = cursor.getInt(cursor.getColumnIndex(FIELD_IS_PRIVATE));
        }
        if ((!cursor.isNull(cursor.getColumnIndex(FIELD_IS_BLOCKED))))
        {
            this.isBlocked = cursor.getInt(cursor.getColumnIndex(FIELD_IS_BLOCKED));
        }
		
		if ((!cursor.isNull(cursor.getColumnIndex(FIELD_SEEN_ENABLE))))
		{
			// The stored integer is used as an ordinal: 0 gives SEEN_DISABLE and 1 gives
			// SEEN_ENABLE.
			this.seenEnabled = SeenEnabled.values()[ cursor.getInt(cursor.getColumnIndex(FIELD_SEEN_ENABLE))];
		}

        if ((!cursor.isNull(cursor.getColumnIndex(FIELD_PUBLIC_KEY))))
        {
            // Keys are normalised here too, so "AB CD" read from the table is kept as "ABCD".
            this.publicKey =cursor.getString(cursor.getColumnIndex(FIELD_PUBLIC_KEY)) .replace("\n", "") .replace(" ", "");
        }
        if ((!cursor.isNull(cursor.getColumnIndex(FIELD_MESSAGE_KEY))))
        {
            this.messageKey =cursor.getString(cursor.getColumnIndex(FIELD_MESSAGE_KEY)) .replace("\n", "") .replace(" ", "");
        }

        // With the left join, a contact without an image yields NULL file columns. A file_id of 0,
        // or a query without the joined file columns (SELECT *), also leaves file null.
        if (cursor.getColumnIndex("file_id") >= 0 && !cursor.isNull(cursor.getColumnIndex("file_id"))) {
            int imageId = cursor.getInt(cursor.getColumnIndex("file_id"));
            if (imageId != 0) {
                this.file = new File();
                file.id = imageId;
                // Each joined file column is copied only when it is non-NULL; the others keep the
                // File defaults.
                if ((!cursor.isNull(cursor.getColumnIndex("direction")))) {
                    file.direction = cursor.getInt(cursor.getColumnIndex("direction"));
                }
                if ((!cursor.isNull(cursor.getColumnIndex("type")))) {
                    file.type = cursor.getInt(cursor.getColumnIndex("type"));
                }
                
                if ((!cursor.isNull(cursor.getColumnIndex("remote_image_id")))) {
                    file.remoteImageId = cursor.getString(cursor.getColumnIndex("remote_image_id"));
                }
                
                if ((!cursor.isNull(cursor.getColumnIndex("status")))) {
                    file.status = cursor.getInt(cursor.getColumnIndex("status"));
                }

                if ((!cursor.isNull(cursor.getColumnIndex("first_local_location")))) {
                    file.firstLocalLocation = cursor.getString(cursor.getColumnIndex("first_local_location"));
                }
                
                if ((!cursor.isNull(cursor.getColumnIndex("second_local_location")))) {
                    file.secondLocalLocation = cursor.getString(cursor.getColumnIndex("second_local_location"));
                }

                if ((!cursor.isNull(cursor.getColumnIndex("remote_location")))) {
                    file.remoteLocation = cursor.getString(cursor.getColumnIndex("remote_location"));
                }
                
                if ((!cursor.isNull(cursor.getColumnIndex("second_remote_location")))) {
                    file.secondRemoteLocation = cursor.getString(cursor.getColumnIndex("second_remote_location"));
                }
                if ((!cursor.isNull(cursor.getColumnIndex("file_size")))) {
                    file.fileSize = cursor.getString(cursor.getColumnIndex("file_size"));
                }
                if ((!cursor.isNull(cursor.getColumnIndex("duration")))) {
                    file.duration = cursor.getString(cursor.getColumnIndex("duration"));
                }
            }
        }
    }

	// Builds a new Contact carrying the persisted settings and keys of the given one. file,
	// typing, selected, hasNotification, addressBookPhoto and searchPattern are not copied, and
	// lastMessage is reset to an empty string.
	public static Contact copyOne(Contact contactFromForm) {
		Contact newContact = new Contact();

		newContact.userProfileId = contactFromForm.userProfileId;

		newContact.jid = contactFromForm.jid;

		newContact.name = contactFromForm.name;

		newContact.statusMessage = contactFromForm.statusMessage;

		newContact.type = contactFromForm.type;

		newContact.presence = contactFromForm.presence;

		newContact.lastSeen=contactFromForm.lastSeen;

		newContact.muteNotification = contactFromForm.muteNotification;

		newContact.preventNotification = contactFromForm.preventNotification;

		newContact.muteInternalNotification = contactFromForm.muteInternalNotification;

		newContact.InChatBackground = contactFromForm.InChatBackground;

		newContact.isPrivate = contactFromForm.isPrivate;

		newContact.lastMessage = "";

		newContact.isBlocked = contactFromForm.isBlocked;

		newContact.publicKey=contactFromForm.publicKey;

		newContact.messageKey=contactFromForm.messageKey;

		newContact.seenEnabled = contactFromForm.seenEnabled;
		return newContact;
	}

	// Builds the column set used by insert and update. Fields at -1 or null are left out, so an
	// update leaves those columns with their stored values. If a step throws, the exception is
	// logged and the values put so far are returned.
	public ContentValues getContentValues() {
		ContentValues cValues = new ContentValues();
        try{
            if (jid != null) cValues.put(FIELD_PHONE, jid);
            if (name!= null) cValues.put(FIELD_NAME, name);
            // Taken from the logged-in account rather than from userProfileId, so a saved row
            // always belongs to the current profile.
            cValues.put(FIELD_USER_PROFILE_ID, UserProfile.loggedInAccount.id);
            // The default status text is not stored. A row that already holds a status keeps it on
            // update when the in-memory value is the default.
            if (!statusMessage.equals("Let's BlaBla")) cValues.put(FIELD_STATUS_MESSAGE, statusMessage);
            if (type!= -1) cValues.put(FIELD_SUBSCRIBTION, type);
            if (lastSeen != -1)
                cValues.put(FIELD_LAST_SEEN, lastSeen);
            if (presence !=-1)
                cValues.put(FIELD_PRESENCE, presence);
            // A file id of -1 counts as having no image, and the column is then left out.
            if (file != null && file.id != -1) {
                cValues.put(FIELD_IMAGE_FILE_ID, file.id);
            }
            if (muteNotification !=-1)cValues.put(FIELD_MUTE_NOTIFICATION, muteNotification);
            if (preventNotification !=-1)cValues.put(FIELD_PREVENT_NOTIFICATION, preventNotification);
            if (muteInternalNotification !=-1)cValues.put(FIELD_MUTE_INTERNAL_NOTIFICATION, muteInternalNotification);
            if (isPrivate != -1) cValues.put(FIELD_IS_PRIVATE, isPrivate);
            if (isBlocked!= -1)cValues.put(FIELD_IS_BLOCKED, isBlocked);
            // Stored as the ordinal: 0 for disabled, 1 for enabled.
            if (seenEnabled != null)cValues.put(FIELD_SEEN_ENABLE, seenEnabled.ordinal());
            if (InChatBackground != null)cValues.put(FIELD_INCHAT_BACKGROUND, InChatBackground);
            if (publicKey!= null)cValues.put(FIELD_PUBLIC_KEY, publicKey);
            if (messageKey!= null)cValues.put(FIELD_MESSAGE_KEY, messageKey);

        }
        catch(Exception e){
            Log.exception(e);
        }
		return cValues;
	}

	// Both null and "" give "Let's BlaBla"; any other text is returned as it is.
	public String getStatusMessage() {
        return (statusMessage == null || statusMessage.equals("")) ? "Let's BlaBla" : statusMessage;
	}

    // Falls back to jid when name is null or empty, so a contact with no name shows its jid.
    public String getName() {
        return name == null || name.equals("") ? jid : name;
    }

    @Override
	public String toString() {
    	// With name "A" and jid "123" this gives "A 123"; with a null name it gives "123".
    	return name == null ? jid : name + ' ' + jid;
    }


    public long insert() {
        // Inserts this contact's getContentValues into the roster table and returns whatever
        // DataBaseCreator.insert returns.
        return DataBaseCreator.getInstance().insert(ROSTER_TABLE_NAME, this.getContentValues());
    }

    public boolean update() {
        // Matches by jid within the logged-in profile. sqlEscapeString quotes the jid so that
        // quotes inside it stay part of the literal, and String.valueOf turns a null jid into the
        // text "null".
        return DataBaseCreator.getInstance().update(ROSTER_TABLE_NAME,   FIELD_PHONE + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(jid)) + " AND "
                + FIELD_USER_PROFILE_ID + '=' + UserProfile.loggedInAccount.id , this.getContentValues());
    }

    public boolean delete() {
        // Uses the same jid and profile filter as update, so it removes this contact only from the
        // logged-in profile.
        return DataBaseCreator.getInstance().delete(ROSTER_TABLE_NAME, FIELD_PHONE + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(jid)) + " AND "
                + FIELD_USER_PROFILE_ID + '=' + UserProfile.loggedInAccount.id);
    }

	// Returns the avatar_data and phone columns of the logged-in profile's contacts whose
	// subscription is BOTH or TO, ordered by name. The caller owns the cursor and must close it.
	public static Cursor loadAllContactsImages()
	{
		 Cursor cur =   DataBaseCreator.getInstance().db.rawQuery("select "+FIELD_AVATAR_DATA+", "+FIELD_PHONE
				 													+" from " + ROSTER_TABLE_NAME + " where " +FIELD_USER_PROFILE_ID + 
				 													"="+UserProfile.loggedInAccount.id+ " And ( "+  FIELD_SUBSCRIBTION 
				 													+ " = " + SUBSCRIBTION_BOTH + " or " 
				 													+   FIELD_SUBSCRIBTION + " = " + SUBSCRIBTION_TO 
				 													+" ) "+"ORDER BY " + FIELD_NAME, null);
		 if(cur != null)
		 {
			 return cur;
		 }
		 return null;
		 
	}

    @Override
    public int describeContents() {
        // 0 means the parcelled data contains no file descriptors.
        return 0;
    }

    // Order and types here must match Contact(Parcel) field by field. Strings and lastSeen are
    // always written, nulls and -1 included, so the reader stays aligned.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
            // seenEnabled must be non-null when this runs, because its ordinal is written.
            dest.writeString(jid);
            dest.writeString(name);
            dest.writeString(statusMessage);
            dest.writeLong(lastSeen);
            dest.writeInt(presence);
            dest.writeInt(type);
            // Booleans are written as 1 or 0 and read back with != 0.
            dest.writeInt(typing? 1: 0);
            dest.writeInt(isBlablaContact ? 1 : 0);
            dest.writeInt(hasNotification? 1: 0);
            dest.writeInt(archivedMessagesCalled ? 1 : 0);
            dest.writeInt(isBlocked);
            // Written as an ordinal, so the reader rebuilds it through SeenEnabled.values().
            dest.writeInt(seenEnabled.ordinal());
            dest.writeString(publicKey);
            dest.writeString(messageKey);
    }

    // Android finds this field by name when it rebuilds Contacts or Contact arrays from a Parcel.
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

	/** The chat store's copies of the given contacts; those that it does not hold are left out. */
	public static ArrayList<Contact> getContactsWithFiles(java.util.List<com.mitevan.data.room.model.Contact> contacts) {
		ArrayList<Contact> stored = new ArrayList<>();
		// Runs one query per input contact, and the output keeps the input order.
		for (com.mitevan.data.room.model.Contact contact : contacts) {
			Contact copy = getContactWithFileByNumber(contact.jid);
			if (copy != null)
				stored.add(copy);
		}
		return stored;
	}

	public static Contact getContactWithFileByNumber(String phoneNumber) {
		// The left join keeps a contact with no image as a single row whose file columns are NULL.
		// Each column is aliased to the plain name Contact(Cursor) looks up. The phone is bound
		// through the ? parameter, while the profile id is concatenated into the query as an
		// integer.
		String INNER_JOIN_QUERY = "select "+ ROSTER_TABLE_NAME + '.'
				+ FIELD_ID+" as 'contact_id'"+ " , "
				+ ROSTER_TABLE_NAME + '.'+FIELD_PHONE+" as '"+FIELD_PHONE+"'"+ " , "
                + ROSTER_TABLE_NAME + '.'+FIELD_IS_PRIVATE+" as '"+FIELD_IS_PRIVATE+"'"+ " , "
				+ ROSTER_TABLE_NAME + '.'+FIELD_NAME+" as '"+FIELD_NAME+"'"+ " , "
				+ ROSTER_TABLE_NAME + '.'+FIELD_STATUS_MESSAGE+" as '"+FIELD_STATUS_MESSAGE+"'"+ " , "
				+ ROSTER_TABLE_NAME + '.'+FIELD_PRESENCE+" as '"+FIELD_PRESENCE+"'"+ " , " 
				+ ROSTER_TABLE_NAME + '.'+FIELD_SUBSCRIBTION+" as '"+FIELD_SUBSCRIBTION+"'"+ " , "
				+ ROSTER_TABLE_NAME + '.'+FIELD_LAST_SEEN+" as '"+FIELD_LAST_SEEN+"'"+ " , "
				+ ROSTER_TABLE_NAME + '.'+FIELD_AVATAR_ID+" as '"+FIELD_AVATAR_ID+"'"+ " , "
				+ ROSTER_TABLE_NAME + '.'+FIELD_MUTE_NOTIFICATION+" as '"+FIELD_MUTE_NOTIFICATION+"'"+ " , "
				+ ROSTER_TABLE_NAME + '.'+FIELD_PREVENT_NOTIFICATION+" as '"+FIELD_PREVENT_NOTIFICATION+"'"+ " , "
                + ROSTER_TABLE_NAME + '.'+FIELD_IS_BLOCKED+" as '"+FIELD_IS_BLOCKED+"'"+ " , "
                + ROSTER_TABLE_NAME + '.'+FIELD_PUBLIC_KEY+" as '"+FIELD_PUBLIC_KEY+"'"+ " , "
                + ROSTER_TABLE_NAME + '.'+FIELD_MESSAGE_KEY+" as '"+FIELD_MESSAGE_KEY+"'"+ " , "
				+ FIELD_SEEN_ENABLE+" as '"+FIELD_SEEN_ENABLE+"'"+ " , "
                + ROSTER_TABLE_NAME + '.'+FIELD_MUTE_INTERNAL_NOTIFICATION+" as '"+FIELD_MUTE_INTERNAL_NOTIFICATION+"'"+ " , "
				+ ROSTER_TABLE_NAME + '.'+FIELD_INCHAT_BACKGROUND+" as '"+FIELD_INCHAT_BACKGROUND+"'"+ " , "
				
                + "files._id as 'file_id'" + " , "
                + "files.type as 'type'" + " , "
                + "files.remote_image_id as 'remote_image_id'" + " , "
                + "files.direction as 'direction'" + " , "
                + "files.status as 'status'" + " , "
                + "files.first_local_location as 'first_local_location'" + " , "
                + "files.second_local_location as 'second_local_location'" + " , "
                + "files.remote_location as 'remote_location'" + " , "
                + "files.second_remote_location as 'second_remote_location'" + " , "
                + "files.duration as 'duration'" + " , "
                + "files.file_size as 'file_size'"
                
                + "from " + ROSTER_TABLE_NAME
                + " left join files"
                + " on " + ROSTER_TABLE_NAME + '.' + FIELD_IMAGE_FILE_ID
                + " = files._id"

                + " where " + ROSTER_TABLE_NAME + '.' + FIELD_PHONE + " = ?"
                + " and " + ROSTER_TABLE_NAME + '.' + FIELD_USER_PROFILE_ID
                + " = " + UserProfile.loggedInAccount.id;

        // String.valueOf makes a null phoneNumber bind as the text "null".
        Cursor c = DataBaseCreator.getInstance().db.rawQuery(INNER_JOIN_QUERY, new String[] { String.valueOf(phoneNumber) });
        Contact contact = null;

        try
        {
            // Only the first row is used. With no match the method returns null, and the finally
            // block closes the cursor even if Contact(Cursor) throws.
            if (c.moveToFirst())
            {
                contact = new Contact(c);
            }
        } finally
        {
            c.close();
        }

        return contact;
	}
	
	public static Cursor getAllContactsWithFiles(boolean all)
	{
		// Uses the same projection as getContactWithFileByNumber plus avatar_data, but without the
		// phone filter, so it covers every contact of the logged-in profile.
		String INNER_JOIN_QUERY = "select "+ ROSTER_TABLE_NAME + '.'
                + FIELD_ID+" as 'contact_id'"+ " , " 
                + ROSTER_TABLE_NAME + '.'+FIELD_PHONE+" as '"+FIELD_PHONE+"'"+ " , "
                + ROSTER_TABLE_NAME+ '.'+FIELD_IS_PRIVATE+" as '"+FIELD_IS_PRIVATE+"'"+ " , "
                + ROSTER_TABLE_NAME + '.'+FIELD_NAME+" as '"+FIELD_NAME+"'"+ " , "
                + ROSTER_TABLE_NAME + '.'+FIELD_STATUS_MESSAGE+" as '"+FIELD_STATUS_MESSAGE+"'"+ " , "
                + ROSTER_TABLE_NAME + '.'+FIELD_PRESENCE+" as '"+FIELD_PRESENCE+"'"+ " , " 
                + ROSTER_TABLE_NAME + '.'+FIELD_SUBSCRIBTION+" as '"+FIELD_SUBSCRIBTION+"'"+ " , "
                + ROSTER_TABLE_NAME + '.'+FIELD_LAST_SEEN+" as '"+FIELD_LAST_SEEN+"'"+ " , "
                + ROSTER_TABLE_NAME + '.'+FIELD_AVATAR_ID+" as '"+FIELD_AVATAR_ID+"'"+ " , "
                + ROSTER_TABLE_NAME + '.'+FIELD_AVATAR_DATA+" as '"+FIELD_AVATAR_DATA+"'"+ " , "
                + ROSTER_TABLE_NAME + '.'+FIELD_MUTE_NOTIFICATION+" as '"+FIELD_MUTE_NOTIFICATION+"'"+ " , "
                + ROSTER_TABLE_NAME + '.'+FIELD_PREVENT_NOTIFICATION+" as '"+FIELD_PREVENT_NOTIFICATION+"'"+ " , "
                + ROSTER_TABLE_NAME + '.'+FIELD_IS_BLOCKED+" as '"+FIELD_IS_BLOCKED+"'"+ " , "
                + FIELD_SEEN_ENABLE+" as '"+FIELD_SEEN_ENABLE+"'"+ " , "
                + ROSTER_TABLE_NAME + '.'+FIELD_PUBLIC_KEY+" as '"+FIELD_PUBLIC_KEY+"'"+ " , "
                + ROSTER_TABLE_NAME + '.'+FIELD_MESSAGE_KEY+" as '"+FIELD_MESSAGE_KEY+"'"+ " , "
                + ROSTER_TABLE_NAME + '.'+FIELD_MUTE_INTERNAL_NOTIFICATION+" as '"+FIELD_MUTE_INTERNAL_NOTIFICATION+"'"+ " , "
                + ROSTER_TABLE_NAME + '.'+FIELD_INCHAT_BACKGROUND+" as '"+FIELD_INCHAT_BACKGROUND+"'"+ " , " 
                + "files._id as 'file_id'" + " , "  
                + "files.type as 'type'" + " , " 
                + "files.remote_image_id as 'remote_image_id'" + " , " 
                + "files.direction as 'direction'" + " , " 
                + "files.status as 'status'" + " , " 
                + "files.first_local_location as 'first_local_location'" + " , "  
                + "files.second_local_location as 'second_local_location'" + " , " 
                + "files.remote_location as 'remote_location'" + " , " 
                + "files.second_remote_location as 'second_remote_location'" + " , " 
                + "files.duration as 'duration'" + " , " 
                + "files.file_size as 'file_size'" 

                + "from " + ROSTER_TABLE_NAME
                + " left join files"
                + " on " + ROSTER_TABLE_NAME + '.' + FIELD_IMAGE_FILE_ID
                + " = files._id"

                + " where " + ROSTER_TABLE_NAME + '.' + FIELD_USER_PROFILE_ID 
                + " = " + UserProfile.loggedInAccount.id ;
		
		// With all set to false only BOTH and TO subscriptions remain. Both branches order the
		// rows by name.
		if(!all)
		{
			INNER_JOIN_QUERY += " And ( " + ROSTER_TABLE_NAME + '.'+FIELD_SUBSCRIBTION + " = " + Contact.SUBSCRIBTION_BOTH + " or " 
							         + ROSTER_TABLE_NAME + '.'+FIELD_SUBSCRIBTION + " = " + Contact.SUBSCRIBTION_TO + " )" + " ORDER BY " + ROSTER_TABLE_NAME + '.' +FIELD_NAME;
		}
	    else
	    	INNER_JOIN_QUERY += " ORDER BY " + ROSTER_TABLE_NAME + '.' +FIELD_NAME;
	    
        // The cursor is returned open and positioned before the first row; the caller must move it
        // and close it.
        Cursor c = DataBaseCreator.getInstance().db.rawQuery(INNER_JOIN_QUERY, null); 
		return c;
	}
	
	// Returns true when at least one contact of the logged-in profile has mute_Notification equal
	// to 1.
	public static boolean getIfMutedContactsFound() {
		
		String READ_QUERY = "SELECT  * FROM " + ROSTER_TABLE_NAME + " WHERE "
				+  ROSTER_TABLE_NAME + '.' + FIELD_MUTE_NOTIFICATION +  "=" + 1
				+ " and " + ROSTER_TABLE_NAME + '.' + FIELD_USER_PROFILE_ID + " = "
				+ UserProfile.loggedInAccount.id;
		
        Cursor c = DataBaseCreator.getInstance().db.rawQuery(READ_QUERY, null);
        return c.moveToFirst();
	}

	// Returns true when at least one contact of the logged-in profile has mute_Notification equal
	// to 0.
	public static boolean getIfUnMutedContactsFound() {
		
		String READ_QUERY = "SELECT  * FROM " + ROSTER_TABLE_NAME + " WHERE " 
	                + ROSTER_TABLE_NAME + '.' + FIELD_MUTE_NOTIFICATION +  "=" + 0
	                + " and " + ROSTER_TABLE_NAME + '.' + FIELD_USER_PROFILE_ID + " = " 
	                + UserProfile.loggedInAccount.id;


        Cursor c = DataBaseCreator.getInstance().db.rawQuery(READ_QUERY, null);
        return c.moveToFirst();
	}
	
	// Sets the same mute value on every contact of the logged-in profile. The int is concatenated
	// into the statement, so it needs no quoting.
	public static void updateMuteField(int mute){
		
		String UPDATE_STATEMENT = "update "+ROSTER_TABLE_NAME+" set "+FIELD_MUTE_NOTIFICATION+" = "+mute+" where " +
				" "+FIELD_USER_PROFILE_ID+" = "+ UserProfile.loggedInAccount.id;
		DataBaseCreator.getInstance().db.execSQL(UPDATE_STATEMENT);
	}

	// Applies one prevent-notification value to every contact of the logged-in profile.
	public static void updatePreventField(int prevent) {
		
		String UPDATE_STATEMENT = "update "+ROSTER_TABLE_NAME+" set "+FIELD_PREVENT_NOTIFICATION+
				" = "+prevent+" where " +
				" "+FIELD_USER_PROFILE_ID+" = "+ UserProfile.loggedInAccount.id;
		DataBaseCreator.getInstance().db.execSQL(UPDATE_STATEMENT);
		
	}

	// Applies one is_private value to every contact of the logged-in profile.
	public static void updatePrivateField(int isPrivate) {
		String UPDATE_STATEMENT = "update "+ROSTER_TABLE_NAME+" set "+FIELD_IS_PRIVATE+
				" = "+isPrivate+" where " +
				" "+FIELD_USER_PROFILE_ID+" = "+ UserProfile.loggedInAccount.id;
		DataBaseCreator.getInstance().db.execSQL(UPDATE_STATEMENT);
	}

    // Runs the same statement as updatePrivateField: it applies one is_private value to every
    // contact of the logged-in profile.
    public static void updateAllContactsWithPrivateChat(int isPrivate){
        String UPDATE_STATEMENT = "update "+ROSTER_TABLE_NAME+" set "+FIELD_IS_PRIVATE+
        		" = "+isPrivate+" where " +
				" "+FIELD_USER_PROFILE_ID+" = "+ UserProfile.loggedInAccount.id;
		DataBaseCreator.getInstance().db.execSQL(UPDATE_STATEMENT);
	}
	
	// Sets is_blocked on every contact of the logged-in profile; pass BLOCKED (0) or UNBLOCKED
	// (1).
	public static void updateBlockedContact(int isBlocked) {
		String UPDATE_STATEMENT = "update "+ROSTER_TABLE_NAME+" set "+FIELD_IS_BLOCKED+
				" = "+isBlocked+" where " +
				" "+FIELD_USER_PROFILE_ID+" = "+ UserProfile.loggedInAccount.id;
		DataBaseCreator.getInstance().db.execSQL(UPDATE_STATEMENT);
		
	}
    // enabled is stored as a SeenEnabled ordinal, so 0 disables seen and 1 enables it for every
    // contact of the logged-in profile.
    public static void setDefaultSeenEnabled(int enabled) {
        String UPDATE_STATEMENT = "update "+ROSTER_TABLE_NAME+" set "+FIELD_SEEN_ENABLE+
                " = "+enabled+" where " +
                " "+FIELD_USER_PROFILE_ID+" = "+ UserProfile.loggedInAccount.id;
        DataBaseCreator.getInstance().db.execSQL(UPDATE_STATEMENT);

    }

	// Returns the logged-in profile's contacts whose subscription is NONE, or an empty list when
	// none match. The finally block closes the cursor.
	public static ArrayList<Contact> getNoneContacts() {
		String getNoneMembers = "SELECT  * FROM " + ROSTER_TABLE_NAME + " WHERE " 
		        + ROSTER_TABLE_NAME + '.' + FIELD_SUBSCRIBTION +  "=" + SUBSCRIBTION_NONE
		        + " and " + ROSTER_TABLE_NAME + '.' + FIELD_USER_PROFILE_ID + " = " 
		        + UserProfile.loggedInAccount.id;

        Cursor c = DataBaseCreator.getInstance().db.rawQuery(getNoneMembers, null);
        try
        {
            ArrayList<Contact> noneContacts = new ArrayList<Contact>();

            if (c.moveToFirst())
            {
                do
                {
                    // Each row is turned into a Contact while the loop advances the cursor; SELECT
                    // * carries no file_id column, so these Contacts have no file.
                    Contact contact = new Contact(c);
                    noneContacts.add(contact);

                }while (c.moveToNext());
            }
            
            return noneContacts;
        } finally
        {
            c.close();
        }

	}
	
	// Returns the logged-in profile's contacts whose is_blocked is BLOCKED (0), or an empty list
	// when none match.
	public static ArrayList<Contact> getBlockedContacts() {
		String getNoneMembers = "SELECT  * FROM " + ROSTER_TABLE_NAME + " WHERE " 
		        + ROSTER_TABLE_NAME + '.' + FIELD_IS_BLOCKED +  "=" + BLOCKED
		        + " and " + ROSTER_TABLE_NAME + '.' + FIELD_USER_PROFILE_ID + " = " 
		        + UserProfile.loggedInAccount.id;

        Cursor c = DataBaseCreator.getInstance().db.rawQuery(getNoneMembers, null);
        try
        {
            ArrayList<Contact> blockedContacts = new ArrayList<Contact>();

            if (c.moveToFirst())
            {
                do
                {
                    Contact contact = new Contact(c);
                    blockedContacts.add(contact);

                }while (c.moveToNext());
            }
            
            return blockedContacts;
        } finally
        {
            c.close();
        }
		
	}
	
	public static void unBlockAllContacts() {
		// Sets every contact of the logged-in profile to UNBLOCKED (1).
		String unBlockContacts = "UPDATE "+ ROSTER_TABLE_NAME +" SET "+ FIELD_IS_BLOCKED +" = "+UNBLOCKED +" WHERE "
								+ FIELD_USER_PROFILE_ID+" = "+UserProfile.loggedInAccount.id +";";
		DataBaseCreator.getInstance().db.execSQL(unBlockContacts);
	}

    public static void resetMessageKeys() {
        // There is no WHERE clause, so every row of the table is set to the text '-1', whatever
        // profile it belongs to.
        String sql = "UPDATE " + Contact.ROSTER_TABLE_NAME + " SET " + Contact.FIELD_MESSAGE_KEY + " = '-1';";
        DataBaseCreator.getInstance().db.execSQL(sql);
    }
}
