package com.mitevan.controller.ChatController;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.mitevan.R;
import com.mitevan.controller.CheckPermissions;
import com.mitevan.controller.ContactsController;
import com.mitevan.controller.FilesController;
import com.mitevan.controller.NewFileController;
import com.mitevan.controller.RecentChatListener;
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
import com.mitevan.model.GroupMember;
import com.mitevan.model.Member;
import com.mitevan.model.RecentChat;
import com.mitevan.model.RecentChat.RecentType;
import com.mitevan.model.SessionKeyIds;
import com.mitevan.model.UserProfile;
import com.mitevan.model.XmppMessage;
import com.mitevan.utilities.Log;
import com.mitevan.utilities.NotificationCenter;
import com.mitevan.view.BlaBlaApplication;
import com.mitevan.view.BlaBlaHome;
import com.mitevan.view.Widget.WidgetProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import org.jivesoftware.smack.packet.id.StanzaIdUtil;
import org.jivesoftware.smackx.groupchatting.XmppGroup;
import org.jivesoftware.smackx.groupchatting.XmppGroupMember;

public class ChatController implements ChatListener {

    public static final int ACK_FOR_MESSAGE = 1;
    public static final int ACK_FOR_DELIVERY = 2;
    public static final int ACK_FOR_SEEN = 3;
    public static final int ACK_FOR_DELIVERY_SEEN = 4;

    public static final String ExceptionTag = "ChatController , Exception==> ";
    public static final String MethodTag = "ChatController , Method==> ";

    public static final int RETRIEVING_TYPE2 = 2;
    public static final int RETRIEVING_TYPE3 = 3;

    private Context context;

    private LooperExecutor executor;

    private final Object onReceiveMessageLockMethod = new Object();

    public Random random = new Random();

    public ArrayList<ChatViewListener> listeners = new ArrayList<ChatViewListener>();

    private ArrayList<RecentChatListener> recentChatListeners = new ArrayList<RecentChatListener>();

    private HashMap<String, ArrayList<String>> isRecordingMembers = new HashMap<>();

    private HashMap<String, ArrayList<String>> isTypingMembers = new HashMap<>();

    private Timer timer = new Timer();

    public ArrayList<XmppMessage> PendingFileMessages = new ArrayList<>();

    private ChatController(Context context) {
        this.context = context;
        executor = new LooperExecutor();
        // The executor is started here. All later database work in this class is queued onto its
        // single thread.
        executor.requestStart();
    }

    private static class Loader {
        /**
         * The holder class creates the instance on the first getInstance call, and JVM class
         * initialisation makes that creation happen once. It is bound to the application context.
         */
        static ChatController INSTANCE = new ChatController(BlaBlaApplication.getInstance());
    }

    public static ChatController getInstance() {
        return Loader.INSTANCE;
    }

    public void addChatListener(ChatViewListener listener) {
        // Chat listeners are kept unique. Recent-chat listeners below are not checked, so adding
        // one twice makes it fire twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeChatListener(ChatViewListener listener) {
        listeners.remove(listener);
    }

    public void addRecentChatListener(RecentChatListener listener) {
        recentChatListeners.add(listener);
    }

    public void removeRecentChatListener(RecentChatListener listener) {
        recentChatListeners.remove(listener);
    }

    public void fireOnReceiveMessageListeners(XmppMessage xMessage) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onReceiveMessage(xMessage);
        }
    }

    public void updateRecentChat(RecentChat recentChat) {
        for (int i = 0; i < recentChatListeners.size(); i++) {
            recentChatListeners.get(i).onRecentChatChanged(recentChat);
        }
        // The home-screen widget is refreshed only while the home screen is not running.
        if (!BlaBlaHome.isRunning) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class));
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widgetCollectionList);
        }
    }

    /**
     * Runs the whole merge on the executor, so callers return at once. Recent-chat rows are read
     * and written only on that one thread, which keeps the read of the stored row and the update
     * in order.
     */
    public synchronized void addToRecentChat(final XmppMessage message, final RecentType recentType, final int participantType,
                                             final boolean forwardOrBroadCast) {
        executor.execute(new Runnable() {
            @Override
            public void run() {

                try {

                    RecentChat myRecent = RecentChat.getRecentOpject(message, participantType);

                    boolean fireListner = false;

                    RecentChat recentChatt = RecentChat.getRecentChatByJid(message.participant);
                    if (recentChatt != null) {

                        // New, sent and synced messages always replace the stored summary. An
                        // archived message replaces it only when it is newer than the stored row's
                        // date, so older history being loaded cannot push back the last shown
                        // message.
                        if (recentType == RecentType.newMessage || recentType == RecentType.sentMessage
                                || recentType == RecentType.syncMessage
                                || (recentType == RecentType.archiveMessage && (recentChatt.date.getTime() < message.date.getTime()))) {
                            // The fresh object carries only this message's unread count. Adding
                            // the stored count keeps earlier unread messages, e.g. 3 stored plus 1
                            // new gives 4.
                            myRecent.unreadCount += recentChatt.unreadCount;
                            myRecent.update();
                            fireListner = true;

                        } else if (recentType == RecentType.deliveryMessage
                                && recentChatt.messageId.equals(message.xmppId)) {

                            // A delivery event rewrites the row only when it refers to the message
                            // the row currently shows. Delivery of an older message leaves the
                            // summary untouched.
                            myRecent.update();
                            fireListner = true;
                        }

                    } else {

                        // A forwarded or broadcast copy never creates a new recent-chat row. It
                        // can only update a row that already exists.
                        if (forwardOrBroadCast) {
                            return;
                        }

                        // Rejects a missing jid, a blank one, and the literal text "null" in any
                        // case. None of these may become a row.
                        if (myRecent.jid != null && !myRecent.jid.trim().equals("") && !myRecent.jid.trim().toLowerCase().equals("null")) {

                            // Content types 18 and 19 never create a new row. They can still
                            // update an existing one through the branch above.
                            if ((recentType == RecentType.newMessage || recentType == RecentType.sentMessage
                                    || recentType == RecentType.syncMessage || recentType == RecentType.archiveMessage)
                                    && (message.contentType != 18 && message.contentType != 19)) {

                                myRecent.insert();
                                fireListner = true;
                            }
                        }
                    }

                    // Listeners and the widget are told only when a row was actually inserted or
                    // updated, and only for a usable jid.
                    if (myRecent != null && myRecent.jid != null && !myRecent.jid.trim().equals("")
                            && !myRecent.jid.trim().toLowerCase().equals("null") && fireListner) {
                        updateRecentChat(myRecent);
                    }

                } catch (Exception e) {
                    Log.exception(e);
                }
            }
        });
    }

    public void removeUnreadCounter(final String with) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                RecentChat recentChats = RecentChat.getRecentChatByJid(with);
                if (recentChats != null) {
                    recentChats.unreadCount = 0;
                    recentChats.update();
                    android.util.Log.d("ChatDebug", "set counter with 0 in chatcontroller");

                    updateRecentChat(recentChats);
                }
            }
        });
    }

    public void resendDeliveryForUndeliveredMessages() {

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Every row in this cursor is replayed according to its stored delivery status.
                Cursor cursor = DataBaseCreator.getInstance().getUndeliveredIncomingMessages();

                if (cursor.moveToFirst()) {
                    do {
                        // The try is per row, so one bad row is logged and the loop goes on to the
                        // next.
                        try {

                            // A fresh list for each row, so each seen event carries only this
                            // row's id.
                            ArrayList<String> deliMessagesIds = new ArrayList<String>();

                            ContentValues cv = new ContentValues();
                            DatabaseUtils.cursorRowToContentValues(cursor, cv);
                            XmppMessage message = new XmppMessage(cv);

                            // Status 0 resends a delivery receipt, 4 a seen receipt and 5 a
                            // combined delivery-and-seen event. Any other status is skipped. The
                            // last argument is true only when isGroup is 2.
                            if (message.deliveryStatus == 0) {
                                sendDeliveryMessages(message.xmppId, message.participant, message.isGroup == 2);
                            } else if (message.deliveryStatus == 4) {
                                deliMessagesIds.add(message.xmppId);
                                sendSeenMessage(deliMessagesIds, message.participant, message.isGroup == 2);
                            } else if (message.deliveryStatus == 5) {
                                XmppManager.getInstance().sendDeliverySeenMessageEvent(message.participant, message.xmppId, message.isGroup == 2);
                            }

                        } catch (Exception e) {
                            Log.exception(e);
                        }
                    } while (cursor.moveToNext());
                }
                // Closed after the loop, including when the cursor was empty.
                cursor.close();
            }
        });
    }

    public void cancelDownload(final File file) {

        // The connection is keyed by the remote name from its last "/" inclusive, e.g. "x/y/a.jpg"
        // gives "/a.jpg". The location must contain a "/".
        NewFileController.getInstance().cancelConnection(
                file.remoteLocation.substring(file.remoteLocation.lastIndexOf("/")));
    }

    public void cancelUpload(final File file) {
        // Runs on its own thread rather than the executor, so it is not ordered with queued
        // database work.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                FilesController.getInstance().uploadingVideos.remove(file);

                // A file shared by several forwarded messages keeps a count. Only the last
                // reference, 1 or less, deletes the record and cancels the upload of both local
                // copies. Every other reference only lowers the count by one.
                if (file.forwardCounter <= 1) {
                    file.delete();
                    if (file.firstLocalLocation != null) {
                        NewFileController.getInstance().cancelUpload(
                                file.firstLocalLocation.substring(file.firstLocalLocation.lastIndexOf("/")));
                    }

                    if (file.secondLocalLocation != null) {
                        NewFileController.getInstance().cancelUpload(
                                file.secondLocalLocation.substring(file.secondLocalLocation.lastIndexOf("/")));
                    }

                    // Views are told through the notification centre with the file id, after the
                    // record is gone.
                    NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedCancelUpload,
                            file.id);
                } else {
                    file.forwardCounter--;
                    file.update();
                }
            }
        });
        thread.start();
    }

    public void sendPendingMessages(final ArrayList<XmppMessage> pendingMsgTosend) {

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Permissions are checked once before the batch is sent.
                CheckPermissions.checkMyPermission(null, null, 6);
                for (int i = 0; i < pendingMsgTosend.size(); i++) {

                    try {
                        // Type 1 is text, 6 image, 5 audio, and 7 or 21 video. A second chain then
                        // handles 17, voice, and 16, vCard. Any other type is left unsent.
                        if (pendingMsgTosend.get(i).contentType == 1) {

                            sendMessage(pendingMsgTosend.get(i).body, pendingMsgTosend.get(i).participant,
                                    pendingMsgTosend.get(i).xmppId, false, pendingMsgTosend.get(i).isGroup, null, false);
                        } else if (pendingMsgTosend.get(i).contentType == 6) {

                            sendImageFileMessage(pendingMsgTosend.get(i).participant, null,
                                    pendingMsgTosend.get(i).isGroup, pendingMsgTosend.get(i));
                        } else if (pendingMsgTosend.get(i).contentType == 5) {

                            sendAudioFileMessage(pendingMsgTosend.get(i).participant, null, null,
                                    pendingMsgTosend.get(i).isGroup, (pendingMsgTosend.get(i)));
                        } else if (pendingMsgTosend.get(i).contentType == 7
                                || pendingMsgTosend.get(i).contentType == 21) {

                            sendVideoMessage(pendingMsgTosend.get(i).participant, pendingMsgTosend.get(i).mediaContent,
                                    pendingMsgTosend.get(i).isGroup, null, (pendingMsgTosend.get(i)));
                        }
                        if (pendingMsgTosend.get(i).contentType == 17) {

                            sendVoiceMessageFile(pendingMsgTosend.get(i).participant, null,
                                    pendingMsgTosend.get(i).isGroup, (pendingMsgTosend.get(i)));
                        } else if (pendingMsgTosend.get(i).contentType == 16) {

                            sendVCardMessage(pendingMsgTosend.get(i).participant, null, pendingMsgTosend.get(i).isGroup,
                                    (pendingMsgTosend.get(i)));

                        } else if (pendingMsgTosend.get(i).contentType == 16) {

                            sendLocationMessage(pendingMsgTosend.get(i).participant, pendingMsgTosend.get(i).isGroup,
                                    (pendingMsgTosend.get(i)), null, pendingMsgTosend.get(i).xmppId);
                        }

                    } catch (Exception e) {
                        // A failed message is logged and the rest of the batch is still sent.
                        Log.exception(e);
                    }

                }

            }
        });

    }

    public XmppMessage sendStickerMessage(String stickerId, String messageID, String participant, int isPrivate,
                                          int recentType, boolean addToDataBase, boolean forwardOrBroadCast) {

        try {
            String messageId;
            // A new message gets a fresh stanza id. A resend without saving reuses the caller's id
            // so the receiver can match it to the earlier copy.
            if (addToDataBase) {
                messageId = StanzaIdUtil.newStanzaId();
            } else {
                messageId = messageID;
            }
            XmppMessage chatMessage = null;

            XmppManager.getInstance().sendStickerMessage(participant, stickerId, messageId, isPrivate, recentType);

            ArrayList<XmppMessage> membersMessages = null;
            // recentType 1 is a private chat, 2 a group and 3 a broadcast. Content type 23 is the
            // sticker type stored with the message.
            int recentChatType = 1;
            if (recentType == 2) {
                recentChatType = 2;
                // In a group the sender is the logged-in number without its first two characters.
                chatMessage = new XmppMessage(messageId, participant, UserProfile.loggedInAccount.userNumber.substring(2), stickerId, new Date(), 5, 1,
                        0, 2, 23, null, null, null, null, null, -1, "-2");


            } else if (recentType == 1) {
                chatMessage = new XmppMessage(messageId, participant, null, stickerId, new Date(), 5, 1,
                        0, 1, 23, null, null, null, null, null, -1, "-2");
            } else if (recentType == 3) {
                ArrayList<BroadCastMember> members = ContactsController.getInstance()
                        .getBroadcastMembersAsParticipants(participant);

                chatMessage = new XmppMessage(messageId, participant, null, stickerId, new Date(), 5, 1,
                        0, 3, 23, null, null, null, null, null, -1, "-2");
                // A broadcast also gets one stored copy per member, under the same message id.
                membersMessages = createXmppMessagesForBroadCast(stickerId, members, 23,
                        messageId);
                XmppManager.getInstance().sendBroadcastSticker(members, stickerId, messageId);
            }

            // The network send above has already happened. Saving the message and updating the
            // recent chat are queued, so the returned message may not yet be in the database.
            if (addToDataBase) {
                final XmppMessage fMessage = chatMessage;
                final int type = recentChatType;
                final ArrayList<XmppMessage> fMembersMessages = membersMessages;
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        fMessage.insert();
                        addToRecentChat(fMessage, RecentType.sentMessage, type, forwardOrBroadCast);
                        XmppMessage.insertMultiple(fMembersMessages);
                    }
                });

            }

            return chatMessage;
        } catch (Exception e) {
            Log.exception(e);
        }
        return null;
    }

    /**
     * Holds the group from the last createGroup call. inviteContacts prefers its key over the
     * stored group's key.
     */
    private Group tmpGroup;

    public boolean createGroup(String subject, String groupJid, String fileLocation, ArrayList<Contact> members) {

        File file = new File();
        tmpGroup = new Group();

        if (fileLocation != null) {

            // The profile picture is expected under the app's profile-pictures folder, and
            // fileLocation is only the file name.
            file.firstLocalLocation = FilesController.BLABLA_PATH + FilesController.PROFILE_PICTURES_PATH + java.io.File.separator + fileLocation;

            file.direction = 1;
            file.status = 0;
            file.type = 3;

            tmpGroup.file = file;
        }

        tmpGroup.name = subject;
        tmpGroup.jid = groupJid;
        SessionKeyIds gIdObject = new SessionKeyIds();
        // A new AES message key is stored as pending for this jid before the server is asked to
        // create the group.
        gIdObject.status = SessionKeyIds.GIdStatusEnum.pending;
        gIdObject.messageKey = EncryptionManager.getInstance().generateAESKeys();
        gIdObject.Jid = groupJid;
        gIdObject.insert();
        tmpGroup.messageKey = gIdObject.messageKey;

        ArrayList<GroupMember> membersList = new ArrayList<>();
        for (Contact contact : members) {
            GroupMember member = new GroupMember();
            member.memberId = contact.jid;
            member.publicKey = contact.publicKey;
            membersList.add(member);
        }
        tmpGroup.groupMembers = membersList;
        // "-1" is sent when the account has no usable public key. Otherwise the encrypted key is
        // sent with line breaks and spaces removed.
        String sessionKey = "-1";
        if (UserProfile.loggedInAccount.publicKey != null && !UserProfile.loggedInAccount.publicKey.isEmpty() && !UserProfile.loggedInAccount.publicKey.equals("-1")) {
            sessionKey = EncryptionController.getInstance().getSessionKey(tmpGroup.messageKey, UserProfile.loggedInAccount.publicKey)
                    .replace("\n", "").replace(" ", "");
        }
        return XmppManager.getInstance().createGroup(tmpGroup.jid, tmpGroup.name,
                sessionKey);

    }

    public void inviteContacts(String groupJid, ArrayList<GroupMember> contacts) {

        String messageKey = null;
        if (tmpGroup != null) {
            messageKey = tmpGroup.messageKey;
        } else {
            // Without a cached group, the key is refreshed first and then read back for this jid.
            updateGroupMessageKeyEvents(groupJid);
            EncryptionController.EncryptionContent content = EncryptionController.getInstance().checkParticipantSessionKey(groupJid, 2, null);
            messageKey = content.messageKey;

        }

        // Local group state changes only if the server accepted the invitation.
        if (XmppManager.getInstance().inviteContacts(groupJid, EncryptionController.getInstance().getSessionKey(messageKey, UserProfile.loggedInAccount.publicKey), EncryptionController.getInstance().getMembersWithSessionKeys(contacts, messageKey))) {
            XmppGroup xmppGroup = new XmppGroup();
            ArrayList<XmppGroupMember> members = new ArrayList<>();
            for (int i = 0; i < contacts.size(); i++) {
                // Only invitees without a usable public key (null, empty or "-1") are added
                // locally here, with role "4" and no key.
                if (contacts.get(i).publicKey == null || contacts.get(i).publicKey.isEmpty() || contacts.get(i).publicKey.equals("-1")) {
                    XmppGroupMember administrator = new XmppGroupMember();
                    administrator.jid = contacts.get(i).memberId;
                    administrator.name = contacts.get(i).memberName;
                    administrator.role = "4";
                    administrator.joinTime = new Date().toString();
                    if (contacts.get(i).file != null) {
                        administrator.imageURL = contacts.get(i).file.remoteLocation;
                        administrator.imageId = contacts.get(i).file.remoteImageId;
                    }
                    administrator.publicKey = null;
                    members.add(administrator);
                }
            }

            // Falls back to the stored group when nothing was created in this session.
            Group tempGroup = tmpGroup;
            if (tmpGroup == null)
                tempGroup = Group.getGroupById(groupJid);


            EncryptionController.getInstance().getSessionKey(tempGroup.messageKey, UserProfile.loggedInAccount.publicKey);

            xmppGroup.jid = tempGroup.jid;
            xmppGroup.subject = tempGroup.name;
            xmppGroup.creationTime = tempGroup.creationTime.toString();

            if (tempGroup.file != null) {
                xmppGroup.highResolutionImage = tempGroup.file.remoteLocation;
                xmppGroup.lowResolutionImage = tempGroup.file.secondRemoteLocation;

            }

            ArrayList<GroupMember> groupMembers = addGroupAndMembers(xmppGroup, new Date(), members);

            // Members are written only when at least one was produced.
            if (groupMembers.size() > 0) {
                GroupMember.addGroupMembers(groupJid, groupMembers);
            }
        }

    }

    public void inviteContactsToBroadcast(String groupJid, ArrayList<BroadCastMember> contacts) {

        for (int i = 0; i < contacts.size(); i++) {
            contacts.get(i).broadcastId = groupJid;
            contacts.get(i).insert();
        }
        // The cached member list for this broadcast is changed in place. An entry for groupJid
        // must already exist.
        ArrayList<BroadCastMember> mem = ContactsController.getInstance().broadcastsMembers.get(groupJid);
        mem.addAll(contacts);
        ContactsController.getInstance().broadcastsMembers.put(groupJid, mem);
        // Adding members to a broadcast always issues a new message key.
        updateBroadcastMessageKey(groupJid);

    }

    public void kickContacts(String groupJid, ArrayList<Contact> audianceArrayList) {

        String[] contacts = new String[audianceArrayList.size()];

        for (int i = 0; i < audianceArrayList.size(); i++) {
            contacts[i] = audianceArrayList.get(i).jid;
        }
        // The group key is refreshed before the kick is sent.
        updateGroupMessageKeyEvents(groupJid);

        XmppManager.getInstance().kickContacts(groupJid, contacts);

    }

    public void kickContactsFromBroadcast(String groupJid, String memberJid) {


        BroadCastMember member = new BroadCastMember();
        member.memberId = memberJid;
        member.broadcastId = groupJid;
        member.delete();
        ArrayList<BroadCastMember> mem = ContactsController.getInstance().broadcastsMembers.get(groupJid);
        mem.remove(member);
        // Removes the first cached member whose memberId matches, then stops.
        for (int i = 0; i < mem.size(); i++) {
            if (mem.get(i).memberId.equals(memberJid)) {
                mem.remove(i);
                break;
            }
        }
        // Removing a member from a broadcast also issues a new message key.
        updateBroadcastMessageKey(groupJid);

    }

    private void updateBroadcastMessageKey(String jid) {
        final EncryptionController.EncryptionContent messageKeys = EncryptionController.getInstance().checkParticipantSessionKey(jid, 3, null);

        BroadCast broadCast = BroadCast.getBroadCastById(jid);
        // The broadcast's stored key is replaced before members receive their session keys.
        broadCast.messageKey = messageKeys.messageKey;
        broadCast.update();

        ArrayList<BroadCastMember> members = ContactsController.getInstance().getBroadcastMembersWithSessionKeys(jid, messageKeys.messageKey);
        ArrayList<Member> messageKeyMembers = new ArrayList<>();
        messageKeyMembers.addAll(members);
        // A fresh packet id lets the callback pick out the reply to this request only. The
        // callback then unregisters itself, so it handles one reply.
        final String myPacketId = StanzaIdUtil.newStanzaId();
        XmppManager.getInstance().addGeneratedId(messageKeys.myMessionKey, messageKeys.jid, messageKeys.sessionKey,
                EncryptionController.broadCast, myPacketId, 3, messageKeyMembers, new XmppManager.SessionKeyIDCallBack() {
                    @Override
                    public void onReceiveGeneratedKey(String participentJid, String generatedKeyId, String packetId) {
                        if (myPacketId.equals(packetId)) {
                            XmppManager.getInstance().removeSessionKeyIDCallback(this);
                            EncryptionController.getInstance().onReceiveGeneratedKey(participentJid, generatedKeyId, 3,
                                    EncryptionController.broadCast, messageKeys.messageKey);
                        }
                    }
                });
    }

    public void changeGroupInfo(String groupJid, String name) {

        // A null name sends nothing. Only the name can change through this method.
        if (name != null) {
            XmppManager.getInstance().changeGroupInfo(groupJid, name, null, null);

        }
    }

    public void leaveGroup(String groupId) {
        XmppManager.getInstance().leaveGroup(groupId);
    }
}
