/*
 * Finds which message key ids in a list have no stored key for the given jid.
 */
package com.mitevan.controller.ChatController;

import com.mitevan.controller.security.EncryptionController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class EncryptionUtil {

    public static ArrayList<String> checkForKeys(ArrayList<String> messages, String jid) {
        ArrayList<String> keysToRequest = new ArrayList<String>();
        if (messages.size() != 0) {
            // The HashSet removes duplicates, so each id is checked once, and result order need
            // not match input order; "-1" entries are skipped.
            Set<String> keys = new HashSet<String>(messages);
            Object[] mykeys = keys.toArray();

            for (Object id : mykeys) {
                if (!id.equals("-1")) {
                    EncryptionController.EncryptionContent messageKeyHolder = EncryptionController.getInstance().getMessageKeyFromGid(id.toString(), jid);
                    // An id is reported only when the returned holder's key is null.
                    if (messageKeyHolder.messageKey == null) {
                        keysToRequest.add(id.toString());
                    }
                }
            }
        }
        return keysToRequest;
    }
}
