/*
 * Static helpers: one resolves a sender to a stored contact and creates that contact when absent;
 * two test whether encryption fields hold real values rather than "-1".
 */
package com.mitevan.controller.ChatController;

import com.mitevan.controller.ContactsController;

public class ChatUtilities {

    public static com.mitevan.data.room.model.Contact checkTheSenderContact(String from) {
        // The lookup removes every "sf" from the sender, but a newly created contact keeps the
        // original string as its jid and cache key.
        com.mitevan.data.room.model.Contact contact = ContactsController.getInstance().getContactFromLocalArray(from.replace("sf", ""));
        if (contact == null) {
            contact = new com.mitevan.data.room.model.Contact();
            contact.jid = from;
            contact.name = '+' + from;
            contact.type = 4;
            contact.insert();
            ContactsController.getInstance().blablaContacts.put(contact.jid, contact);
        }
        return contact;
    }

    public static boolean messageNeedsDecryption(String signature, String sessionKey) {
        // Both values must be non-null, non-empty and not "-1"; the file check below needs only
        // the key.
        return signature != null && !signature.isEmpty() && !signature.equals("-1")
                && sessionKey != null && !sessionKey.isEmpty() && !sessionKey.equals("-1");
    }

    public static boolean fileNeedsDecryption(String sessionKey) {
        return sessionKey != null && !sessionKey.isEmpty() && !sessionKey.equals("-1");
    }
}
