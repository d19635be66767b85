/*
 * Maps one row of the accounts table to and from a plain object, with the optional profile image
 * held in a File joined from the files table. Reads go through createFromDb into
 * createFromContentValue, or through the static query method that fills a new profile straight
 * from a cursor. Writes build a ContentValues in getDbContentValues, which update and insert hand
 * to DataBaseCreator. Unset values are marked by -1 ids and versions, by defaults such as the
 * placeholder status text, or by null, and the writer leaves many of these out of the row. Privacy
 * settings are kept as enum ordinals, so reading and writing both depend on the constant order of
 * PrivacyFlags and Contact.SeenEnabled.
 */
package com.mitevan.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;

import com.mitevan.utilities.Log;

/**
 * Fields are public and are read and written directly by callers. Each reader overwrites only what
 * it finds, so a reused instance can mix old and new values.
 */
public class UserProfile {
    /**
     * These strings are used three ways: as ContentValues keys, as the table's column names, and
     * as the column aliases in the join query. A rename here must match the stored table.
     */
    public static final String ACCOUNTS_TABLE_NAME = "accounts";
    public static final String FIELD_ID = "_id";
    public static final String FIELD_USERNUMBER = "user_number";
    public static final String FIELD_PASSWORD = "password";
    public static final String FIELD_STATUS_MESSAGE = "status_Message";
    public static final String FIELD_COUNTRY_CODE = "country_code";
    public static final String FIELD_BALANCE = "balance";
    public static final String FIELD_PRESENCE = "presence";
    public static final String FIELD_READ_CONTACTS = "read_contacts";
    public static final String FIELD_USER_NAME = "user_name";
    public static final String FIELD_RESOURCE_ID = "resource_id";
    public static final String FIELD_ALIAS = "alias";
    public static final String FIELD_AVATAR_DATA = "avatar_data";
    public static final String FIELD_CITY = "city";
    public static final String FIELD_ADDRESS = "address";
    public static final String FIELD_EMAIL = "email";
    public static final String FIELD_ACTIVE = "active";
    public static final String FIELD_GCM_ID = "gcm_registration_id";
    public static final String FIELD_AVATAR_ID = "avatar_id";
    public static String FIELD_IMAGE_FILE_ID = "image_file_id";
    public static final String FIELD_GROUP_VERSION = "group_version";
    public static final String FIELD_ROSTER_VERSION = "roster_version";
    public static final String FIELD_PRIVACY_VERSION = "privacy_version";
    public static final String FIELD_BLOCK_VERSION = "block_version";

    /**
     * Each privacy column stores an ordinal of PrivacyFlags, and seen_enabled stores an ordinal of
     * Contact.SeenEnabled.
     */
    public static final String FIELD_CALL_PRIVACY = "call_privacy";
    public static final String FIELD_TEXT_PRIVACY = "text_privacy";
    public static final String FIELD_INFO_PRIVACY = "info_privacy";
    public static final String FIELD_LAST_SEEN_PRIVACY = "last_seen_privacy";
    public static final String  FIELD_SEEN_PRIVACY = "seen_enabled";
    /**
     * Both readers strip newlines and spaces from the key columns, while getDbContentValues writes
     * the key fields unchanged.
     */
    public static final String FIELD_PUBLIC_KEY = "public_key";
    public static final String FIELD_PRIVATE_KEY = "private_key";

    /**
     * Integer encoding for flag columns such as read_contacts and active. When reading, zero means
     * off and any other value reads as on.
     */
    public static final int ENABLED = 1;
    public static final int DISABLED = 0;

    public static final int unRead = 1;
    public static final int read = 2;

    /**
     * Presence codes are stored as plain ints in the presence column. A new profile starts as
     * available, which is 0.
     */
    public static final int available = 0;
    public static final int away = 1;
    public static final int busy = 2;
    public static final int offline = 3;

    /**
     * -1 marks a profile without a stored row id, and getDbContentValues then omits _id from the
     * values it builds.
     */
    public int id = -1;
    public String userName;
    /**
     * Holds the literal text "null", not a null reference, and is written to the row as is.
     */
    public String userNumber = "null";
    public String password = "null";
    /**
     * Placeholder status text. While it is unchanged, getDbContentValues leaves status_Message out
     * of the row.
     */
    public String statusMessage = "Let's BlaBla";
    public String countryCode = "";
    public String balance = "";
    public int presence = available;
    public String city = "";
    public String address = "";
    public String email = "";
    public boolean referralTaken = true;
    /**
     * Starts false here, but createFromContentValue sets it true when the values have no active
     * entry.
     */
    public boolean active = false;
    public String gcm_registration_id = "";
    public int readContact = DISABLED;
    public String resourceId;
    public String privateKey;
    public String publicKey;
    /**
     * -1 means no version is known. Both readers parse the stored text with Long.parseLong, and
     * the writer stores the decimal text only for other values.
     */
    public long rosterVersion = -1;
    public long groupVersion = -1;
    public long privacyVersion = -1;
    public long blockVersion = -1;
    /**
     * A new profile allows ALL for every privacy setting until a stored ordinal replaces it.
     */
    public PrivacyFlags callPrivacy = PrivacyFlags.ALL;
    public PrivacyFlags textPrivacy = PrivacyFlags.ALL;
    public PrivacyFlags infoPrivacy = PrivacyFlags.ALL;
    public PrivacyFlags lastSeenPrivacy = PrivacyFlags.ALL;
    public Contact.SeenEnabled seenEnabled = Contact.SeenEnabled.SEEN_ENABLE;

    public int sipAccountId = -1;

    /**
     * Profile image metadata from the files table. It stays null when the account has no linked
     * image id.
     */
    public File file;
    public String alias;

    /**
     * Static, so a single value is shared across the process; this class only declares it.
     */
    public static UserProfile loggedInAccount;

    public String avatarId;

    /**
     * Copies the cursor's current row into ContentValues and reuses the ContentValues parser. The
     * cursor must already sit on a row, and its column names must match the FIELD_ keys, as the
     * aliased join query provides.
     */
    public void createFromDb(Cursor c) {
        ContentValues values = new ContentValues();
        // Non-blob columns arrive as strings, so the typed getters below convert them. For
        // example, "3" becomes presence 3.
        DatabaseUtils.cursorRowToContentValues(c, values);
        createFromContentValue(values);
    }

    /**
     * Overwrites only the fields whose key is present with a non-null value, so absent keys keep
     * the current or default value. The active and alias fields are the exceptions.
     */
    public void createFromContentValue(ContentValues contentValues) {
        Integer integerTmp;
        String stringTmp;

        integerTmp = contentValues.getAsInteger(FIELD_ID);
        if (integerTmp != null)
            this.id = integerTmp;

        stringTmp = contentValues.getAsString(FIELD_USERNUMBER);
        if (stringTmp != null)
            this.userNumber = stringTmp;

        stringTmp = contentValues.getAsString(FIELD_PASSWORD);
        if (stringTmp != null)
            this.password = stringTmp;

        stringTmp = contentValues.getAsString(FIELD_STATUS_MESSAGE);
        if (stringTmp != null)
            this.statusMessage = stringTmp;

        stringTmp = contentValues.getAsString(FIELD_COUNTRY_CODE);
        if (stringTmp != null)
            this.countryCode = stringTmp;

        stringTmp = contentValues.getAsString(FIELD_BALANCE);
        if (stringTmp != null)
            this.balance = stringTmp;

        stringTmp = contentValues.getAsString(FIELD_USER_NAME);
        if (stringTmp != null)
            this.userName = stringTmp;

        // The stored int is taken as is, with no check against the presence codes 0 to 3.
        integerTmp = contentValues.getAsInteger(FIELD_PRESENCE);
        if (integerTmp != null)
            this.presence = integerTmp;

        // A missing active entry counts as active. A stored 0 (DISABLED) is the only value that
        // clears the flag, so 2 also reads as active.
        integerTmp = contentValues.getAsInteger(FIELD_ACTIVE);
        if (integerTmp != null) {
            if (integerTmp == DISABLED)
                this.active = false;
            else
                this.active = true;
        }
        else
            this.active = true;

        // Any stored int is kept here. The writer gives meaning only to DISABLED (0).
        integerTmp = contentValues.getAsInteger(FIELD_READ_CONTACTS);
        if (integerTmp != null)
            this.readContact = integerTmp;

        stringTmp = contentValues.getAsString(FIELD_GCM_ID);
        if (stringTmp != null) {
            this.gcm_registration_id = stringTmp;
        }

        // avatarId and resourceId stay null unless they are present, and a null value keeps them
        // out of the row getDbContentValues builds.
        stringTmp = contentValues.getAsString(FIELD_AVATAR_ID);
        if (stringTmp != null) {
            this.avatarId = stringTmp;
        }

        stringTmp = contentValues.getAsString(FIELD_RESOURCE_ID);
        if (stringTmp != null) {
            this.resourceId = stringTmp;
        }

        // Assigned even when null, so values without an alias entry clear any alias already held.
        stringTmp = contentValues.getAsString(FIELD_ALIAS);
        this.alias = stringTmp;

        // Creates the File on first use and keeps any existing one. Integer.valueOf throws
        // NumberFormatException if the text is not a whole number.
        stringTmp = contentValues.getAsString(FIELD_IMAGE_FILE_ID);
        if (stringTmp != null) {
            if (file == null)
                file = new File();
            file.id = Integer.valueOf(stringTmp);
        }

        // The remaining file keys write into file, so they expect it to be set, either by the
        // image-file-id step above or by an earlier call.
        stringTmp = contentValues.getAsString("type");
        if (stringTmp != null) {
            file.type = Integer.valueOf(stringTmp);
        }

        stringTmp = contentValues.getAsString("remote_image_id");
        if (stringTmp != null) {
            file.remoteImageId = stringTmp;
        }

        stringTmp = contentValues.getAsString("direction");
        if (stringTmp != null) {
            file.direction = Integer.valueOf(stringTmp);
        }

        stringTmp = contentValues.getAsString("status");
        if (stringTmp != null) {
            file.status = Integer.valueOf(stringTmp);
        }

        stringTmp = contentValues.getAsString("first_local_location");
        if (stringTmp != null) {
            file.firstLocalLocation = stringTmp;
        }

        stringTmp = contentValues.getAsString("second_remote_location");
        if (stringTmp != null) {
            file.secondRemoteLocation = stringTmp;
        }

        stringTmp = contentValues.getAsString("second_local_location");
        if (stringTmp != null) {
            file.secondLocalLocation = stringTmp;
        }

        stringTmp = contentValues.getAsString("remote_location");
        if (stringTmp != null) {
            file.remoteLocation = stringTmp;
        }

        stringTmp = contentValues.getAsString("duration");
        if (stringTmp != null) {
            file.duration = stringTmp;
        }

        stringTmp = contentValues.getAsString("file_size");
        if (stringTmp != null) {
            file.fileSize = stringTmp;
        }

        stringTmp = contentValues.getAsString(FIELD_CITY);
        if (stringTmp != null) {
            city = stringTmp;
        }

        stringTmp = contentValues.getAsString(FIELD_ADDRESS);
        if (stringTmp != null) {
            address = stringTmp;
        }

        stringTmp = contentValues.getAsString(FIELD_EMAIL);
        if (stringTmp != null) {
            email = stringTmp;
        }

        //group version
        stringTmp = contentValues.getAsString(FIELD_GROUP_VERSION);
        // For example, stored "17" gives groupVersion 17. Text that is not a long throws
        // NumberFormatException out of this method.
        if (stringTmp != null) {
            groupVersion = Long.parseLong(stringTmp);
        }
        //roster version
        stringTmp = contentValues.getAsString(FIELD_ROSTER_VERSION);
        if (stringTmp != null) {
            rosterVersion = Long.parseLong(stringTmp);
        }
        //privacy version
        stringTmp = contentValues.getAsString(FIELD_PRIVACY_VERSION);
        if (stringTmp != null) {
            privacyVersion = Long.parseLong(stringTmp);
        }
        //block version
        stringTmp = contentValues.getAsString(FIELD_BLOCK_VERSION);
        if (stringTmp != null) {
            blockVersion = Long.parseLong(stringTmp);
        }
        //call privacy
        integerTmp = contentValues.getAsInteger(FIELD_CALL_PRIVACY);
        if (integerTmp != null) {
            // The stored int indexes the enum's constants: 0 is ALL, 1 is NONE and 2 is FRIENDS.
            // Any other value throws ArrayIndexOutOfBoundsException.
            callPrivacy = PrivacyFlags.values()[integerTmp];
        }
        //text privacy
        integerTmp = contentValues.getAsInteger(FIELD_TEXT_PRIVACY);
        if (integerTmp != null) {
            textPrivacy = PrivacyFlags.values()[integerTmp];
        }
        //info privacy
        integerTmp = contentValues.getAsInteger(FIELD_INFO_PRIVACY);
        if (integerTmp != null) {
            infoPrivacy = PrivacyFlags.values()[integerTmp];
        }
        //last seen privacy
        integerTmp = contentValues.getAsInteger(FIELD_LAST_SEEN_PRIVACY);
        if (integerTmp != null) {
            lastSeenPrivacy = PrivacyFlags.values()[integerTmp];
        }
        //seen Enabled
        integerTmp = contentValues.getAsInteger(FIELD_SEEN_PRIVACY);
        if (integerTmp != null) {
            // Uses the same ordinal lookup against Contact.SeenEnabled, whose constant order
            // defines what the stored number means.
            seenEnabled = Contact.SeenEnabled.values()[integerTmp];
        }
        //public Key
        stringTmp = contentValues.getAsString(FIELD_PUBLIC_KEY);
        if (stringTmp != null) {
            // Removes line breaks and spaces, so a key stored as wrapped lines comes back as one
            // unbroken string.
            publicKey = stringTmp.replace("\n", "").replace(" ", "");
        }
        //private Key
        stringTmp = contentValues.getAsString(FIELD_PRIVATE_KEY);
        if (stringTmp != null) {
            privateKey = stringTmp.replace("\n", "").replace(" ", "");
        }
    }

    /**
     * Builds the row that both insert and update write. Most optional fields are left out while
     * they hold their unset marker, so on update the row keeps whatever it already stores for
     * them.
     */
    public ContentValues getDbContentValues() {
        ContentValues contentValues = new ContentValues();
        if (id != -1)
            contentValues.put(FIELD_ID, id);


        // Written as 1 or 0 every time, which matches the DISABLED test in the readers.
        contentValues.put(FIELD_ACTIVE, (active) ? 1 : 0);
        contentValues.put(FIELD_USERNUMBER, userNumber);
        contentValues.put(FIELD_PASSWORD, password);
        // Compares by content against the default text, so any other status, even an empty one, is
        // written.
        if (!statusMessage.equals("Let's BlaBla")) {
            contentValues.put(FIELD_STATUS_MESSAGE, statusMessage);
        }
        if (countryCode != "")
            contentValues.put(FIELD_COUNTRY_CODE, countryCode);

        if (userName != "")
            contentValues.put(FIELD_USER_NAME, userName);

        if (balance != "")
            contentValues.put(FIELD_BALANCE, balance);

        contentValues.put(FIELD_PRESENCE, presence);

        // DISABLED (0) is not written, so on update the read_contacts column keeps its stored
        // value.
        if (readContact != DISABLED)
            contentValues.put(FIELD_READ_CONTACTS, readContact);

        // Written even when empty, so an update replaces any stored registration id.
        contentValues.put(FIELD_GCM_ID, gcm_registration_id);

        if (avatarId != null)
            contentValues.put(FIELD_AVATAR_ID, avatarId);

        // A null alias is omitted here, though createFromContentValue sets alias to null when the
        // key is absent.
        if (alias != null)
            contentValues.put(FIELD_ALIAS, alias);

        // Only the link id goes into the accounts row. The file's own columns are read from the
        // files table through the join.
        if (file != null) {
            if (file.id != -1)
                contentValues.put(FIELD_IMAGE_FILE_ID, file.id);
        }

        if (city != "")
            contentValues.put(FIELD_CITY, city);

        if (address != "")
            contentValues.put(FIELD_ADDRESS, address);

        if (email != "")
            contentValues.put(FIELD_EMAIL, email);

        // A null resource id is left out, and both readers leave the field null when the column is
        // null.
        if (resourceId != null)
            contentValues.put(FIELD_RESOURCE_ID, resourceId);

        // Versions are written as decimal text, so 42 becomes "42", and -1 means the column is not
        // written.
        if (groupVersion != -1)
            contentValues.put(FIELD_GROUP_VERSION, String.valueOf(groupVersion));

        if (rosterVersion != -1)
            contentValues.put(FIELD_ROSTER_VERSION, String.valueOf(rosterVersion));

        if (privacyVersion != -1)
            contentValues.put(FIELD_PRIVACY_VERSION, String.valueOf(privacyVersion));

        if (blockVersion != -1)
            contentValues.put(FIELD_BLOCK_VERSION, String.valueOf(blockVersion));

        // The ordinal is stored, so reordering PrivacyFlags changes the meaning of existing rows.
        if (callPrivacy != null)
            contentValues.put(FIELD_CALL_PRIVACY, callPrivacy.ordinal());

        if (textPrivacy != null)
            contentValues.put(FIELD_TEXT_PRIVACY, textPrivacy.ordinal());

        if (infoPrivacy != null)
            contentValues.put(FIELD_INFO_PRIVACY, infoPrivacy.ordinal());

        if (lastSeenPrivacy != null)
            contentValues.put(FIELD_LAST_SEEN_PRIVACY, lastSeenPrivacy.ordinal());

        if (seenEnabled != null)
            contentValues.put(FIELD_SEEN_PRIVACY, seenEnabled.ordinal());

        if (publicKey != null)
            contentValues.put(FIELD_PUBLIC_KEY, publicKey);

        if (privateKey != null)
            contentValues.put(FIELD_PRIVATE_KEY, privateKey);

        return contentValues;
    }

    public void updateUserProfile() {
        // Targets the row whose _id equals this id, which is built into the where clause text.
        // Every column from getDbContentValues is rewritten, including _id when it is set.
        DataBaseCreator.getInstance().update(ACCOUNTS_TABLE_NAME, FIELD_ID + " = " + id, getDbContentValues());
    }

    public long insert() {
        // Returns whatever DataBaseCreator.insert reports for the new row. This object's id field
        // is not set from that result.
        return DataBaseCreator.getInstance().insert(ACCOUNTS_TABLE_NAME, getDbContentValues());
    }

    public void delete() {
        // The delete runs on a new thread and this method returns at once, so the row may still
        // exist when the caller continues.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // id is read when the thread runs, not when delete is called.
                DataBaseCreator.getInstance().delete(ACCOUNTS_TABLE_NAME,
                        FIELD_ID + " = " + id);
            }
        });
        thread.start();
    }

    /**
     * Returns a new profile built from the account row plus its linked image. It returns null when
     * no row matches, or when the query throws SQLException before a profile is made.
     */
    public static UserProfile getLastLogedInAccountWithFile(String userNumber, boolean firstLogin) {
        UserProfile userProfile = null;
        try {

            String searchByUserName;
            String[] selectionArgs = null;
            // On first login the account is looked up by number. Otherwise the query takes the row
            // flagged active=1.
            if (firstLogin) {
                // Each column is aliased to its FIELD_ name so that getColumnIndex below finds it.
                // The left join keeps accounts with no image, and their files columns come back
                // null.
                searchByUserName = "select "
                        + ACCOUNTS_TABLE_NAME + "." + FIELD_ID + " as '" + FIELD_ID + "' , "
                        + ACCOUNTS_TABLE_NAME + "." + FIELD_USERNUMBER + " as '" + FIELD_USERNUMBER + "' , "
                        + ACCOUNTS_TABLE_NAME + "." + FIELD_USER_NAME + " as '" + FIELD_USER_NAME + "' , "
                        + ACCOUNTS_TABLE_NAME + "." + FIELD_STATUS_MESSAGE + " as '" + FIELD_STATUS_MESSAGE + "' , "
                        + ACCOUNTS_TABLE_NAME + "." + FIELD_PRESENCE + " as '" + FIELD_PRESENCE + "' , "
                        + ACCOUNTS_TABLE_NAME + "." + FIELD_PASSWORD + " as '" + FIELD_PASSWORD + "' , "
                        + ACCOUNTS_TABLE_NAME + "." + FIELD_PUBLIC_KEY + " as '" + FIELD_PUBLIC_KEY + "' , "
                        + FIELD_PRIVATE_KEY + " as '" + FIELD_PRIVATE_KEY + "' , "
                        + FIELD_GROUP_VERSION + " as '" + FIELD_GROUP_VERSION + "' , "
                        + FIELD_ROSTER_VERSION + " as '" + FIELD_ROSTER_VERSION + "' , "
                        + FIELD_PRIVACY_VERSION + " as '" + FIELD_PRIVACY_VERSION + "' , "
                        + FIELD_BLOCK_VERSION + " as '" + FIELD_BLOCK_VERSION + "' , "
                        + FIELD_CALL_PRIVACY + " as '" + FIELD_CALL_PRIVACY + "' , "
                        + FIELD_TEXT_PRIVACY + " as '" + FIELD_TEXT_PRIVACY + "' , "
                        + FIELD_INFO_PRIVACY + " as '" + FIELD_INFO_PRIVACY + "' , "
                        + FIELD_LAST_SEEN_PRIVACY + " as '" + FIELD_LAST_SEEN_PRIVACY + "' , "
                        + FIELD_SEEN_PRIVACY + " as '" + FIELD_SEEN_PRIVACY + "' , "
                        + ACCOUNTS_TABLE_NAME + "." + FIELD_BALANCE + " as '" + FIELD_BALANCE + "' , "
                        + ACCOUNTS_TABLE_NAME + "." + FIELD_READ_CONTACTS + " as '" + FIELD_READ_CONTACTS + "' , "
                        + ACCOUNTS_TABLE_NAME + "." + FIELD_AVATAR_ID + " as '" + FIELD_AVATAR_ID + "' , "
                        + ACCOUNTS_TABLE_NAME + "." + FIELD_ALIAS + " as '" + FIELD_ALIAS + "' , "
                        + ACCOUNTS_TABLE_NAME + "." + FIELD_AVATAR_DATA + " as '" + FIELD_AVATAR_DATA + "' , "
                        + ACCOUNTS_TABLE_NAME + "." + FIELD_ACTIVE + " as '" + FIELD_ACTIVE + "' , "
                        + ACCOUNTS_TABLE_NAME + "." + FIELD_CITY + " as '" + FIELD_CITY + "' , "
                        + ACCOUNTS_TABLE_NAME + "." + FIELD_ADDRESS + " as '" + FIELD_ADDRESS + "' , "
                        + ACCOUNTS_TABLE_NAME + "." + FIELD_COUNTRY_CODE + " as '" + FIELD_COUNTRY_CODE + "' , "
                        + ACCOUNTS_TABLE_NAME + "." + FIELD_EMAIL + " as '" + FIELD_EMAIL + "' , "
                        + ACCOUNTS_TABLE_NAME + "." + FIELD_RESOURCE_ID + " as '" + FIELD_RESOURCE_ID + "' , "
                        + "files._id as '" + FIELD_IMAGE_FILE_ID + "' , "
                        + "files.type as 'type' , "
                        + "files.remote_image_id as 'remote_image_id' , "
                        + "files.direction as 'direction' , "
                        + "files.status as 'status' , "
                        + "files.first_local_location as 'first_local_location' , "
                        + "files.second_local_location as 'second_local_location' , "
                        + "files.remote_location as 'remote_location' , "
                        + "files.second_remote_location as 'second_remote_location' , "
                        + "files.duration as 'duration' , "
                        + "files.file_size as 'file_size' , "
                        + ACCOUNTS_TABLE_NAME + "." + FIELD_GCM_ID + " as '" + FIELD_GCM_ID + "' "
                        + "from " + ACCOUNTS_TABLE_NAME + " "
                        + "left join files "
                        + "on " + ACCOUNTS_TABLE_NAME + "." + FIELD_IMAGE_FILE_ID + " = files._id "
                        + "where " + ACCOUNTS_TABLE_NAME + "." + FIELD_USERNUMBER + "=?";
                // String.valueOf turns a null number into the text "null", which matches the
                // default userNumber value.
                selectionArgs = new String[]{String.valueOf(userNumber)};
            }
            else {
                // Has no selection args, so the active flag is the only filter.
                searchByUserName = "select "
                        + ACCOUNTS_TABLE_NAME + "." + FIELD_ID + " as '" + FIELD_ID + "' , "
                        + ACCOUNTS_TABLE_NAME + "." + FIELD_USERNUMBER + " as '" + FIELD_USERNUMBER + "' , "
                        + ACCOUNTS_TABLE_NAME + "." + FIELD_USER_NAME + " as '" + FIELD_USER_NAME + "' , "
                        + ACCOUNTS_TABLE_NAME + "." + FIELD_STATUS_MESSAGE + " as '" + FIELD_STATUS_MESSAGE + "' , "
                        + ACCOUNTS_TABLE_NAME + "." + FIELD_PRESENCE + " as '" + FIELD_PRESENCE + "' , "
                        + ACCOUNTS_TABLE_NAME + "." + FIELD_PASSWORD + " as '" + FIELD_PASSWORD + "' , "
                        + ACCOUNTS_TABLE_NAME + "." + FIELD_PUBLIC_KEY + " as '" + FIELD_PUBLIC_KEY + "' , "
                        + FIELD_PRIVATE_KEY + " as '" + FIELD_PRIVATE_KEY + "' , "
                        + FIELD_GROUP_VERSION + " as '" + FIELD_GROUP_VERSION + "' , "
                        + FIELD_ROSTER_VERSION + " as '" + FIELD_ROSTER_VERSION + "' , "
                        + FIELD_PRIVACY_VERSION + " as '" + FIELD_PRIVACY_VERSION + "' , "
                        + FIELD_BLOCK_VERSION + " as '" + FIELD_BLOCK_VERSION + "' , "
                        + FIELD_CALL_PRIVACY + " as '" + FIELD_CALL_PRIVACY + "' , "
                        + FIELD_TEXT_PRIVACY + " as '" + FIELD_TEXT_PRIVACY + "' , "
                        + FIELD_INFO_PRIVACY + " as '" + FIELD_INFO_PRIVACY + "' , "
                        + FIELD_LAST_SEEN_PRIVACY + " as '" + FIELD_LAST_SEEN_PRIVACY + "' , "
                        + FIELD_SEEN_PRIVACY + " as '" + FIELD_SEEN_PRIVACY + "' , "
                        + ACCOUNTS_TABLE_NAME + "." + FIELD_BALANCE + " as '" + FIELD_BALANCE + "' , "
                        + ACCOUNTS_TABLE_NAME + "." + FIELD_READ_CONTACTS + " as '" + FIELD_READ_CONTACTS + "' , "
                        + ACCOUNTS_TABLE_NAME + "." + FIELD_AVATAR_ID + " as '" + FIELD_AVATAR_ID + "' , "
                        + ACCOUNTS_TABLE_NAME + "." + FIELD_ALIAS + " as '" + FIELD_ALIAS + "' , "
                        + ACCOUNTS_TABLE_NAME + "." + FIELD_AVATAR_DATA + " as '" + FIELD_AVATAR_DATA + "' , "
                        + ACCOUNTS_TABLE_NAME + "." + FIELD_ACTIVE + " as '" + FIELD_ACTIVE + "' , "
                        + ACCOUNTS_TABLE_NAME + "." + FIELD_CITY + " as '" + FIELD_CITY + "' , "
                        + ACCOUNTS_TABLE_NAME + "." + FIELD_ADDRESS + " as '" + FIELD_ADDRESS + "' , "
                        + ACCOUNTS_TABLE_NAME + "." + FIELD_COUNTRY_CODE + " as '" + FIELD_COUNTRY_CODE + "' , "
                        + ACCOUNTS_TABLE_NAME + "." + FIELD_EMAIL + " as '" + FIELD_EMAIL + "' , "
                        + ACCOUNTS_TABLE_NAME + "." + FIELD_RESOURCE_ID + " as '" + FIELD_RESOURCE_ID + "' , "
                        + "files._id as '" + FIELD_IMAGE_FILE_ID + "' , "
                        + "files.type as 'type' , "
                        + "files.remote_image_id as 'remote_image_id' , "
                        + "files.direction as 'direction' , "
                        + "files.status as 'status' , "
                        + "files.first_local_location as 'first_local_location' , "
                        + "files.second_local_location as 'second_local_location' , "
                        + "files.remote_location as 'remote_location' , "
                        + "files.second_remote_location as 'second_remote_location' , "
                        + "files.duration as 'duration' , "
                        + "files.file_size as 'file_size' , "
                        + ACCOUNTS_TABLE_NAME + "." + FIELD_GCM_ID + " as '" + FIELD_GCM_ID + "' "
                        + "from " + ACCOUNTS_TABLE_NAME + " "
                        + "left join files "
                        + "on " + ACCOUNTS_TABLE_NAME + "." + FIELD_IMAGE_FILE_ID + " = files._id "
                        + "where " + ACCOUNTS_TABLE_NAME + "." + FIELD_ACTIVE + "=1";
            }

            // rawQuery runs on the database handle held by DataBaseCreator. selectionArgs is still
            // null in the active-flag branch.
            Cursor cursor = DataBaseCreator.getInstance().db.rawQuery(searchByUserName, selectionArgs);
            // Every matching row is read into the same profile. For columns read without a null
            // check, the last row wins, while a null column keeps the earlier row's value.
            if (cursor.moveToFirst()) {
                userProfile = new UserProfile();
                do {
                    // Unlike the other columns, id and active are read without a null check.
                    userProfile.id = cursor.getInt(cursor.getColumnIndex(FIELD_ID));
                    if (!cursor.isNull(cursor.getColumnIndex(FIELD_USERNUMBER)))
                        userProfile.userNumber = cursor.getString(cursor.getColumnIndex(FIELD_USERNUMBER));

                    if (!cursor.isNull(cursor.getColumnIndex(FIELD_PASSWORD)))
                        userProfile.password = cursor.getString(cursor.getColumnIndex(FIELD_PASSWORD));

                    if (!cursor.isNull(cursor.getColumnIndex(FIELD_PUBLIC_KEY)))
                        userProfile.publicKey = cursor.getString(cursor.getColumnIndex(FIELD_PUBLIC_KEY)).replace("\n", "").replace(" ", "");

                    if (!cursor.isNull(cursor.getColumnIndex(FIELD_PRIVATE_KEY)))
                        userProfile.privateKey = cursor.getString(cursor.getColumnIndex(FIELD_PRIVATE_KEY)).replace("\n", "").replace(" ", "");

                    if (!cursor.isNull(cursor.getColumnIndex(FIELD_STATUS_MESSAGE)))
                        userProfile.statusMessage = cursor.getString(cursor.getColumnIndex(FIELD_STATUS_MESSAGE));

                    if (!cursor.isNull(cursor.getColumnIndex(FIELD_COUNTRY_CODE)))
                        userProfile.countryCode = cursor.getString(cursor.getColumnIndex(FIELD_COUNTRY_CODE));

                    if (!cursor.isNull(cursor.getColumnIndex(FIELD_USER_NAME)))
                        userProfile.userName = cursor.getString(cursor.getColumnIndex(FIELD_USER_NAME));

                    if (!cursor.isNull(cursor.getColumnIndex(FIELD_PRESENCE)))
                        userProfile.presence = cursor.getInt(cursor.getColumnIndex(FIELD_PRESENCE));

                    if (!cursor.isNull(cursor.getColumnIndex(FIELD_BALANCE)))
                        userProfile.balance = cursor.getString(cursor.getColumnIndex(FIELD_BALANCE));

                    if (!cursor.isNull(cursor.getColumnIndex(FIELD_RESOURCE_ID)))
                        userProfile.resourceId = cursor.getString(cursor.getColumnIndex(FIELD_RESOURCE_ID));

                    // A stored 0 marks the account inactive, and any other number marks it active.
                    Integer active = cursor.getInt(cursor.getColumnIndex(FIELD_ACTIVE));
                    userProfile.active = false;
                    if (active != null) {
                        if (active == DISABLED)
                            userProfile.active = false;
                        else
                            userProfile.active = true;
                    } else
                        userProfile.active = true;

                    if (!cursor.isNull(cursor.getColumnIndex(FIELD_READ_CONTACTS)))
                        userProfile.readContact = cursor.getInt(cursor.getColumnIndex(FIELD_READ_CONTACTS));

                    // FIELD_GCM_ID is selected in both queries, so its index is always found here.
                    if (!cursor.isNull(cursor.getColumnIndex(FIELD_GCM_ID))) {
                        userProfile.gcm_registration_id = cursor.getString(cursor.getColumnIndex(FIELD_GCM_ID));
                    }

                    if (!cursor.isNull(cursor.getColumnIndex(FIELD_AVATAR_ID))) {
                        userProfile.avatarId = cursor.getString(cursor.getColumnIndex(FIELD_AVATAR_ID));
                    }

                    if (!cursor.isNull(cursor.getColumnIndex(FIELD_ALIAS))) {
                        userProfile.alias = cursor.getString(cursor.getColumnIndex(FIELD_ALIAS));
                    }

                    // An image id of 0 is treated as no image, and file then stays null.
                    if (!cursor.isNull(cursor.getColumnIndex(FIELD_IMAGE_FILE_ID))) {
                        int imageFileId = cursor.getInt(cursor.getColumnIndex(FIELD_IMAGE_FILE_ID));
                        if (imageFileId != 0) {
                            userProfile.file = new File();
                            userProfile.file.id = imageFileId;

                            // Each file column is copied only when it is not null, so unset ones
                            // keep whatever a new File starts with.
                            if (!cursor.isNull(cursor.getColumnIndex("type")))
                                userProfile.file.type = cursor.getInt(cursor.getColumnIndex("type"));

                            if (!cursor.isNull(cursor.getColumnIndex("remote_image_id")))
                                userProfile.file.remoteImageId = cursor.getString(cursor.getColumnIndex("remote_image_id"));

                            if (!cursor.isNull(cursor.getColumnIndex("direction")))
                                userProfile.file.direction = cursor.getInt(cursor.getColumnIndex("direction"));

                            if (!cursor.isNull(cursor.getColumnIndex("status")))
                                userProfile.file.status = cursor.getInt(cursor.getColumnIndex("status"));

                            if (!cursor.isNull(cursor.getColumnIndex("first_local_location")))
                                userProfile.file.firstLocalLocation = cursor.getString(cursor.getColumnIndex("first_local_location"));

                            if (!cursor.isNull(cursor.getColumnIndex("second_local_location")))
                                userProfile.file.secondLocalLocation = cursor.getString(cursor.getColumnIndex("second_local_location"));

                            if (!cursor.isNull(cursor.getColumnIndex("remote_location")))
                                userProfile.file.remoteLocation = cursor.getString(cursor.getColumnIndex("remote_location"));

                            if (!cursor.isNull(cursor.getColumnIndex("second_remote_location")))
                                userProfile.file.secondRemoteLocation = cursor.getString(cursor.getColumnIndex("second_remote_location"));

                            if (!cursor.isNull(cursor.getColumnIndex("file_size")))
                                userProfile.file.fileSize = cursor.getString(cursor.getColumnIndex("file_size"));

                            if (!cursor.isNull(cursor.getColumnIndex("direction")))
                                userProfile.file.direction = cursor.getInt(cursor.getColumnIndex("direction"));
                        }
                    }

                    // These fields fall back to their empty-string defaults when the column is
                    // null.
                    if (!cursor.isNull(cursor.getColumnIndex(FIELD_CITY)))
                        userProfile.city = cursor.getString(cursor.getColumnIndex(FIELD_CITY));

                    if (!cursor.isNull(cursor.getColumnIndex(FIELD_ADDRESS)))
                        userProfile.address = cursor.getString(cursor.getColumnIndex(FIELD_ADDRESS));

                    if (!cursor.isNull(cursor.getColumnIndex(FIELD_EMAIL)))
                        userProfile.email = cursor.getString(cursor.getColumnIndex(FIELD_EMAIL));

                    // group Version
                    if (!cursor.isNull(cursor.getColumnIndex(FIELD_GROUP_VERSION))) {
                        // The version text is parsed as a long. A non-numeric value throws
                        // NumberFormatException, which the SQLException handler does not catch.
                        userProfile.groupVersion = Long.parseLong(cursor.getString(cursor.getColumnIndex(FIELD_GROUP_VERSION)));
                    }
                    // roster Version
                    if (!cursor.isNull(cursor.getColumnIndex(FIELD_ROSTER_VERSION))) {
                        userProfile.rosterVersion = Long.parseLong(cursor.getString(cursor.getColumnIndex(FIELD_ROSTER_VERSION)));
                    }
                    // privacy Version
                    if (!cursor.isNull(cursor.getColumnIndex(FIELD_PRIVACY_VERSION))) {
                        userProfile.privacyVersion = Long.parseLong(cursor.getString(cursor.getColumnIndex(FIELD_PRIVACY_VERSION)));
                    }

                    // block Version
                    if (!cursor.isNull(cursor.getColumnIndex(FIELD_BLOCK_VERSION))) {
                        userProfile.blockVersion = Long.parseLong(cursor.getString(cursor.getColumnIndex(FIELD_BLOCK_VERSION)));
                    }
                    // call Privacy
                    if (!cursor.isNull(cursor.getColumnIndex(FIELD_CALL_PRIVACY))) {
                        // Uses the same ordinal mapping as createFromContentValue. An out-of-range
                        // number throws ArrayIndexOutOfBoundsException, which is also not caught
                        // here.
                        userProfile.callPrivacy = PrivacyFlags.values()[cursor.getInt(cursor.getColumnIndex(FIELD_CALL_PRIVACY))];
                    }

                    // TEXT Privacy
                    if (!cursor.isNull(cursor.getColumnIndex(FIELD_TEXT_PRIVACY))) {
                        userProfile.textPrivacy = PrivacyFlags.values()[cursor.getInt(cursor.getColumnIndex(FIELD_TEXT_PRIVACY))];
                    }

                    // Info Privacy
                    if (!cursor.isNull(cursor.getColumnIndex(FIELD_INFO_PRIVACY))) {
                        userProfile.infoPrivacy = PrivacyFlags.values()[cursor.getInt(cursor.getColumnIndex(FIELD_INFO_PRIVACY))];
                    }

                    // Last Seen Privacy
                    if (!cursor.isNull(cursor.getColumnIndex(FIELD_LAST_SEEN_PRIVACY))) {
                        userProfile.lastSeenPrivacy = PrivacyFlags.values()[cursor.getInt(cursor.getColumnIndex(FIELD_LAST_SEEN_PRIVACY))];
                    }

                    // Seen Enabled
                    if (!cursor.isNull(cursor.getColumnIndex(FIELD_SEEN_PRIVACY))) {
                        userProfile.seenEnabled = Contact.SeenEnabled.values()[cursor.getInt(cursor.getColumnIndex(FIELD_SEEN_PRIVACY))];
                    }

                } while (cursor.moveToNext());

            }
            cursor.close();

        } catch (SQLException e) {
            // Only SQLException is handled: it is logged, and the method returns null or any
            // profile built before the error.
            Log.exception(e);
        }
        return userProfile;
    }

    /**
     * True when at least one accounts row has this number. Because of String.valueOf, a null
     * number searches for the text "null".
     */
    public static boolean accountIsExist(String userNumber) {
        String query = "select * From " + UserProfile.ACCOUNTS_TABLE_NAME + " where " + ACCOUNTS_TABLE_NAME + "." + FIELD_USERNUMBER + "=?";
        Cursor cursor = DataBaseCreator.getInstance().db.rawQuery(query, new String[]{String.valueOf(userNumber)});
        return cursor.moveToFirst();

    }

    /**
     * Runs the same query as accountIsExist and returns the same yes-or-no answer; no profile is
     * built.
     */
    public static boolean getAccount(String userNumber) {
        String query = "select * From " + UserProfile.ACCOUNTS_TABLE_NAME + " where " + ACCOUNTS_TABLE_NAME + "." + FIELD_USERNUMBER + "=?";
        Cursor cursor = DataBaseCreator.getInstance().db.rawQuery(query, new String[]{String.valueOf(userNumber)});
        return cursor.moveToFirst();

    }

    /**
     * Constant order is persisted, with ALL, NONE and FRIENDS stored as 0, 1 and 2, so new
     * constants must go at the end.
     */
    public static enum PrivacyFlags {
        ALL, NONE, FRIENDS
    }
}
