/*
 * Groups offline messages by conversation. For each conversation it then collects the generated
 * ids whose keys EncryptionUtil reports as missing, into one flat list.
 */
package com.mitevan.controller.ChatController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.jivesoftware.smackx.LoginData.OfflineMessageItem;

public class OfflineUtil {

    public static ArrayList<String> getAllMissingSessionKeysIds(ArrayList<OfflineMessageItem> messages) {
        HashMap<String, ArrayList<String>> allSessionKeysIdsMap = new HashMap<String, ArrayList<String>>();
        ArrayList<String> allSessionKeysIds = new ArrayList<String>();

        for (int i = 0; i < messages.size(); i++) {
            String s = null;
            if (messages.get(i).from != null) {
                // A sender such as "sf123@host" becomes "123". A non-blank groupJid overrides it,
                // and an item with neither falls under the null key.
                s = messages.get(i).from.split("@")[0].replace("sf", "");
            }
            if (messages.get(i).groupJid != null && !messages.get(i).groupJid.trim().equals("")) {
                s = messages.get(i).groupJid;
            }
            ArrayList<String> idsList = allSessionKeysIdsMap.get(s);
            if (idsList == null) {
                idsList = new ArrayList<String>();
            }
            // Duplicate ids within one conversation are collapsed later by checkForKeys.
            idsList.add(messages.get(i).generatedId);
            allSessionKeysIdsMap.put(s, idsList);
        }
        Set<String> keys = allSessionKeysIdsMap.keySet();
        for (String key : keys) {
            // Keys are checked per conversation because the lookup depends on the jid; the output
            // order follows the HashMap.
            ArrayList<String> result = EncryptionUtil.checkForKeys(allSessionKeysIdsMap.get(key), key);
            if (result.size() > 0) {
                allSessionKeysIds.addAll(result);
            }
        }

        return allSessionKeysIds;
    }
}
