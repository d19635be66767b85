/*
 * Stored form of a contact. Its defaults match Contact's except presence, which starts at 0 here
 * and at -1 there. file is package-private; Contact.getAllContactsWithFiles sets it before
 * conversion.
 */
package com.mitevan.data.room.model;

public class ContactEntity{
    public int id;
    public int userProfileId;
    public String jid;
    public String name;
    public String statusMessage = "Let's BlaBla";
    public int presence = 0;
    public int type = 5;
    public long lastSeen = -1;
    public int imageFileId = -1;
    public int muteNotification = 0;
    public int preventNotification = 0;
    public int muteInternalNotification = 0;
    public String InChatBackground;
    public int isPrivate = -1;

    public int isBlocked = Contact.BLOCK_STATUS.UNBLOCKED;
    public int seenEnabled = 1;
    public int deleted = 0;
    public String publicKey;
    public String messageKey;

    File file;



}
