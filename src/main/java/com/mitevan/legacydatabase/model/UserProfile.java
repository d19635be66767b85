/*
 * Holds the account profile and converts it to and from one database row. createFromDb copies the
 * cursor's current row into ContentValues and passes it to createFromContentValue. That method
 * overwrites defaults only for non-null columns and fills an avatar File from image_file_id plus
 * the file columns of the same row. getDbContentValues does the reverse: it always writes active,
 * user_number, password and presence, and writes other fields only when they differ from their
 * defaults, so a default read back stays the same default. Privacy flags and the seen setting are
 * stored as enum ordinals.
 */
package com.mitevan.legacydatabase.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

public class UserProfile {

    /**
     * Static, so one profile is shared by the whole process; nothing in this class assigns it.
     */
    public static UserProfile loggedInAccount;
    public int id = -1;
    /**
     * The literal text "null" is the default, and getDbContentValues writes these two columns
     * whatever they hold.
     */
    public String userNumber = "null";
    public String password = "null";
    public int sipAccountId = -1;
    public String statusMessage = "Let's BlaBla";
    public String countryCode = "";
    public String balance = "";
    public int presence = 0;
    public String resourceId;
    public String publicKey;
    public String privateKey;
    public String city ="";
    public String address = "";
    public String email="";
    private File file;
    public boolean active = false;
    public String avatarId;
    public String gcm_registration_id = "";
    public int readContact = 0;
    /**
     * Version counters use -1 for unset. They are stored as text and parsed with Long.parseLong,
     * so a non-numeric stored value throws NumberFormatException.
     */
    private long groupVersion = -1;
    private long privacyVersion = -1;
    private long blockVersion = -1;
    public PrivacyFlags callPrivacy = PrivacyFlags.ALL;
    public PrivacyFlags textPrivacy = PrivacyFlags.ALL;
    public PrivacyFlags infoPrivacy = PrivacyFlags.ALL;
    public PrivacyFlags lastSeenPrivacy = PrivacyFlags.ALL;
    /**
     * Holds a Contact.SeenEnabled ordinal, 0 for enabled and 1 for disabled, rather than the enum
     * itself.
     */
    public Integer seenEnabled = Contact.SeenEnabled.SEEN_ENABLE.ordinal();

    /**
     * Stored by ordinal (ALL 0, NONE 1, FRIENDS 2), so reordering the constants changes the
     * meaning of stored rows.
     */
    public enum PrivacyFlags {ALL, NONE, FRIENDS}

    private long rosterVersion = -1;
    public String userName;
    public String alias;

    public UserProfile() {
    }


    /**
     * Precondition: the cursor is on a valid row; only that row is read and the cursor is not
     * moved.
     */
    public void createFromDb(Cursor cursor) {
        ContentValues values = new ContentValues();
        DatabaseUtils.cursorRowToContentValues(cursor, values);
        createFromContentValue(values);
    }

    /**
     * Each column is read as an Integer or String and applied only when non-null, so absent
     * columns and NULL columns both keep the field's current value; alias and active are the
     * exceptions.
     */
    private void createFromContentValue(ContentValues values) {
        Integer idhlafi = values.getAsInteger("_id");
        if (idhlafi != null)
            id = idhlafi;

        String userNumberhlafi = values.getAsString("user_number");
        if (userNumberhlafi != null)
            userNumber = userNumberhlafi;


        String passwordhlafi = values.getAsString("password");
        if (passwordhlafi != null)
            password = passwordhlafi;

        String statusMessagehlafi = values.getAsString("status_Message");
        if (statusMessagehlafi != null)
            statusMessage = statusMessagehlafi;

        String countryCodehlafi = values.getAsString("country_code");
        if (countryCodehlafi != null)
            countryCode = countryCodehlafi;

        String balancehlafi = values.getAsString("balance");
        if (balancehlafi != null)
            balance = balancehlafi;

        String userNamehlafi = values.getAsString("user_name");
        if (userNamehlafi != null)
            userName = userNamehlafi;

        Integer presencehlafi = values.getAsInteger("presence");
        if (presencehlafi != null)
            presence = presencehlafi;

        // A NULL or missing active column counts as active; 0 means inactive and any other number
        // means active.
        Integer activehlafi = values.getAsInteger("active");
        if (activehlafi != null)
            active = activehlafi != 0;
        else
            active = true;

        Integer readContacthlafi = values.getAsInteger("read_contacts");
        if (readContacthlafi != null)
            readContact = readContacthlafi;

        String gcm_registration_idhlafi = values.getAsString("gcm_registration_id");
        if (gcm_registration_idhlafi != null)
            gcm_registration_id = gcm_registration_idhlafi;

        String avatarIdhlafi = values.getAsString("avatar_id");
        if (avatarIdhlafi != null)
            avatarId = avatarIdhlafi;

        String resourceIdhlafi = values.getAsString("resource_id");
        if (resourceIdhlafi != null)
            resourceId = resourceIdhlafi;

        // Assigned with no null check, so a NULL alias clears any earlier value.
        String aliashlafi = values.getAsString("alias");
        alias = aliashlafi;

        // Creates the File only on first use and sets its id from the text with Integer.valueOf; a
        // non-numeric value throws NumberFormatException.
        String imageFileIdhlafi = values.getAsString("image_file_id");
        if (imageFileIdhlafi != null){
            if (file == null)
                file = new File();
            file.id = Integer.valueOf(imageFileIdhlafi);
        }

        // The remaining file columns come from the same row and are written into file, with
        // numeric ones converted from text.
        String fileTypehlafi = values.getAsString("type");
        if (fileTypehlafi != null)
            file.type = Integer.valueOf(fileTypehlafi);

        String remoteImageIdhlafi = values.getAsString("remote_image_id");
        if (remoteImageIdhlafi != null)
            file.remoteImageId = remoteImageIdhlafi;

        String directionhlafi = values.getAsString("direction");
        if (directionhlafi != null)
            file.direction = Integer.valueOf(directionhlafi);

        String statushlafi = values.getAsString("status");
        if (statushlafi != null)
            file.status = Integer.valueOf(statushlafi);

        String firstLocalLocationhlafi = values.getAsString("first_local_location");
        if (firstLocalLocationhlafi != null)
            file.firstLocalLocation = firstLocalLocationhlafi;

        String secondRemoteLocationhlafi = values.getAsString("second_remote_location");
        if (secondRemoteLocationhlafi != null)
            file.secondRemoteLocation = secondRemoteLocationhlafi;

        String secondLocalLocationhlafi = values.getAsString("second_local_location");
        if (secondLocalLocationhlafi != null)
            file.secondLocalLocation = secondLocalLocationhlafi;

        String remoteLocationhlafi = values.getAsString("remote_location");
        if (remoteLocationhlafi != null)
            file.remoteLocation = remoteLocationhlafi;

        String durationhlafi = values.getAsString("duration");
        if (durationhlafi != null)
            file.duration = durationhlafi;

        String fileSizehlafi = values.getAsString("file_size");
        if (fileSizehlafi != null)
            file.fileSize = fileSizehlafi;

        String cityhlafi = values.getAsString("city");
        if (cityhlafi != null)
            city = cityhlafi;

        String addresshlafi = values.getAsString("address");
        if (addresshlafi != null)
            address = addresshlafi;

        String emailhlafi = values.getAsString("email");
        if (emailhlafi != null)
            email = emailhlafi;

        String groupVersionhlafi = values.getAsString("group_version");
        if (groupVersionhlafi != null)
            groupVersion = Long.parseLong(groupVersionhlafi);

        String rosterVersionhlafi = values.getAsString("roster_version");
        if (rosterVersionhlafi != null)
            rosterVersion = Long.parseLong(rosterVersionhlafi);

        String privacyVersionhlafi = values.getAsString("privacy_version");
        if (privacyVersionhlafi != null)
            privacyVersion = Long.parseLong(privacyVersionhlafi);

        String blockVersionhlafi = values.getAsString("block_version");
        if (blockVersionhlafi != null)
            blockVersion = Long.parseLong(blockVersionhlafi);

        // Indexes PrivacyFlags by the stored ordinal, e.g. 2 gives FRIENDS; a value outside 0..2
        // throws ArrayIndexOutOfBoundsException.
        Integer callPrivacyhlafi = values.getAsInteger("call_privacy");
        if (callPrivacyhlafi != null)
            callPrivacy = PrivacyFlags.values()[callPrivacyhlafi];

        Integer textPrivacyhlafi = values.getAsInteger("text_privacy");
        if (textPrivacyhlafi != null)
            textPrivacy = PrivacyFlags.values()[textPrivacyhlafi];

        Integer infoPrivacyhlafi = values.getAsInteger("info_privacy");
        if (infoPrivacyhlafi != null)
            infoPrivacy = PrivacyFlags.values()[infoPrivacyhlafi];

        Integer lastSeenPrivacyhlafi = values.getAsInteger("last_seen_privacy");
        if (lastSeenPrivacyhlafi != null)
            lastSeenPrivacy = PrivacyFlags.values()[lastSeenPrivacyhlafi];

        // Only 1 means disabled; any other stored number, e.g. 0 or 2, sets SEEN_ENABLE, so
        // seenEnabled always ends as 0 or 1 here.
        Integer seenEnabledhalafi = values.getAsInteger("seen_enabled");
        if (seenEnabledhalafi != null) {
            if (seenEnabledhalafi == 1)
                seenEnabled = Contact.SeenEnabled.SEEN_DISABLE.ordinal();
            else
                seenEnabled = Contact.SeenEnabled.SEEN_ENABLE.ordinal();
        }

        // Newlines and spaces are removed from both keys, e.g. "AB C\nD" becomes "ABCD".
        String publicKeyhlafi = values.getAsString("public_key");
        if (publicKeyhlafi != null)
            publicKey = publicKeyhlafi.replace("\n", "").replace(" ", "");

        String privateKeyhlafi = values.getAsString("private_key");
        if (privateKeyhlafi != null)
            privateKey = privateKeyhlafi.replace("\n", "").replace(" ", "");

    }

    /**
     * _id is put only when known, so a new profile with id -1 leaves the key out.
     */
    public ContentValues getDbContentValues() {

        final ContentValues values = new ContentValues();
        values.put("active", active ? 1 : 0);
        values.put("user_number", userNumber);
        values.put("password", password);
        values.put("presence", presence);

        if (id != -1)
            values.put("_id", id);

        // Default text is left out, and on reload the missing column keeps the same default, so
        // "Let's BlaBla" round-trips unchanged.
        if (!statusMessage.equals("Let's BlaBla"))
            values.put("status_Message", statusMessage);

        if (!countryCode.equals(""))
            values.put("country_code", countryCode);

        if (userName != null && !userName.equals(""))
            values.put("user_name", userName);

        if (!balance.equals(""))
            values.put("balance", balance);

        if (readContact != 0)
            values.put("read_contacts", readContact);

        // The default "" is non-null, so this column is written unless the field was set to null.
        if (gcm_registration_id != null)
            values.put("gcm_registration_id", gcm_registration_id);

        if (avatarId != null)
            values.put("avatar_id", avatarId);

        if (alias!=null)
            values.put("alias", alias);

        // Only the avatar's id is stored in this row; none of the File's other fields are written
        // here.
        if (file!=null && file.id != -1)
            values.put("image_file_id", file.id);

        if (!city.equals(""))
            values.put("city", city);

        if (!address.equals(""))
            values.put("address", address);

        if (!email.equals(""))
            values.put("email", email);

        if (resourceId != null)
            values.put("resource_id", resourceId);

        // Versions are written back as text, matching the Long.parseLong read.
        if (groupVersion != -1)
            values.put("group_version", String.valueOf(groupVersion));

        if (rosterVersion != -1)
            values.put("roster_version", String.valueOf(rosterVersion));

        if (privacyVersion != -1)
            values.put("privacy_version", String.valueOf(privacyVersion));

        if (blockVersion != -1)
            values.put("block_version", String.valueOf(blockVersion));

        // The flags default to ALL and are written as ordinals, so they are included unless set to
        // null.
        if (callPrivacy != null)
            values.put("call_privacy", callPrivacy.ordinal());

        if (textPrivacy != null)
            values.put("text_privacy", textPrivacy.ordinal());

        if (infoPrivacy != null)
            values.put("info_privacy", infoPrivacy.ordinal());

        if (lastSeenPrivacy != null)
            values.put("last_seen_privacy", lastSeenPrivacy.ordinal());

        // Written as the stored integer; createFromContentValue reads 1 as disabled and anything
        // else as enabled.
        if (seenEnabled != null)
            values.put("seen_enabled", seenEnabled);

        if (publicKey != null)
            values.put("public_key", publicKey);

        if (privateKey != null)
            values.put("private_key", privateKey);

        return values;
    }


}
