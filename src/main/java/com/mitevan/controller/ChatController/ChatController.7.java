package com.mitevan.controller.ChatController;

import android.content.Context;
import com.mitevan.controller.ContactsController;
import com.mitevan.controller.NewFileController;
import com.mitevan.controller.NotificationHandler;
import com.mitevan.controller.WebRTCPackage.LooperExecutor;
import com.mitevan.controller.XmppManager;
import com.mitevan.controller.security.EncryptionController;
import com.mitevan.controller.security.EncryptionManager;
import com.mitevan.model.BroadCast;
import com.mitevan.model.BroadCastMember;
import com.mitevan.model.Contact;
import com.mitevan.model.DataBaseCreator;
import com.mitevan.model.File;
import com.mitevan.model.Group;
import com.mitevan.model.Member;
import com.mitevan.model.Participant;
import com.mitevan.model.RecentChat;
import com.mitevan.model.UserProfile;
import com.mitevan.model.WebservicesModel.FileResponse;
import com.mitevan.model.XmppMessage;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.EmojiComponents.Emoji;
import com.mitevan.utilities.Log;
import com.mitevan.view.ChatFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.id.StanzaIdUtil;
import org.jivesoftware.smackx.SessionKeysId.GetSessionKeyEvent;

public class ChatController implements ChatListener {

    public ArrayList<ChatViewListener> listeners = new ArrayList<ChatViewListener>();
    private LooperExecutor executor;
    private final Object onReceiveMessageLockMethod = new Object();

    private Context context;

    private void uploadForwardedFile(XmppMessage enCryptedMessage, XmppMessage nonEnCryptedMessage, int type,
                                     NewFileController.UploadResponse encryptedListner, NewFileController.UploadResponse nonencryptedListner) {
        // Type codes map to upload calls: 6 image, 5 audio, 17 voice, 16 vCard, 7 and 21 video.
        // The encrypted and plain copies are uploaded separately, each reporting to its own
        // listener.
        if (type == 6) {
            if (enCryptedMessage != null)
                uploadImageFile(enCryptedMessage, encryptedListner);
            if (nonEnCryptedMessage != null)
                uploadImageFile(nonEnCryptedMessage, nonencryptedListner);
        }
        if (type == 5) {
            if (enCryptedMessage != null)
                uploadAudioMessage(enCryptedMessage, encryptedListner);
            if (nonEnCryptedMessage != null)
                uploadAudioMessage(nonEnCryptedMessage, nonencryptedListner);
        }
        if (type == 17) {
            if (enCryptedMessage != null)
                uploadVoiceMessage(enCryptedMessage, encryptedListner);
            if (nonEnCryptedMessage != null)
                uploadVoiceMessage(nonEnCryptedMessage, nonencryptedListner);
        }
        if (type == 16) {
            if (enCryptedMessage != null)
                uploadVCardFile(enCryptedMessage, encryptedListner);
            if (nonEnCryptedMessage != null)
                uploadVCardFile(nonEnCryptedMessage, nonencryptedListner);
        }
        if (type == 7 || type == 21) {
            if (enCryptedMessage != null)
                uploadVideoFile(enCryptedMessage, null, 3, true, encryptedListner);
            if (nonEnCryptedMessage != null)
                uploadVideoFile(nonEnCryptedMessage, null, 3, true, nonencryptedListner);
        }

    }

    private void sendFileOfForwardToServer(ArrayList<Participant> members, String fileType,
                                           String generatedId, FileResponse fileResponse,
                                           XmppMessage sentMessage) {
        for (int i = 0; i < members.size(); i++) {
            XmppMessage myMessage = new XmppMessage();
            myMessage.xmppId = members.get(i).messageXmppId;
            myMessage.generatedId = generatedId;
            // Each member has its own xmppId but all share one generatedId. Status 0 is stored
            // before the file message goes out.
            myMessage.encryptionStatusType = 0;
            myMessage.update();

            XmppManager.getInstance().sendFileMessage(members.get(i).jid, sentMessage.mediaContent.remoteLocation,
                    sentMessage.mediaContent.secondRemoteLocation,
                    fileResponse.fileFormat, fileResponse.fileSize, members.get(i).messageXmppId,
                    members.get(i).participantType == 2, false, fileType,
                    String.valueOf(new Date().getTime()), sentMessage.mediaContent.duration,
                    "0", "0", null,
                    sentMessage.mediaContent.title, generatedId);
        }
    }

    private void seperateEncryptedContactsAndGroups(ArrayList<Participant> allParticipants,
                                                    ArrayList<Participant> encryptedContacts,
                                                    ArrayList<Participant> nonEncryptedContacts,
                                                    ArrayList<Participant> BroadCasts,
                                                    ArrayList<Member> AllMembersSessionKeys,
                                                    ArrayList<Participant> encryptedGroups,
                                                    ArrayList<Participant> nonEncryptedGroups,
                                                    String messageKey) {

        for (Participant member : allParticipants) {
            if (member.participantType == 1) {
                Contact contact = ContactsController.getInstance().getContactFromLocalArray(member.jid);
                // A missing contact, a missing public key, or a key of "-1" puts the contact in
                // the unencrypted list. Otherwise the message key is encrypted with its public
                // key.
                if (contact != null &&
                        contact.publicKey != null &&
                        !contact.publicKey.trim().equals("-1")) {
                    Member contctsSessionKey = new Member();
                    contctsSessionKey.memberId = member.jid;
                    contctsSessionKey.sessoionKey = EncryptionManager.getInstance().encryptMessageKey(contact.publicKey, messageKey).replace("\n", "").replace(" ", "");
                    AllMembersSessionKeys.add(contctsSessionKey);
                    encryptedContacts.add(Contact.copyOne(contact));
                } else {
                    nonEncryptedContacts.add(Contact.copyOne(contact));
                }
            } else if (member.participantType == 2) {
                Group group = ContactsController.getInstance().getGroup(member.jid);
                Group gg = Group.copyGroup(group);
                // A group counts as encrypted when it has a message key other than "-1".
                if (group.messageKey != null && !group.messageKey.trim().equals("-1")) {
                    encryptedGroups.add(gg);
                } else {
                    nonEncryptedGroups.add(gg);
                }
            } else if (member.participantType == 3) {
                // Broadcasts are expanded into their members, and each member is sorted by its own
                // public key like a single contact.
                BroadCasts.add(ContactsController.getInstance().getBroadCast(member.jid));
                ArrayList<BroadCastMember> contacts = ContactsController.getInstance()
                        .getBroadcastMembersAsParticipants(member.jid);
                for (BroadCastMember mem : contacts) {
                    Contact contact = ContactsController.getInstance().getContactFromLocalArray(mem.memberId);
                    if (contact != null &&
                            contact.publicKey != null &&
                            !contact.publicKey.trim().equals("-1")) {
                        Member contctsSessionKey = new Member();
                        contctsSessionKey.memberId = contact.jid;
                        contctsSessionKey.sessoionKey = EncryptionManager.getInstance().encryptMessageKey(contact.publicKey, messageKey).replace("\n", "").replace(" ", "");
                        AllMembersSessionKeys.add(contctsSessionKey);
                        encryptedContacts.add(Contact.copyOne(contact));
                    } else {
                        nonEncryptedContacts.add(Contact.copyOne(contact));
                    }
                }


            }
        }
    }

    private void encryptMypublic(EncryptionController.EncryptionContent holder) {
        ArrayList<Member> AllMembersSessionKeys = new ArrayList<>();
        // The message key is also encrypted with the user's own public key, stripped of newlines
        // and spaces, for the sender's copy.
        holder.myMessionKey = EncryptionManager.getInstance().encryptMessageKey(UserProfile.loggedInAccount.publicKey, holder.messageKey)
                .replace("\n", "").replace(" ", "");
    }

    public void getLastSeen(final String userNumber) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The "sf" prefix is removed before asking the server for last seen.
                XmppManager.getInstance().getLastSeen(userNumber.replace("sf", ""));
            }
        });
    }

    public boolean isAudioFile(String extension) {
        switch (extension) {
            case "mp3":
            case "3gp":
                return true;
            default:
                return false;
        }
    }

    public boolean isLinkPreview(String message) {
        return message != null && (message.toLowerCase().contains("http://") ||
                message.toLowerCase().contains("https://"));
    }

    /**
     * to decrypt normal text message
     */
    public boolean decryptTextMessage(XmppMessage xmppMessage) {
        // Events carry no encrypted body, so they are marked plain without a key lookup.
        if (xmppMessage.isEvent) {
            xmppMessage.encryptionStatusType = 0;
        } else {
            EncryptionController.EncryptionContent encryptionContent = EncryptionController.getInstance().getMessageKeyFromGid(xmppMessage.generatedId, xmppMessage.participant);
            android.util.Log.d("encrpt", "/////// decryptTextMessage /////");
            android.util.Log.d("encrpt", "jid===> " + encryptionContent.jid);
            android.util.Log.d("encrpt", "generatedId===> " + encryptionContent.generatedID);
            android.util.Log.d("encrpt", "mesageKey set==> " + (encryptionContent.messageKey != null));
            android.util.Log.d("encrpt", "message xmppId====> " + xmppMessage.xmppId);
            //meessage key not null
            if (encryptionContent.messageKey != null) {
                // A key of "-1" marks a plain conversation. The body is left as received but still
                // goes through the checks below.
                if (!encryptionContent.messageKey.equals("-1")) {
                    // Newlines and spaces are stripped from the ciphertext and the key before
                    // decrypting, because the encoded strings can arrive wrapped.
                    xmppMessage.body = EncryptionController.getInstance().decryptMessage(xmppMessage.body.replace("\n", "").replace(" ", ""),
                            encryptionContent.messageKey.replace("\n", "").replace(" ", ""));
                }
                // "AES_ERROR" is what decryptMessage gives back on failure. The message is deleted
                // and false tells the caller not to insert or notify.
                if (xmppMessage.body.equals("AES_ERROR")) {
                    xmppMessage.delete();
                    //return from here
                    return false;
                }

                if (isLinkPreview(xmppMessage.body)) {
                    xmppMessage.contentType = 28;
                }
                android.util.Log.d("encrpt", "/////// message has been decrypted /////");

                xmppMessage.encryptionStatusType = 0;

                // The generatedId from the key record replaces the message's own, keeping it tied
                // to the key that decrypted it.
                xmppMessage.generatedId = encryptionContent.generatedID;
            }

            android.util.Log.d("encrpt", "////////////////////////////////////////////////////");
        }

        return true;
    }

    private String decryptLocationMessage(XmppMessage xmppMessage, String xmppXml) {
        String newXml = xmppXml;
        EncryptionController.EncryptionContent encryptionContent = EncryptionController.getInstance().getMessageKeyFromGid(xmppMessage.generatedId, xmppMessage.participant);
        // A null key means it is not known locally. The XML is then returned unchanged and the
        // message keeps its encryption status.
        if (encryptionContent.messageKey != null) {

            if (!encryptionContent.messageKey.equals("-1")) {
                newXml = EncryptionController.getInstance().decryptMessage(xmppXml.replace("\n", "").replace(" ", ""),
                        encryptionContent.messageKey.replace("\n", "").replace(" ", ""));
            }
            if (newXml.equals("AES_ERROR")) {
                xmppMessage.delete();
                // Null tells the caller that decryption failed and the message was deleted.
                newXml = null;
            }
            xmppMessage.encryptionStatusType = 0;
            xmppMessage.generatedId = encryptionContent.generatedID;
        }
        return newXml;
    }


    @Override
    public void onReceiveOnlineMessage(final Message message, Date messageTime) {
        final XmppMessage xmppMessage = onReceiveMessage(message, messageTime, 1);

        if (xmppMessage != null) {
            android.util.Log.d("encrpt", "onReceiveOnlineMessage  encryption status===> " + xmppMessage.encryptionStatusType);
            if (decryptTextMessage(xmppMessage)) {
                // Check and insert happen together under this lock, so the same stanza arriving
                // twice is stored once. The duplicate returns here, before any key request,
                // delivery receipt or notification.
                synchronized (ChatController.this) {
                    if (!DataBaseCreator.getInstance().messageExists(message.getStanzaId()))
                        xmppMessage.insert();
                    else
                        return;
                    android.util.Log.d("encrpt", "onReceiveOnlineMessage  msg inserted with status===> " + xmppMessage.xmppId + " " + xmppMessage.encryptionStatusType);
                }

                // Message key not found locally: request the session key from the server
                if (xmppMessage.encryptionStatusType == 1) {

                    // A fresh stanza id for each request. The shared session-key callback can then
                    // tell this reply apart from replies to other requests.
                    final String myPacketId = StanzaIdUtil.newStanzaId();
                    android.util.Log.d("encrpt", "onReceiveOnlineMessage  Before requestsessionkey MypacketId==> " + myPacketId);
                    ArrayList<String> ids = new ArrayList<>();
                    ids.add(message.generatedId);
                    XmppManager.getInstance().getSessionKey(myPacketId, ids, new XmppManager.SessionKeyCallBack() {
                        @Override
                        public void onReceiveSessionKey(GetSessionKeyEvent sessionKeysObject) {
                            android.util.Log.d("encrpt", "onReceiveOnlineMessage  getSessionKey SerVerpacketId==> " + sessionKeysObject.getStanzaId());
                            if (myPacketId.equals(sessionKeysObject.getStanzaId())) {
                                // The callback is removed only once its own reply has arrived, so
                                // it handles one response and is not kept for later ones.
                                XmppManager.getInstance().removeSessionKeyCallback(this);
                                // The results map says, per generatedId, whether a usable key was
                                // obtained from the reply.
                                HashMap<String, Boolean> results = EncryptionController.getInstance().onReceiveSessionKey(sessionKeysObject);
                                if (results.get(message.generatedId)) {
                                    android.util.Log.d("encrpt", "onReceiveOnlineMessage  received seesionkey==> " + xmppMessage.encryptionStatusType);
                                    android.util.Log.d("encrpt", "onReceiveOnlineMessage  meassag id==> " + xmppMessage.xmppId);
                                    // Decrypting again now finds the key stored by
                                    // onReceiveSessionKey. Only a successful decrypt updates the
                                    // row, sends the receipt and notifies.
                                    if (decryptTextMessage(xmppMessage)) {
                                        android.util.Log.d("encrpt", "onReceiveOnlineMessage  meassag encrypted status after decrypt in annonouse==> " + xmppMessage.encryptionStatusType);
                                        xmppMessage.update();
                                        sendDeliveryMessages(xmppMessage.xmppId, xmppMessage.participant, xmppMessage.isGroup == 2);
                                        notifyReceivedOnlineMessage(xmppMessage);
                                    }
                                } else {
                                    // No key came for this generatedId, so the stored message can
                                    // never be read and is removed.
                                    xmppMessage.delete();
                                }
                            }
                        }
                    });
                } else {
                    android.util.Log.d("encrpt", "onReceiveOnlineMessage found msge GID in local  msgID==> " + message.getStanzaId());
                    // The key was already local, so the body was decrypted before insertion. The
                    // receipt and notification go out straight away.
                    sendDeliveryMessages(message.getStanzaId(), xmppMessage.participant, xmppMessage.isGroup == 2);
                    notifyReceivedOnlineMessage(xmppMessage);
                }

            }
        }
    }

    public void notifyReceivedOnlineMessage(XmppMessage message) {
        // Group messages show the member's name as known in that group.
        if (message.isGroup == 2)
            message.senderName = ContactsController.getInstance().getMemberName(message.senderJid, message.participant);

        message.setEmojiText(Emoji.replaceEmoji(message.body, null, AndroidUtilities.dp(20)));
        addToRecentChat(message, RecentChat.RecentType.newMessage, message.isGroup == 2 ? 2 : 1, false);
        // A notification is raised only when the chat screen is not showing or the screen is off.
        if (!ChatFragment.isChatScreenRunning || !AndroidUtilities.isScreenOn())
            new NotificationHandler().generateChatNotificationNew(context, message);
        fireOnReceiveMessageListeners(message);
    }

    public void onReceiveExpiredEvent(String xmppId) {

        XmppMessage message = XmppMessage.getMessageById(xmppId);

        if (message.mediaContent != null && message.body != null) {
            // For media messages the body holds the id of the stored file, which is set to status
            // 6 on expiry.
            File file = File.getFileById(Integer.valueOf(message.body));
            file.status = 6;
            file.update();
        }
        if (message.isGroup == 2) {
            Group group = ContactsController.getInstance().getGroup(message.participant);

            // On expiry, groups and broadcasts get key "-2" and contacts "-1", and the message is
            // sent again after that.
            group.messageKey = "-2";
            group.update();
        } else if (message.isGroup == 1) {
            Contact contact = ContactsController.getInstance().getContactFromLocalArray(message.participant);
            contact.messageKey = "-1";
            contact.update();
        } else if (message.isGroup == 3) {
            BroadCast broadCast = ContactsController.getInstance().getBroadCast(message.participant);
            broadCast.messageKey = "-2";
            broadCast.update();
        }
        resendExpiredMessage(message);
    }

    private void resendExpiredMessage(XmppMessage message) {
        try {
            if (message.contentType == 1) {
                sendMessage(message.body, message.participant, message.xmppId, false, message.isGroup, null, false);
            } else if (message.contentType == 6) {
                sendImageFileMessage(message.participant, null, message.isGroup, message);
            } else if (message.contentType == 5) {
                sendAudioFileMessage(message.participant, null, null, message.isGroup, message);
            } else if (message.contentType == 7 || message.contentType == 21) {
                sendVideoMessage(message.participant, message.mediaContent, message.isGroup, null, message);
            }
            //voice message
            if (message.contentType == 17) {
                sendVoiceMessageFile(message.participant, null, message.isGroup, message);
            } else if (message.contentType == 16) {
                sendVCardMessage(message.participant, null, message.isGroup, message);
            } else if (message.contentType == 16) {
                sendLocationMessage(message.participant, message.isGroup, message, null, message.xmppId);
            }
        } catch (Exception e) {
            Log.exception(e);
        }
    }

    private XmppMessage onReceiveMessage(Message message, Date messageTime, int contentType) {
        synchronized (onReceiveMessageLockMethod) {
            // A stanza carrying a group element is a group message, and the group jid becomes the
            // conversation id.
            boolean isGroup = message.group == null ? false : true;
            String sender = null;
            boolean isSync = message.getSync() == null ? false : message.getSync().equals("yes") ? true : false;
            String jid;
            boolean isNotMyMsge = true;

            if (isGroup) {
                jid = message.group.jid;
                // The sender is the local part of the from address with "sf" removed, e.g.
                // "sf12345@host/res" gives "12345".
                sender = message.getFrom().toString().split("@")[0].replace("sf", "");
                // The own number is compared without its first two characters. Synced copies
                // always count as own messages.
                isNotMyMsge = !isSync && !sender.equals(UserProfile.loggedInAccount.userNumber.substring(2));
            } else {
                String msgFrom = message.getFrom().toString().split("@")[0].replace("sf", "");
                // When the stanza has no to address, the own number stands in as the recipient.
                String msgTo = message.getTo() == null ? UserProfile.loggedInAccount.userNumber.substring(2) : message.getTo().toString().split("@")[0].replace("sf", "");
                isNotMyMsge = !isSync && !msgFrom.equals(UserProfile.loggedInAccount.userNumber.substring(2));

                // Synced and incoming chats are filed under the sender. Own outgoing messages
                // echoed back are filed under the recipient.
                if (isSync) {
                    jid = msgFrom;
                } else if (isNotMyMsge) {
                    jid = msgFrom;
                } else {
                    jid = msgTo;
                }
            }
            // Messages for a group not in the local list are dropped, and the caller gets null.
            if (isGroup && ContactsController.getInstance().getGroup(jid) == null) {
                return null;
            }
            // Status 1 marks incoming, 2 outgoing.
            int status = isNotMyMsge ? 1 : 2;
            if (isNotMyMsge) {
                ChatUtilities.checkTheSenderContact(isGroup ? sender : jid);
            }
            int encryptionStatus = 0;
            // An empty or "-1" generatedId means the message is not encrypted. Otherwise status 1
            // is set when the key for it is not held locally.
            if ((message.generatedId != null && !message.generatedId.trim().equals("") && !message.generatedId.equals("-1"))) {
                EncryptionController.EncryptionContent encryptionContent = EncryptionController.getInstance().getMessageKeyFromGid(message.generatedId, jid);
                if (encryptionContent.messageKey == null) {
                    encryptionStatus = 1;
                }
            }
            XmppMessage myMessage = new XmppMessage(message.getStanzaId(),
                    jid, sender,
                    message.getBody(),
                    messageTime,
                    status,
                    0,
                    0,
                    isGroup ? 2 : 1,
                    contentType,
                    null,
                    null,
                    null,
                    null,
                    null,
                    encryptionStatus,
                    message.generatedId != null ? message.generatedId : null);
            return myMessage;
        }
    }

    @Override
    public void onReceiveAckMessage(String messageId, String with, int status) {
        // For statuses 3 and 4 the id may be a comma-separated list, e.g. "a, b", and each trimmed
        // id gets delivery status 2. A blank message holding only the id is updated, so other
        // stored fields are not loaded.
        if (status == 3 || status == 4) {
            if (messageId.contains(",")) {
                String[] separated = messageId.split(",");
                for (int i = 0; i < separated.length; i++) {
                    XmppMessage dbMessage = new XmppMessage();
                    dbMessage.xmppId = separated[i].trim();
                    dbMessage.deliveryStatus = 2;
                    dbMessage.update();
                }
            } else {
                XmppMessage dbMessage = new XmppMessage();
                dbMessage.xmppId = messageId;
                dbMessage.deliveryStatus = 2;
                dbMessage.update();
            }
            return;
        }
        // Other statuses need a single id that can be found in storage.
        if (messageId == null || messageId.equals(""))
            return;


        final XmppMessage ackedMessage = XmppMessage.getMessageById(messageId);
        if (ackedMessage == null)
            return;
        // Group and broadcast acks mark the message sent and read once. Non-text messages take the
        // ack time as their date.
        if (ackedMessage.isGroup == 2 || ackedMessage.isGroup == 3) {
            if (ackedMessage.type != 1) {
                ackedMessage.type = 2;
                ackedMessage.readStatus = 1;
                if (ackedMessage.contentType != 1) {
                    ackedMessage.date = new Date();
                }
            }
            ackedMessage.deliveryStatus = 1;

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Content types 18, 19 and 12 are updated in memory and shown but never
                    // written back on ack.
                    if (ackedMessage.contentType != 18 && ackedMessage.contentType != 19 && ackedMessage.contentType != 12)
                        ackedMessage.update();
                }
            });

            // Status 2 updates storage only, with no recent-chat entry or listener call.
            if (status != 2) {

                if (ackedMessage.isGroup == 2) {
                    addToRecentChat(ackedMessage, RecentChat.RecentType.deliveryMessage, 2, false);
                } else {
                    addToRecentChat(ackedMessage, RecentChat.RecentType.deliveryMessage, 3, false);
                }
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onReceiveDeliveryMessage(ackedMessage);
                }
            }
            return;
        } else {
            // Type 1 messages in one-to-one chats only record delivery, with no change to type,
            // read status or date.
            if (ackedMessage.type == 1) {
                ackedMessage.deliveryStatus = 1;
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        ackedMessage.update();
                    }
                });
            }
            else {
                ackedMessage.type = 2;
                ackedMessage.readStatus = 1;
                XmppMessage temBroadcastMessage = null;
                if (ackedMessage.contentType != 1) {
                    Date currentDate = new Date();
                    // The seen time is used as the date only when it lies in the past, otherwise
                    // the current time.
                    if (ackedMessage.seenTime != null && ackedMessage.seenTime.getTime() < currentDate.getTime())
                        ackedMessage.date = ackedMessage.seenTime;
                    else
                        ackedMessage.date = currentDate;
                }
                // A one-to-one copy sent through a broadcast also marks its broadcast message
                // read, and listeners hear about both.
                if (ackedMessage.broadcastXmppId != null) {
                    temBroadcastMessage = XmppMessage.getMessageById(ackedMessage.broadcastXmppId);
                    if (temBroadcastMessage != null) {
                        temBroadcastMessage.type = 2;
                        temBroadcastMessage.readStatus = 1;
                    }
                }
                final XmppMessage conBroadcastMessage = temBroadcastMessage;
                // Database writes run on the executor, while listeners are notified right away
                // from the in-memory objects.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (conBroadcastMessage != null)
                            conBroadcastMessage.update();
                        ackedMessage.update();
                    }
                });

                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onReceiveAckMessage(ackedMessage);
                    if (conBroadcastMessage != null)
                        listeners.get(i).onReceiveAckMessage(conBroadcastMessage);
                }
                addToRecentChat(ackedMessage, RecentChat.RecentType.deliveryMessage, 1, false);
            }
        }
    }


}
