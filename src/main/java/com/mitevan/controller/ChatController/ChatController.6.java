package com.mitevan.controller.ChatController;

import com.mitevan.R;
import com.mitevan.controller.ContactsController;
import com.mitevan.controller.FilesController;
import com.mitevan.controller.NewFileController;
import com.mitevan.controller.RecentChatListener;
import com.mitevan.controller.WebRTCPackage.LooperExecutor;
import com.mitevan.controller.XmppManager;
import com.mitevan.controller.security.EncryptionController;
import com.mitevan.model.BroadCastMember;
import com.mitevan.model.Contact;
import com.mitevan.model.File;
import com.mitevan.model.Group;
import com.mitevan.model.GroupMember;
import com.mitevan.model.MediaFile;
import com.mitevan.model.Member;
import com.mitevan.model.Participant;
import com.mitevan.model.RecentChat;
import com.mitevan.model.UserProfile;
import com.mitevan.model.WebservicesModel.FileResponse;
import com.mitevan.model.XmppMessage;
import com.mitevan.utilities.video.MediaController;
import com.mitevan.view.BlaBlaApplication;
import com.mitevan.view.ForwardFragment;

import java.util.ArrayList;
import java.util.Date;
import org.jivesoftware.smack.packet.id.StanzaIdUtil;
import org.jivesoftware.smackx.groupchatting.XmppGroupMember;

/**
 * the listener side of the chat activity get messages from the xmppMessage and send message back to each fragment who attaches to the ChatController
 * also {@code ChatController} sends the message to the {@code XmppManager}
 */
public class ChatController implements ChatListener {

    public ArrayList<ChatViewListener> listeners = new ArrayList<>();

    private ArrayList<RecentChatListener> recentChatListeners = new ArrayList<RecentChatListener>();

    private LooperExecutor executor;


    /**
     * The member id is the jid's local part with its first two characters removed, so a jid like
     * "00123@host" gives "123"; a jid whose local part is shorter than two characters throws.
     */
    public void leaveFromGroup(String groupJid, XmppGroupMember member, String packetId, int role) {
        GroupMember groupMember = new GroupMember();
        groupMember.groupId = groupJid;
        groupMember.memberId = member.jid.split("@")[0].substring(2);
        groupMember.role = role;
        // The stored row is updated before the in-memory copy is looked up; if the member is not
        // cached, only the database changes and no "you left" message is made.
        groupMember.update();
        GroupMember groupMemberInner = ContactsController.getInstance().getMemberInSpecificGroup(groupJid, groupMember.memberId);
        if (groupMemberInner != null) {
            groupMemberInner.role = role;
            ContactsController.getInstance().addGroupMember(groupMemberInner);
            groupMember.joinTime = new Date();
            // Both messages reuse the caller's packetId; the first only builds the recent-chat
            // entry and the second is the one inserted.
            XmppMessage message = new XmppMessage(packetId, groupJid, groupMember.memberId, BlaBlaApplication.getInstance().getString(R.string.you_left), groupMember.joinTime,
                    2, 1, 1, 2, 11,
                    null, null, null, null, null, -1, "-2");
            addToRecentChat(message, RecentChat.RecentType.syncMessage, 2, false);
            RecentChat myRecent = RecentChat.getRecentOpject(message, 2);
            // Leaving the group must not add to the unread badge, so the count is reset after the
            // recent entry is written.
            myRecent.unreadCount = 0;
            myRecent.update();

            XmppMessage temmessage = new XmppMessage(packetId, groupJid, groupMember.memberId, BlaBlaApplication.getInstance().getString(R.string.you_left), new Date(),
                    2, 1, 1, 2, 11,
                    null, null, null, null, null, -1, "-2");
            temmessage.insert();
        }
    }

    /**
     * Does nothing when the group is not stored. Files are deleted first, then messages, the
     * recent entry, the group and its members, and listeners are told last.
     */
    public void deleteGroup(String groupJid) {
        Group group = Group.getGroupById(groupJid);
        if (group != null) {
            File file = new File();
            if (group.file != null) {
                file.id = group.file.id;
                file.delete();
            }

            // File-message bodies hold a local file id as text; a body that is not an integer
            // makes Integer.valueOf throw and stops the deletion part-way.
            ArrayList<XmppMessage> xmppFileMessages = XmppMessage.getFileMessagesByGroupId(group.jid);
            int[] filesIds = new int[xmppFileMessages.size()];
            for (int i = 0; i < xmppFileMessages.size(); i++) {
                filesIds[i] = Integer.valueOf(xmppFileMessages.get(i).body);
            }
            File.deleteMultipleFiles(filesIds);
            XmppMessage groupMessages=new XmppMessage();
            groupMessages.participant=groupJid;
            groupMessages.deleteByGroupId();

            RecentChat recentChat = new RecentChat();
            recentChat.jid = groupJid;
            recentChat.delete();
            // The members are read before the group rows go away, because they are needed
            // afterwards to decide which member files can be removed.
            ArrayList<GroupMember> groupMembers = GroupMember.getGroupMembers(group.jid);
            group.delete();
            ContactsController.getInstance().removeGroup(groupJid);
            ContactsController.getInstance().removeGroupMembers(groupJid);
            for (int i = 0; i < groupMembers.size(); i++) {
                Contact friend = ContactsController.getInstance().getContactFromLocalArray(groupMembers.get(i).memberId);
                GroupMember groupMember = GroupMember.getMemberById(groupMembers.get(i).memberId);
                // A member's file is deleted only when that member is no longer in any group and
                // is not a local contact, so shared pictures stay.
                if ((groupMember == null) && (friend == null) && groupMembers.get(i).file != null)
                    groupMembers.get(i).file.delete();
            }
            for (int i = 0; i < recentChatListeners.size(); i++) {
                recentChatListeners.get(i).onRecentDeleted(groupJid);
            }
        }
    }

    /**
     * Only forwards the request to XmppManager; the result is not returned here, so callers must
     * get it through whatever XmppManager reports back.
     */
    public void getMessageDetails(String xmppId) {
        XmppManager.getInstance().getMessageDetails(xmppId);
    }

    /**
     * Runs on the executor, so executor must already be set. Forwarding to one's own number is
     * skipped, and only one-to-one messages notify the listeners.
     */
    public void forwardMessageToParticipants(final String messageBody, final ArrayList<Participant> participants, final Boolean clearPart) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < participants.size(); i++) {
                    XmppMessage xmppMessage = null;
                    if (participants.get(i).participantType == 2) {
                        ChatController.this.sendMessage(messageBody, participants.get(i).jid, null, true, 2, null, true);
                    } else if (participants.get(i).participantType == 3) {
                        ArrayList<BroadCastMember> members = ContactsController.getInstance().getBroadcastMembersAsParticipants(participants.get(i).jid);
                        ChatController.this.sendMessage(messageBody, participants.get(i).jid, null, true, 3, members, true);
                    } else {
                        // The own number is compared without its first two characters, matching
                        // how jids are kept elsewhere in this class.
                        if (!participants.get(i).jid.equals(UserProfile.loggedInAccount.userNumber.substring(2)))
                            xmppMessage = ChatController.this.sendMessage(messageBody, participants.get(i).jid, null, true, 1, null, true);
                    }

                    if (xmppMessage != null) {
                        for (int j = 0; j < listeners.size(); j++) {
                            listeners.get(j).onShoutMessage(xmppMessage);
                        }
                    }
                }
                // Clears the shared selection only after every send has been made.
                if (clearPart)
                    ForwardFragment.selectedParticipants.clear();
            }
        });

    }

    /**
     * Unlike text forwarding, every participant type goes through the same send call and every
     * non-null result notifies the listeners.
     */
    public void forwardStickerMessageToParticipants(final String messageBody, final ArrayList<Participant> participants, final Boolean clearPartic) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                XmppMessage xmppMessage = null;
                for (int i = 0; i < participants.size(); i++) {
                    xmppMessage = ChatController.this.sendStickerMessage(messageBody, null, participants.get(i).jid, participants.get(i).isPrivate, participants.get(i).participantType, true, true);
                    if (xmppMessage != null) {
                        for (int j = 0; j < listeners.size(); j++) {
                            listeners.get(j).onShoutMessage(xmppMessage);
                        }
                    }
                }
                if (clearPartic)
                    ForwardFragment.selectedParticipants.clear();
            }
        });

    }

    /**
     * Splits the recipients into encrypted and plain individuals, encrypted and plain groups, and
     * broadcasts, keeps one local file row per variant, inserts one message per recipient, then
     * uploads once per variant and sends the file reference to everyone from the upload callbacks.
     */
    public void forwardFileToParticipants(final ArrayList<Participant> participants, final XmppMessage message, final boolean clearParticapant) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Location messages (content type 14) carry no uploaded file, so they take the
                // separate per-recipient path and skip the key, file-copy and upload steps below.
                if (message.contentType == 14) {
                    ForwardLocationToParticipants(participants, message);
                } else {
                    XmppMessage nonEncryptedMessage;
                    XmppMessage encryptedMessage;
                    ArrayList<Participant> encryptedMembers = new ArrayList<Participant>();
                    final ArrayList<Participant> encryptedGroups = new ArrayList<Participant>();
                    ArrayList<Participant> nonEncryptedMembers = new ArrayList<Participant>();
                    ArrayList<Participant> nonEncryptedGroups = new ArrayList<Participant>();
                    ArrayList<Participant> BroadCasts = new ArrayList<Participant>();
                    ArrayList<Member> AllMembersSessionKeys = new ArrayList<Member>();
                    // One message key is made per forward and shared by every encrypted recipient;
                    // it is also stored as the encrypted file copy's fileKey and read back from
                    // there once the upload succeeds.
                    final String messageKey = EncryptionController.getInstance().generateMessageKey();
                    // Stays null for a content type not listed here, and the contains() checks
                    // below would then throw, so only these types can be forwarded as files.
                    String fileServerType = null;
                    if (message.contentType == 14) {
                        fileServerType = "location";
                    } else if (message.contentType == 5) {
                        fileServerType = "audio";
                    } else if (message.contentType == 6) {
                        fileServerType = "image";
                    } else if (message.contentType == 16) {
                        fileServerType = "vCard";
                    } else if (message.contentType == 7) {
                        fileServerType = "video";
                    } else if (message.contentType == 17) {
                        fileServerType = "voiceMessage";
                    }
                    else if (message.contentType == 21) {
                        fileServerType = "videoMessage";
                    }
                    final int messageType = message.contentType;

                    // Fills the six lists and AllMembersSessionKeys in place; the lists must be
                    // empty when passed in, and every later step depends on how this call sorts
                    // each participant.
                    ChatController.this.seperateEncryptedContactsAndGroups(participants, encryptedMembers, nonEncryptedMembers, BroadCasts, AllMembersSessionKeys, encryptedGroups, nonEncryptedGroups, messageKey);
                    int FileEncryptedId = 0;
                    int FileDecryptedId = 0;
                    int originalFileId = message.mediaContent.id;
                    encryptedMessage = null;
                    nonEncryptedMessage = null;
                    // The counter is the total number of selected participants, broadcasts and any
                    // skipped ones included, not the number of messages created below.
                    message.mediaContent.forwardCounter = participants.size();
                    message.mediaContent.update();

                    MediaFile EncFile = new MediaFile();
                    MediaFile decFile = new MediaFile();

                    // The plain copy is inserted only when some recipient takes it, so
                    // FileDecryptedId stays 0 otherwise and no message then refers to it.
                    if (nonEncryptedMembers.size() > 0 || nonEncryptedGroups.size() > 0) {
                        // Images and videos get a freshly generated thumbnail for the copy; other
                        // types reuse the original's second location.
                        if (fileServerType.contains("image"))
                            decFile.secondLocalLocation = FilesController.getInstance().saveImageThumInInternalStorage(FilesController.sdCardDirectory
                                    + message.mediaContent.firstLocalLocation, FilesController.TransferReason.sendBroadcastFile, 3, message.participant);
                        else if (fileServerType.contains("video")) {
                            decFile.secondLocalLocation = FilesController.getInstance().saveVideoThumInInternalStorage(MediaController.getVideoThumFromVideoPath(message.mediaContent.firstLocalLocation, -1L));
                        } else decFile.secondLocalLocation = message.mediaContent.secondLocalLocation;
                        decFile.firstLocalLocation = message.mediaContent.firstLocalLocation;
                        decFile.direction = 1;
                        decFile.status = 3;
                        decFile.type = message.mediaContent.type;
                        decFile.duration = message.mediaContent.duration;
                        decFile.title = message.mediaContent.title;
                        decFile.format = message.mediaContent.format;
                        decFile.fileSize = message.mediaContent.fileSize;
                        FileDecryptedId = decFile.insert();
                    }

                    // Built the same way as the plain copy, but carries messageKey as its fileKey;
                    // the encrypted upload callback later reads the key back from this object.
                    if (encryptedMembers.size() > 0 || encryptedGroups.size() > 0) {
                        if (fileServerType.contains("image"))
                            EncFile.secondLocalLocation = FilesController.getInstance().saveImageThumInInternalStorage(FilesController.sdCardDirectory
                                    + message.mediaContent.firstLocalLocation, FilesController.TransferReason.sendBroadcastFile, 3, message.participant);
                        else if (fileServerType.contains("video")) {
                            EncFile.secondLocalLocation = FilesController.getInstance().saveVideoThumInInternalStorage(MediaController.getVideoThumFromVideoPath(message.mediaContent.firstLocalLocation, -1L));
                        } else EncFile.secondLocalLocation = message.mediaContent.secondLocalLocation;
                        EncFile.firstLocalLocation = message.mediaContent.firstLocalLocation;
                        EncFile.direction = 1;
                        EncFile.status = 3;
                        EncFile.type = message.mediaContent.type;
                        EncFile.duration = message.mediaContent.duration;
                        EncFile.title = message.mediaContent.title;
                        EncFile.format = message.mediaContent.format;
                        EncFile.fileSize = message.mediaContent.fileSize;
                        EncFile.fileKey = messageKey;
                        FileEncryptedId = EncFile.insert();
                    }
                    // Each group gets its own stanza id stored on the participant, so the callback
                    // after key generation can find and update the matching stored message.
                    for (int k = 0; k < encryptedGroups.size(); k++) {
                        final String messageXmppId = StanzaIdUtil.newStanzaId();
                        encryptedGroups.get(k).messageXmppId = messageXmppId;
                        // The body holds the local file row id as text; deleteGroup parses
                        // file-message bodies back with Integer.valueOf, so it must stay a plain
                        // integer.
                        XmppMessage fileMessage = new XmppMessage(messageXmppId, encryptedGroups.get(k).jid, UserProfile.loggedInAccount.userNumber.substring(2), String.valueOf(FileEncryptedId),
                                new Date(), 5, 1, 0, 2,message.contentType,
                                null, null, null, null, null, 1, null);
                        fileMessage.mediaContent = EncFile;
                        fileMessage.vcardFile = message.vcardFile;

                        for (int j = 0; j < listeners.size(); j++) {
                            listeners.get(j).onShoutMessage(fileMessage);
                        }
                        fileMessage.insert();
                        // Only the first message of each variant is kept and passed to the upload,
                        // so the file is uploaded once per variant however many recipients there
                        // are. Later loops may replace it, so it ends up being the first
                        // individual's message when there are individuals.
                        if (k == 0)
                            encryptedMessage = fileMessage;
                        ChatController.this.addToRecentChat(fileMessage, RecentChat.RecentType.sentMessage, 2, true);

                    }
                    for (int k = 0; k < nonEncryptedGroups.size(); k++) {
                        final String messageXmppId = StanzaIdUtil.newStanzaId();
                        nonEncryptedGroups.get(k).messageXmppId = messageXmppId;
                        XmppMessage fileMessage = new XmppMessage(messageXmppId, nonEncryptedGroups.get(k).jid, UserProfile.loggedInAccount.userNumber.substring(2), String.valueOf(FileDecryptedId),
                                new Date(), 5, 1, 0, 2,message.contentType,
                                null, null, null, null, null, 0, null);
                        fileMessage.mediaContent = decFile;
                        // All plain group and individual messages share the single decFile object,
                        // so clearing fileKey here affects all of them.
                        fileMessage.mediaContent.fileKey = null;
                        fileMessage.vcardFile = message.vcardFile;
                        for (int j = 0; j < listeners.size(); j++) {
                            listeners.get(j).onShoutMessage(fileMessage);
                        }
                        if (k == 0)
                            nonEncryptedMessage = fileMessage;
                        fileMessage.insert();
                        ChatController.this.addToRecentChat(fileMessage, RecentChat.RecentType.sentMessage, 2, true);

                    }
                    for (int i = 0; i < encryptedMembers.size(); i++) {

                        String messageXmppId = StanzaIdUtil.newStanzaId();
                        XmppMessage fileMessage = new XmppMessage(messageXmppId, encryptedMembers.get(i).jid, UserProfile.loggedInAccount.userNumber.substring(2), String.valueOf(FileEncryptedId),
                                new Date(), 5, 1, 0, 1,message.contentType,
                                null, null, null, null, null, 1, null);
                        fileMessage.mediaContent = EncFile;
                        fileMessage.vcardFile = message.vcardFile;
                        encryptedMembers.get(i).messageXmppId = messageXmppId;
                        // This list only comes from the separating call, so this check covers
                        // whatever participant types that call places in it.
                        if (encryptedMembers.get(i).participantType == 2)
                            fileMessage.senderJid = UserProfile.loggedInAccount.userNumber.substring(2);
                        for (int j = 0; j < listeners.size(); j++) {
                            listeners.get(j).onShoutMessage(fileMessage);
                        }
                        if (i == 0)
                            encryptedMessage = fileMessage;
                        fileMessage.insert();
                        ChatController.this.addToRecentChat(fileMessage, RecentChat.RecentType.sentMessage, encryptedMembers.get(i).participantType, true);
                    }
                    for (int i = 0; i < nonEncryptedMembers.size(); i++) {

                        String messageXmppId = StanzaIdUtil.newStanzaId();
                        XmppMessage fileMessage = new XmppMessage(messageXmppId, nonEncryptedMembers.get(i).jid, UserProfile.loggedInAccount.userNumber.substring(2), String.valueOf(FileDecryptedId),
                                new Date(), 5, 1, 0, 1,message.contentType,
                                null, null, null, null, null, 0, null);
                        fileMessage.mediaContent = decFile;
                        fileMessage.mediaContent.fileKey = null;
                        fileMessage.vcardFile = message.vcardFile;

                        nonEncryptedMembers.get(i).messageXmppId = messageXmppId;
                        if (nonEncryptedMembers.get(i).participantType == 2)
                            fileMessage.senderJid = UserProfile.loggedInAccount.userNumber.substring(2);
                        for (int j = 0; j < listeners.size(); j++) {
                            listeners.get(j).onShoutMessage(fileMessage);
                        }
                        if (i == 0)
                            nonEncryptedMessage = fileMessage;
                        fileMessage.insert();
                        ChatController.this.addToRecentChat(fileMessage, RecentChat.RecentType.sentMessage, nonEncryptedMembers.get(i).participantType, true);
                    }
                    // Broadcasts use the original file row and the original MediaFile object, so
                    // clearing its fileKey changes the forwarded source message's media in memory
                    // too.
                    for (int i = 0; i < BroadCasts.size(); i++) {
                        String messageXmppId = StanzaIdUtil.newStanzaId();
                        XmppMessage fileMessage = new XmppMessage(messageXmppId, BroadCasts.get(i).jid, UserProfile.loggedInAccount.userNumber.substring(2), String.valueOf(originalFileId),
                                new Date(), 5, 1, 0, 3,message.contentType,
                                null, null, null, null, null, 0, null);
                        // No broadcast message is passed to uploadForwardedFile, and no later step
                        // in this method sends anything for broadcasts.
                        fileMessage.mediaContent = message.mediaContent;
                        fileMessage.mediaContent.fileKey = null;
                        fileMessage.vcardFile = message.vcardFile;

                        for (int j = 0; j < listeners.size(); j++) {
                            listeners.get(j).onShoutMessage(fileMessage);
                        }
                        fileMessage.insert();
                        ChatController.this.addToRecentChat(fileMessage, RecentChat.RecentType.sentMessage, 3, true);


                    }
                    final String finalIqType = EncryptionController.forwardSingle;
                    final XmppMessage finalNonEncryptedMessage = nonEncryptedMessage;
                    final XmppMessage finalEncryptedMessage = encryptedMessage;
                    String type = fileServerType;
                    final String finalFileServerType = type;
                    // The first callback handles the encrypted copy and the second the plain one.
                    // Either message may be null when no recipient needs that variant.
                    uploadForwardedFile(encryptedMessage, nonEncryptedMessage, messageType, new NewFileController.UploadResponse() {
                        @Override
                        public void onSuccess(final FileResponse fileResponse) {
                            // One packet id is shared by all encrypted individuals; the callback
                            // ignores replies for other packets and unregisters itself after the
                            // first match.
                            final String mySinglePacketId = StanzaIdUtil.newStanzaId();
                            final EncryptionController.EncryptionContent messageKeyHolder = new EncryptionController.EncryptionContent();
                            // The key is read from the uploaded encrypted message's file object,
                            // so it is the same messageKey that was given to EncFile above.
                            messageKeyHolder.messageKey = finalEncryptedMessage.mediaContent.fileKey;
                            ChatController.this.encryptMypublic(messageKeyHolder);
                            XmppManager.getInstance().addGeneratedId(messageKeyHolder.myMessionKey, "-1", messageKeyHolder.sessionKey,finalIqType, mySinglePacketId, 3, AllMembersSessionKeys, new XmppManager.SessionKeyIDCallBack() {
                                @Override
                                public void onReceiveGeneratedKey(final String particapantJid, final String generatedId, final String packetId) {
                                    if (mySinglePacketId.equals(packetId)) {
                                        XmppManager.getInstance().removeSessionKeyIDCallback(this);
                                        ChatController.this.sendFileOfForwardToServer(encryptedMembers,finalFileServerType,generatedId,fileResponse,finalEncryptedMessage);
                                    }
                                }
                            });
                            // This single packet id is shared by every encrypted group's request.
                            // Each group's callback removes itself on the first reply with that
                            // id, so a reply may be handled by a different group's callback than
                            // the one whose key it carries.
                            final String myGroupPacketId = StanzaIdUtil.newStanzaId();
                            for (int i = 0; i < encryptedGroups.size(); i++) {
                                // The loop index is copied into a final local because the
                                // anonymous callback can only capture effectively final variables.
                                final int finalI = i;
                                ArrayList<Member> groupMembers = new ArrayList<Member>();
                                groupMembers.addAll(ContactsController.getInstance().getGroupMembersWithSessionKeys(encryptedGroups.get(i).jid, messageKeyHolder.messageKey));
                                XmppManager.getInstance().addGeneratedId(messageKeyHolder.myMessionKey, encryptedGroups.get(i).jid, messageKeyHolder.sessionKey, EncryptionController.forwardGroup, myGroupPacketId, 3, groupMembers, new XmppManager.SessionKeyIDCallBack() {
                                    @Override
                                    public void onReceiveGeneratedKey(final String particapantJid, final String generatedId, final String packetId) {
                                        if (myGroupPacketId.equals(packetId)) {
                                            XmppManager.getInstance().removeSessionKeyIDCallback(this);
                                            EncryptionController.getInstance().onReceiveGeneratedKey(particapantJid, generatedId, messageType, EncryptionController.forwardGroup, messageKeyHolder.messageKey);
                                            XmppMessage myMessage = new XmppMessage();
                                            myMessage.xmppId = encryptedGroups.get(finalI).messageXmppId;
                                            myMessage.generatedId = generatedId;
                                            // Only the xmppId, generatedId and encryption status
                                            // fields are set, so update() must key on xmppId for
                                            // this to change the stored group message.
                                            myMessage.encryptionStatusType = 0;
                                            myMessage.update();
                                            XmppManager.getInstance().sendFileMessage(encryptedGroups.get(finalI).jid, finalEncryptedMessage.mediaContent.remoteLocation, finalEncryptedMessage.mediaContent.secondRemoteLocation, fileResponse.fileFormat, fileResponse.fileSize, myMessage.xmppId,
                                                    true, false, finalFileServerType, String.valueOf(new Date().getTime()), finalEncryptedMessage.mediaContent.duration, "0", "0", null, null, generatedId);
                                        }
                                    }
                                });
                            }
                        }
                    }, new NewFileController.UploadResponse() {
                        @Override
                        public void onSuccess(FileResponse fileResponse) {
                            // Plain groups are added to the plain individuals so one send call
                            // handles both; this changes the list that was filled by the
                            // separating call.
                            if (nonEncryptedGroups.size() > 0)
                                nonEncryptedMembers.addAll(nonEncryptedGroups);
                            ChatController.this.sendFileOfForwardToServer(nonEncryptedMembers, finalFileServerType, null, fileResponse, finalNonEncryptedMessage);
                        }
                    });
                    // The shared selection is cleared right after the uploads are started, not
                    // after they finish, so the callbacks must not read
                    // ForwardFragment.selectedParticipants.
                    if (clearParticapant)
                        ForwardFragment.selectedParticipants.clear();
                }

            }
        });

    }

    /**
     * Each location is sent under a new stanza id and from the original's first local location;
     * nothing is uploaded.
     */
    private void ForwardLocationToParticipants(ArrayList<Participant> participants, XmppMessage message) {
        for (int i = 0; i < participants.size(); i++) {
            sendLocationMessage(participants.get(i).jid, participants.get(i).participantType, null,message.mediaContent.firstLocalLocation, StanzaIdUtil.newStanzaId());
        }
    }

}
