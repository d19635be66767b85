package com.mitevan.controller.ChatController;
import com.mitevan.controller.ContactsController;
import com.mitevan.controller.FilesController;
import com.mitevan.controller.RecentChatListener;
import com.mitevan.controller.UserController;
import com.mitevan.controller.WebRTCPackage.LooperExecutor;
import com.mitevan.controller.XmppManager;
import com.mitevan.controller.security.EncryptionController;
import com.mitevan.model.Contact;
import com.mitevan.model.DataBaseCreator;
import com.mitevan.model.Group;
import com.mitevan.model.GroupMember;
import com.mitevan.model.RecentChat;
import com.mitevan.model.UserProfile;
import com.mitevan.model.XmppMessage;
import com.mitevan.utilities.BlaBlaPreferences;
import com.mitevan.utilities.Log;
import com.mitevan.utilities.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import org.jivesoftware.smack.packet.DeliveryItem;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.id.StanzaIdUtil;
import org.jivesoftware.smackx.LoginData.OfflineMessageItem;
import org.jivesoftware.smackx.SessionKeysId.GetSessionKeyEvent;
import org.jivesoftware.smackx.archive.ArchiveEvent;
import org.jivesoftware.smackx.archive.ArchiveMessageEvent;
import org.jivesoftware.smackx.chatstates.ChatState;

public class ChatController implements ChatListener {

    private Group tmpGroup;
    private LooperExecutor executor;

    private ArrayList<RecentChatListener> recentChatListeners = new ArrayList<>();
    public ArrayList<ChatViewListener> listeners = new ArrayList<>();
    public void onReceiveOfflineMessages(ArrayList<OfflineMessageItem> messages) {
        try {
            android.util.Log.d("encrpt", "onReceiveOfflineMessages");
            ArrayList<XmppMessage> offlineMessages = new ArrayList<XmppMessage>();
            // These are the session key ids missing for this batch. If any are missing, every
            // stored non-event message is marked with encryption status 1 until the keys arrive.
            ArrayList<String> allMessageids=OfflineUtil.getAllMissingSessionKeysIds(messages);

            // 1 when session keys are missing, 0 otherwise
            int encryptionStatus = allMessageids.size() > 0 ? 1 : 0;

            for (int i = 0; i < messages.size(); i++) {

                OfflineMessageItem offlineMessageItem = messages.get(i);
                boolean isGroup = offlineMessageItem.groupJid != null;
                Message message = offlineMessageItem.getMessageObject();
                String eventType = offlineMessageItem.eventType;
                Date time = Utils.getFormatedDate(messages.get(i).stamp);
                String participant = isGroup ? offlineMessageItem.groupJid : offlineMessageItem.from.split("@")[0].replace("sf", "");
                String senderJid = isGroup ? offlineMessageItem.from.split("@")[0].replace("sf", "") : null;

                //To check if a message with same ID is already there.
                boolean messageExists = DataBaseCreator.getInstance().messageExists(message.getStanzaId());

                if (!messageExists) {

                    if (processMessageFromEvent(offlineMessages, encryptionStatus, offlineMessageItem.getFileMessageEvent(), offlineMessageItem.getMessageObject(), eventType, time, participant, senderJid)) {
                        // processMessageFromEvent appends to the list when it returns true, so the
                        // newly built message is the last element.
                        XmppMessage xmppMessage = offlineMessages.get(offlineMessages.size() - 1);
                        if (!xmppMessage.isEvent) {
                            xmppMessage.encryptionStatusType = encryptionStatus;
                        }


                    }
                }
            }

            // Insert all messages into Db here
            XmppMessage.insertMultiple(offlineMessages);

            if (allMessageids.size() > 0) {
                final String myPacketId = StanzaIdUtil.newStanzaId();
                android.util.Log.d("encrpt", "onReceiveOfflineMessages  Before Requist session key my packetid==> " + myPacketId);

                XmppManager.getInstance().getSessionKey(myPacketId, allMessageids, new XmppManager.SessionKeyCallBack() {
                    @Override

                    public void onReceiveSessionKey(GetSessionKeyEvent sessionKeysObject) {
                        android.util.Log.d("encrpt", "onReceiveOfflineMessages  onReceiveSessionKey SerVerpacketId==> " + sessionKeysObject.getStanzaId());

                        // Other session-key replies can reach this callback, so only the reply to
                        // this request's packet id is handled, and the callback unregisters itself
                        // so it runs once.
                        if (myPacketId.equals(sessionKeysObject.getStanzaId())) {
                            ArrayList<XmppMessage> finalMessages = new ArrayList<>();
                            XmppManager.getInstance().removeSessionKeyCallback(this);
                            HashMap<String, Boolean> results = EncryptionController.getInstance().onReceiveSessionKey(sessionKeysObject);
                            for (int i = 0; i < offlineMessages.size(); i++) {
                                // A message whose generatedId the key results marked false is
                                // deleted from the database and not shown. Messages without a
                                // generatedId are always kept. An id absent from the results map
                                // unboxes a null Boolean and throws.
                                if(offlineMessages.get(i).generatedId!=null && !results.get(offlineMessages.get(i).generatedId)) {
                                    XmppMessage messageToDelete = offlineMessages.get(i);
                                    messageToDelete.delete();
                                } else {
                                    finalMessages.add(offlineMessages.get(i));
                                }
                            }
                            // This reads element 0 of offlineMessages, so it throws if that list
                            // is empty. The key request only runs when some key ids were missing,
                            // even if every message was skipped as a duplicate.
                            android.util.Log.d("encrpt", "onReceiveOfflineMessages  onReceiveSessionKey Gid==> " + offlineMessages.get(0).generatedId);
                            // Decrypting and notifying happen only after the keys arrive, so
                            // listeners never see messages whose keys were still missing.
                            downloadFilesAndDecryptMessages(finalMessages);
                            notifyReceivedOfflineMessages(finalMessages);

                        }
                    }
                });
            }
            else {
                downloadFilesAndDecryptMessages(offlineMessages);
                // News Message Broadcast
                notifyReceivedOfflineMessages(offlineMessages);
            }

        } catch (Exception e) {
            Log.exception(e);
        }
    }


    @Override
    public void onReceiveArchivedMessage(final ArchiveMessageEvent newArchivedMessage, Message.Type type, final int typeOfRetrieving, String with) {
        Log.normal(" onReceiveArchivedMessage()");

        boolean isGroup = type == Message.Type.groupchat;
        final String archiveWith = with.split("@")[0].replace("sf", "");
        final ArrayList<XmppMessage> archivedMessages = new ArrayList<>();
        ArrayList<String> sessionKeyIds = new ArrayList<>();
        for(int i=0 ;i < newArchivedMessage.archiveEvent.size() ; i++){
            sessionKeyIds.add(newArchivedMessage.archiveEvent.get(i).generatedId);
        }
        // Unlike the offline path, the ids here come from every archive event, including ones
        // already stored. checkForKeys narrows them to keys missing for this conversation.
        ArrayList<String> missingSessionKeyIds = EncryptionUtil.checkForKeys(sessionKeyIds, archiveWith);
        int encryptionStatus = missingSessionKeyIds.size() > 0 ? 1 : 0;
        for (int i = 0; i < newArchivedMessage.archiveEvent.size(); i++) {

            ArchiveEvent archiveEvent = newArchivedMessage.archiveEvent.get(i);
            boolean messageExists = DataBaseCreator.getInstance().messageExists(archiveEvent.messageId);

            if (!messageExists) {

                String body = archiveEvent.body;
                int status = Integer.parseInt(archiveEvent.messageStatus);
                // An all-zero timestamp means no delivery time yet, so it becomes null instead of
                // a parsed date. The same applies to the seen time below.
                Date deliveryTime = archiveEvent.deliveryTime.trim().equals("0000-00-00T00:00:00Z") ? null : Utils.getFormatedDate(newArchivedMessage.archiveEvent.get(i).deliveryTime);
                Date seenTime = archiveEvent.seenTime.trim().equals("0000-00-00T00:00:00Z") ? null : Utils.getFormatedDate(newArchivedMessage.archiveEvent.get(i).seenTime);
                String eventType = archiveEvent.eventType;
                Date time = Utils.getFormatedDate(archiveEvent.stamp);


                String participant = null;
                String senderJid = null;
                if (isGroup) {
                    participant = archiveEvent.to;
                    // The event's groupJid is overwritten with the "to" address, which the group
                    // branch treats as the group.
                    newArchivedMessage.archiveEvent.get(i).groupJid = participant;
                    senderJid = archiveEvent.from.split("@")[0].replace("sf", "");
                } else {
                    String from = archiveEvent.from.split("@")[0].replace("sf", "");
                    String to = archiveEvent.to.split("@")[0].replace("sf", "");
                    // userNumber.substring(2) drops the first two characters to match the bare
                    // sender form. In a one-to-one chat the participant is whichever side is not
                    // the logged-in user.
                    participant = from.equals(UserProfile.loggedInAccount.userNumber.substring(2))?to:from;
                }
                String contactName = null;
                if(isGroup){
                    contactName = ContactsController.getInstance().getMemberName(senderJid, participant);
                }
                if (processMessageFromEvent(archivedMessages, encryptionStatus, archiveEvent.getFileMessageEvent(), archiveEvent.getMessageObject(), eventType, time, participant, senderJid)) {
                    XmppMessage xmppMessage = archivedMessages.get(archivedMessages.size() - 1);
                    if (!xmppMessage.isEvent) {
                        xmppMessage.encryptionStatusType = encryptionStatus;
                    }
                    // The archive supplies status and times, which overwrite the defaults set by
                    // processMessageFromEvent.
                    xmppMessage.deliveryStatus = status;
                    xmppMessage.deliverytime = deliveryTime;
                    xmppMessage.seenTime = seenTime;
                    xmppMessage.senderName = contactName;

                }
            }
        }

        // Just insert all messages here
        XmppMessage.insertMultiple(archivedMessages);
        
        if(missingSessionKeyIds.size()>0) {
            final String myPacketId = StanzaIdUtil.newStanzaId();
            XmppManager.getInstance().getSessionKey(myPacketId, missingSessionKeyIds, new XmppManager.SessionKeyCallBack() {
                @Override
                public void onReceiveSessionKey(GetSessionKeyEvent sessionKeysObject) {
                    if (myPacketId.equals(sessionKeysObject.getStanzaId())) {
                        XmppManager.getInstance().removeSessionKeyCallback(this);
                        HashMap<String, Boolean> results = EncryptionController.getInstance().onReceiveSessionKey(sessionKeysObject);
                        ArrayList<XmppMessage> finalArchivedMessages = new ArrayList<>();
                        for (int i = 0; i < archivedMessages.size(); i++) {
                            // This keeps the same rule as the offline path: drop messages whose
                            // key failed, keep messages without a generatedId, and throw on an id
                            // missing from the results.
                            if(archivedMessages.get(i).generatedId!=null && !results.get(archivedMessages.get(i).generatedId)) {
                                XmppMessage messageToDelete = archivedMessages.get(i);
                                messageToDelete.delete();
                            } else {
                                finalArchivedMessages.add(archivedMessages.get(i));
                            }
                        }
                        downloadFilesAndDecryptMessages(finalArchivedMessages);
                        notifyReceivedArchivedMessage(typeOfRetrieving, archiveWith, finalArchivedMessages);
                    }
                }

            });
        } else {
            downloadFilesAndDecryptMessages(archivedMessages);
            notifyReceivedArchivedMessage(typeOfRetrieving, archiveWith, archivedMessages);
        }
    }


    @Override
    public void onReceiveDeliveryMessage(String from, String messageId, final Date date) {

        final XmppMessage deliverdMessage = XmppMessage.getMessageById(messageId);
        if (deliverdMessage == null) return;

        deliverdMessage.deliveryStatus = 1;
        deliverdMessage.type = 2;

        // The delivery time is never earlier than the send time. If the reported date is before
        // the message date, the message date is used instead.
        if (deliverdMessage.date != null && date.getTime() < deliverdMessage.date.getTime())
            deliverdMessage.deliverytime = deliverdMessage.date;
        else
            deliverdMessage.deliverytime = date;

        addToRecentChat(deliverdMessage, RecentChat.RecentType.deliveryMessage, deliverdMessage.isGroup, false);

        for (int i = 0; i < listeners.size(); i++)
            listeners.get(i).onReceiveDeliveryMessage(deliverdMessage);

        // Messages with these content types still update the recent chat and listeners, but are
        // not written back to the database here.
        if(deliverdMessage.contentType == 18
                || deliverdMessage.contentType == 19
                || deliverdMessage.contentType == 12)
            return;
        // The database update runs on the executor, after the listeners already got the changed
        // in-memory object.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                deliverdMessage.update();
            }
        });
    }

    @Override
    public void onReceiveChatState(String from, ChatState chatState) {
        Contact contact = ContactsController.getInstance().getContactFromLocalArray(from);
        if (chatState == ChatState.composing) {
            // getContactFromLocalArray is dereferenced without a check, so a state from a sender
            // not in the local array throws. resetContactTyping is started only on composing.
            contact.typing = true;
            resetContactTyping(from);
        }
        else {
            contact.typing = false;
        }
        for (int i =0; i< listeners.size(); i++){
            listeners.get(i).onReceiveChatState(from, chatState);
        }
        for(RecentChatListener recentChatListener : recentChatListeners){
            recentChatListener.onReceiveChatState(from, chatState);
        }
    }

    @Override
    public void onReceiveMessageStatusResponse(final ArrayList<DeliveryItem> deliveryItems) {

        final ArrayList<XmppMessage> messages = new ArrayList<>();
        // The whole batch is handled on the executor. Listeners are called from that thread, once,
        // with every message that was found.
        executor.execute(new Runnable() {
            @Override
            public void run() {

                for (DeliveryItem item : deliveryItems) {

                    if (item.getMessageId() != null && !item.getMessageId().equals(""))
                        if (item.getStatus().equals("1") || item.getStatus().equals("2")) {

                            final XmppMessage message = XmppMessage.getMessageById(item.getMessageId());
                            if (message != null) {
                                message.deliveryStatus = Integer.valueOf(item.getStatus());
                                message.readStatus= 1;
                                // All-zero times are ignored, so an existing delivery or seen time
                                // is not cleared.
                                if (!item.getDeliverytime().equals("0000-00-00T00:00:00Z"))
                                    message.deliverytime = Utils.getFormatedDate(item.getDeliverytime());
                                if (!item.getSeentime().equals("0000-00-00T00:00:00Z"))
                                    message.seenTime = Utils.getFormatedDate(item.getSeentime());

                                messages.add(message);
                                addToRecentChat(message, RecentChat.RecentType.deliveryMessage, message.isGroup, false);
                                // For these content types the participant is cleared before the
                                // update, after the recent chat entry has already used it.
                                if (message.contentType == 18 || message.contentType == 19 || message.contentType == 12)
                                    message.participant = null;
                                message.update();
                            }
                        }
                }
                for (int i = 0; i < listeners.size(); i++)
                    listeners.get(i).onReceiveMessageStatusResponse(messages);
            }
        });

    }

    @Override
    public void onGroupCreated(String groupJid, String groupSubject, String packetId, boolean isPrivate, String groupVersion) {

        // tmpGroup may hold a group prepared before this callback, with its picture and members.
        // It is reused only when its jid matches. Otherwise a fresh group with no members and no
        // picture is built.
        if (tmpGroup == null || !tmpGroup.jid.equals(groupJid)) {
            tmpGroup = new Group();
            tmpGroup.jid = groupJid;
            tmpGroup.name = groupSubject;
            tmpGroup.groupMembers=null;
        }

        tmpGroup.creationTime = new Date();
        tmpGroup.muteNotification = BlaBlaPreferences.getInstance().getGroupeChatAlertStatus();
        tmpGroup.preventNotification = BlaBlaPreferences.getInstance().getGroupChatPreventNotificationsStatus();
        tmpGroup.muteInternalNotification = BlaBlaPreferences.getInstance().getIncomingMessageSoundStatus() ? 0 : 1;

        if (tmpGroup.file != null && tmpGroup.file.firstLocalLocation != null) {
            // The picture is thumbnailed, stored as a file row, and uploaded only when a local
            // image was attached to the prepared group.
            tmpGroup.file.secondLocalLocation = FilesController.getInstance().saveImageThumInInternalStorage(FilesController.sdCardDirectory + tmpGroup.file.firstLocalLocation, FilesController.TransferReason.groupPicture, 3, tmpGroup.jid);
            tmpGroup.file.direction = 1;
            tmpGroup.file.status = 3;
            tmpGroup.file.type = 3;
            tmpGroup.file.id = tmpGroup.file.insert();
            ContactsController.getInstance().uploadGroupImage(tmpGroup);
        }
        tmpGroup.insert();
        ContactsController.getInstance().addToGroups(tmpGroup);

        // Created New Group
        XmppMessage createGroupMessage = new XmppMessage(packetId, groupJid, UserProfile.loggedInAccount.userNumber.substring(2), tmpGroup.name, tmpGroup.creationTime, 2, 1, 1, 2, 8, null, null, null, null,  null, -1, null);
        // Two messages share the packet id. The database keeps the bare subject as the body, while
        // the recent chat shows the descriptive text.
        XmppMessage createGroupMessageRecent = new XmppMessage(packetId, groupJid, UserProfile.loggedInAccount.userNumber.substring(2), "created the group with subject " + tmpGroup.name, tmpGroup.creationTime, 2, 1, 1, 2, 8, null, null, null, null, null, -1, null);
        createGroupMessage.insert();

        addToRecentChat(createGroupMessageRecent, RecentChat.RecentType.newMessage, 2, false);

        GroupMember owner = new GroupMember();
        owner.groupId = groupJid;
        owner.joinTime = tmpGroup.creationTime;
        owner.memberId = UserProfile.loggedInAccount.userNumber.substring(2);
        owner.memberName = UserProfile.loggedInAccount.userName;
        owner.role = 0;
        owner.file = UserProfile.loggedInAccount.file;
        owner.publicKey=UserProfile.loggedInAccount.publicKey;
        // The creator is stored as a member with role 0 before any invitations are sent.
        owner.insert();
        ContactsController.getInstance().addGroupMember(owner);

        if (tmpGroup.groupMembers != null)
            inviteContacts(groupJid, tmpGroup.groupMembers);

        for (int i = 0; i < listeners.size(); i++)
            listeners.get(i).onGroupCreated(tmpGroup);
        // tmpGroup is cleared after the listeners run, so a later creation never reuses this
        // group's state.
        tmpGroup=null;
        UserController.getInstance().updateGroupVersion(groupVersion,false);

    }



}
