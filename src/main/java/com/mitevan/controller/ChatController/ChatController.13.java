package com.mitevan.controller.ChatController;
import android.content.Context;

import com.mitevan.R;
import com.mitevan.controller.ContactsController;
import com.mitevan.controller.FilesController;
import com.mitevan.controller.NewFileController;
import com.mitevan.controller.NotificationHandler;
import com.mitevan.controller.XmppManager;
import com.mitevan.controller.security.EncryptionController;
import com.mitevan.model.BroadCastMember;
import com.mitevan.model.Group;
import com.mitevan.model.GroupMember;
import com.mitevan.model.RecentChat;
import com.mitevan.model.UserProfile;
import com.mitevan.model.WebservicesModel.FileResponse;
import com.mitevan.model.XmppMessage;
import com.mitevan.utilities.NotificationCenter;
import com.mitevan.view.BlaBlaApplication;
import com.mitevan.view.ChatFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.FilesModule.ReceiveFileMessageEvent;

/**
 * Receives chat events and turns them into stored XmppMessage rows, recent-chat entries,
 * notifications and callbacks to the registered ChatViewListener instances.
 */
public class ChatController implements ChatListener {


    /**
     * Holder-class singleton: INSTANCE is built on first access to Loader, using the application
     * instance as context, so it needs no explicit locking.
     */
    private static class Loader {
        static ChatController INSTANCE = new ChatController(BlaBlaApplication.getInstance());
    }

    /**
     * Listeners are called in list order on the calling thread. Adding or removing one during a
     * dispatch loop changes which ones are reached in that pass.
     */
    public ArrayList<ChatViewListener> listeners = new ArrayList<>();

    private Context context;

    /**
     * Same flow as uploadAudioMessage, except that the success path also calls getWaveBytes before
     * update, so the waveform data is filled in before the row is saved.
     */
    public void uploadVoiceMessage(final XmppMessage uploadedMessage, final NewFileController.UploadResponse uploadResponse) {
        final String pathToUploadFrom = EncryptionController.getInstance().encryptFile(uploadedMessage.mediaContent.firstLocalLocation, uploadedMessage.mediaContent.fileKey);
        // encryptFile's result is compared with the source path: a different path means a separate
        // encrypted copy was written, and that copy is temporary and deleted in both onSuccess and
        // onFailed. An equal path means the original was uploaded as-is and must not be deleted.
        final boolean encrypted = !pathToUploadFrom.equals(uploadedMessage.mediaContent.firstLocalLocation);
        NewFileController.getInstance().uploadFile(pathToUploadFrom, "audio", uploadedMessage.mediaContent.firstLocalLocation, new NewFileController.UploadResponse() {
            @Override
            public void onSuccess(FileResponse fileResponse) {
                uploadedMessage.mediaContent.remoteLocation = fileResponse.location;
                // Status 1 marks a finished upload and status 6 a failed one. Both are saved
                // through update() before listeners or the notification are told.
                uploadedMessage.mediaContent.status = 1;
                uploadedMessage.mediaContent.fileSize = fileResponse.fileSize;
                // Must run before update(); otherwise whatever getWaveBytes sets on mediaContent
                // is not included in the saved row.
                uploadedMessage.mediaContent.getWaveBytes();
                uploadedMessage.mediaContent.update();
                if (encrypted) {
                    java.io.File file = new java.io.File(pathToUploadFrom);
                    file.delete();
                }
                if (uploadResponse != null) {
                    uploadResponse.onSuccess(fileResponse);
                }
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedUploadComplete, true, uploadedMessage.participant, uploadedMessage.mediaContent);
            }

            @Override
            public void onFailed(String failedString) {
                uploadedMessage.mediaContent.status = 6;
                uploadedMessage.mediaContent.update();
                if (encrypted) {
                    java.io.File file = new java.io.File(pathToUploadFrom);
                    file.delete();
                }
                if (uploadResponse != null) {
                    uploadResponse.onFailed(failedString);
                }
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedUploadComplete, false, uploadedMessage.participant, uploadedMessage.mediaContent);
            }
        }, new NewFileController.OnProgress() {

            @Override
            public void onProgress(int totalSession, long length, long currentPosition) {
                // Progress is stored by media id before the notification is posted, so a receiver
                // can read progressFilesValues for that id at once. The trailing 3 is passed on
                // unchanged to didReceivedProgress.
                FilesController.progressFilesValues.put(uploadedMessage.mediaContent.id, new FilesController.ProgressStruct(length, currentPosition));
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedProgress, uploadedMessage.participant, uploadedMessage.mediaContent.id, 3);
            }
        });
    }

    /**
     * Uploads a non-voice audio attachment under the "audio" type. The unencrypted local path is
     * passed as the third argument next to the path actually uploaded.
     */
    public void uploadAudioMessage(final XmppMessage uploadedMessage, final NewFileController.UploadResponse uploadResponse) {
        final String pathToUploadFrom = EncryptionController.getInstance().encryptFile(uploadedMessage.mediaContent.firstLocalLocation, uploadedMessage.mediaContent.fileKey);
        final boolean encrypted = !pathToUploadFrom.equals(uploadedMessage.mediaContent.firstLocalLocation);
        NewFileController.getInstance().uploadFile(pathToUploadFrom, "audio", uploadedMessage.mediaContent.firstLocalLocation, new NewFileController.UploadResponse() {

            @Override
            public void onSuccess(FileResponse fileResponse) {
                uploadedMessage.mediaContent.remoteLocation = fileResponse.location;
                uploadedMessage.mediaContent.status = 1;
                uploadedMessage.mediaContent.fileSize = fileResponse.fileSize;
                uploadedMessage.mediaContent.update();
                if (encrypted) {
                    java.io.File file = new java.io.File(pathToUploadFrom);
                    file.delete();
                }
                if (uploadResponse != null) {
                    uploadResponse.onSuccess(fileResponse);
                }
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedUploadComplete, true, uploadedMessage.participant, uploadedMessage.mediaContent);
            }

            @Override
            public void onFailed(String failedString) {
                uploadedMessage.mediaContent.status = 6;
                uploadedMessage.mediaContent.update();
                if (encrypted) {
                    java.io.File file = new java.io.File(pathToUploadFrom);
                    file.delete();
                }
                if (uploadResponse != null) {
                    uploadResponse.onFailed(failedString);
                }
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedUploadComplete, false, uploadedMessage.participant, uploadedMessage.mediaContent);
            }
        }, new NewFileController.OnProgress() {

            @Override
            public void onProgress(int totalSession, long length, long currentPosition) {
                FilesController.progressFilesValues.put(uploadedMessage.mediaContent.id, new FilesController.ProgressStruct(length, currentPosition));
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedProgress, uploadedMessage.participant, uploadedMessage.mediaContent.id, 3);
            }
        });
    }

    /**
     * Chooses the transport by messageType: 2 sends to a group, 3 sends a broadcast, and any other
     * value sends one-to-one. Only the broadcast path stores anything locally.
     */
    private void sendTextMessageToServer(String messageBody, String participantJid, int messageType, ArrayList<BroadCastMember> broadCastMembers, String sessionKeyId, String messageId,
                                         String encryptedMessage, String signedHashedMessage) {
        if (messageType == 2)
            XmppManager.getInstance().sendGroupMessage(participantJid, encryptedMessage, signedHashedMessage, messageId, sessionKeyId);
        else if (messageType == 3) {
            // A broadcast stores one XmppMessage per member, all sharing messageId, before
            // anything is sent. If sending fails, those per-member rows stay stored.
            ArrayList<XmppMessage> membersMessages = createXmppMessagesForBroadCast(messageBody, broadCastMembers, 1, messageId);
            XmppMessage.insertMultiple(membersMessages);
            XmppManager.getInstance().sendBroadcastMessage(broadCastMembers, messageBody, messageId, encryptedMessage, sessionKeyId);
        } else {
            XmppManager.getInstance().sendMessage(participantJid, encryptedMessage, signedHashedMessage, messageId, sessionKeyId);
        }
    }

    /**
     * For each message, sends a delivery receipt first. Text (contentType 1) is then decrypted and
     * saved only when decryption succeeds. Any other message with media has encryptionStatusType
     * cleared to 0 and is saved before its file download starts.
     */
    private void downloadFilesAndDecryptMessages(ArrayList<XmppMessage> xmppMessages) {
        for (int i = 0; i < xmppMessages.size(); i++) {
            XmppMessage xmppMessage = xmppMessages.get(i);
            sendDeliveryMessages(xmppMessage.xmppId, xmppMessage.participant, xmppMessage.isGroup == 2);
            if (xmppMessage.contentType == 1) {
                boolean decrypted = decryptTextMessage(xmppMessage);
                if (decrypted)
                    xmppMessage.update();
            } else if (xmppMessage.mediaContent != null) {
                xmppMessage.encryptionStatusType = 0;
                xmppMessage.update();
                downloadFile(xmppMessage);
            }
        }
    }


    /**
     * Maps an event code string to zero or more XmppMessage rows appended to otherMessages. It
     * returns false only when a text, file or sticker message cannot be parsed, and the caller is
     * expected to drop it. Unknown codes add nothing and still return true.
     */
    private boolean processMessageFromEvent(ArrayList<XmppMessage> otherMessages, int messageType, ReceiveFileMessageEvent receiveFileMessageEvent, Message messageObject, String event, Date date, String receiverJid, String senderJid) {
        switch (event) {
            // Codes "0" and "1" are both handled as plain text, parsed with content type 1.
            case "1":
            case "0":
                XmppMessage xmppMessage = onReceiveMessage(messageObject, date, 1);
                if (xmppMessage == null) {
                    return false;
                }
                otherMessages.add(xmppMessage);
                android.util.Log.d("encrpt", "processMessageFromEvent  receiveTXT msgID===> " + xmppMessage.xmppId);
                break;
            case "7":
                XmppMessage xmppMessage1 = onReceiveFileMessage(receiveFileMessageEvent, messageObject, date, false);
                if (xmppMessage1 == null) {
                    return false;
                }
                otherMessages.add(xmppMessage1);
                break;
            case "2":
                XmppMessage newGroupMessage = new XmppMessage(messageObject.getStanzaId(), receiverJid, senderJid, messageObject.getBody(), date, 1, 1,
                        1, 2, 9, null, null, null, null, null, 0, null);
                otherMessages.add(newGroupMessage);
                break;
            case "3":
                XmppMessage removePictureMessage = new XmppMessage(messageObject.getStanzaId(), receiverJid, senderJid, BlaBlaApplication.getInstance().getString(R.string.changed_group_picture), date, 1,
                        1, 1, 2, 10, null, null, null, null, null, 0, null);
                otherMessages.add(removePictureMessage);
                break;
            case "4":
                String status, memberId;
                boolean isYouOperation;
                XmppMessage contactAddedToGroup = null;
                // The body is a comma-separated list of member JIDs. For example, "sf2012345@host"
                // becomes memberId "2012345" once the "sf" marker and the domain are removed.
                String[] listMembers = messageObject.getBody().trim().split(",");
                for (String member : listMembers) {
                    memberId = member.split("@")[0].replace("sf", "").trim();
                    // The first two characters of the logged-in number are dropped before
                    // comparing, so memberId is expected without that prefix. A logged-in number
                    // shorter than 2 characters throws here.
                    isYouOperation = UserProfile.loggedInAccount.userNumber.substring(2).equals(memberId);
                    status = isYouOperation ? BlaBlaApplication.getInstance().getString(R.string.you_joined) : BlaBlaApplication.getInstance().getString(R.string.joined);
                    contactAddedToGroup = new XmppMessage(messageObject.getStanzaId(), receiverJid, memberId, status, date, isYouOperation ? 2 : 1, 1, 1,
                            2, 12, null, null, null, null, null, 0, null);
                    contactAddedToGroup.isEvent = true;
                    otherMessages.add(contactAddedToGroup);

                    GroupMember groupMember = new GroupMember();
                    groupMember.groupId = messageObject.group.jid;
                    groupMember.memberId = memberId;
                    groupMember.role = 1;
                    groupMember.joinTime = date;
                    // The member row is saved with role 1, and any cached member is updated to
                    // match, so the cache and storage agree.
                    groupMember.update();
                    GroupMember member1 = ContactsController.getInstance().getMemberInSpecificGroup(messageObject.group.jid, groupMember.memberId);
                    if (member1 != null) {
                        member1.role = 1;
                        ContactsController.getInstance().addGroupMember(member1);
                    }
                    android.util.Log.d("encrpt", "processMessageFromEvent  contacts invited===> " + memberId);

                }
                // A fresh Group carrying only the jid, privacy flag and key is saved here, unlike
                // cases "5" and "6", which update the cached group. Listeners always receive an
                // empty member list for this event.
                Group g = new Group();
                g.jid = messageObject.group.jid;
                g.isPrivate = messageObject.isPrivate() ? 1 : 0;
                // Setting messageKey to "-2" on a membership change appears to mark the group's
                // message key for renewal, since the member set has changed. The kick and leave
                // branches do the same.
                g.messageKey = "-2";
                g.update();
                android.util.Log.d("encrpt", "processMessageFromEvent  group MK updated to -2 GrPJID===> " + g.jid);

                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onContactsInvited(g, new ArrayList<GroupMember>());
                }

                break;
            case "5":
                ArrayList<GroupMember> groupMemberArrayList = new ArrayList<>();
                XmppMessage contactRemovedFromGroup = null;
                String[] contactsExited = messageObject.getBody().trim().split(",");
                for (String contactExited : contactsExited) {
                    // memberId, isYouOperation and status are the locals declared in case "4".
                    // Java switch cases share one scope, so they can be reused here.
                    memberId = contactExited.split("@")[0].replace("sf", "").trim();
                    isYouOperation = UserProfile.loggedInAccount.userNumber.substring(2).equals(memberId);
                    status = isYouOperation ? BlaBlaApplication.getInstance().getString(R.string.you_were_kicked_out) : BlaBlaApplication.getInstance().getString(R.string.was_kicked_out);
                    contactRemovedFromGroup = new XmppMessage(messageObject.getStanzaId(), receiverJid, memberId, status, date, isYouOperation ? 2 : 1, 1, 1,
                            2, 13, null, null, null, null, null, 0, null);
                    contactRemovedFromGroup.isEvent = true;
                    otherMessages.add(contactRemovedFromGroup);

                    GroupMember groupMember = new GroupMember();
                    groupMember.groupId = messageObject.group.jid;
                    groupMember.memberId = memberId;
                    groupMember.role = 2;
                    groupMember.joinTime = date;
                    groupMember.update();
                    GroupMember member = ContactsController.getInstance().getMemberInSpecificGroup(messageObject.group.jid, groupMember.memberId);
                    if (member != null) {
                        member.role = 2;
                        ContactsController.getInstance().addGroupMember(member);
                        // Only members already in the cache are reported to onContactskicked. A
                        // kicked member that is not cached is stored with role 2 but not reported.
                        groupMemberArrayList.add(groupMember);
                        android.util.Log.d("encrpt", "processMessageFromEvent  contacts kicked===> " + memberId);

                    }
                }
                Group group = ContactsController.getInstance().getGroup(messageObject.group.jid);
                // If the group is not cached, no key reset happens and listeners are not told,
                // although the event messages are still added.
                if (group != null) {
                    group.messageKey = "-2";
                    group.update();
                    android.util.Log.d("encrpt", "processMessageFromEvent  group MK updated to -2 GrPJID===> " + group.jid);

                    ContactsController.getInstance().groups.put(messageObject.group.jid, group);
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onContactskicked(group, groupMemberArrayList);
                    }
                }
                break;
            case "6":
                XmppMessage contactLeftGroupMessage = new XmppMessage(messageObject.getStanzaId(), receiverJid, senderJid, BlaBlaApplication.getInstance().getString(R.string.left), date, 1, 1, 1,
                        2, 11, null, null, null, null, null, 0, null);
                contactLeftGroupMessage.isEvent = true;
                otherMessages.add(contactLeftGroupMessage);
                GroupMember groupMember = new GroupMember();
                groupMember.groupId = messageObject.group.jid;
                groupMember.memberId = senderJid;
                // Role 3 records that the sender left the group, while role 2 records a kick and
                // role 1 an active member.
                groupMember.role = 3;
                groupMember.joinTime = date;
                groupMember.update();
                GroupMember member = ContactsController.getInstance().getMemberInSpecificGroup(messageObject.group.jid, groupMember.memberId);
                if (member != null) {
                    member.role = 3;
                    ContactsController.getInstance().addGroupMember(member);
                }
                Group g1 = ContactsController.getInstance().getGroup(messageObject.group.jid);
                if (g1 != null) {
                    g1.messageKey = "-2";
                    g1.update();
                    ContactsController.getInstance().groups.put(messageObject.group.jid, g1);
                    android.util.Log.d("encrpt", "processMessageFromEvent  contacts left===> " + senderJid);
                    android.util.Log.d("encrpt", "processMessageFromEvent  group MK updated to -2 GrPJID===> " + g1.jid);
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onContactLeft(g1, groupMember);
                    }
                }
                break;
            case "11":
                // Stickers are parsed with content type 23 and stored with encryptionStatusType 0,
                // the same value set on media messages before download.
                XmppMessage stickerMessage = onReceiveMessage(messageObject, date, 23);
                if (stickerMessage == null) {
                    return false;
                }
                stickerMessage.encryptionStatusType = 0;
                otherMessages.add(stickerMessage);
                break;
            default:
                break;

        }
        return true;
    }

    private void notifyReceivedArchivedMessage(int messageType, String contactNumber, ArrayList<XmppMessage> otherMessages) {
        // Group archives (messageType 2) are passed on in the order received. Other archives are
        // reversed and rebuilt with date bubbles. The recent chat is taken from the first message
        // before the reversal.
        ArrayList<XmppMessage> filteredMessages = otherMessages;
        if (otherMessages.size() > 0)
            addToRecentChat(otherMessages.get(0), RecentChat.RecentType.archiveMessage, otherMessages.get(0).isGroup == 2 ? 2 : 1, false);
        if (messageType != 2) {
            Collections.reverse(otherMessages);
            filteredMessages = new ArrayList<>();
            checkDateBubble(otherMessages, filteredMessages);
        }
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onReceiveArchivedMessages(contactNumber, messageType, filteredMessages);
        }
    }

    private void notifyReceivedOfflineMessages(ArrayList<XmppMessage> otherMessages) {
        if (otherMessages.size() > 0) {
            for (int i = 0; i < otherMessages.size(); i++) {
                XmppMessage xmppMessage = otherMessages.get(i);
                addToRecentChat(xmppMessage, RecentChat.RecentType.newMessage, xmppMessage.isGroup == 2 ? 2 : 1, false);
                // A system notification is raised only while the chat screen is not in the
                // foreground. The recent-chat entry is updated in either case.
                if (!ChatFragment.isChatScreenRunning) {
                    new NotificationHandler().generateChatNotificationNew(context, xmppMessage);
                }
            }

            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onReceiveOfflineMessages(otherMessages);
            }
        }
    }

    /**
     * Gives the preview text for a message: a fixed string for each known media content type,
     * otherwise the message body, which may be null.
     */
    public String getAppropriateString(XmppMessage xmppMessage) {
        String alert = "";
        if (xmppMessage.contentType == 6)
            alert = context.getString(R.string.Sent_you_image);
        else if (xmppMessage.contentType == 7)
            alert = context.getString(R.string.Sent_you_video);
        else if (xmppMessage.contentType == 21)
            alert = context.getString(R.string.Sent_you_video_message);
        else if (xmppMessage.contentType == 5)
            alert = context.getString(R.string.Sent_you_audio);
        else if (xmppMessage.contentType == 16)
            alert = context.getString(R.string.Sent_you_contact_card);
        else if (xmppMessage.contentType == 17)
            alert = context.getString(R.string.Sent_you_voice_message);
        else if (xmppMessage.contentType == 14)
            alert = context.getString(R.string.Sent_you_location);
        else if (xmppMessage.contentType == 23)
            alert = context.getString(R.string.sticker_message);
        else
            alert = xmppMessage.body;
        return alert;
    }
}
