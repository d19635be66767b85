package com.mitevan.controller.ChatController;

import android.database.Cursor;
import com.mitevan.controller.ContactsController;
import com.mitevan.controller.NotificationHandler;
import com.mitevan.controller.UserController;
import com.mitevan.controller.WebRTCPackage.LooperExecutor;
import com.mitevan.controller.XmppManager;
import com.mitevan.controller.security.EncryptionController;
import com.mitevan.model.Call;
import com.mitevan.model.Contact;
import com.mitevan.model.DataBaseCreator;
import com.mitevan.model.Group;
import com.mitevan.model.GroupMember;
import com.mitevan.model.RecentChat;
import com.mitevan.model.UserProfile;
import com.mitevan.model.XmppMessage;
import com.mitevan.utilities.BlaBlaPreferences;
import com.mitevan.utilities.Log;
import com.mitevan.utilities.NotificationCenter;
import com.mitevan.utilities.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.id.StanzaIdUtil;
import org.jivesoftware.smackx.FilesModule.ReceiveFileMessageEvent;
import org.jivesoftware.smackx.LastMessages.LastMessagesEvent;
import org.jivesoftware.smackx.SessionKeysId.GetSessionKeyEvent;
import org.jivesoftware.smackx.groupchatting.XmppGroupMember;
import org.jivesoftware.smackx.messageDetails.MessageDetailsEvent;
import org.jivesoftware.smackx.messageDetails.ReceiverContact;

public class ChatController implements ChatListener {

    private LooperExecutor executor;
    public ArrayList<ChatViewListener> listeners = new ArrayList<ChatViewListener>();

    /**
     * Pending messages are loaded and sent on the executor, keeping database work off the caller's
     * thread.
     */
    public void sendAllPendingMessages() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<XmppMessage> pendingMessages = XmppMessage.getPendingMessages();
                sendPendingMessages(pendingMessages);
            }
        });
    }

    @Override
    public void onContactLeft(String groupName, String sessionKey, XmppGroupMember sender, String adminNumber,
                              String messageId, int assignedRole, String groupVersion) {
        // The sender part of the jid, before "@", is compared with the logged-in user's number to
        // tell whether we left or another member left.
        if (UserProfile.loggedInAccount.userNumber.equals(sender.jid.split("@")[0])) {
            NotificationHandler.removeChatNotification();
            NotificationHandler.removeChatNotification(groupName);
            leaveFromGroup(groupName, sender, messageId, 3);
        } else {
            // The member id is the jid local part with its first two characters dropped. For
            // example, "12345@host" becomes "345". The same rule is used for the admin number
            // below.
            XmppMessage leaveMessage = new XmppMessage(messageId, groupName, sender.jid.split("@")[0].substring(2),
                    "left", new Date(), 1, 0, 0, 2, 11, null, null,
                    null, null, null, -1, "-2");
            leaveMessage.insert();
            GroupMember leavingMember = new GroupMember();
            leavingMember.groupId = groupName;
            leavingMember.memberId = sender.jid.split("@")[0].substring(2);
            leavingMember.role = 3;
            leavingMember.update();
            GroupMember admin = new GroupMember();
            admin.groupId = groupName;
            admin.memberId = adminNumber.split("@")[0].substring(2);
            admin.role = 0;
            admin.update();
            GroupMember cachedMember = ContactsController.getInstance().getMemberInSpecificGroup(groupName, leavingMember.memberId);
            // If the member is not in the in-memory cache, the method returns here. This also
            // skips the cache update for the admin, the recent chat entry, the group key reset and
            // listener notification.
            if (cachedMember == null)
                return;
            cachedMember.role = 3;
            ContactsController.getInstance().addGroupMember(cachedMember);
            GroupMember cachedAdmin = ContactsController.getInstance().getMemberInSpecificGroup(groupName, admin.memberId);
            if (cachedAdmin == null)
                return;
            cachedAdmin.role = 0;
            ContactsController.getInstance().addGroupMember(cachedAdmin);
            addToRecentChat(leaveMessage, RecentChat.RecentType.newMessage, 2, false);
        }
        Group group = ContactsController.getInstance().getGroup(groupName);
        // The group's message key is set to "-2", the same value stored on the leave message,
        // whenever the handler gets this far.
        group.messageKey = "-2";
        group.update();
        ContactsController.getInstance().groups.put(groupName, group);
        GroupMember member = new GroupMember();
        member.groupId = groupName;
        member.memberId = sender.jid.split("@")[0].substring(2);
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onContactLeft(group, member);
        }
        UserController.getInstance().updateGroupVersion(groupVersion, false);
    }

    @Override
    public void onReceiveAckpacket(String packetID) {
    }

    /**
     * Messages stored still encrypted are retried on the executor, for example once keys may have
     * become available.
     */
    public void decryptAllPendingMessages() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<XmppMessage> pendingMessages = XmppMessage.getEncryptedIncommingMessageMessages();
                updateIcommingEncryptedMessages(pendingMessages);
            }
        });
    }

    private void updateIcommingEncryptedMessages(final ArrayList<XmppMessage> pendingMessages) {
        for (int i = 0; i < pendingMessages.size(); i++) {
            final XmppMessage xmppMessage = pendingMessages.get(i);
            // Only messages with a real generated id, meaning non-null, non-blank and not "-1",
            // can be matched to a key. All others are left as they are.
            if (xmppMessage.generatedId != null && !xmppMessage.generatedId.trim().equals("") && !xmppMessage.generatedId.equals("-1")) {
                EncryptionController.EncryptionContent content = EncryptionController.getInstance().getMessageKeyFromGid(xmppMessage.generatedId, xmppMessage.participant);
                // With no cached key, the message is decrypted asynchronously once the session-key
                // reply for myPacketId arrives. Replies carrying other stanza ids belong to other
                // requests and are ignored.
                if (content.messageKey == null) {
                    // Key not cached locally: request the session key from the server first
                    final String myPacketId = StanzaIdUtil.newStanzaId();
                    ArrayList<String> messageIds = new ArrayList<>();
                    messageIds.add(xmppMessage.generatedId);
                    XmppManager.getInstance().getSessionKey(myPacketId, messageIds, new XmppManager.SessionKeyCallBack() {
                        @Override
                        public void onReceiveSessionKey(GetSessionKeyEvent getSessionKeysObject) {
                            if (myPacketId.equals(getSessionKeysObject.getStanzaId())) {
                                // The callback unregisters itself on its own reply, so each
                                // request is handled at most once.
                                XmppManager.getInstance().removeSessionKeyCallback(this);
                                HashMap<String, Boolean> results = EncryptionController.getInstance().onReceiveSessionKey(getSessionKeysObject);
                                if (results.get(xmppMessage.generatedId)) {
                                    if (decryptTextMessage(xmppMessage)) {
                                        xmppMessage.update();
                                        RecentChat recentChat = RecentChat.getRecentChatByJid(xmppMessage.participant);
                                        // The recent chat entry is only replaced when this message
                                        // is newer than the one already shown.
                                        if (xmppMessage.date.after(recentChat.date)) {
                                            addToRecentChat(xmppMessage, RecentChat.RecentType.newMessage, xmppMessage.isGroup, false);
                                        }
                                        sendDeliveryMessages(xmppMessage.xmppId, xmppMessage.participant, (xmppMessage.isGroup == 2));
                                        NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceiveDecryptedMessages);
                                    }
                                } else {
                                    // If the server reports no usable key for this generated id,
                                    // the undecryptable message is deleted rather than kept.
                                    xmppMessage.delete();
                                }
                            }
                        }
                    });
                } else {
                    // A failed local decryption returns from the whole method, so the remaining
                    // pending messages in this batch are not processed.
                    if (!decryptTextMessage(xmppMessage))
                        return;
                    xmppMessage.update();
                    RecentChat recentChat = RecentChat.getRecentChatByJid(xmppMessage.participant);
                    if (xmppMessage.date.after(recentChat.date)) {
                        addToRecentChat(xmppMessage, RecentChat.RecentType.newMessage, xmppMessage.isGroup, false);
                    }
                    sendDeliveryMessages(xmppMessage.xmppId, xmppMessage.participant, (xmppMessage.isGroup == 2));
                    NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceiveDecryptedMessages);
                }
            }
        }
    }

    @Override
    public void onReceiveOnlineFileMessage(ReceiveFileMessageEvent receiveFileMessageEvent, Message message, Date date) {
        // Duplicates are checked both by the incoming stanza id and by the id of the built
        // message, so redelivered packets are never inserted twice.
        if (!DataBaseCreator.getInstance()
                .messageExists(message.getStanzaId())) {
            final XmppMessage xmppMessage = onReceiveFileMessage(receiveFileMessageEvent, message, date, true);
            if (xmppMessage != null) {
                if (!DataBaseCreator.getInstance()
                        .messageExists(xmppMessage.xmppId)) {
                    xmppMessage.insert();

                    // For encrypted files, the download, delivery receipt and notification are
                    // deferred until the session key for the generated id arrives.
                    if (xmppMessage.encryptionStatusType != 0) {
                        final String myPacketId = StanzaIdUtil.newStanzaId();
                        ArrayList<String> messageIds = new ArrayList<>();
                        messageIds.add(message.generatedId);
                        XmppManager.getInstance().getSessionKey(myPacketId, messageIds, new XmppManager.SessionKeyCallBack() {
                            @Override
                            public void onReceiveSessionKey(GetSessionKeyEvent getSessionKeysObject) {
                                if (myPacketId.equals(getSessionKeysObject.getStanzaId())) {
                                    XmppManager.getInstance().removeSessionKeyCallback(this);
                                    HashMap<String, Boolean> results = EncryptionController.getInstance().onReceiveSessionKey(getSessionKeysObject);
                                    // The encryption status is cleared as soon as the key reply
                                    // arrives, even if the key then turns out unusable and the
                                    // message is deleted.
                                    xmppMessage.encryptionStatusType = 0;
                                    if (results.get(xmppMessage.generatedId)) {
                                        downloadFile(xmppMessage);
                                        xmppMessage.update();
                                        sendDeliveryMessages(xmppMessage.xmppId, xmppMessage.participant, (xmppMessage.isGroup == 2));
                                        notifyReceivedOnlineMessage(xmppMessage);
                                    } else {
                                        xmppMessage.delete();
                                    }
                                }
                            }
                        });
                    } else {
                        downloadFile(xmppMessage);
                        sendDeliveryMessages(xmppMessage.xmppId, xmppMessage.participant, (xmppMessage.isGroup == 2));
                        notifyReceivedOnlineMessage(xmppMessage);
                    }
                }
            }
        }
    }

    private void downloadFile(XmppMessage xmppMessage) {
        if (xmppMessage.contentType == 6) {
            downloadThumbFileImage(xmppMessage);
        } else if (xmppMessage.contentType == 5) {
            // Audio and voice messages are fetched only when auto-download is enabled. Images,
            // videos, vCards and video messages always start a thumbnail or file download.
            if (BlaBlaPreferences.getInstance().checkForAutoDownload())
                downloadAudioFile(xmppMessage);
        } else if (xmppMessage.contentType == 7 || xmppMessage.contentType == 21) {
            downloadThumbFileVideo(xmppMessage);
        } else if (xmppMessage.contentType == 16) {
            downloadVcardFile(xmppMessage);
        } else if (xmppMessage.contentType == 17) {
            if (BlaBlaPreferences.getInstance().checkForAutoDownload())
                downloadVoiceMessage(xmppMessage);
        }
    }

    /**
     * This method is synchronized so concurrent file events build messages one at a time. It
     * returns null for an empty first location, an unknown file type, or a location, which is
     * handled inside onReceiveLocation and never returned.
     */
    private synchronized XmppMessage onReceiveFileMessage(ReceiveFileMessageEvent receiveFileMessageEvent, Message message, Date messageTime,
                                                          boolean isOnline) {
        XmppMessage xmppMessage = null;
        if (receiveFileMessageEvent.firstLocation != null && !receiveFileMessageEvent.firstLocation.equals("")) {
            switch (receiveFileMessageEvent.fileType) {
                case "image":
                    xmppMessage = onReceiveImage(onReceiveMessage(message, messageTime, 6),
                            receiveFileMessageEvent);
                    break;
                case "video":
                case "videoMessage":
                    xmppMessage = onReceiveVideo(
                            onReceiveMessage(message, messageTime, 7),
                            receiveFileMessageEvent);
                    break;
                case "audio":
                    xmppMessage = onReceiveAudio(
                            onReceiveMessage(message, messageTime, 5),
                            receiveFileMessageEvent);
                    break;
                case "vCard":
                    xmppMessage = onReceiveVcard(
                            onReceiveMessage(message, messageTime, 16),
                            receiveFileMessageEvent);
                    break;
                case "location":
                    onReceiveLocation(onReceiveMessage(message, messageTime, 14),
                            receiveFileMessageEvent, isOnline);
                    break;
                case "voiceMessage":
                    xmppMessage = onReceiveVoiceMessage(
                            onReceiveMessage(message, messageTime, 17),
                            receiveFileMessageEvent);
                    break;
            }
        }
        return xmppMessage;
    }

    @Override
    public void onReceiveMissedCallMessage(String senderNumber, Date date) {
        // Any existing call already stored with the same timestamp is taken as a duplicate
        // missed-call event, and nothing is recorded.
        Cursor cursor = Call.getCallWithTime(date);
        if (cursor.moveToFirst()) {
            return;
        }
        Call call = new Call();
        call.contact = senderNumber;
        call.date = date;
        call.duration = 0L;
        call.callType = 1;
        call.seen = false;
        call.type = 3;
        call.status = 8;
        XmppMessage xmppMessage = new XmppMessage(StanzaIdUtil.newStanzaId(), senderNumber, null, null, date,
                1, 0, 0, 24, 0L, 14);
        xmppMessage.insert();

        RecentChat recentChat = RecentChat.getRecentOpject(xmppMessage, 1);
        recentChat.update();
        ChatController.getInstance().updateRecentChat(recentChat);

        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onReceiveMissedCallMessage();
        }
        fireOnReceiveMessageListeners(xmppMessage);
    }

    @Override
    public void onReceiveSeenMessages(String messageIds, Date seenTime, boolean isDeliveredTogether) {
        try {
            ArrayList<XmppMessage> messages = new ArrayList<>();
            // messageIds is either a single id or a comma-separated list. For example, "a, b" is
            // split and each part trimmed before lookup. Ids with no stored message are skipped
            // silently.
            if (messageIds.contains(",")) {
                String[] separated = messageIds.split(",");
                for (int i = 0; i < separated.length; i++) {
                    final XmppMessage xmppMessage = XmppMessage.getMessageById(separated[i].trim());
                    if (xmppMessage != null) {
                        xmppMessage.deliveryStatus = 2;
                        // Same clamp as the single-id branch: seenTime is moved up to the message
                        // date when it would otherwise fall before it.
                        if (xmppMessage.date != null && seenTime.getTime() < xmppMessage.date.getTime()) {
                            xmppMessage.seenTime = xmppMessage.date;
                            if (isDeliveredTogether)
                                xmppMessage.deliverytime = xmppMessage.date;
                        } else {
                            xmppMessage.seenTime = seenTime;
                            if (isDeliveredTogether)
                                xmppMessage.deliverytime = seenTime;
                        }
                        messages.add(xmppMessage);
                        addToRecentChat(xmppMessage, RecentChat.RecentType.deliveryMessage, xmppMessage.isGroup, false);
                        // Messages with content type 18, 19 or 12 are still marked seen in memory
                        // and in the recent chat, but they are not written back to the database.
                        if (xmppMessage.contentType != 18
                                && xmppMessage.contentType != 19
                                && xmppMessage.contentType != 12) {
                            // The database write runs on the executor, so listeners may be
                            // notified before the update has been persisted.
                            executor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    xmppMessage.update();
                                }
                            });
                        }
                    }
                }
            } else {
                final XmppMessage xmppMessage = XmppMessage.getMessageById(messageIds);
                if (xmppMessage == null)
                    return;
                xmppMessage.deliveryStatus = 2;
                // The seen time is never allowed to be earlier than the message's own date. If the
                // reported seenTime precedes it, the message date is used instead, and the same
                // value also becomes the delivery time when delivery and seen arrive together.
                if (xmppMessage.date != null && seenTime.getTime() < xmppMessage.date.getTime()) {
                    xmppMessage.seenTime = xmppMessage.date;
                    if (isDeliveredTogether)
                        xmppMessage.deliverytime = xmppMessage.date;
                } else {
                    xmppMessage.seenTime = seenTime;
                    if (isDeliveredTogether)
                        xmppMessage.deliverytime = seenTime;
                }
                messages.add(xmppMessage);
                addToRecentChat(xmppMessage, RecentChat.RecentType.deliveryMessage, xmppMessage.isGroup, false);
                if (xmppMessage.contentType != 18
                        && xmppMessage.contentType != 19
                        && xmppMessage.contentType != 12) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            xmppMessage.update();
                        }
                    });
                }
            }
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onReceiveSeenMessages(messages);
            }
        } catch (Exception e) {
            Log.exception(e);
        }
    }

    @Override
    public void onReceiveMessageDetails(MessageDetailsEvent messageDetailsEvent) {
        try {
            ArrayList<ReceiverContact> delivery = new ArrayList<>();
            ArrayList<ReceiverContact> seen = new ArrayList<>();

            // A zero timestamp means the message was not yet seen / delivered
            for (int i = 0; i < messageDetailsEvent.deliveredToAndSeenBy.size(); i++) {
                ReceiverContact receiverContact = new ReceiverContact();
                // Entries are checked seen-first, so a contact with both timestamps set goes only
                // into the seen list. A contact whose delivery and seen times are both the zero
                // marker goes into neither list.
                if (!messageDetailsEvent.deliveredToAndSeenBy.get(i).seenTime.trim().equals("0000-00-00T00:00:00Z")) {
                    receiverContact.jID = messageDetailsEvent.deliveredToAndSeenBy.get(i).jID.split("@")[0].substring(2);
                    receiverContact.deliveryTime = messageDetailsEvent.deliveredToAndSeenBy.get(i).deliveryTime;
                    receiverContact.seenTime = messageDetailsEvent.deliveredToAndSeenBy.get(i).seenTime;
                    seen.add(receiverContact);
                } else if (!messageDetailsEvent.deliveredToAndSeenBy.get(i).deliveryTime.trim().equals("0000-00-00T00:00:00Z")) {
                    receiverContact.jID = messageDetailsEvent.deliveredToAndSeenBy.get(i).jID.split("@")[0].substring(2);
                    receiverContact.deliveryTime = messageDetailsEvent.deliveredToAndSeenBy.get(i).deliveryTime;
                    delivery.add(receiverContact);
                }
            }

            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onReceiveMessageDetails(messageDetailsEvent.messageId, delivery, seen);
            }

            NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedMessageDetails, true, delivery, seen);

        } catch (Exception e) {
            Log.exception(e);
        }
    }

    @Override
    public void onReceiveLastMessages(LastMessagesEvent lastMessagesEvent) {
        for (int i = 0; i < lastMessagesEvent.items.size(); i++) {
            RecentChat recentChat = RecentChat.getRecentChatByJid(lastMessagesEvent.items.get(i).jid);
            Date date = Utils.getFormatedDate(lastMessagesEvent.items.get(i).timestamp);
            // Server last-message items only overwrite a recent chat that already exists and is
            // older than the item.
            if (recentChat != null && date.after(recentChat.date)) {
                recentChat.lastMessage = lastMessagesEvent.items.get(i).body;
                recentChat.senderJid = lastMessagesEvent.items.get(i).senderJid.split("@")[0].substring(2);
                recentChat.messageId = lastMessagesEvent.items.get(i).messageID;
                // messageStatus must be numeric. Integer.valueOf throws on other text, and no
                // handler here catches that.
                recentChat.delivery = Integer.valueOf(lastMessagesEvent.items.get(i).messageStatus);
                recentChat.date = date;
                // Event types map to content types: "2" to 9, "3" to 10, "4" to 12, "5" to 13, "6"
                // to 11, "8" to 18 and "9" to 19. Type "7" uses the file type instead. Any
                // unlisted type keeps the previous content type.
                if (lastMessagesEvent.items.get(i).eventType.equals("0") || lastMessagesEvent.items.get(i).eventType.equals("1")) {
                    String decryptedMessage = lastMessagesEvent.items.get(i).body;
                    String signature = lastMessagesEvent.items.get(i).sign;
                    // Text events, types "0" and "1", are decrypted only when signature and
                    // session key call for it. An RSA or AES error marker skips this item, but
                    // fields already overwritten above stay changed in memory and are not saved.
                    if (ChatUtilities.messageNeedsDecryption(signature, lastMessagesEvent.items.get(i).sessionKey)) {
                        String messageKey = EncryptionController.
                                getInstance().getMessageKey(lastMessagesEvent.items.get(i).sessionKey.
                                replace("\n", "").replace(" ", ""));
                        if (messageKey.equals("RSA_ERROR")) {
                            continue;
                        }
                        decryptedMessage = EncryptionController.getInstance().
                                decryptMessage(lastMessagesEvent.items.get(i).body.
                                        replace("\n", "").replace(" ", ""), messageKey);
                        if (decryptedMessage.equals("AES_ERROR")) {
                            continue;
                        }
                    }
                    recentChat.lastMessage = decryptedMessage;
                    recentChat.contentType = 1;
                } else if (lastMessagesEvent.items.get(i).eventType.equals("2"))
                    recentChat.contentType = 9;
                else if (lastMessagesEvent.items.get(i).eventType.equals("3"))
                    recentChat.contentType = 10;
                else if (lastMessagesEvent.items.get(i).eventType.equals("4"))
                    recentChat.contentType = 12;
                else if (lastMessagesEvent.items.get(i).eventType.equals("5"))
                    recentChat.contentType = 13;
                else if (lastMessagesEvent.items.get(i).eventType.equals("6"))
                    recentChat.contentType = 11;
                else if (lastMessagesEvent.items.get(i).eventType.equals("7")) {
                    if (lastMessagesEvent.items.get(i).fileType.equals("image"))
                        recentChat.contentType = 6;
                    else if (lastMessagesEvent.items.get(i).fileType.equals("audio"))
                        recentChat.contentType = 5;
                    else if (lastMessagesEvent.items.get(i).fileType.equals("video"))
                        recentChat.contentType = 7;
                    else if (lastMessagesEvent.items.get(i).fileType.equals("videoMessage"))
                        recentChat.contentType = 21;
                    else if (lastMessagesEvent.items.get(i).fileType.equals("vCard"))
                        recentChat.contentType = 16;
                    else if (lastMessagesEvent.items.get(i).fileType.equals("location"))
                        recentChat.contentType = 14;
                    else if (lastMessagesEvent.items.get(i).fileType.equals("voiceMessage"))
                        recentChat.contentType = 17;
                } else if (lastMessagesEvent.items.get(i).eventType.equals("8"))
                    recentChat.contentType = 18;
                else if (lastMessagesEvent.items.get(i).eventType.equals("9"))
                    recentChat.contentType = 19;
                // This is called after contentType is set, so the displayed preview string matches
                // the final type.
                RecentChat.getAppropriateString(recentChat);

                recentChat.update();
                updateRecentChat(recentChat);
            }

        }
    }

    @Override
    public void onReceiveStickerMessage(Message message) {
        if (!DataBaseCreator.getInstance()
                .messageExists(message.getStanzaId())) {
            // The receive time is the moment of handling rather than a time taken from the packet.
            XmppMessage xmppMessage = onReceiveMessage(message, new Date(), 23);
            if (xmppMessage != null) {
                xmppMessage.insert();

                sendDeliveryMessages(message.getStanzaId(), xmppMessage.participant, (xmppMessage.isGroup == 2));
                notifyReceivedOnlineMessage(xmppMessage);
            }
        }
    }

    @Override
    public void onReceiveLastSeen(String contactNumber, Date lastseenDate) {
        Contact contact = ContactsController.getInstance().getContactFromLocalArray(contactNumber);
        if (contact != null) {
            String lastSeenString = "";
            // A null date stores lastSeen as 0 and posts an empty string to observers.
            if (lastseenDate != null) {
                contact.lastSeen = lastseenDate.getTime();
                lastSeenString = ContactsController.getInstance().getLastSeenString(contact);
            } else {
                contact.lastSeen = 0;
            }
            contact.update();

            NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedLastSeenEvent, contactNumber, lastSeenString);
        }
    }

}
