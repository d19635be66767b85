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
import com.mitevan.view.widget.WidgetProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import org.jivesoftware.smack.packet.id.StanzaIdUtil;
import org.jivesoftware.smackx.groupchatting.XmppGroup;
import org.jivesoftware.smackx.groupchatting.XmppGroupMember;
import android.media.MediaPlayer;
import android.net.Uri;
import com.mitevan.model.MediaFile;
import com.mitevan.data.api.model.FileResponse;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.video.VideoEditedInfo;
import org.apache.commons.io.FilenameUtils;
import a_vcard.android.syncml.pim.vcard.ContactStruct;
import com.mitevan.controller.WebserviceController;
import com.mitevan.model.VcardFile;
import com.mitevan.utilities.LocationGeocode;
import com.mitevan.utilities.Utils;
import com.mitevan.view.BlaBlaService;
import com.mitevan.utilities.BlaBlaPreferences;
import com.mitevan.view.ChatFragment;
import java.util.TimerTask;
import org.jivesoftware.smackx.LoginData.LoginDataEvent;
import org.jivesoftware.smackx.chatstates.ChatState;
import com.mitevan.model.Participant;
import com.mitevan.utilities.video.MediaController;
import com.mitevan.view.ForwardFragment;
import com.mitevan.controller.NotificationHandler;
import com.mitevan.utilities.EmojiComponents.Emoji;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.SessionKeysId.GetSessionKeyEvent;
import com.mitevan.controller.UserController;
import org.jivesoftware.smack.packet.DeliveryItem;
import org.jivesoftware.smackx.LoginData.OfflineMessageItem;
import org.jivesoftware.smackx.archive.ArchiveEvent;
import org.jivesoftware.smackx.archive.ArchiveMessageEvent;
import com.mitevan.model.Call;
import org.jivesoftware.smackx.FilesModule.ReceiveFileMessageEvent;
import org.jivesoftware.smackx.LastMessages.LastMessagesEvent;
import org.jivesoftware.smackx.messageDetails.MessageDetailsEvent;
import org.jivesoftware.smackx.messageDetails.ReceiverContact;
import android.content.Intent;
import android.util.Base64;
import com.mitevan.view.NewUploadingVideoService;
import java.util.Collections;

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

    /**
     * Listeners are called in list order on the calling thread. Adding or removing one during a
     * dispatch loop changes which ones are reached in that pass.
     */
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
                        // handles 17, voice, 16, vCard, and 14, location. Any other type is left
                        // unsent.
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

                        } else if (pendingMsgTosend.get(i).contentType == 14) {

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

    public boolean createGroup(String subject, String groupJid, String fileLocation, ArrayList<com.mitevan.data.room.model.Contact> members) {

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
        for (com.mitevan.data.room.model.Contact contact : members) {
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

    public void kickContacts(String groupJid, ArrayList<com.mitevan.data.room.model.Contact> audianceArrayList) {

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

    /**
     * Returns the stored XmppMessage, or null if any step throws. When addToDataBase is false,
     * msgId is reused and nothing new is inserted, so the caller is resending an existing row.
     */
    public XmppMessage sendMessage(String message, String participant, final String msgId
            , final boolean addToDataBase, final int MessageType
            , ArrayList<BroadCastMember> broadCastMembers, boolean forwardOrBroadCast) {
        try {
            // A fresh stanza id is made only for a new row. A resend must keep msgId so it matches
            // the message already stored.
            String messageId = addToDataBase ? StanzaIdUtil.newStanzaId() : msgId;
            // Only MessageType 2 is treated as a group. That choice decides whether group members
            // are passed when the key id is requested.
            boolean isGroup = MessageType == XmppMessage.GROUP_MESSAGE;

            EncryptionController.EncryptionContent messageKeyHolder = EncryptionController.getInstance().checkParticipantSessionKey(participant, MessageType, null);
            final int encryptionStates = getEncryptionStates(messageKeyHolder);
            final String encryptionType = getEncryptionType(MessageType);
            String signedHashedMessage = "";
            String encryptedMessage = message;
            // Without a message key the text is sent as plain text with an empty signature. The
            // stored copy always keeps the plain text in either case.
            if (messageKeyHolder != null && messageKeyHolder.messageKey != null) {
                signedHashedMessage = EncryptionController.getInstance().signHashedMessage(message, UserProfile.loggedInAccount.privateKey);
                encryptedMessage = EncryptionController.getInstance().encryptMessage(message, messageKeyHolder.messageKey);
            }
            // In group messages the sender is the logged-in user's number with its first two
            // characters dropped. Other message types store a null sender.
            String sender = MessageType == XmppMessage.GROUP_MESSAGE ? UserProfile.loggedInAccount.userNumber.substring(2) : null;
            // The stored row keeps the unencrypted body. The encrypted text exists only in the
            // outgoing stanza.
            final XmppMessage dbMessage = new XmppMessage(messageId, participant, sender, message, new Date(), 5, 1, 0, MessageType, 1, null, null, null, null, null, encryptionStates, messageKeyHolder.generatedID);
            final String finalSignedHashedMessage = signedHashedMessage;
            // Insertion and the recent-chat update happen before any network work. The message is
            // listed even if sending later fails.
            if (addToDataBase) {
                dbMessage.insert();
                addToRecentChat(dbMessage, RecentChat.RecentType.sentMessage, MessageType, forwardOrBroadCast);
            }
            final String finalEncryptedMessage = encryptedMessage;
            // Broadcast text goes through its own path and never waits for a generated session key
            // id.
            if (MessageType == XmppMessage.BROADCAST_MESSAGE) {
                sendTextMessageBroadcast(dbMessage, participant, messageKeyHolder, message, encryptedMessage, signedHashedMessage);

            } else {
                // A nonzero encryption state means the participant has no usable key id yet. The
                // text is held until the server returns one.
                if (encryptionStates != 0) {
                    // the session key id has to be generated before the text can be sent
                    final String myPacketId = StanzaIdUtil.newStanzaId();
                    final XmppMessage finalDbMessage = dbMessage;
                    ArrayList<Member> groupMembers = new ArrayList<Member>();
                    groupMembers.addAll(ContactsController.getInstance().getGroupMembersWithSessionKeys(participant, messageKeyHolder.messageKey));
                    // Group members are passed only for groups. For one-to-one chats the list is
                    // built but null is sent.
                    XmppManager.getInstance().addGeneratedId(messageKeyHolder.myMessionKey, messageKeyHolder.jid, messageKeyHolder.sessionKey, encryptionType, myPacketId, MessageType, isGroup ? groupMembers : null, new XmppManager.SessionKeyIDCallBack() {
                        @Override
                        public void onReceiveGeneratedKey(String particapantJid, String generatedId, String packetId) {
                            // Replies to other requests reach this callback too and are ignored.
                            // Only the matching packet id continues the send.
                            if (myPacketId.equals(packetId)) {
                                // The callback removes itself first, so a repeated reply cannot
                                // send the text twice.
                                XmppManager.getInstance().removeSessionKeyIDCallback(this);
                                EncryptionController.getInstance().onReceiveGeneratedKey(particapantJid, generatedId, MessageType, encryptionType, messageKeyHolder.messageKey);
                                // The row is marked with state 0 and the new key id before
                                // sending. The stored message then matches what goes out.
                                finalDbMessage.encryptionStatusType = 0;
                                finalDbMessage.generatedId = generatedId;
                                finalDbMessage.update();
                                // The generated id from the reply replaces the holder's id, which
                                // was still unset when the request was made.
                                sendTextMessageToServer(message, participant, MessageType, broadCastMembers, generatedId, messageId, finalEncryptedMessage, finalSignedHashedMessage);
                            }
                        }
                    });
                } else {
                    sendTextMessageToServer(message, participant, MessageType, broadCastMembers, messageKeyHolder.generatedID, messageId, encryptedMessage, signedHashedMessage);

                }
            }
            return dbMessage;
        } catch (Exception e) {
            Log.exception(e);
            return null;
        }
    }

    /**
     * When pendingMessage is given, its body holds the File id as a decimal string.
     * Integer.valueOf throws on any other body.
     */
    public XmppMessage sendImageFileMessage(final String participant, final String fileLocation, final int MessageType, XmppMessage pendingMessage) {
        File file = null;
        if (pendingMessage != null) {
            file = File.getFileById(Integer.valueOf(pendingMessage.body));
        }
        // A resend reuses the file's stored key, so an upload that was already encrypted keeps the
        // same key.
        EncryptionController.EncryptionContent messageKeyHolder = EncryptionController.getInstance().checkParticipantSessionKey(participant, MessageType, file == null ? null : file.fileKey);
        final boolean isGroup = MessageType == XmppMessage.GROUP_MESSAGE;
        final String EncryptionType = getEncryptionType(MessageType);
        final int encryptionStates = getEncryptionStates(messageKeyHolder);
        if (pendingMessage != null) {
            // A pending file with status 3, 0 or 6 on a message whose type is not 1 is reset to
            // outgoing status 3 and uploaded again.
            if (pendingMessage.type != 1 && file != null && (file.status == 3 || file.status == 0 || file.status == 6)) {
                file.direction = 1;
                file.status = 3;
            } else {
                // A pending upload that already finished (media status 1) skips the upload and
                // only sends the message stanza.
                if (pendingMessage.mediaContent.status == 1) {
                    sendMessageGroupOrSingle(participant, MessageType, pendingMessage, isGroup, EncryptionType, encryptionStates, messageKeyHolder, "image", null);
                }
            }
        } else {
            file = new File();
            file.firstLocalLocation = fileLocation;

            // The thumbnail is made from the path under the sd-card directory. fileLocation is
            // therefore relative to that directory.
            file.secondLocalLocation = FilesController.getInstance().saveImageThumInInternalStorage(FilesController.sdCardDirectory + fileLocation, FilesController.TransferReason.sendBroadcastFile, 3, participant);

            file.direction = 1;
            file.status = 3;
            file.type = 3;
            file.fileKey = messageKeyHolder.messageKey;
        }
        String messageId = StanzaIdUtil.newStanzaId();
        final XmppMessage dbMessage;
        if (pendingMessage == null) {
            // insert returns the new row id. The message body stores that id as text, and resends
            // parse it back.
            file.id = file.insert();
            String sender = isGroup ? UserProfile.loggedInAccount.userNumber.substring(2) : null;
            dbMessage = new XmppMessage(messageId, participant, sender, String.valueOf(file.id), new Date(), 5, 1, 0, MessageType, 6, null, null, null, null, null, encryptionStates, messageKeyHolder.generatedID);
            dbMessage.mediaContent = new MediaFile(file);
            dbMessage.insert();
            addToRecentChat(dbMessage, RecentChat.RecentType.sentMessage, MessageType, false);
        } else {
            dbMessage = pendingMessage;
            dbMessage.mediaContent = new MediaFile(file);
            // A media record that has already finished uploading is not written back, so its
            // remote data is kept.
            if (dbMessage.mediaContent.status != 1) {
                dbMessage.mediaContent.update();
            }
        }

        if (MessageType == XmppMessage.BROADCAST_MESSAGE) {
            sendImageFileBroadcast(dbMessage, file, participant, messageKeyHolder, fileLocation);
        } else {
            // The upload runs only when the media is not at status 1. A finished pending file was
            // already sent above.
            if (dbMessage.mediaContent.status != 1) {
                uploadImageFile(dbMessage, new NewFileController.UploadResponse() {

                    @Override
                    public void onSuccess(FileResponse fileResponse) {
                        sendMessageGroupOrSingle(participant, MessageType, dbMessage, isGroup, EncryptionType, encryptionStates, messageKeyHolder, "image", fileResponse);
                    }


                });
            }
        }
        return dbMessage;
    }

    public XmppMessage sendAudioFileMessage(final String participant, final String filePath, final Uri postURI, final int MessageType, XmppMessage pendingMessage) {

        File file = null;
        if (pendingMessage != null) {
            file = File.getFileById(Integer.valueOf(pendingMessage.body));
        }
        EncryptionController.EncryptionContent messageKeyHolder = EncryptionController.getInstance().checkParticipantSessionKey(participant, MessageType, file == null ? null : file.fileKey);
        final boolean isGroup = MessageType == XmppMessage.GROUP_MESSAGE;
        final String EncryptionType = getEncryptionType(MessageType);
        final int encryptionStates = getEncryptionStates(messageKeyHolder);
        if (pendingMessage != null) {
            if (pendingMessage.type != 1 && file != null && (file.status == 3 || file.status == 0 || file.status == 6)) {
                file.direction = 1;
                file.status = 3;
            } else {
                if (pendingMessage.mediaContent.status == 1) {
                    sendMessageGroupOrSingle(participant, MessageType, pendingMessage, isGroup, EncryptionType, encryptionStates, messageKeyHolder, "audio", null);
                }
            }
        } else {
            file = new File();
            file.firstLocalLocation = filePath;
            file.secondLocalLocation = postURI.getPath();
            file.direction = 1;
            file.status = 3;
            file.type = 0;
            // The size is stored as a string of the byte length. A missing file gives "0".
            file.fileSize = String.valueOf(new java.io.File(filePath).length());

            String fileName = AndroidUtilities.getFileName(postURI, context);
            file.title = FilenameUtils.getBaseName(fileName);
            file.format = FilenameUtils.getExtension(fileName);
            file.fileKey = messageKeyHolder.messageKey;

        }
        String messageId = StanzaIdUtil.newStanzaId();
        final XmppMessage dbMessage;
        // Files whose extension is not accepted as audio return null before anything is inserted
        // or sent. A pending message with such a file also returns null.
        if (file != null && !isAudioFile(file.format)) {
            return null;
        } else {
            if (pendingMessage == null) {
                file.id = file.insert();
                String sender = isGroup ? UserProfile.loggedInAccount.userNumber.substring(2) : null;
                dbMessage = new XmppMessage(messageId, participant, sender, String.valueOf(file.id), new Date(), 5, 1, 0, MessageType, 5, null, null, null, null, null, encryptionStates, messageKeyHolder.generatedID);
                dbMessage.mediaContent = new MediaFile(file);
                dbMessage.insert();
                addToRecentChat(dbMessage, RecentChat.RecentType.sentMessage, MessageType, false);
            } else {
                dbMessage = pendingMessage;
                dbMessage.mediaContent = new MediaFile(file);
                if (dbMessage.mediaContent.status != 1) {
                    dbMessage.mediaContent.update();
                }
            }

            // As for images, the upload runs only when the media is not at status 1. A finished
            // pending file was already sent above.
            if (MessageType == XmppMessage.BROADCAST_MESSAGE) {
                sendAudioFileBroadcast(dbMessage, file, participant, messageKeyHolder, filePath, postURI);
            } else if (dbMessage.mediaContent.status != 1) {
                uploadAudioMessage(dbMessage, new NewFileController.UploadResponse() {
                    @Override
                    public void onSuccess(FileResponse fileResponse) {
                        sendMessageGroupOrSingle(participant, MessageType, dbMessage, isGroup, EncryptionType, encryptionStates, messageKeyHolder, "audio", fileResponse);

                    }

                });
            }
        }
        return dbMessage;
    }

    public XmppMessage sendVoiceMessageFile(final String participant, final String fileLocation, final int MessageType, XmppMessage pendingMessage) {
        File file = null;
        if (pendingMessage != null) {
            file = File.getFileById(Integer.valueOf(pendingMessage.body));
        }
        EncryptionController.EncryptionContent messageKeyHolder = EncryptionController.getInstance().checkParticipantSessionKey(participant, MessageType, file == null ? null : file.fileKey);
        final boolean isGroup = MessageType == XmppMessage.GROUP_MESSAGE;
        final String EncryptionType = getEncryptionType(MessageType);
        final int encryptionStates = getEncryptionStates(messageKeyHolder);

        if (pendingMessage != null) {
            if (pendingMessage.type != 1 && file != null && (file.status == 3 || file.status == 0 || file.status == 6)) {
                file.direction = 1;
                file.status = 3;
            } else {
                if (pendingMessage.mediaContent != null && pendingMessage.mediaContent.status == 1) {
                    sendMessageGroupOrSingle(participant, MessageType, pendingMessage, isGroup, EncryptionType, encryptionStates, messageKeyHolder, "voiceMessage", null);
                }
            }
        } else {
            file = new File();
            file.firstLocalLocation = fileLocation;
            file.fileKey = messageKeyHolder.messageKey;
            file.direction = 1;
            file.type = 6;
            file.status = 3;
            // The size is read from disk at send time. It must be set before the row is inserted.
            file.fileSize = String.valueOf(new java.io.File(fileLocation).length());

            MediaPlayer mp = new MediaPlayer();
            mp.reset();
            file.getDuration();
            file.id = file.insert();


        }
        String messageId = StanzaIdUtil.newStanzaId();
        final XmppMessage dbMessage;
        if (pendingMessage == null) {
            file.id = file.insert();
            String sender = isGroup ? UserProfile.loggedInAccount.userNumber.substring(2) : null;
            dbMessage = new XmppMessage(messageId, participant, sender, String.valueOf(file.id), new Date(), 5, 1, 0, MessageType, 17, null, null, null, null, null, encryptionStates, messageKeyHolder.generatedID);
            dbMessage.mediaContent = new MediaFile(file);
            dbMessage.insert();
            addToRecentChat(dbMessage, RecentChat.RecentType.sentMessage, MessageType, false);


        } else {
            dbMessage = pendingMessage;
            dbMessage.mediaContent = new MediaFile(file);
            if (dbMessage.mediaContent.status != 1) {
                dbMessage.mediaContent.update();
            }
        }
        if (MessageType == XmppMessage.BROADCAST_MESSAGE) {
            sendVoiceFileBroadcast(dbMessage, file, participant, messageKeyHolder, fileLocation);
        } else if (dbMessage.mediaContent.status != 1) {
            uploadVoiceMessage(dbMessage, new NewFileController.UploadResponse() {
                @Override
                public void onSuccess(FileResponse fileResponse) {
                    sendMessageGroupOrSingle(participant, MessageType, dbMessage, isGroup, EncryptionType, encryptionStates, messageKeyHolder, "voiceMessage", fileResponse);
                }

            });
        }
        return dbMessage;
    }

    public XmppMessage sendVideoMessage(final String participant, File videoFile, final int messageType, VideoEditedInfo info, XmppMessage pendingMessage) {
        final boolean isGroup = messageType == XmppMessage.GROUP_MESSAGE;
        EncryptionController.EncryptionContent messageKeyHolder;
        String fileKey = null;
        if (pendingMessage != null) {
            // For a resend, the key comes from the pending message's media record, not from a File
            // lookup.
            fileKey = pendingMessage.mediaContent.fileKey;
        }
        messageKeyHolder = EncryptionController.getInstance().checkParticipantSessionKey(participant, messageType, fileKey);
        EncryptionController.EncryptionContent finalMessageKeyHolder = messageKeyHolder;
        final String EncryptionType = getEncryptionType(messageType);
        final int encryptionStates = getEncryptionStates(finalMessageKeyHolder);
        // The encryption state and IQ type are copied into the holder. The upload callback then
        // reads them from the holder, not from the method's locals.
        messageKeyHolder.encryptionTYpe = encryptionStates;
        messageKeyHolder.iqType = EncryptionType;
        if (pendingMessage != null) {
            if (pendingMessage.type != 1 && videoFile != null && (videoFile.status == 3 || videoFile.status == 0 || videoFile.status == 6)) {
                videoFile.direction = 1;
                videoFile.status = 3;
            } else {
                if (pendingMessage.mediaContent.status == 1) {
                    sendMessageGroupOrSingle(participant, messageType, pendingMessage, isGroup, EncryptionType, encryptionStates, finalMessageKeyHolder, "video", null);
                }
            }
        }

        String messageId = StanzaIdUtil.newStanzaId();
        final XmppMessage dbMessage;
        if (pendingMessage == null) {
            String sender = messageType == XmppMessage.GROUP_MESSAGE ? UserProfile.loggedInAccount.userNumber.substring(2) : null;
            // Here the video File is expected to already have an id, because the message body is
            // built from videoFile.id before any insert in this method.
            dbMessage = new XmppMessage(messageId, participant, sender, String.valueOf(videoFile.id), new Date(), 5, 1, 0, messageType, 7, null, null, null, null, null, encryptionStates, finalMessageKeyHolder.generatedID);
            // The key is set on the file before the MediaFile is built, so the stored media record
            // carries it.
            videoFile.fileKey = finalMessageKeyHolder.messageKey;
            dbMessage.mediaContent = new MediaFile(videoFile);
            dbMessage.insert();
            addToRecentChat(dbMessage, RecentChat.RecentType.sentMessage, messageType, false);

        } else {
            dbMessage = pendingMessage;
            dbMessage.mediaContent = new MediaFile(videoFile);
            if (dbMessage.mediaContent.status != 1) {
                dbMessage.mediaContent.update();
            }
        }
        // Edit info is stored only when flagged, and after the file id is known. It is linked to
        // the file through fileId.
        if (videoFile != null && info != null && info.addToDatabase) {
            info.fileId = videoFile.id;
            info.insert();
        }

        if (messageType == XmppMessage.BROADCAST_MESSAGE) {
            sendVideoFileBroadcast(dbMessage, finalMessageKeyHolder, info);
        } else if (dbMessage.mediaContent.status != 1) {
            // The fourth argument is passed as false. Upload failures are ignored because onFailed
            // is empty.
            uploadVideoFile(dbMessage, info, messageType, false, new NewFileController.UploadResponse() {
                @Override
                public void onSuccess(FileResponse fileResponse) {
                    // An encrypted video waits for a generated key id, the same way text does in
                    // sendMessage. The upload has already finished at this point.
                    if (finalMessageKeyHolder.encryptionTYpe != 0) {
                        // the session key id has to be generated before the file message can be sent
                        final String myPacketId = StanzaIdUtil.newStanzaId();
                        ArrayList<Member> groupMembers = new ArrayList<Member>();
                        groupMembers.addAll(ContactsController.getInstance().getGroupMembersWithSessionKeys(dbMessage.participant, finalMessageKeyHolder.messageKey));
                        XmppManager.getInstance().addGeneratedId(finalMessageKeyHolder.myMessionKey, finalMessageKeyHolder.jid, finalMessageKeyHolder.sessionKey, finalMessageKeyHolder.iqType, myPacketId, messageType, messageType == XmppMessage.GROUP_MESSAGE ? groupMembers : null, new XmppManager.SessionKeyIDCallBack() {
                            @Override
                            public void onReceiveGeneratedKey(String particapantJid, String generatedId, String packetId) {
                                // Only the reply to this request's packet id is handled. The
                                // callback then removes itself so the file message is sent once.
                                if (myPacketId.equals(packetId)) {
                                    XmppManager.getInstance().removeSessionKeyIDCallback(this);
                                    // The message type is passed as the literal 3 here, not
                                    // messageType.
                                    EncryptionController.getInstance().onReceiveGeneratedKey(particapantJid, generatedId, 3, finalMessageKeyHolder.iqType, finalMessageKeyHolder.messageKey);
                                    dbMessage.generatedId = generatedId;
                                    dbMessage.encryptionStatusType = 0;
                                    dbMessage.update();
                                    // "0", "0" and the nulls are the fixed values used for video
                                    // in this call. The format is always sent as "MP4".
                                    XmppManager.getInstance().sendFileMessage(dbMessage.participant, dbMessage.mediaContent.remoteLocation
                                            , dbMessage.mediaContent.secondRemoteLocation, "MP4", dbMessage.mediaContent.fileSize
                                            , dbMessage.xmppId, isGroup, false, "video"
                                            , dbMessage.mediaContent.remoteImageId, dbMessage.mediaContent.duration, "0"
                                            , "0", null, null, generatedId);
                                }
                            }
                        });
                    } else {
                        XmppManager.getInstance().sendFileMessage(dbMessage.participant, dbMessage.mediaContent.remoteLocation
                                , dbMessage.mediaContent.secondRemoteLocation, "MP4", dbMessage.mediaContent.fileSize
                                , dbMessage.xmppId, isGroup, false, "video"
                                , dbMessage.mediaContent.remoteImageId, dbMessage.mediaContent.duration, "0"
                                , "0", null, null, finalMessageKeyHolder.generatedID);
                    }
                    // The upload-complete notice is posted as soon as the upload succeeds. When
                    // the key id is still pending, this happens before the file message is
                    // actually sent.
                    NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedUploadComplete, true, dbMessage.participant, dbMessage.mediaContent);

                }

                @Override
                public void onFailed(String failedString) {
                }

            });
        }

        return dbMessage;
    }

	/**
	 * Sends a contact card. If message is non-null, this resends a pending message and reuses the
	 * File whose id is stored in message.body. Otherwise a new File is built from contactURI. A
	 * messageType of 2 marks the chat as a group; 3 takes the broadcast path.
	 */
	public XmppMessage sendVCardMessage(String participantJid,
			final Uri contactURI, final int messageType, XmppMessage message) {
		boolean isFromPending = false;
		File file = null;
		if (message != null) {
			isFromPending = true;
			// body must hold the file id as a decimal string, for example "42"; any other text
			// makes Integer.valueOf throw NumberFormatException.
			file = File.getFileById(Integer.valueOf(message.body));
		}

		// The pending file's stored key is passed in so a resend can reuse the key it was first
		// encrypted with.
		final EncryptionController.EncryptionContent messageKeyHolder = EncryptionController
				.getInstance().checkParticipantSessionKey(participantJid,
						messageType, file == null ? null : file.fileKey);
		final boolean isGroup = messageType == XmppMessage.GROUP_MESSAGE;
		final String EncryptionType = getEncryptionType(messageType);
		final int encryptionStates = getEncryptionStates(messageKeyHolder);

		final VcardFile vcardFile = new VcardFile();
		if (isFromPending) {
			// A pending file left in status 3, 0 or 6 is put back to outgoing status 3 so the
			// upload below runs again.
			if ((message.type != 1)
					&& file != null
					&& (file.status == 3
							|| file.status == 0 || file.status == 6)) {
				file.direction = 1;
				file.status = 3;
			} else if (message.mediaContent != null
					&& message.mediaContent.status == 1) {
				// A pending message whose media already has status 1 is sent straight away without
				// waiting for the upload callback.
				sendMessageGroupOrSingle(participantJid, messageType, message,
						isGroup, EncryptionType, encryptionStates,
						messageKeyHolder, "vCard", null);
			}
		} else {
			file = new File();
			file.direction = 1;
			file.status = 3;
			file.type = 5;
			// java.io.File.length() returns 0 for a path that does not exist, so a missing file
			// gives a size of "0", not an error.
			file.fileSize = String.valueOf(new java.io.File(contactURI
					.getPath()).length());

			ContactStruct contact = FilesController.getInstance()
					.initFileFromVCardURI(file, contactURI);
			if (contact.photoBytes != null) {
				file.secondLocalLocation = FilesController
						.getInstance()
						.saveFileInInternalStorage(
								contact.photoBytes,
								file.id,
								false,
								FilesController.TransferReason.contactPicture,
								contact.name.trim());
			}
			vcardFile.contactName = contact.name;
			// get(0) throws IndexOutOfBoundsException when phoneList is non-null but empty.
			if (contact.phoneList != null && contact.phoneList.get(0).data != null)
				vcardFile.contactNumber = contact.phoneList.get(0).data;

			// The file carries the message key so a later resend from pending can pass it back to
			// checkParticipantSessionKey.
			file.fileKey = messageKeyHolder.messageKey;

		}
		String messageId = StanzaIdUtil.newStanzaId();
		XmppMessage dbMessage = null;
		if (!isFromPending) {
			// The file is inserted before the message is built because the message body is the new
			// file id as text.
			file.id = file.insert();
			// In groups the sender field is userNumber with its first two characters dropped. For
			// example, "20123" becomes "123"; a number shorter than two characters throws.
			XmppMessage myMessage = new XmppMessage(messageId, participantJid,
					isGroup ? UserProfile.loggedInAccount.userNumber
							.substring(2) : null,
					String.valueOf(file.id), new Date(),
					5, 1, 0, messageType,
					16, null, null, null, null, null, encryptionStates,
					messageKeyHolder.generatedID);
			myMessage.mediaContent = new MediaFile(file);
			myMessage.vcardFile = vcardFile;
			myMessage.insert();
			addToRecentChat(myMessage,
					RecentChat.RecentType.sentMessage, messageType, false);
			dbMessage = myMessage;
		} else {
			message.mediaContent = new MediaFile(file);
			// Media already at status 1 is not written back, so its stored state is kept.
			if (message.mediaContent.status != 1)
				message.mediaContent.update();
			dbMessage = message;
		}
		if (messageType == XmppMessage.BROADCAST_MESSAGE)
			sendVCardFileBroadcast(dbMessage, file, participantJid,
					messageKeyHolder, contactURI);
		else if (dbMessage.mediaContent.status != 1) {
			// This final copy lets the anonymous upload callback capture the message.
			final XmppMessage message1 = dbMessage;
			uploadVCardFile(dbMessage, new NewFileController.UploadResponse() {
				public void onSuccess(final FileResponse fileResponse) {
					sendMessageGroupOrSingle(participantJid, messageType,
							message1, isGroup, EncryptionType, encryptionStates,
							messageKeyHolder, "vCard", fileResponse);
				};
			});
		}

		return dbMessage;
	}

	/**
	 * Sends a location. A message counts as a resend only when pendingMessage is given and
	 * coordinates is null. If coordinates are supplied, a new File is always built, even when a
	 * pending message is passed.
	 */
	public XmppMessage sendLocationMessage(String participantJid,
			int messageType, XmppMessage pendingMessage, String coordinates, String messageId) {
		String fileType = "location";
		final boolean isFromPending;
		XmppMessage dbMessage;
		File file = null;
		isFromPending = pendingMessage != null && coordinates == null;
		if (isFromPending)
			file = File.getFileById(Integer.valueOf(pendingMessage.body));
		final EncryptionController.EncryptionContent messageKeyHolder = EncryptionController
				.getInstance().checkParticipantSessionKey(participantJid,
						messageType, file == null ? null : file.fileKey);
		final boolean isGroup = messageType == XmppMessage.GROUP_MESSAGE;
		final String EncryptionType = getEncryptionType(messageType);
		final int EncryptionStates = getEncryptionStates(messageKeyHolder);
		// A pending message whose file still exists keeps it, with no new file or map image; it is
		// sent once below, after its media is set from that file.
		if (!isFromPending || file == null) {
			file = new File();
			// Coordinates are stored as "x,y" text; the broadcast sender later splits them at the
			// first comma.
			file.firstLocalLocation = coordinates;
			file.caption = LocationGeocode
					.getAddressFromCoordinates(file.firstLocalLocation);
			file.type = 2;
			file.status = 1;
			file.direction = 3;
			// The later assignments override the earlier ones, so the stored values are direction
			// 1, status 3 and type 2.
			file.direction = 1;
			file.status = 3;
			file.type = 2;
			file.fileKey = messageKeyHolder.messageKey;
		}

		if (!isFromPending) {
			// The map image is fetched under the caller's messageId. The same id becomes the
			// stored message's xmppId, which ties the two together.
			file.secondLocalLocation = WebserviceController.getInstance()
					.getLocationImage(file.firstLocalLocation, messageId);
			file.id = file.insert();
			XmppMessage myMessage = new XmppMessage(messageId, participantJid,
					isGroup ? UserProfile.loggedInAccount.userNumber
							.substring(2) : null,
					String.valueOf(file.id), new Date(),
					5, 1, 0,
					messageType, 14, null, null, null, null, null,
					EncryptionStates, messageKeyHolder.generatedID);
			myMessage.mediaContent = new MediaFile(file);
			dbMessage = myMessage;
			dbMessage.insert();
		} else {
			pendingMessage.mediaContent = new MediaFile(file);
			if (pendingMessage.mediaContent.status != 1)
				pendingMessage.mediaContent.update();
			dbMessage = pendingMessage;
		}
		if (messageType == XmppMessage.BROADCAST_MESSAGE)
			sendLocationMessageBroadcast(dbMessage, file, participantJid,
					messageKeyHolder);
		else {
			sendLocationGroupOrSingle(participantJid, messageType, dbMessage,
					isGroup, EncryptionType, EncryptionStates,
					messageKeyHolder, fileType);
			// Listeners get the stored message and the geocoded caption once the non-broadcast
			// send has been issued.
			NotificationCenter.getInstance().postNotificationName(
					NotificationCenter.onLocationLoaded, dbMessage,
					file.caption, null);

		}

		return dbMessage;
	}

	/**
	 * Sends a text broadcast in two passes: one to members with session keys and one to the rest.
	 * The non-encrypted pass goes out with a null generated id.
	 */
	private void sendTextMessageBroadcast(final XmppMessage dbMessage,
			final String participantJid,
			final EncryptionController.EncryptionContent messageKeyHolder, final String messageBody, String encryptedMessage, String signedHashedMessage) {
		int type = 0;
		// type 1 means a message key exists but no generated id yet. The id must first be
		// requested from the server before encrypted members can be sent to.
		if (messageKeyHolder.messageKey != null
				&& messageKeyHolder.generatedID == null)
			type = 1;
		final ArrayList<BroadCastMember> encryptedMembers = ContactsController
				.getInstance().getBroadcastMembersWithSessionKeys(
						participantJid, messageKeyHolder.messageKey);
		dbMessage.broadCastMembers = encryptedMembers;
		ArrayList<BroadCastMember> nonEncryptedMembers = nonEncryptedBroadCastMembers(participantJid);
		if (encryptedMembers.size() > 0) {
			if (type != 0) {
				final String myPacketId = StanzaIdUtil.newStanzaId();
				ArrayList<Member> memberArrayList = new ArrayList<Member>();
				memberArrayList.addAll(encryptedMembers);
				XmppManager.getInstance().addGeneratedId(
						messageKeyHolder.myMessionKey, messageKeyHolder.jid,
						messageKeyHolder.sessionKey,
						EncryptionController.broadCast, myPacketId,
						3, memberArrayList,
						new XmppManager.SessionKeyIDCallBack() {

							@Override
							public void onReceiveGeneratedKey(
									String particapantJid, String generatedId,
									String packetId) {
								// The callback is registered globally and can fire for other
								// requests. Only the reply carrying this request's packet id is
								// handled, and the callback then unregisters itself so it runs
								// once.
								if (myPacketId.equals(packetId)) {
									XmppManager.getInstance()
											.removeSessionKeyIDCallback(this);
									EncryptionController
											.getInstance()
											.onReceiveGeneratedKey(
													particapantJid,
													generatedId,
													3,
													EncryptionController.broadCast,
													messageKeyHolder.messageKey);
									// The stored message gets its new generated id before sending,
									// so it matches what goes out on the wire.
									dbMessage.encryptionStatusType = 0;
									dbMessage.generatedId = generatedId;
									dbMessage.update();
									sendTextMessageToServer(messageBody,
											participantJid,
											3,
											encryptedMembers, generatedId,dbMessage.xmppId,encryptedMessage,signedHashedMessage);
								}
							}
						});
			} else {
				sendTextMessageToServer(messageBody, participantJid,
						3, encryptedMembers,
						messageKeyHolder.generatedID,dbMessage.xmppId,encryptedMessage,signedHashedMessage);
			}
		}
		if (nonEncryptedMembers.size() > 0)
			sendTextMessageToServer(messageBody, participantJid,
					3, nonEncryptedMembers, null,dbMessage.xmppId,encryptedMessage,signedHashedMessage);
	}

	/**
	 * Sends a location broadcast. Encrypted members get coordinates encrypted with the message
	 * key. Non-encrypted members get a message with encryption state 0 and an empty
	 * EncryptionContent.
	 */
	private void sendLocationMessageBroadcast(final XmppMessage dbMessage,
			final File file, final String participantJid,
			final EncryptionController.EncryptionContent messageKeyHolder) {
		String fileType = "location";
		final String messageId = StanzaIdUtil.newStanzaId();
		final int EncryptionStates = getEncryptionStates(messageKeyHolder);
		final ArrayList<BroadCastMember> encryptedMembers = ContactsController
				.getInstance().getBroadcastMembersWithSessionKeys(
						participantJid, messageKeyHolder.messageKey);
		dbMessage.broadCastMembers = encryptedMembers;
		// firstLocalLocation must contain a comma. Without one, indexOf returns -1 and
		// substring(0, -1) throws. For example, "30.1,31.2" splits into "30.1" and "31.2".
		String xCoordinates = file.firstLocalLocation.substring(0,
				file.firstLocalLocation.indexOf(","));
		String yCoordinates = file.firstLocalLocation.substring(
				file.firstLocalLocation.indexOf(",") + 1,
				file.firstLocalLocation.length());
		ArrayList<BroadCastMember> nonEncryptedMembers = nonEncryptedBroadCastMembers(participantJid);
		if (encryptedMembers.size() > 0) {
			final ArrayList<XmppMessage> membersMessages = createXmppMessagesForBroadCast(
					String.valueOf(file.id), encryptedMembers, 14,
					dbMessage.xmppId);
			// Per-member copies are stored before sending so each member's delivery can be tracked
			// against dbMessage.xmppId.
			XmppMessage.insertMultiple(membersMessages);
			// The encrypted values are kept apart from the local x and y values, so the
			// non-encrypted block below reads the plain coordinates.
			String encryptedX = EncryptionController.getInstance().encryptMessage(
					xCoordinates, messageKeyHolder.messageKey);
			String encryptedY = EncryptionController.getInstance().encryptMessage(
					yCoordinates, messageKeyHolder.messageKey);
			sendMessageBroadcast(null, file, dbMessage, fileType,
					membersMessages, encryptedMembers, EncryptionStates,
					messageKeyHolder, encryptedX, encryptedY);
		}
		if (nonEncryptedMembers.size() > 0) {
			final XmppMessage myMessage = new XmppMessage(messageId,
					participantJid,
					UserProfile.loggedInAccount.userNumber.substring(2),
					String.valueOf(file.id), new Date(),
					5, 1, 0,
					3, 14, null, null, null, null,
					null, 0, null);
			myMessage.mediaContent = new MediaFile(file);
			myMessage.mediaContent.firstLocalLocation = xCoordinates;
			myMessage.mediaContent.secondLocalLocation = yCoordinates;
			final ArrayList<XmppMessage> nonEncryptedMembersMessages = createXmppMessagesForBroadCast(
					String.valueOf(file.id), nonEncryptedMembers, 6,
					dbMessage.xmppId);
			XmppMessage.insertMultiple(nonEncryptedMembersMessages);
			sendMessageBroadcast(null, file, dbMessage, fileType,
					nonEncryptedMembersMessages, nonEncryptedMembers,
					EncryptionStates, new EncryptionController.EncryptionContent(), xCoordinates,
					yCoordinates);
		}
	}

	/**
	 * Sends an image broadcast. Encrypted members share the original file and dbMessage.
	 * Non-encrypted members get a separate File and message, each uploaded on its own.
	 */
	private void sendImageFileBroadcast(final XmppMessage dbMessage,
			final File file, final String participantJid,
			final EncryptionController.EncryptionContent messageKeyHolder, final String fileLocation) {
		final String messageId = StanzaIdUtil.newStanzaId();
		final int EncryptionStates = getEncryptionStates(messageKeyHolder);
		final ArrayList<BroadCastMember> encryptedMembers = ContactsController
				.getInstance().getBroadcastMembersWithSessionKeys(
						participantJid, messageKeyHolder.messageKey);
		dbMessage.broadCastMembers = encryptedMembers;
		final ArrayList<BroadCastMember> nonEncryptedMembers = nonEncryptedBroadCastMembers(participantJid);

		if (encryptedMembers.size() > 0) {
			final ArrayList<XmppMessage> membersMessages = createXmppMessagesForBroadCast(
					String.valueOf(file.id), encryptedMembers,
					6, dbMessage.xmppId);
			XmppMessage.insertMultiple(membersMessages);
			uploadImageFile(dbMessage, new NewFileController.UploadResponse() {

				@Override
				public void onSuccess(FileResponse fileResponse) {
					sendMessageBroadcast(fileResponse, file, dbMessage,
							"image", membersMessages, encryptedMembers,
							EncryptionStates, messageKeyHolder, null, null);
				}
			});
		}
		if (nonEncryptedMembers.size() > 0) {
			final File nonEncryptedFile = new File();
			nonEncryptedFile.firstLocalLocation = fileLocation;
			nonEncryptedFile.secondLocalLocation = FilesController
					.getInstance().saveImageThumInInternalStorage(
							FilesController.sdCardDirectory + fileLocation,
							FilesController.TransferReason.sendBroadcastFile, 3,
							participantJid);
			nonEncryptedFile.direction = 1;
			nonEncryptedFile.status = 3;
			nonEncryptedFile.type = 3;
			// The key "-1" marks the separate copy that is sent without encryption.
			nonEncryptedFile.fileKey = "-1";
			nonEncryptedFile.id = nonEncryptedFile.insert();
			final XmppMessage myMessage = new XmppMessage(messageId,
					participantJid,
					UserProfile.loggedInAccount.userNumber.substring(2),
					String.valueOf(nonEncryptedFile.id), new Date(),
					5, 1, 0,
					3,
					6, null, null, null, null,
					null, 0, null);
			myMessage.mediaContent = new MediaFile(nonEncryptedFile);
			final ArrayList<XmppMessage> nonEncryptedMembersMessages = createXmppMessagesForBroadCast(
					String.valueOf(nonEncryptedFile.id), nonEncryptedMembers,
					6, dbMessage.xmppId);
			XmppMessage.insertMultiple(nonEncryptedMembersMessages);

			uploadImageFile(myMessage, new NewFileController.UploadResponse() {

				@Override
				public void onSuccess(FileResponse fileResponse) {
					sendFileMessageToBroadCast(nonEncryptedMembers, myMessage,
							fileResponse, "image", nonEncryptedFile, null,
							null, null);
				}
			});
		}
	}

	/**
	 * Sends an audio broadcast. Encrypted members get the original file; non-encrypted members get
	 * a separate file whose second location is fileUri's path.
	 */
	private void sendAudioFileBroadcast(final XmppMessage dbMessage,
			final File file, final String participantJid,
			final EncryptionController.EncryptionContent messageKeyHolder,
			final String fileTempLocation, final Uri fileUri) {

		final String messageId = StanzaIdUtil.newStanzaId();
		final int EncryptionStates = getEncryptionStates(messageKeyHolder);
		final ArrayList<BroadCastMember> encryptedMembers = ContactsController
				.getInstance().getBroadcastMembersWithSessionKeys(
						participantJid, messageKeyHolder.messageKey);
		dbMessage.broadCastMembers = encryptedMembers;
		final ArrayList<BroadCastMember> nonEncryptedMembers = nonEncryptedBroadCastMembers(participantJid);

		if (encryptedMembers.size() > 0) {
			final ArrayList<XmppMessage> membersMessages = createXmppMessagesForBroadCast(
					String.valueOf(file.id), encryptedMembers,
					5, dbMessage.xmppId);
			XmppMessage.insertMultiple(membersMessages);
			uploadAudioMessage(dbMessage, new NewFileController.UploadResponse() {

				@Override
				public void onSuccess(FileResponse fileResponse) {
					sendMessageBroadcast(fileResponse, file, dbMessage,
							"audio", membersMessages,
							encryptedMembers, EncryptionStates,
							messageKeyHolder, null, null);
				}
			});
		}
		if (nonEncryptedMembers.size() > 0) {
			final File nonEncryptedFile = new File();
			nonEncryptedFile.firstLocalLocation = fileTempLocation;
			nonEncryptedFile.secondLocalLocation = fileUri.getPath();
			nonEncryptedFile.direction = 1;
			nonEncryptedFile.status = 3;
			nonEncryptedFile.type = 0;
			nonEncryptedFile.fileKey = "-1";
			nonEncryptedFile.id = nonEncryptedFile.insert();
			final XmppMessage myMessage = new XmppMessage(messageId,
					participantJid,
					UserProfile.loggedInAccount.userNumber.substring(2),
					String.valueOf(nonEncryptedFile.id), new Date(),
					5, 1, 0,
					3,
					5, null, null, null,
					null, null, 0, null);
			myMessage.mediaContent = new MediaFile(nonEncryptedFile);
			final ArrayList<XmppMessage> nonEncryptedMembersMessages = createXmppMessagesForBroadCast(
					String.valueOf(nonEncryptedFile.id), nonEncryptedMembers,
					5, messageId);
			XmppMessage.insertMultiple(nonEncryptedMembersMessages);

			uploadAudioMessage(myMessage, new NewFileController.UploadResponse() {

				@Override
				public void onSuccess(FileResponse fileResponse) {
					sendFileMessageToBroadCast(nonEncryptedMembers, myMessage,
							fileResponse, "audio", nonEncryptedFile, null,
							null, null);
				}
			});
		}
	}

	/**
	 * Sends a voice-message broadcast. It follows the same split as the image and audio senders,
	 * with message type 17 for the senders' messages.
	 */
	private void sendVoiceFileBroadcast(final XmppMessage dbMessage,
			final File file, final String participantJid,
			final EncryptionController.EncryptionContent messageKeyHolder,
			final String fileLocation) {
		final String messageId = StanzaIdUtil.newStanzaId();
		final int EncryptionStates = getEncryptionStates(messageKeyHolder);
		final ArrayList<BroadCastMember> encryptedMembers = ContactsController
				.getInstance().getBroadcastMembersWithSessionKeys(
						participantJid, messageKeyHolder.messageKey);
		dbMessage.broadCastMembers = encryptedMembers;
		final ArrayList<BroadCastMember> nonEncryptedMembers = nonEncryptedBroadCastMembers(participantJid);

		if (encryptedMembers.size() > 0) {
			final ArrayList<XmppMessage> membersMessages = createXmppMessagesForBroadCast(
					String.valueOf(file.id), encryptedMembers,
					17, dbMessage.xmppId);
			XmppMessage.insertMultiple(membersMessages);
			uploadVoiceMessage(dbMessage, new NewFileController.UploadResponse() {

				@Override
				public void onSuccess(FileResponse fileResponse) {
					sendMessageBroadcast(fileResponse, file, dbMessage,
							"voiceMessage", membersMessages,
							encryptedMembers, EncryptionStates,
							messageKeyHolder, null, null);
				}
			});
		}
		if (nonEncryptedMembers.size() > 0) {
			final File nonEncryptedFile = new File();
			nonEncryptedFile.firstLocalLocation = fileLocation;
			nonEncryptedFile.secondLocalLocation = FilesController
					.getInstance().saveImageThumInInternalStorage(
							FilesController.sdCardDirectory + fileLocation,
							FilesController.TransferReason.sendBroadcastFile, 3,
							participantJid);
			nonEncryptedFile.direction = 1;
			nonEncryptedFile.status = 3;
			nonEncryptedFile.type = 6;
			nonEncryptedFile.fileKey = "-1";
			nonEncryptedFile.id = nonEncryptedFile.insert();
			final XmppMessage myMessage = new XmppMessage(messageId,
					participantJid,
					UserProfile.loggedInAccount.userNumber.substring(2),
					String.valueOf(nonEncryptedFile.id), new Date(),
					5, 1, 0,
					3,
					17, null, null,
					null, null, null, 0, null);
			myMessage.mediaContent = new MediaFile(nonEncryptedFile);

			// The non-encrypted member copies are created with type 6, while the sender's message
			// above uses 17.
			final ArrayList<XmppMessage> nonEncryptedMembersMessages = createXmppMessagesForBroadCast(
					String.valueOf(nonEncryptedFile.id), nonEncryptedMembers,
					6, messageId);
			XmppMessage.insertMultiple(nonEncryptedMembersMessages);

			uploadVoiceMessage(myMessage, new NewFileController.UploadResponse() {

				@Override
				public void onSuccess(FileResponse fileResponse) {
					sendFileMessageToBroadCast(nonEncryptedMembers, myMessage,
							fileResponse, "voiceMessage", nonEncryptedFile,
							null, null, null);
				}
			});
		}
	}

    private void sendVCardFileBroadcast(final XmppMessage dbMessage, final File file, String participantJid,
                                        final EncryptionController.EncryptionContent messageKeyHolder, final Uri contactURI) {
        //creating random xmpp ID
        String messageId = StanzaIdUtil.newStanzaId();

        final int EncryptionStates = getEncryptionStates(messageKeyHolder);

        //get list of encrypted broadcast Memners with keys
        final ArrayList<BroadCastMember> encryptedMembers = ContactsController.getInstance().getBroadcastMembersWithSessionKeys(participantJid, messageKeyHolder.messageKey);

        dbMessage.broadCastMembers = encryptedMembers;

        //getting non encrypted memebers
        final ArrayList<BroadCastMember> nonEncryptedMembers = nonEncryptedBroadCastMembers(participantJid);

        if (encryptedMembers.size() > 0) {
            //inserting xmpp messages into database for this broadcast
            final ArrayList<XmppMessage> membersMessages = createXmppMessagesForBroadCast(String.valueOf(file.id), encryptedMembers, 16, dbMessage.xmppId);
            XmppMessage.insertMultiple(membersMessages);
            uploadVCardFile(dbMessage, new NewFileController.UploadResponse() {
                @Override
                public void onSuccess(FileResponse fileResponse) {
                    sendMessageBroadcast(fileResponse, file, dbMessage, "vCard",
                            membersMessages, encryptedMembers, EncryptionStates, messageKeyHolder, null, null);
                }
            });
        }

        //send file as non encrypted broaccast
        if (nonEncryptedMembers.size() > 0) {
            //extracting file from URI
            final File nonEncryptedFile = new File();
            ContactStruct contact = FilesController.getInstance().initFileFromVCardURI(nonEncryptedFile, contactURI);
            if (contact.photoBytes != null) {
                //if contact has a photo
                nonEncryptedFile.secondLocalLocation = FilesController.getInstance()
                        .saveFileInInternalStorage(
                                contact.photoBytes,
                                nonEncryptedFile.id,
                                false,
                                FilesController.TransferReason.contactPicture, contact.name.trim());
            }
            //no key applied
            nonEncryptedFile.fileKey = "-1";
            //inserting file into db
            nonEncryptedFile.id = nonEncryptedFile.insert();
            //creating message object to send
            MediaFile mediaFile = new MediaFile(nonEncryptedFile);
            final VcardFile vcardFile = new VcardFile();
            vcardFile.contactName = contact.name;

            if (contact.phoneList != null && contact.phoneList.get(0).data != null) {
                vcardFile.contactNumber = contact.phoneList.get(0).data;
            }

            final XmppMessage myMessage = new XmppMessage(StanzaIdUtil.newStanzaId(), participantJid, UserProfile.loggedInAccount.userNumber.substring(2),
                    String.valueOf(nonEncryptedFile.id), new Date(), 5, 1, 0, 1, 16, null, null, null, null, null, 0, null);
            myMessage.mediaContent = mediaFile;
            myMessage.vcardFile = vcardFile;
            //inserting message into database
            final ArrayList<XmppMessage> nonEncryptedMessages = createXmppMessagesForBroadCast(String.valueOf(nonEncryptedFile.id), nonEncryptedMembers, 6, messageId);
            XmppMessage.insertMultiple(nonEncryptedMessages);

            uploadVCardFile(myMessage, new NewFileController.UploadResponse() {
                @Override
                public void onSuccess(FileResponse fileResponse) {
                    sendFileMessageToBroadCast(nonEncryptedMembers, myMessage, fileResponse,
                            "vCard", nonEncryptedFile, null, null, null);

                }
            });
        }
    }


    private void sendVideoFileBroadcast(final XmppMessage dbMessage, final EncryptionController.EncryptionContent messageKeyHolder,
                                        final VideoEditedInfo videoEditedInfo) {
        //creating random xmpp ID
        String messageId = StanzaIdUtil.newStanzaId();

        final int EncryptionStates = getEncryptionStates(messageKeyHolder);

        //get list of encrypted broadcast Memners with keys
        final ArrayList<BroadCastMember> encryptedMembers = ContactsController.getInstance().getBroadcastMembersWithSessionKeys(dbMessage.participant, messageKeyHolder.messageKey);

        //put encrypted Memebers in database reference
        dbMessage.broadCastMembers = encryptedMembers;

        //get List of non encrypted broadcast members
        final ArrayList<BroadCastMember> nonEncryptedMembers = nonEncryptedBroadCastMembers(dbMessage.participant);

        if (encryptedMembers.size() > 0) {
            //inserting xmpp messages into database for this broadcast
            final ArrayList<XmppMessage> membersMessages = createXmppMessagesForBroadCast(String.valueOf(dbMessage.mediaContent.id), encryptedMembers, 7, dbMessage.xmppId);
            XmppMessage.insertMultiple(membersMessages);
            uploadVideoFile(dbMessage, videoEditedInfo, 1, false, new NewFileController.UploadResponse() {
                @Override
                public void onSuccess(FileResponse fileResponse) {
                    sendMessageBroadcast(fileResponse, dbMessage.mediaContent, dbMessage, "video",
                            membersMessages, encryptedMembers, EncryptionStates, messageKeyHolder, null, null);
                }
            });
        }

        //sending non encrytped message to broadcast
        if (nonEncryptedMembers.size() > 0) {
            final File nonEncryptedFile = new File();
            //putting duplicate file
            nonEncryptedFile.firstLocalLocation = dbMessage.mediaContent.firstLocalLocation;
            //creating small video thumbnail
            nonEncryptedFile.secondLocalLocation = FilesController.getInstance().saveImageThumInInternalStorage(dbMessage.mediaContent.firstLocalLocation,
                    FilesController.TransferReason.sendBroadcastFile, 1, dbMessage.participant);
            nonEncryptedFile.direction = 1;
            nonEncryptedFile.status = 3;
            //setting message type
            nonEncryptedFile.type = 3;
            nonEncryptedFile.fileKey = "-1";
            //inserting file into database
            nonEncryptedFile.id = nonEncryptedFile.insert();
            //creating message object to send
            final XmppMessage myMessage = new XmppMessage(messageId, dbMessage.participant, UserProfile.loggedInAccount.userNumber.substring(2),
                    String.valueOf(nonEncryptedFile.id), new Date(), 5, 1,
                    0, 3, 7, null, null, null, null, null, 0, null);
            myMessage.mediaContent = new MediaFile(nonEncryptedFile);
            final ArrayList<XmppMessage> nonEncryptedMembersMessages = createXmppMessagesForBroadCast(String.valueOf(nonEncryptedFile.id), nonEncryptedMembers, 7, dbMessage.xmppId);
            XmppMessage.insertMultiple(nonEncryptedMembersMessages);
            uploadVideoFile(myMessage, videoEditedInfo, 1, false, new NewFileController.UploadResponse() {
                @Override
                public void onSuccess(FileResponse fileResponse) {
                    sendFileMessageToBroadCast(nonEncryptedMembers, myMessage, fileResponse,
                            "video", nonEncryptedFile, null, null, null);

                }
            });
        }
    }

    private void sendMessageBroadcast(final FileResponse fileResponse, final File file, final XmppMessage dbMessage,
                                      final String fileType, final ArrayList<XmppMessage> membersMessages,
                                      final ArrayList<BroadCastMember> members, final int EncryptionType, final EncryptionController.EncryptionContent messageKeyHolder,
                                      final String locationX, final String locationY) {

        ArrayList<Member> memberArrayList = new ArrayList<>();
        memberArrayList.addAll(members);

        //checking if encryption is required, otherwise send directly
        if (EncryptionType != 0) {
            //creating private Packet ID for checking on callback
            final String myPacketId = StanzaIdUtil.newStanzaId();
            //registering callback for the generated ID
            XmppManager.getInstance().addGeneratedId(messageKeyHolder.myMessionKey, messageKeyHolder.jid, messageKeyHolder.sessionKey, EncryptionController.broadCast,
                    myPacketId, 3, memberArrayList, new XmppManager.SessionKeyIDCallBack() {
                        @Override
                        public void onReceiveGeneratedKey(String particapantJid, String generatedId, String packetId) {
                            if (myPacketId.equals(packetId)) {
                                //removing the callback once it has been answered
                                XmppManager.getInstance().removeSessionKeyIDCallback(this);
                                EncryptionController.getInstance().onReceiveGeneratedKey(particapantJid, generatedId, 3,
                                        EncryptionController.broadCast, messageKeyHolder.messageKey);
                                //updating broadcast messages in database with generated ID
                                updateBroadcastMessages(membersMessages, generatedId);

                                sendFileMessageToBroadCast(members, dbMessage, fileResponse,
                                        fileType, file, locationX, locationY, generatedId);
                            }
                        }
                    });
        } else {
            sendFileMessageToBroadCast(members, dbMessage, fileResponse,
                    fileType, file, locationX, locationY, messageKeyHolder.generatedID);
        }
    }

    private void sendFileMessageToBroadCast(ArrayList<BroadCastMember> members, XmppMessage dbMessage,
                                            FileResponse fileResponse, String fileType, File file,
                                            String locationX, String locationY, String generatedId) {
        for (BroadCastMember member : members) {
            String format;
            String fileSize;
            if (fileResponse == null) {
                format = "";
                fileSize = "";
            } else {
                format = fileResponse.fileFormat;
                fileSize = fileResponse.fileSize;
            }

            String firstLocation;
            String seconLocation;

            if (dbMessage.mediaContent.type == 2) {
                firstLocation = locationX;
                seconLocation = locationY;
            } else {
                firstLocation = dbMessage.mediaContent.remoteLocation;
                seconLocation = dbMessage.mediaContent.secondRemoteLocation;
            }

            XmppManager.getInstance().sendFileMessage(member.memberId, firstLocation,
                    seconLocation,
                    format, fileSize, dbMessage.xmppId, false, false, fileType,
                    String.valueOf(new Date().getTime()),
                    dbMessage.mediaContent.duration, "0", "0", file.caption, file.title,
                    generatedId);
        }
    }


    private ArrayList<BroadCastMember> nonEncryptedBroadCastMembers(String participantJid) {
        //get all members
        ArrayList<BroadCastMember> allMembers = ContactsController.getInstance().getBroadcastMembersAsParticipants(participantJid);

        ArrayList<BroadCastMember> nonEncryptedMembers = new ArrayList<>();
        //putting that non encrytpted members are separate in a different list

        for (BroadCastMember member : allMembers) {
            com.mitevan.data.room.model.Contact contact = ContactsController.getInstance().getContactFromLocalArray(member.memberId);
            if (contact.publicKey == null || contact.publicKey.trim().equals("-1")) {
                nonEncryptedMembers.add(member);
            }
        }

        return nonEncryptedMembers;
    }

    private void updateBroadcastMessages(ArrayList<XmppMessage> broadcastMessages, String generatedId) {
        for (XmppMessage message : broadcastMessages) {
            message.generatedId = generatedId;
            message.encryptionStatusType = 0;
            message.update();
        }
    }

    private void sendLocationGroupOrSingle(final String participantJid, final int messageType, final XmppMessage dbMessage, final boolean isGroup,
                                           final String EncryptionType, int EncryptionStates, final EncryptionController.EncryptionContent messageKeyHolder, final String fileType) {

        String xCoordinates = dbMessage.mediaContent.firstLocalLocation.substring(0, dbMessage.mediaContent.firstLocalLocation.indexOf(","));
        String yCoordinates = dbMessage.mediaContent.firstLocalLocation.substring(dbMessage.mediaContent.firstLocalLocation.indexOf(",") + 1, dbMessage.mediaContent.firstLocalLocation.length());

        if (messageKeyHolder != null && messageKeyHolder.messageKey != null) {
            if (messageKeyHolder.generatedID == null) {
                EncryptionStates = 1;
            }
            xCoordinates = EncryptionController.getInstance().encryptMessage(xCoordinates, messageKeyHolder.messageKey);
            yCoordinates = EncryptionController.getInstance().encryptMessage(yCoordinates, messageKeyHolder.messageKey);
        }

        final String finalY = yCoordinates;
        final String finalX = xCoordinates;

        if (EncryptionStates != 0) {
            //creating private Packet ID for checking on callback
            final String myPacketId = StanzaIdUtil.newStanzaId();
            //registering callback for the generated ID
            //members are passed only in case of group chat
            final ArrayList<Member> groupMembers = new ArrayList<>();
            groupMembers.addAll(ContactsController.getInstance().getGroupMembersWithSessionKeys(participantJid, messageKeyHolder.messageKey));
            XmppManager.getInstance().addGeneratedId(messageKeyHolder.myMessionKey, messageKeyHolder.jid, messageKeyHolder.sessionKey, EncryptionType,
                    myPacketId, messageType, isGroup ? groupMembers : null, new XmppManager.SessionKeyIDCallBack() {
                        @Override
                        public void onReceiveGeneratedKey(String particapantJid, String generatedId, String packetId) {
                            if (myPacketId.equals(packetId)) {
                                //removing the callback once it has been answered
                                XmppManager.getInstance().removeSessionKeyIDCallback(this);
                                //saving generated ID into database
                                dbMessage.generatedId = generatedId;
                                dbMessage.update();
                                EncryptionController.getInstance().onReceiveGeneratedKey(particapantJid, generatedId, messageType, EncryptionType, messageKeyHolder.messageKey);
                                XmppManager.getInstance().sendFileMessage(dbMessage.participant, finalX, finalY, null,
                                        null, dbMessage.xmppId, isGroup, false, fileType,
                                        String.valueOf(new Date().getTime()), null, "0", "0", dbMessage.mediaContent.caption, null, generatedId);
                            }
                        }
                    });
        } else {
            XmppManager.getInstance().sendFileMessage(dbMessage.participant, finalX, finalY, null,
                    null, dbMessage.xmppId, isGroup, false, fileType, String.valueOf(new Date().getTime()),
                    null, "0", "0", null, null, messageKeyHolder.generatedID);
        }
    }


    private void sendMessageGroupOrSingle(final String participantJid, final int messageType, final XmppMessage dbMessage, final boolean isGroup,
                                          final String EncryptionType, int EncryptionStates, final EncryptionController.EncryptionContent messageKeyHolder, final String fileType, FileResponse fileResponse) {
        String format;
        String fileSize;
        if (fileResponse == null) {
            format = dbMessage.mediaContent.format;
            fileSize = dbMessage.mediaContent.fileSize;
        } else {
            format = fileResponse.fileFormat;
            fileSize = fileResponse.fileSize;
        }

        final String finalFormat = format;
        final String finalSize = fileSize;

        if (EncryptionStates != 0) {
            //creating private Packet ID for checking on callback
            final String myPacketId = StanzaIdUtil.newStanzaId();
            //registering callback for the generated ID
            //members are passed only in case of group chat
            final ArrayList<Member> groupMembers = new ArrayList<>();
            groupMembers.addAll(ContactsController.getInstance().getGroupMembersWithSessionKeys(participantJid, messageKeyHolder.messageKey));
            XmppManager.getInstance().addGeneratedId(messageKeyHolder.myMessionKey, messageKeyHolder.jid, messageKeyHolder.sessionKey, EncryptionType,
                    myPacketId, messageType, isGroup ? groupMembers : null, new XmppManager.SessionKeyIDCallBack() {
                        @Override
                        public void onReceiveGeneratedKey(String particapantJid, String generatedId, String packetId) {
                            if (myPacketId.equals(packetId)) {
                                dbMessage.encryptionStatusType = 0;
                                //saving generated ID into database
                                dbMessage.generatedId = generatedId;
                                dbMessage.update();
                                //removing the callback once it has been answered
                                XmppManager.getInstance().removeSessionKeyIDCallback(this);
                                EncryptionController.getInstance().onReceiveGeneratedKey(particapantJid, generatedId, messageType, EncryptionType, messageKeyHolder.messageKey);
                                XmppManager.getInstance().sendFileMessage(dbMessage.participant, dbMessage.mediaContent.remoteLocation, dbMessage.mediaContent.secondRemoteLocation, finalFormat,
                                        finalSize, dbMessage.xmppId, isGroup, false, fileType, String.valueOf(new Date().getTime()),
                                        dbMessage.mediaContent.duration, "0", "0", dbMessage.mediaContent.caption, dbMessage.mediaContent.title, generatedId);
                            }
                        }
                    });
        } else {
            XmppManager.getInstance().sendFileMessage(dbMessage.participant, dbMessage.mediaContent.remoteLocation, dbMessage.mediaContent.secondRemoteLocation, finalFormat,
                    finalSize, dbMessage.xmppId, isGroup, false, fileType, String.valueOf(new Date().getTime()),
                    dbMessage.mediaContent.duration, "0", "0", dbMessage.mediaContent.caption, dbMessage.mediaContent.title, dbMessage.generatedId);
        }
    }

    private String getEncryptionType(int messageType) {
        String encType;
        if (messageType == XmppMessage.GROUP_MESSAGE) {
            encType = EncryptionController.groupChat;
        } else if (messageType == XmppMessage.NORMAL_MESSAGE) {
            encType = EncryptionController.singleChat;

        } else {
            encType = EncryptionController.broadCast;
        }

        return encType;
    }

    public int getEncryptionStates(EncryptionController.EncryptionContent messageKeyHolder) {
        int type = 0;
        if (messageKeyHolder.messageKey != null) {
            if (messageKeyHolder.generatedID == null) {
                type = 1;
            }
        }

        return type;
    }


    public ArrayList<XmppMessage> createXmppMessagesForBroadCast(String body, ArrayList<BroadCastMember> members, int contentType, String broadcastMmessageId) {
        ArrayList<XmppMessage> xmppMessages = new ArrayList<XmppMessage>();

        for (int i = 0; i < members.size(); i++) {
            members.get(i).xmppId = StanzaIdUtil.newStanzaId();

            xmppMessages.add(new XmppMessage(members.get(i).xmppId, members.get(i).memberId, null, body,
                    new Date(), 2, 1,
                    0, 1, contentType, broadcastMmessageId,
                    null, null, null, null, 0, null));
        }

        return xmppMessages;
    }

    public void getArchivedMessagesFrom(final String with, final boolean isGroup, final String messageId, final Boolean getAfter) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    XmppManager.getInstance().retrieveArchivedMessages(with, messageId, isGroup,false,getAfter);
                    Log.normal(" getArchivedMessagesFrom()=== chat contrller");
                }
                catch (Exception exc) {
                    Log.exception(exc);
                }
            }
        });
    }

    public boolean getArchivedMessagesBefore(XmppMessage message, String with, boolean isGroup) {
        String messageId = "";
        if (message != null)
            messageId = message.xmppId;
        boolean retrieveArchivedMessages = false;
        try {
            retrieveArchivedMessages = XmppManager.getInstance().retrieveArchivedMessages(with, messageId, isGroup, true,false);
        }
        catch (Exception exc) {
            Log.exception(exc);
        }
        return retrieveArchivedMessages;
    }


    public int checkDateBubble(ArrayList<XmppMessage> databaseMessages, ArrayList<XmppMessage> modifiedList) {

        int UnReadIndex = -1;
        int arrayListSize = databaseMessages.size();

        /////
        // Put date Bubble among messages
        ////

        for (int i = 0; i < arrayListSize; i++) {
            XmppMessage dbMessage = databaseMessages.get(i);
            dbMessage.modifyMessageVariables();
            modifiedList.add(dbMessage);

            if (i == arrayListSize - 1) {
                XmppMessage xmppMessage = new XmppMessage();
                String stringDate = Utils.compareWithCurrentDate(dbMessage.date);
                if (!stringDate.equals("")) {
                    xmppMessage.stringDate = stringDate;
                } else {
                    xmppMessage.stringDate = BlaBlaService.formatterDate.format(dbMessage.date);
                }

                xmppMessage.date = dbMessage.date;
                modifiedList.add(xmppMessage);

                if (dbMessage.readStatus == 0) {
                    XmppMessage xmppMessage1 = new XmppMessage();
                    xmppMessage1.contentType = 15;
                    xmppMessage1.isEvent = true;
                    xmppMessage1.date = dbMessage.date;
                    modifiedList.add(xmppMessage1);
                    UnReadIndex = (databaseMessages.size() - i);
                }

            } else {

                Date previousDate = databaseMessages.get(i + 1).date;
                int previousRead = databaseMessages.get(i + 1).readStatus;
                int previouscontentType = databaseMessages.get(i + 1).contentType;

                if (Utils.getZeroTimeDate(dbMessage.date).after(Utils.getZeroTimeDate(previousDate))) {
                    XmppMessage xmppMessage = new XmppMessage();
                    String stringDate = Utils.compareWithCurrentDate(dbMessage.date);
                    if (!stringDate.equals("")) {
                        xmppMessage.stringDate = stringDate;
                    } else {
                        xmppMessage.stringDate = BlaBlaService.formatterDate.format(dbMessage.date);
                    }

                    xmppMessage.date = dbMessage.date;
                    modifiedList.add(xmppMessage);
                }


                if ((dbMessage.readStatus == 0)
                        && previousRead == 1
                        && (previouscontentType <= 7
                        || previouscontentType >= 14)) {
                    XmppMessage xmppMessage2 = new XmppMessage();
                    xmppMessage2.contentType = 15;
                    xmppMessage2.isEvent = true;
                    xmppMessage2.date = dbMessage.date;
                    modifiedList.add(xmppMessage2);
                    UnReadIndex = (databaseMessages.size() - i);

                }
            }
        }

        return UnReadIndex;
    }

    public int processMessagesBeforeDrawing(ArrayList<XmppMessage> baseMessages, ArrayList<XmppMessage> modifiedList) {
        // adding date and unread bubbles
        int unreadPosition = checkDateBubble(baseMessages, modifiedList);

        // empty check
        if (!modifiedList.isEmpty()) {
            if (modifiedList.get(0).isGroup != 2) {
                for (int i = 0; i < modifiedList.size() - 1; i++) {
                    // break if type index reached
                    if (modifiedList.get(i).type == 1)
                        break;

                    if (modifiedList.get(i).deliveryStatus == 2 && !modifiedList.get(i).isEvent) {
                        XmppMessage seenMessage = new XmppMessage();
                        seenMessage.date = modifiedList.get(i).date;
                        seenMessage.type = 1;
                        seenMessage.isGroup = 1;
                        seenMessage.contentType = 20;
                        seenMessage.ParticipantObject = modifiedList.get(i).ParticipantObject;
                        seenMessage.isEvent = true;

                        modifiedList.add(i, seenMessage);
                        break;
                    }
                }
            }
        }

        return unreadPosition;
    }

    public void attachMediaContent(ArrayList<XmppMessage> messages,Date date)
    {
        ArrayList<XmppMessage> messagesToBeDeleted=new ArrayList<XmppMessage>();
        ArrayList<File> fileMessages=null;
        for(int i=0;i<messages.size();i++)
        {
            XmppMessage message=messages.get(i);
            // content types whose body holds the id of an attached file
            if(message.contentType==6||message.contentType==7||message.contentType==21||message.contentType==5||message.contentType==17||message.contentType==14||message.contentType==16)
            {
                // The attached-file list is loaded at most once per call, and only if some message
                // carries a file, because the body holds a file id that has to be looked up. A
                // conversation with only text never runs the query.
                if(fileMessages==null)
                {
                    fileMessages=XmppMessage.getFileMessagesAsFiles(ChatFragment.participantNumber,date);
                }
                for(int j=0;j<fileMessages.size();j++)
                {
                    File file=fileMessages.get(j);
                    // A message is matched to its file when the body equals the file id as text,
                    // for example body "42" against a file with id 42. A null body never matches,
                    // so that message is dropped later.
                    if(message.body!=null && message.body.equals(String.valueOf(file.id)))
                    {
                        MediaFile mediaContent =new MediaFile(file);
                        message.mediaContent=mediaContent;
                        if((mediaContent.type!=2)&&(mediaContent.firstLocalLocation!=null && !mediaContent.firstLocalLocation.equals("")))
                        {
                            java.io.File myFle=new java.io.File(mediaContent.firstLocalLocation);
                            // A stored location without "/storage/" is treated as relative and
                            // resolved against the SD card directory before the existence check.
                            if(!mediaContent.firstLocalLocation.contains("/storage/"))
                                 myFle=new java.io.File(FilesController.sdCardDirectory+mediaContent.firstLocalLocation);

                            // If the local file is gone, the record is reset to status 0 with an
                            // empty location and saved, so the file counts as not downloaded. Type
                            // 2 files are never checked this way.
                            if(!myFle.exists())
                            {
                                mediaContent.status=0;
                                mediaContent.firstLocalLocation="";
                                mediaContent.update();
                            }
                        }
                        if(mediaContent.type==0)
                        {
                            if(mediaContent.format==null||mediaContent.format.equals(""))
                            {
                                mediaContent.format="mp3";
                                mediaContent.update();
                            }
                            if(mediaContent.title==null||mediaContent.title.equals(""))
                            {
                                mediaContent.title = context.getString(R.string.unknown_file_name);
                                mediaContent.update();
                            }
                        }else if(mediaContent.type==6)
                        {
                            if(mediaContent.firstLocalLocation!=null) {
                                mediaContent.loadWaveBytes();
                            }
                        }
                        else if(mediaContent.type==5&&mediaContent.firstLocalLocation!=null)
                        {
                            ContactStruct contact= FilesController.getInstance().getContactStructFromPath(mediaContent.firstLocalLocation);
                            if(contact!=null)
                            {
                                message.vcardFile=new VcardFile();
                                message.vcardFile.contactName=contact.name;
                                // Only the first phone entry is used. An empty but non-null phone
                                // list would throw here.
                                if(contact.phoneList!=null&&contact.phoneList.get(0).data!=null)
                                message.vcardFile.contactNumber=contact.phoneList.get(0).data;
                            }else
                            {
                                // A contact card whose file cannot be parsed is dropped as well,
                                // even though its media content was attached.
                                messagesToBeDeleted.add(message);
                            }
                        }
                        // Each message matches at most one file, so the inner search stops at the
                        // first hit.
                        break;
                    }
                }
                // A file-type message with no matching file is removed from the list shown to the
                // caller.
                if(message.mediaContent==null)
                {
                    messagesToBeDeleted.add(message);
                }
            }
            else if ((message.contentType==1))
            {
                if(isLinkPreview(message.body))
                {
                    // Plain text that holds a link preview is switched to content type 28 in
                    // memory only, with no update call.
                    message.contentType=28;
                }
            }
        }
        // Matches are collected first and removed after the scan, because removing inside the
        // index loop would shift the list and skip the message after each one removed.
        for (int i=0;i<messagesToBeDeleted.size();i++)
        {
            messages.remove(messagesToBeDeleted.get(i));
        }
    }

    public int getConversationNew(ArrayList<XmppMessage> messages, String participantNumber) {
        Log.normal("Performance","getConversationNew start=> "+new Date().getTime());
        ArrayList<XmppMessage> databaseMessages = new ArrayList<XmppMessage>();
        int result = -1;
        // Reads at most 30 rows for the conversation. Rows are turned into messages before the
        // cursor is closed in finally, so a read error still releases it.
        Cursor cursor = DataBaseCreator.getInstance().getConversation(participantNumber, null, 30);
        try {
            if (cursor.moveToFirst()) {
                do {
                        ContentValues values = new ContentValues();
                        DatabaseUtils.cursorRowToContentValues(cursor, values);
                        XmppMessage message = new XmppMessage(values);
                        databaseMessages.add(message);
                } while (cursor.moveToNext());
                Log.normal("Performance","getConversationNew databse read done => "+new Date().getTime());
                result = this.processMessagesBeforeDrawing(databaseMessages, messages);
                Log.normal("Performance","getConversationNew unread section done => "+new Date().getTime());
            }
        } catch (Exception e) {
            Log.exception(e);
        } finally {
            cursor.close();
        }
        // The date of the last row read bounds the file query in attachMediaContent. It runs only
        // when at least one row was read.
        if (!databaseMessages.isEmpty())
            this.attachMediaContent(messages, databaseMessages.get(databaseMessages.size() - 1).date);
        Log.normal("Performance","getConversationNew attachMediaContent done => "+new Date().getTime());
        // An empty result list forces -1, even if processing returned a position, because
        // attachMediaContent may have removed every message.
        if (messages.size() == 0) {
            result = -1;
        }

        return result;

    }

    public ArrayList<XmppMessage> getEarlierMessages(String contactNumber,
                                                     XmppMessage messageForLocal, XmppMessage messageForServer, boolean isGroup) {
        ArrayList<XmppMessage> messages = loadMore(contactNumber,
                messageForLocal.date);
        try {
            // Fewer than 30 local rows means the local history may be used up, so older messages
            // are asked for from the server archive.
            if ((messages.size() < 30)) {
                int size = messages.size();
                XmppMessage lastMessage = null;
                // The loop stops at size - 1, so the last loaded message is never chosen as the
                // anchor. It picks the first message that has a server id and a date and is not
                // content type 24.
                for (int i = 0; i < size - 1; i++) {
                    XmppMessage xmppMessage = messages.get(i);
                    if (xmppMessage.xmppId != null && xmppMessage.date != null
                            && xmppMessage.contentType != 24) {
                        lastMessage = messages.get(i);
                        break;
                    }
                }
                if (lastMessage != null) {
                    getArchivedMessagesBefore(lastMessage, contactNumber,
                            isGroup);
                } else {
                    getArchivedMessagesBefore(messageForServer, contactNumber,
                            isGroup);
                }
            }
        } catch (Exception e) {
           Log.exception(e);
        }

        return messages;
    }

    public ArrayList<XmppMessage> loadMore(String contactNumber,
                                           Date oldestMessageTime) {
        Cursor cursor = DataBaseCreator.getInstance().loadMore(contactNumber,
                oldestMessageTime);
        ArrayList<XmppMessage> messages = new ArrayList<XmppMessage>();
        ArrayList<XmppMessage> databaseMessages = new ArrayList<XmppMessage>();
        try {
            if (cursor.moveToFirst()) {
                do {
                        ContentValues values = new ContentValues();
                        DatabaseUtils.cursorRowToContentValues(cursor, values);
                        XmppMessage message = new XmppMessage(values);
                        databaseMessages.add(message);
                } while (cursor.moveToNext());
                // checkDateBubble fills the output list from the rows, presumably adding date
                // separators. Media is attached afterwards, using the date of the last row.
                this.checkDateBubble(databaseMessages, messages);
            }
        } catch (Exception e) {
           Log.exception(e);
        } finally {
            cursor.close();
        }
        if (!databaseMessages.isEmpty())
            this.attachMediaContent(messages, databaseMessages.get(databaseMessages.size() - 1).date);
        return messages;
    }

    public void getUndeliveredMessages(boolean isGroup, String contactNumber) {
        final boolean fIsGroup = isGroup;
        final String fContactNumber = contactNumber;
            // Runs on the executor so the database read and the status request stay off the
            // caller's thread. Rows with an empty or null id are skipped.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    ArrayList<String> messagesIds = new ArrayList<String>();
                    Cursor cursor = DataBaseCreator.getInstance().getUnDeliveredMessages(fIsGroup, fContactNumber);
                    try {
                        if (cursor.moveToFirst()) {
                            do {
                                String messageId;
                                messageId = cursor.getString(cursor.getColumnIndexOrThrow(XmppMessage.FIELD_XMPPID));
                                if (messageId != null && !messageId.equals(""))
                                    messagesIds.add(messageId);
                            } while (cursor.moveToNext());
                        }
                        if (!messagesIds.isEmpty()) {
                            requestMessageStatus(messagesIds, fContactNumber);
                        }
                    } catch (Exception ex) {
                       Log.exception(ex);
                    } finally {
                        cursor.close();
                    }
                }
            });


    }

    public void sendSeenForUnSeenMessages(String contactNumber,
                                          final boolean isGroup) {
        final String fContactNumber = contactNumber;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> messagesIds = new ArrayList<String>();
                Cursor cursor = DataBaseCreator.getInstance().getUnseenMessages(
                        fContactNumber);
                // Both cursors are opened before the try block. If the second open throws, the
                // first one is never closed.
                Cursor undeliverdCursor = DataBaseCreator.getInstance().getIncomingUndeliveredMessages(fContactNumber);
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            XmppMessage mymessage = new XmppMessage();
                            mymessage.xmppId = cursor
                                    .getString(cursor
                                            .getColumnIndexOrThrow(XmppMessage.FIELD_XMPPID));
                            if (mymessage.xmppId != null
                                    && !mymessage.xmppId.equals("")) {
                                // Each unseen incoming message is marked status 4 locally before
                                // the seen event goes out. Only messages with a non-empty id are
                                // sent.
                                mymessage.deliveryStatus = 4;
                                mymessage.update();
                                messagesIds.add(cursor.getString(cursor
                                        .getColumnIndexOrThrow(XmppMessage.FIELD_XMPPID)));
                            }
                        } while (cursor.moveToNext());
                        if (messagesIds.size() > 0) {
                            sendSeenMessage(messagesIds, fContactNumber,
                                    isGroup);
                        }
                    }

                    if (undeliverdCursor.moveToFirst()) {
                        do {
                            XmppMessage mymessage = new XmppMessage();
                            mymessage.xmppId = undeliverdCursor.getString(undeliverdCursor.getColumnIndexOrThrow(XmppMessage.FIELD_XMPPID));
                            // Incoming messages not yet delivered are marked status 5 locally, and
                            // no event is sent for them here.
                            mymessage.deliveryStatus = 5;
                            mymessage.update();
                        }while (undeliverdCursor.moveToNext());
                    }
                } catch (Exception ex) {
                   Log.exception(ex);
                } finally {
                    cursor.close();
                    undeliverdCursor.close();
                }
            }
        });

    }

    public void sendDeliveryMessages(String messageId, String contactNumber,
                                     boolean isGroup) {
        XmppMessage dbMessage = new XmppMessage();
        dbMessage.xmppId = messageId;
        // When this conversation is open on screen, the message is marked 5 locally and a combined
        // delivered-and-seen event is sent. Otherwise only a delivery event goes out.
        if (ChatFragment.isChatScreenRunning
                && contactNumber
                .equals(ChatFragment.participantNumber))
        {
            dbMessage.deliveryStatus = 5;
            dbMessage.update();
            XmppManager.getInstance().sendDeliverySeenMessageEvent(contactNumber, messageId, isGroup);
        } else {
            XmppManager.getInstance().sendDeliveryMessageEvent(contactNumber, messageId, isGroup);
        }
    }

    public void sendSeenMessage(ArrayList<String> PacketIds,
                                String contactNumber, boolean isGroup) {

        String Ids = "";
        // Ids are joined with " ," between them, for example ["a","b","c"] gives "a ,b ,c". An
        // empty list gives "".
        for(int i=0;i<PacketIds.size();i++)
        {
            if(i!=PacketIds.size()-1)
            {
                Ids=Ids+PacketIds.get(i)+" ,";
            }else
            {
                Ids=Ids+PacketIds.get(i);
            }
        }


        XmppManager.getInstance().sendSeenMessageEvent(contactNumber, Ids, isGroup);

    }

    public void requestMessageStatus(ArrayList<String> messagesIds, String contactNumber) {

        String messagesAsXml = "";
        // This uses the same " ," joining as sendSeenMessage.
        for (int i = 0; i < messagesIds.size(); i++) {
            if (i != messagesIds.size() - 1) {
                messagesAsXml = messagesAsXml + messagesIds.get(i) + " ,";
            } else {
                messagesAsXml = messagesAsXml + messagesIds.get(i);
            }
        }
        XmppManager.getInstance().requestMessageStatus(messagesAsXml,
                contactNumber);
    }

    public void deleteMessages(String contactNumber,
                               ArrayList<String> messageIDs, int forALl) {
        String message_ids = "";
        // Ids are joined with a bare comma only when forALl is 1. For any other value an empty id
        // string is sent.
        if (forALl == 1) {
            for (int i = 0; i < messageIDs.size(); i++) {
                message_ids = message_ids + messageIDs.get(i);

                if (i != messageIDs.size() - 1)
                    message_ids += ",";
            }
        }
        XmppManager.getInstance().deleteMessages(contactNumber, message_ids, forALl);
    }

    public void resetContactTyping(final String contactNumber) {
        final String number = contactNumber;
        // After 300000 / 10 = 30000 ms, that is 30 seconds, without another call, typing is
        // cleared. Listeners hear "active" only if the contact is in the local array.
        scheduleTypingReset(contactNumber, new TimerTask() {

            @Override
            public void run() {
                try {
                    com.mitevan.data.room.model.Contact contact = ContactsController.getInstance().getContactFromLocalArray(number);
                    if (contact != null) {
                        contact.typing = false;
                        for (int i = 0; i < listeners.size(); i++) {
                            listeners.get(i).onReceiveChatState(number, ChatState.active);
                        }
                    }
                } catch (Exception e) {
                   Log.exception(e);
                }
            }
        }, 300000 / 10);


    }

    public ArrayList<XmppMessage> getUnRedMessages() {
        Cursor cursor = DataBaseCreator.getInstance().getUnRedMessages();
        ArrayList<XmppMessage> messages = new ArrayList<XmppMessage>();
        if (cursor.moveToFirst()) {
            do {
                ContentValues values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, values);
                XmppMessage message = new XmppMessage(values);
                // A row with no participant object is deleted through its group id instead of
                // being returned.
                if(message.ParticipantObject==null)
                {
                    message.deleteByGroupId();
                }else
                    messages.add(message);
            } while (cursor.moveToNext());
        }
        // The cursor is closed only on the normal path, because there is no try/finally here.
        cursor.close();
        return messages;
    }

    public void checkForDeletedGroups(ArrayList<LoginDataEvent.JoinedGroup> joinedGroups,String hashedGroupVersion) {
        ArrayList<RecentChat> recentChats= RecentChat.getAllRecentChats();
        for(int i=0;i<recentChats.size();i++)
        {
            // Only recent chats of participant type 2 are checked. A chat is treated as deleted
            // when its jid is in none of the joined groups.
            if(recentChats.get(i).participantType==2)
            {
                boolean isDeleted=true;
                for(int j=0;j<joinedGroups.size();j++)
                {
                    if(recentChats.get(i).jid.equals(joinedGroups.get(j).group.jid))
                    {
                        isDeleted=false;
                    }
                }
                if(isDeleted)
                {
                    XmppGroupMember member = new XmppGroupMember();
                    member.jid = UserProfile.loggedInAccount.userNumber+"@chat.example";
                    GroupMember loggedInMember=GroupMember.getMemberByIdAndGroupId(UserProfile.loggedInAccount.userNumber.substring(2),recentChats.get(i).jid);
                    // A deleted group is skipped when the logged-in user is not a member, or has
                    // role 2. The user number loses its first two characters to match stored
                    // member ids.
                    if(loggedInMember==null||loggedInMember.role==2)
                    continue;
                    onContactLeft(recentChats.get(i).jid, null, member, "", "", 0,hashedGroupVersion);
                }
            }
        }
     }

    public boolean updateGroupImage(String highResolutionImage,String lowResolutionImage,String eventSenderJid,Group group) {
        if (highResolutionImage != null&&!highResolutionImage.equals("defaultImage")) {
            if(eventSenderJid!=null&&!eventSenderJid.equals(""))
            {
                // The sender id is the jid without its first two characters and without the part
                // from "@". If it is the logged-in user, the image is taken as already current.
                String sender=eventSenderJid.substring(2).split("@")[0];
                if(sender.equals(UserProfile.loggedInAccount.userNumber.substring(2)))
                    return true;
            }
            if (group.file != null && group.file.id != 0) {
                // The same high-resolution location means nothing changed, so it returns false.
                if(group.file.remoteLocation != null && group.file.remoteLocation.equals(highResolutionImage))
                    return false;
                group.file.secondRemoteLocation = lowResolutionImage;
                group.file.remoteLocation = highResolutionImage;
                group.file.status = 0;
                group.file.firstLocalLocation="";
                group.file.update();
                // The download is skipped when the jid part before "@" equals the full user
                // number. That test differs from the two-character-stripped one above.
                if(eventSenderJid==null || !UserProfile.loggedInAccount.userNumber.equals(eventSenderJid.split("@")[0]))
                ContactsController.getInstance().downloadGroupImage(group, true);
                return true;
            } else {
                group.file = new File();
                group.file.type = 3;
                group.file.direction = 0;
                group.file.secondRemoteLocation = lowResolutionImage;
                group.file.remoteLocation = highResolutionImage;
                group.file.status = 0;
                group.file.id = group.file.insert();
                if(eventSenderJid==null || !UserProfile.loggedInAccount.userNumber.equals(eventSenderJid.split("@")[0]))
                ContactsController.getInstance().downloadGroupImage(group, true);
                return true;
            }
        } else {
            if (group.file != null) {
                // The local file is deleted only if permission check 6 passes. The group's file
                // reference is cleared either way, but that change is not saved here.
                if (CheckPermissions.checkMyPermission(null, null, 6))
                    FilesController.getInstance().deleteFile(group.file);
                group.file.id = 0;
                group.file = null;
                return false;
            }
        }
    return false;
    }

    /**
     * synchronized because this method changes the shared changedImages map and member file
     * records.
     */
    public synchronized void UpdateGroupMembersImage(String imageId,GroupMember member)
    {
        if (imageId != null && !imageId.equals("")&&!imageId.equals("defaultImage")) {
            if (member.file == null) {
                member.file = new File();
                member.file.type = 3;
                member.file.direction = 0;
                member.file.remoteImageId = imageId;
                member.file.status = 0;
                member.file.id = member.file.insert();
                member.update();
                ContactsController.getInstance().changedImages.put(member.memberId, member);
            } else if (member.file.remoteImageId==null||member.file.remoteImageId.equals("") ||!member.file.remoteImageId.equals(imageId)) {
                member.file.type = 3;
                member.file.direction = 0;
                member.file.remoteImageId = imageId;
                member.file.status = 0;
                member.file.firstLocalLocation="";
                member.file.secondLocalLocation="";
                member.file.update();
                ContactsController.getInstance().changedImages.put(member.memberId, member);
            }
        } else {
            // With no image, the file is deleted and its id is set to 0, but member.file stays
            // non-null.
            if (member.file != null) {
                FilesController.getInstance().deleteFile(member.file);
                member.file.id=0;
                member.file.update();
            }
        }
    }

    private ArrayList<GroupMember> addGroupAndMembers(XmppGroup xmppGroup, Date joinTime, ArrayList<XmppGroupMember> members) {
        Group group = ContactsController.getInstance().getGroup(xmppGroup.jid);
        // A group is created only if it is not yet known. An existing group keeps its settings and
        // image.
        if (group == null) {
            group = new Group();
            group.jid = xmppGroup.jid;
            group.name = xmppGroup.subject;
            group.creationTime = xmppGroup.creationTime != null ? Utils.getFormatedDate(xmppGroup.creationTime) : new Date();
            // "-1" is the default message key, and encrypted groups get "-2".
            group.messageKey = "-1";
            if(xmppGroup.isEncrypted.equals(Group.encrypted)){
                group.messageKey="-2";
            }
            if (BlaBlaPreferences.getInstance().getGroupeChatAlertStatus() == BlaBlaPreferences.muteType.All.getNumericType())
                group.muteNotification = 1;
            else
                group.muteNotification = 0;
            if (BlaBlaPreferences.getInstance().getGroupChatPreventNotificationsStatus() == BlaBlaPreferences.preventNotificationsType.All.getNumericType())
                group.preventNotification = 1;
            else
                group.preventNotification = 0;
            group.muteInternalNotification = 0;
            if (xmppGroup.highResolutionImage != null && !xmppGroup.highResolutionImage.equals("defaultImage")) {
                File groupFile = new File();
                groupFile.direction = 0;
                groupFile.remoteLocation = xmppGroup.highResolutionImage;
                groupFile.secondRemoteLocation = xmppGroup.lowResolutionImage;
                groupFile.type = 3;
                groupFile.status = 0;
                groupFile.id = groupFile.insert();
                group.file = groupFile;
                // The image file is inserted before the group, so the group row can point to the
                // file id.
                group.insert();
                ContactsController.getInstance().addToGroups(group);
                ContactsController.getInstance().downloadGroupImage(group, true);
            } else {
                group.insert();
                ContactsController.getInstance().addToGroups(group);

            }
        }

        ArrayList<GroupMember> groupMembers = new ArrayList<GroupMember>();
        for (int i = 0; i < members.size(); i++) {
            String memberJid = members.get(i).jid;
            GroupMember member = new GroupMember();
            member.file = new File();
            member.groupId = xmppGroup.jid;
            if(members.get(i).publicKey!=null&&!members.get(i).publicKey.isEmpty()&&!members.get(i).publicKey.equals("-1"))
            {
                // Line breaks and spaces are stripped from the key. Empty keys and "-1" keep the
                // member's default.
                member.publicKey= members.get(i).publicKey.replace("\n","").replace(" ", "");
            }
            if (members.get(i).joinTime != null)
                member.joinTime = Utils.getFormatedDate(members.get(i).joinTime);
            else {
                member.joinTime = joinTime;
            }
            member.memberId = memberJid;
            member.memberName = members.get(i).name;
            if(members.get(i).role!=null)
            member.role = Integer.valueOf(members.get(i).role);
            if (members.get(i).imageId != null&&!members.get(i).imageId.equals("")&&!members.get(i).imageId.equals("defaultImage")) {
                Contact contact = Contact.getContactWithFileByNumber(memberJid);
                if (contact != null && contact.file != null) {
                    // An existing contact, own-profile or member file is reused before a new file
                    // record is made.
                    member.file = contact.file;
                    member.update();
                } else {
                    if (members.get(i).jid.equals(UserProfile.loggedInAccount.userNumber.substring(2))) {
                        if(UserProfile.loggedInAccount.file!=null) {
                            member.file = UserProfile.loggedInAccount.file;
                            member.update();
                        }
                    } else {
                        GroupMember groupMember = GroupMember
                                .getMemberById(memberJid);
                        if (groupMember != null && groupMember.file != null) {
                            member.file = groupMember.file;
                            member.update();
                        } else {
                            File file = new File(
                                    3,
                                    members.get(i).imageId,
                                    0,
                                    0,
                                    null,
                                    null,
                                    null,
                                    members.get(i).imageURL,
                                    null,
                                    null,
                                    null,
                                    0,
                                    null,
                                    null,
                                    null);
                            file.id = file.insert();
                            member.file = file;
                            member.update();
                            ContactsController.getInstance().changedImages.put(member.memberId, member);
                        }
                    }
                }
                // The member is queued for download when the reused file's image id differs from
                // the announced one.
                if (member.file.remoteImageId == null || !member.file.remoteImageId.equals(members.get(i).imageId)) {
                    ContactsController.getInstance().changedImages.put(member.memberId, member);
                }
                groupMembers.add(member);
                ContactsController.getInstance().addGroupMember(member);
            } else {
                groupMembers.add(member);
                ContactsController.getInstance().addGroupMember(member);
            }

        }
        return groupMembers;
    }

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
                Contact friend = Contact.getContactWithFileByNumber(groupMembers.get(i).memberId);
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
                            for (int i = 0; i < encryptedGroups.size(); i++) {
                                // Each encrypted group's request gets its own packet id, so a
                                // reply is handled only by the callback of its own group.
                                final String myGroupPacketId = StanzaIdUtil.newStanzaId();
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
                Contact contact = Contact.getContactWithFileByNumber(member.jid);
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
                } else if (contact != null) {
                    nonEncryptedContacts.add(Contact.copyOne(contact));
                } else {
                    nonEncryptedContacts.add(member);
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
                BroadCasts.add(BroadCast.getBroadCastById(member.jid));
                ArrayList<BroadCastMember> contacts = ContactsController.getInstance()
                        .getBroadcastMembersAsParticipants(member.jid);
                for (BroadCastMember mem : contacts) {
                    Contact contact = Contact.getContactWithFileByNumber(mem.memberId);
                    if (contact != null &&
                            contact.publicKey != null &&
                            !contact.publicKey.trim().equals("-1")) {
                        Member contctsSessionKey = new Member();
                        contctsSessionKey.memberId = contact.jid;
                        contctsSessionKey.sessoionKey = EncryptionManager.getInstance().encryptMessageKey(contact.publicKey, messageKey).replace("\n", "").replace(" ", "");
                        AllMembersSessionKeys.add(contctsSessionKey);
                        encryptedContacts.add(Contact.copyOne(contact));
                    } else if (contact != null) {
                        nonEncryptedContacts.add(Contact.copyOne(contact));
                    } else {
                        Participant plain = new Participant();
                        plain.jid = mem.memberId;
                        plain.participantType = 1;
                        nonEncryptedContacts.add(plain);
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
            com.mitevan.data.room.model.Contact contact = ContactsController.getInstance().getContactFromLocalArray(message.participant);
            contact.messageKey = "-1";
            contact.update();
        } else if (message.isGroup == 3) {
            com.mitevan.data.room.model.BroadCast broadCast = ContactsController.getInstance().getBroadCast(message.participant);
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
            boolean isGroup = message.group != null;
            String sender = null;
            boolean isSync = message.getSync() == null ? false : message.getSync().equals("yes");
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
        com.mitevan.data.room.model.Contact contact = ContactsController.getInstance().getContactFromLocalArray(from);
        if (chatState == ChatState.composing) {
            // The typing flag is set only for a sender in the local array. resetContactTyping is
            // started only on composing.
            if (contact != null)
                contact.typing = true;
            resetContactTyping(from);
        }
        else if (contact != null) {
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

	/**
	 * Creates the group when it is not yet known locally; otherwise re-activates members already
	 * stored and adds the rest as new members. Each path writes "joined" system messages (type 12)
	 * and refreshes the recent-chat entry.
	 */
	@Override
	public void onContactsInvited(XmppGroup xmppGroup, Date joinTime,
			ArrayList<XmppGroupMember> invitedContacts,
			ArrayList<XmppGroupMember> oldMembers, String packetId,
			boolean isPrivate, String groupVersion) {
		ArrayList<GroupMember> tempgroupMembers = new ArrayList<>();
		ArrayList<GroupMember> singleArray = new ArrayList<>();

		Group tempGroup = ContactsController.getInstance().getGroup(
				xmppGroup.jid);
		ArrayList<GroupMember> groupMembers;
		XmppMessage message;
		// Stays 0 here even when isPrivate is true, so both the group flag and the bulk messages
		// below are always written as non-private.
		int Private=0;
		if (tempGroup == null) {
			// create group
			ArrayList<GroupMember> oldGroupMembers = addGroupAndMembers(
					xmppGroup, joinTime, oldMembers);
			if (oldGroupMembers != null && oldGroupMembers.size() > 0) {
				GroupMember.addGroupMembers(xmppGroup.jid, oldGroupMembers);
			}
			groupMembers = addGroupAndMembers(xmppGroup, joinTime,
					invitedContacts);
			if (groupMembers != null && groupMembers.size() > 0) {
				GroupMember.addGroupMembers(xmppGroup.jid, groupMembers);
			}
			// groupMembers is dereferenced without a null check, so addGroupAndMembers must return
			// a list here. If that list is empty, the get(size() - 1) below throws.
			for (int i = 0; i < groupMembers.size(); i++) {
				// Member ids are stored without the first two characters of the user number, so
				// the logged-in account is matched on userNumber.substring(2).
				if (groupMembers.get(i).memberId.equals(UserProfile.loggedInAccount.userNumber.substring(2))) {
					message=new XmppMessage(packetId, xmppGroup.jid,groupMembers.get(i).memberId, BlaBlaApplication.getInstance().getString(R.string.you_joined), new Date(), 2, 0, 0, 2, 12,null,null,null,null,null,-1,"-2");
					message.insert();
				} else {
					tempgroupMembers.add(groupMembers.get(i));
				}
			}
			if(tempgroupMembers.size()>0){
				XmppMessage.addMultipleMessages(12, tempgroupMembers,packetId, Private);
			}

			// The recent-chat entry is built from the last invited member only and is passed to
			// addToRecentChat without an insert() here.
			message = new XmppMessage(packetId, xmppGroup.jid,
					groupMembers.get(groupMembers.size() - 1).memberId, 
					BlaBlaApplication.getInstance().getString(R.string.joined), new Date(),
					1,
					0, 0,
					2,
					12, null, null, null, null,
					null,-1,"-2");
			addToRecentChat(message, RecentChat.RecentType.newMessage, 2, false);
		} else {
			tempGroup.isPrivate=Private;

			ArrayList<GroupMember> AllGroupMembers = ContactsController
					.getInstance().getGroupMembers(xmppGroup.jid);
			ArrayList<XmppGroupMember> newXmppGroupMembers = new ArrayList<>();

			// Linear scan of the stored members for each invitee: O(invitees × members). Only the
			// first stored match is handled, because of the break.
			for (int j = 0; j < invitedContacts.size(); j++) {
				boolean newMember = true;

				for (int k = 0; k < AllGroupMembers.size(); k++) {

					if (invitedContacts.get(j).jid
							.equals(AllGroupMembers.get(k).memberId)) {
						newMember = false;

						// A member who is already stored (for example one who was kicked or left)
						// is re-activated with role 1 and the new join time. The in-memory cache
						// is updated through addGroupMember as well.
						AllGroupMembers.get(k).role = 1;
						AllGroupMembers.get(k).joinTime = joinTime;
						AllGroupMembers.get(k).update();

						singleArray.add(AllGroupMembers.get(k));

						ContactsController.getInstance().addGroupMember(AllGroupMembers.get(k));
						// The file is read from the ContactsController cache after addGroupMember,
						// so it reflects the entry that was just stored.
						File oldMemberFile = ContactsController
								.getInstance()
								.getMember(xmppGroup.jid,
										AllGroupMembers.get(k).memberId).file;
						// refresh the member image from the invitation data

						if ((oldMemberFile != null
								&& oldMemberFile.remoteImageId != null
								&& !oldMemberFile.remoteImageId.equals("") && 
								!oldMemberFile.remoteImageId.equals("defaultImage"))
								|| (oldMemberFile != null
										&& oldMemberFile.remoteImageId != null && !oldMemberFile.remoteImageId.equals(invitedContacts
										.get(j).imageId))
								|| (oldMemberFile != null && invitedContacts
										.get(j).imageId != null)) {
							File newFile = new File();
							newFile.type = 3;
							newFile.direction = 0;
							newFile.remoteImageId = invitedContacts.get(j).imageId;
							newFile.secondRemoteLocation = invitedContacts.get(j).imageURL;
							newFile.status = 0;

							// Without a stored file, a new row is inserted and its id is kept.
							// Otherwise the existing row id is reused and overwritten with the
							// invitation's image data.
							if (oldMemberFile == null) {
								newFile.id = newFile.insert();
								oldMemberFile = newFile;
							} else {
								newFile.id = oldMemberFile.id;
								newFile.update();
							}

							// When a file already existed, the member keeps the old File object,
							// not newFile, even though the database row now holds newFile's
							// values.
							AllGroupMembers.get(k).file = oldMemberFile;

							ContactsController.getInstance()
							.downloadMemberImage(
									AllGroupMembers.get(k), true);
						}

						break;
					}
				}

				if (newMember) {
					newXmppGroupMembers.add(invitedContacts.get(j));
				}
			}

			if(singleArray.size()>0){
				for(int i=0;i<singleArray.size();i++){
					if (singleArray.get(i).memberId.equals(UserProfile.loggedInAccount.userNumber.substring(2))) {
						message=new XmppMessage(packetId, xmppGroup.jid,singleArray.get(i).memberId, BlaBlaApplication.getInstance().getString(R.string.you_joined), new Date(), 2, 0, 0, 2, 12,null,null,null,null,null,-1,"-2");
						message.insert();
					} else {
						tempgroupMembers.add(singleArray.get(i));
					}
					// Only the last re-activated member produces the recent-chat entry, so the
					// chat list shows one "joined" line per event.
					if(i==singleArray.size()-1){
						message = new XmppMessage(packetId, xmppGroup.jid,
								singleArray
								.get(i)
								.memberId,
								BlaBlaApplication.getInstance()
								.getString(R.string.joined),
								new Date(),
								1,
								0,
								0,
								2,
								12,
								null, null, null, null, null,-1,"-2");
						addToRecentChat(message,
								RecentChat.RecentType.newMessage, 2, false);
					}
				}
			}
			// tempgroupMembers may already hold entries from nothing else in this branch. It
			// receives only the re-activated members other than the logged-in account.
			if(tempgroupMembers.size()>0){
				XmppMessage.addMultipleMessages(12, tempgroupMembers,packetId, Private);
			}
			groupMembers = addGroupAndMembers(xmppGroup, joinTime,
					newXmppGroupMembers);

			if (groupMembers.size() > 0) {
				GroupMember.addGroupMembers(xmppGroup.jid, groupMembers);
				XmppMessage.addMultipleMessages(
						12, groupMembers,packetId, Private);
				// The literal "joined" is used here, while the other paths use the R.string.joined
				// resource.
				message = new XmppMessage(packetId, xmppGroup.jid,
						groupMembers.get(groupMembers.size() - 1).memberId, "joined", new Date(),
						1,
						0,
						0,
						2,
						12, null, null, null,
						null, null,-1,"-2");
				addToRecentChat(message, RecentChat.RecentType.newMessage, 2, false);
			}
		}


		Group group = updateGroupMessageKeyEvents(xmppGroup.jid);
		// Listeners receive both newly added and re-activated members. groupMembers is non-null in
		// both branches at this point.
		groupMembers.addAll(singleArray);
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).onContactsInvited(group, groupMembers);

		}

		// Locks on changedImages while its key set is handed to XmppManager, so other threads
		// cannot change the map during the read.
		synchronized (ContactsController.getInstance().changedImages) {
			if (ContactsController.getInstance().changedImages.size() > 0)
				XmppManager.getInstance().getContactsImagesWithJids(
						ContactsController.getInstance().changedImages.keySet());

		}

		UserController.getInstance().updateGroupVersion(groupVersion, false);
	}

	/**
	 * Marks every listed member who is known in the group with role 2 and writes "kicked out"
	 * system messages (type 13).
	 */
	@Override
	public void onContactskicked(String groupJid, String sessionKey,
			ArrayList<XmppGroupMember> members, String packetId,Date kickTime,boolean isPrivate,String
			groupVersion) {
		ArrayList<GroupMember> groupMembers = new ArrayList<>();
		ArrayList<GroupMember> temgroupMembers = new ArrayList<>();
		XmppMessage message;
		GroupMember groupMember;
		int Private=0;
		if(isPrivate){
			Private=1;
		}

		for (int i = 0; i < members.size(); i++) {

			groupMember = new GroupMember();
			groupMember.groupId = groupJid;
			// The server jid is cut at '@' and the first two characters are dropped to match the
			// stored memberId form.
			groupMember.memberId = members.get(i).jid.split("@")[0].substring(2);
			groupMember.role = 2;
			// update() runs even for members who are not found in the cache afterwards. Only
			// cached members reach groupMembers.
			groupMember.update();

			GroupMember member = ContactsController.getInstance().getMemberInSpecificGroup(groupJid, groupMember.memberId);

			if(member!=null){
				member.role=2;
				ContactsController.getInstance().addGroupMember(member);

				groupMember.joinTime=kickTime;
				groupMembers.add(groupMember);

			}
		}

		// Throws when none of the kicked members was found, because groupMembers is then empty.
		// The entry takes the last member's kickTime as its date.
		message = new XmppMessage(packetId, groupJid,groupMembers.get(groupMembers.size()-1).memberId, BlaBlaApplication.getInstance().getString(R.string.kick_out), groupMembers.get(groupMembers.size()-1).joinTime, 1, 0, 0, 2,
				13, null, null, null, null,
				null,0,"-2");
		addToRecentChat(message, RecentChat.RecentType.newMessage, 2, false);

		XmppMessage temmessage;
		for(int i=0; i<groupMembers.size();i++){
			if (groupMembers.get(i).memberId.equals(UserProfile.loggedInAccount.userNumber.substring(2))) {
				temmessage=new XmppMessage(packetId, groupJid,groupMembers.get(i).memberId, BlaBlaApplication.getInstance().getString(R.string.you_were_kicked_out), new Date(), 2, 0, 0, 2, 13,null,null,null,null,null,-1,"-2");
				temmessage.insert();
			} else {
				temgroupMembers.add(groupMembers.get(i));
			}
		}



		Group group = updateGroupMessageKeyEvents(groupJid);

		if(temgroupMembers.size()>0){XmppMessage.addMultipleMessages(13, temgroupMembers,packetId,Private);}

		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).onContactskicked(group, groupMembers);
		}

		UserController.getInstance().updateGroupVersion(groupVersion, false);
	}

	/**
	 * Sets messageKey to "-2" on the stored group after a membership change. Returns null, with
	 * nothing written, when the group is unknown.
	 */
	public Group updateGroupMessageKeyEvents(String groupJid) {

		Group group = ContactsController.getInstance().getGroup(groupJid);

		if (group != null) {
			group.messageKey = "-2";
			group.update();
		}
		return group;
	}

	/**
	 * Reconciles the local groups with the list sent at login. Groups marked kicked or left are
	 * exited; others are created, or have their members' keys, roles and images synchronised.
	 * Listeners are notified once at the end.
	 */
	public void onReceiveJoinedGroups(LoginDataEvent loginDataEvent) {

		ArrayList<LoginDataEvent.JoinedGroup> updatedGroups = loginDataEvent.joinedGroups;

		for (int i = 0; i < updatedGroups.size(); i++) {

			boolean atLeastOneContactChanged = false;
			LoginDataEvent.JoinedGroup joinedGroup = updatedGroups.get(i);

			// status is null-checked because groups that are still active may carry no status.
			if (joinedGroup.group.status !=null && (joinedGroup.group.status.equals("kicked")||joinedGroup.group.status.equals("left"))) {
				NotificationHandler.removeChatNotification();
				NotificationHandler.removeChatNotification(joinedGroup.group.jid);

				XmppGroupMember member=new XmppGroupMember();
				member.jid=UserProfile.loggedInAccount.userNumber;
				member.name=UserProfile.loggedInAccount.userName;
				// Role "2" or 3 is passed for kicked or left, the same role codes used for members
				// in this class.
				if(joinedGroup.group.status.equals("kicked")){
					member.role="2";
					leaveFromGroup(joinedGroup.group.jid,member,"",2);
				}else{
					member.role="3";
					leaveFromGroup(joinedGroup.group.jid,member,"",3);
				}

			}else{
				Group group = ContactsController.getInstance().getGroup(
						updatedGroups.get(i).group.jid);

				if (group == null) {
					// Create group and group users
					ArrayList<GroupMember> groupMembers = addGroupAndMembers(updatedGroups.get(i).group, null,
							updatedGroups.get(i).members);
					if (groupMembers != null && groupMembers.size() > 0) {
						GroupMember.addGroupMembers(updatedGroups.get(i).group.jid, groupMembers);
					}
					if(groupMembers!=null && groupMembers.size()>0){
						XmppMessage recentMessage = new XmppMessage(
								StanzaIdUtil.newStanzaId(),
								updatedGroups.get(i).group.jid,
								groupMembers.get(groupMembers.size() - 1).memberId,
								"joined", Utils.getFormatedDate(updatedGroups.get(i).members
								.get(updatedGroups.get(i).members.size()-1).joinTime),
								1,
								1,
								1,
								2,
								12, null, null,
								null, null, null,-1,"-2");
						addToRecentChat(recentMessage, RecentChat.RecentType.newMessage, 2,
								false);
					}
				} else {
					group.name = updatedGroups.get(i).group.subject;
					updateGroupImage(updatedGroups.get(i).group.highResolutionImage,
							updatedGroups.get(i).group.lowResolutionImage, null, group);

					group.update();
					ArrayList<GroupMember> groupMembers = ContactsController.getInstance().getGroupMembers(group.jid);


					ArrayList<XmppGroupMember> newXmppGroupMembers = new ArrayList<>();
					// update current group users
					for (int j = 0; j < updatedGroups.get(i).members.size(); j++) {

						GroupMember temp = null;

						for (int k = 0; k < groupMembers.size(); k++) {
							if (groupMembers.get(k).memberId
									.equals(updatedGroups.get(i).members.get(j).jid)) {
								temp = groupMembers.get(k);
								// A missing or changed public key counts as a change, so
								// messageKey is reset to "-2" below.
								if ((temp.publicKey == null)
										|| !temp.publicKey
										.equals(updatedGroups.get(i).members
												.get(j).publicKey)) {
									atLeastOneContactChanged = true;
									temp.publicKey = updatedGroups.get(i).members
											.get(j).publicKey;
									temp.update();
								}
								break;
							}
						}

						if (temp != null) {
							UpdateGroupMembersImage(updatedGroups.get(i).members.get(j).imageId, temp);
						} else {
							atLeastOneContactChanged = true;
							newXmppGroupMembers.add(updatedGroups.get(i).members.get(j));
						}
					}

					// Stored members who are absent from the server list are not deleted. They get
					// role 3 and remain stored.
					for (int j = 0; j < groupMembers.size(); j++) {
						boolean needToDelete = true;
						GroupMember temp = groupMembers.get(j);

						for (int k = 0; k < updatedGroups.get(i).members.size(); k++) {
							if (groupMembers
									.get(j)
									.memberId
									.equals(updatedGroups.get(i).members.get(k).jid)) {

								needToDelete = false;
								// Integer.valueOf throws NumberFormatException if the server role
								// is not numeric.
								int role = Integer
										.valueOf(updatedGroups.get(i).members.get(k).role);
								if (temp.role != role) {
									atLeastOneContactChanged = true;
									temp.role = role;
									temp.update();
									ContactsController.getInstance().addGroupMember(temp);
								}
								break;
							}
						}

						// member no longer listed for the group
						if (needToDelete) {
							atLeastOneContactChanged = true;
							temp.role = 3;
							temp.update();
							ContactsController.getInstance().addGroupMember(temp);
							continue;
						}

					}

					// Any key, role or membership change invalidates the group key once per group,
					// not once per member.
					if (atLeastOneContactChanged) {
						group.messageKey = "-2";
						group.update();
					}
					if (newXmppGroupMembers.size() > 0) {
						ArrayList<GroupMember> members = addGroupAndMembers(
								updatedGroups.get(i).group, null, newXmppGroupMembers);

						if (members != null && members.size() > 0) {
							GroupMember.addGroupMembers(updatedGroups.get(i).group.jid, members);
						}
					}
					RecentChat recent = RecentChat.getRecentChatByJid(updatedGroups.get(i).group.jid);

					// A recent entry is created only when none exists, so groups with no chat
					// history still appear in the list.
					if (recent == null && groupMembers.size() > 0 && updatedGroups.get(i).members.size()>0) {

						XmppMessage recentMessage = new XmppMessage(
								StanzaIdUtil.newStanzaId(),
								updatedGroups.get(i).group.jid,
								groupMembers.get(groupMembers.size() - 1).memberId,
								"joined", Utils.getFormatedDate(updatedGroups.get(i).members
								.get(updatedGroups.get(i).members.size()-1).joinTime),
								1,
								1,
								1,
								2,
								12, null, null,
								null, null, null,-1,"-2");
						recentMessage.userProfileId=UserProfile.loggedInAccount.id;
						addToRecentChat(recentMessage, RecentChat.RecentType.newMessage, 2,
								false);
					}
				}
			}

		}

		for (int i = 0; i < listeners.size(); i++) {

			listeners.get(i).onReceiveJoinedGroups();
		}

		UserController.getInstance().updateGroupVersion(
				loginDataEvent.groupVersion, true);
	}

	/**
	 * Applies a subject change and/or an image change. Each one produces its own system message
	 * (type 9 for subject, 10 for picture set, 22 for picture removed) and its own listener call.
	 */
	@Override
	public void onGroupInfoChanged(String groupJid, String subject,
								   String imageUrlLr, String imageUrlHr, String eventSenderJid,
								   Date changeTime, String packetId, boolean isPrivate,
								   String groupVersion) {

		// group must already be stored; a null group throws on the next line.
		Group group = ContactsController.getInstance().getGroup(groupJid);
		GroupMember member = new GroupMember();
		member.groupId = group.jid;
		new File();
		XmppMessage message;
		XmppMessage temporary;
		if (eventSenderJid != null && !eventSenderJid.equals("")) {
			// memberId stays null when eventSenderJid is empty, and the equals() calls below would
			// then throw.
			member.memberId = eventSenderJid.split("@")[0].substring(2);
		}

		if (subject == null || subject.equals("")) {

		} else {
			group.name = subject;
			ContactsController.getInstance().addToGroups(group);
			// The logged-in user's own changes are stored with direction 2 and read; changes by
			// others use direction 1.
			if (member.memberId.equals(UserProfile.loggedInAccount.userNumber.substring(2))) {
				message=new XmppMessage(packetId, groupJid,eventSenderJid.split("@")[0].substring(2), BlaBlaApplication.getInstance().getString(R.string.changed_group_subject) +
						"''"+subject+"''", changeTime, 2, 1, 1, 2,
						9, null, null, null, null,
						null,-1,"-2");
				// The system message text goes to the recent-chat entry, while the stored copy
				// holds only the quoted subject. The quoting differs between the two branches (''
				// versus ').
				temporary = new XmppMessage(packetId, groupJid,eventSenderJid.split("@")[0].substring(2),
						"''"+subject+"''", changeTime, 2, 1, 1, 2,
						9, null, null, null, null,
						null,-1,"-2");

			} else {
				message=new XmppMessage(packetId, groupJid,eventSenderJid.split("@")[0].substring(2), BlaBlaApplication.getInstance().getString(R.string.changed_group_subject) + 
						"''"+subject+"''", changeTime, 1,
						0, 1, 2,
						9, null, null, null, null,
						null,-1,"-2");
				temporary = new XmppMessage(packetId, groupJid,eventSenderJid.split("@")[0].substring(2), 
						"'"+subject+"'", changeTime, 1, 0
						, 1, 2,
						9, null, null, null, null,
						null,-1,"-2");
			}
			temporary.insert();
			addToRecentChat(message, RecentChat.RecentType.newMessage, 2, false);

			for (int i = 0; i < listeners.size(); i++) {
				listeners.get(i).onGroupInfoChanged(group, eventSenderJid);
			}
		}

		if (imageUrlHr == null || imageUrlHr.equals("")) {

		} else {

			// updateGroupImage returning false is treated as picture removal.
			if (updateGroupImage(imageUrlHr, imageUrlLr, eventSenderJid, group)) {
				if (member.memberId.equals(UserProfile.loggedInAccount.userNumber.substring(2))) {
					message=new XmppMessage(packetId, groupJid,eventSenderJid.split("@")[0].substring(2), BlaBlaApplication.getInstance().getString(R.string.changed_group_picture), changeTime, 2, 1, 1, 2,
							10, null, null, null, null,
							null,-1,"-2");
				} else {
					message=new XmppMessage(packetId, groupJid,eventSenderJid.split("@")[0].substring(2),BlaBlaApplication.getInstance().getString(R.string.changed_group_picture) , changeTime, 1,
							0, 1, 2,
							10, null, null, null, null,
							null,-1,"-2");
				}

				message.insert();
				addToRecentChat(message, RecentChat.RecentType.newMessage, 2, false);
			} else {
				if (member.memberId.equals(UserProfile.loggedInAccount.userNumber.substring(2))) {
					message=new XmppMessage(packetId, groupJid,eventSenderJid.split("@")[0].substring(2),BlaBlaApplication.getInstance().getString( R.string.removed_group_picture), changeTime, 2, 1, 1, 2,
							22, null, null, null, null,
							null,-1,"-2");
				} else {
					message=new XmppMessage(packetId, groupJid,eventSenderJid.split("@")[0].substring(2), BlaBlaApplication.getInstance().getString(R.string.removed_group_picture), changeTime, 1,
							0, 1, 2,
							22, null, null, null, null,
							null,-1,"-2");
				}
				message.insert();
				addToRecentChat(message, RecentChat.RecentType.newMessage, 2, false);
			}


			for (int i = 0; i < listeners.size(); i++) {
				listeners.get(i).onGroupInfoChanged(group, eventSenderJid);
			}

		}

		// Written last, so the subject from the first block and any image fields are saved
		// together.
		group.update();

		UserController.getInstance().updateGroupVersion(groupVersion, false);

		NotificationCenter.getInstance().postNotificationName(
				NotificationCenter.didGroupInfoChanged, group);

	}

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
        com.mitevan.data.room.model.Contact contact = ContactsController.getInstance().getContactFromLocalArray(contactNumber);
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

    @Override
    public void onReceiveGroupChatStatus(final String groupJid, ChatState type, final String from) {
        ArrayList<String> newMembers = new ArrayList<String>();
        ChatState tempStatus = type;
        if(type == ChatState.composing){
            ArrayList<String> members = isTypingMembers.get(groupJid);
            if(members == null){
                newMembers.add(from);
            }else{
                for(int i = 0; i< members.size(); i++){
                    if(!members.get(i).equals(from)) newMembers.add(members.get(i));
                }
                newMembers.add(from);
            }
            isTypingMembers.put(groupJid, newMembers);
        }else if(type == ChatState.active){
            ArrayList<String> members = isTypingMembers.get(groupJid);
            if(members == null) newMembers = null;
            else {
                for (int i = 0; i < members.size(); i++) {
                    if (!members.get(i).equals(from)) newMembers.add(members.get(i));
                }
            }
            if(newMembers != null && newMembers.size() >0){
                isTypingMembers.put(groupJid, newMembers);
            }else{
                isTypingMembers.remove(groupJid);
            }
            tempStatus = ChatState.composing;

        }else if(type == ChatState.recording){
            ArrayList<String> members = isRecordingMembers.get(groupJid);
            if(members == null){
                newMembers.add(from);
            }else{
                for(int i=0; i<members.size(); i++){
                    if(!members.get(i).equals(from)) newMembers.add(members.get(i));
                }
                newMembers.add(from);
            }
            isRecordingMembers.put(groupJid, newMembers);
        }else if(type == ChatState.stopRecording){
            ArrayList<String> members = isRecordingMembers.get(groupJid);
            if(members == null) newMembers = null;
            else {
                for (int i = 0; i < members.size(); i++) {
                    if (!members.get(i).equals(from)) newMembers.add(members.get(i));
                }
            }
            if(newMembers != null && newMembers.size() >0){
                isRecordingMembers.put(groupJid, newMembers);
            }else{
                isRecordingMembers.remove(groupJid);
            }
            tempStatus = ChatState.recording;
        }
        if (type == ChatState.composing || type == ChatState.recording)
            resetGroupTyping(groupJid, from);
        for(int i=0; i<listeners.size(); i++){
            listeners.get(i).onReceiveGroupChatState(groupJid, tempStatus, newMembers );
        }
    }

    private HashMap<String, TimerTask> typingResetTasks = new HashMap<>();

    /**
     * Schedules the reset of one contact's or group member's typing state, replacing only that
     * key's pending reset, so each countdown restarts on its own.
     */
    private void scheduleTypingReset(String key, TimerTask reset, long delay) {
        TimerTask previous = typingResetTasks.put(key, reset);
        if (previous != null)
            previous.cancel();
        timer.schedule(reset, delay);
    }

    public void resetGroupTyping(final String groupJid, final String from){
        scheduleTypingReset(groupJid + "/" + from, new TimerTask() {
            @Override
            public void run() {
                try{
                    //remove the user from the is typing array
                    onReceiveGroupChatStatus(groupJid, ChatState.active, from);
                }catch (Exception exc){
                    Log.exception(exc);
                }
            }
        }, 10*1000);
    }

    public void sendGroupChatStatus(String groupJid, ChatState type){
        XmppManager.getInstance().sendGroupChatStatus(groupJid, type);
    }

    
    public XmppMessage onReceiveImage(XmppMessage message, ReceiveFileMessageEvent receiveFileMessageEvent){
        String fileSize = receiveFileMessageEvent.fileSize;
        String firstLocation = receiveFileMessageEvent.firstLocation;
        String secondLocation = receiveFileMessageEvent.secondLocation;
        String fileId = receiveFileMessageEvent.fileId;

        File file = new File(3,fileId, 0, 0, null, null, firstLocation, secondLocation, fileSize, null, null, 0,null,null,"");
        file.id = file.insert();

        MediaFile mediaFile = new MediaFile(file);
        message.body = String.valueOf(file.id);
        message.mediaContent = mediaFile;

        return message;
    }

    
    public XmppMessage onReceiveVideo(XmppMessage message, ReceiveFileMessageEvent receiveFileMessageEvent){
        String fileSize = receiveFileMessageEvent.fileSize;
        String firstLocation = receiveFileMessageEvent.firstLocation;
        String secondLocation = receiveFileMessageEvent.secondLocation;
        String fileId = receiveFileMessageEvent.fileId;
        String stringDuration = receiveFileMessageEvent.duration;
        if(stringDuration != null && !stringDuration.equals("") && !stringDuration.equals("null") && !stringDuration.contains(":")){
            long duration = Math.round(Float.valueOf(stringDuration));
            if(duration < 1000){
                stringDuration = String.valueOf(1000 * duration);
            }else{
                stringDuration = String.valueOf(duration);
            }
        }

        File file = new File(1,fileId, 0, 0, null, null, firstLocation, secondLocation, fileSize, stringDuration, null, 0,null,null,"");
        file.id = file.insert();

        MediaFile mediaFile = new MediaFile(file);
        message.body = String.valueOf(mediaFile.id);
        message.mediaContent = mediaFile;

        return message;
    }

    
    public XmppMessage onReceiveAudio(XmppMessage message, ReceiveFileMessageEvent receiveFileMessageEvent){
        String fileSize = receiveFileMessageEvent.fileSize;
        String firstLocation = receiveFileMessageEvent.firstLocation;
        String fileId = receiveFileMessageEvent.fileId;
        String stringDuration = receiveFileMessageEvent.duration;
        String format = receiveFileMessageEvent.fileFormat;
        String title = receiveFileMessageEvent.name;
        if(stringDuration != null && !stringDuration.equals("") && !stringDuration.equals("null") && !stringDuration.contains(":")){
            long duration = Math.round(Float.valueOf(stringDuration));
            if(duration < 1000){
                stringDuration = String.valueOf(1000 * duration);
            }else{
                stringDuration = String.valueOf(duration);
            }
        }

        File file = new File(0,fileId, 0, 0, null, null, firstLocation, null, fileSize, stringDuration, null, 0,title,format,"");
        file.id = file.insert();

        MediaFile mediaFile = new MediaFile(file);
        message.mediaContent = mediaFile;
        message.body = String.valueOf(mediaFile.id);

        return message;
    }

    
    public XmppMessage onReceiveVoiceMessage(XmppMessage message, ReceiveFileMessageEvent receiveFileMessageEvent){
        String fileSize = receiveFileMessageEvent.fileSize;
        String firstLocation = receiveFileMessageEvent.firstLocation;
        String fileId = receiveFileMessageEvent.fileId;
        String stringDuration = receiveFileMessageEvent.duration;
        if(stringDuration != null && !stringDuration.equals("") && !stringDuration.equals("null") && !stringDuration.contains(":")){
            long duration = Math.round(Float.valueOf(stringDuration));
            if(duration < 1000){
                stringDuration = String.valueOf(1000 * duration);
            }else{
                stringDuration = String.valueOf(duration);
            }
        }

        File file = new File(6,fileId, 0, 0, null, null, firstLocation, null, fileSize, stringDuration, null, 0,null, null,"");
        file.id = file.insert();

        MediaFile mediaFile = new MediaFile(file);
        message.body = String.valueOf(mediaFile.id);
        message.mediaContent = mediaFile;

        return message;
    }

    
    public XmppMessage onReceiveVcard(XmppMessage message, ReceiveFileMessageEvent receiveFileMessageEvent){
        String fileSize = receiveFileMessageEvent.fileSize;
        String firstLocation = receiveFileMessageEvent.firstLocation;
        String fileId = receiveFileMessageEvent.fileId;

        File file = new File(5,fileId, 0, 0, null, null, firstLocation, null, fileSize, null, null, 0,null, null,"");
        file.id = file.insert();

        MediaFile mediaFile = new MediaFile(file);
        message.body = String.valueOf(mediaFile.id);
        message.mediaContent = mediaFile;

        return message;
    }

    
    public void onReceiveLocation(final XmppMessage message, final ReceiveFileMessageEvent receiveFileMessageEvent, final boolean online){
        final EncryptionController.EncryptionContent messageKeyHolder = EncryptionController.getInstance().getMessageKeyFromGid(message.generatedId, message.participant);
       
        File file = new File(2,receiveFileMessageEvent.fileId, 0, 0, null, null, null, null, null, null, null, 0,null, null, null);
        file.id = file.insert();
        final MediaFile mediaFile = new MediaFile(file);
        message.mediaContent = mediaFile;
        message.body = String.valueOf(mediaFile.id);
        message.encryptionStatusType = 0;
     
        message.insert();
        if(messageKeyHolder.messageKey == null){
            final String myPacketId = StanzaIdUtil.newStanzaId();
            ArrayList<String> ids = new ArrayList<String>();
            ids.add(message.generatedId);
            XmppManager.getInstance().getSessionKey(myPacketId, ids, new XmppManager.SessionKeyCallBack() {
                @Override
                public void onReceiveSessionKey(GetSessionKeyEvent sessionKeysObject) {
                    if(myPacketId.equals(sessionKeysObject.getStanzaId())){
                        XmppManager.getInstance().removeSessionKeyCallback(this);
                        HashMap<String, Boolean> results = EncryptionController.getInstance().onReceiveSessionKey(sessionKeysObject);
                        if(results.get(message.generatedId)){
                            String firstLocation = decryptLocationMessage(message, receiveFileMessageEvent.firstLocation);
                            String secondLocation = decryptLocationMessage(message, receiveFileMessageEvent.secondLocation);
                            final String caption = LocationGeocode.getAddressFromCoordinates(firstLocation + "," + secondLocation);
                            final String locationImagePath = WebserviceController.getInstance().getLocationImage(firstLocation + "," + secondLocation, message.xmppId);
                        
                            message.mediaContent.status = 1;
                            message.mediaContent.caption = caption;
                            message.mediaContent.firstLocalLocation = firstLocation + "," + secondLocation;
                            message.mediaContent.secondLocalLocation = locationImagePath;
                            message.mediaContent.update();
                            message.update();
                            NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceiveDownloadComplete, message);

                        } else {
                            message.delete();
                            mediaFile.delete();
                        }
                    }
                }
            });
        } else {
            String firstLocation = decryptLocationMessage(message, receiveFileMessageEvent.firstLocation);
            String secondLocation = decryptLocationMessage(message, receiveFileMessageEvent.secondLocation);
            final String caption = LocationGeocode.getAddressFromCoordinates(firstLocation + "," + secondLocation);
            final String locationImagePath = WebserviceController.getInstance().getLocationImage(firstLocation + "," + secondLocation, message.xmppId);

            message.encryptionStatusType = 0;
            message.mediaContent.status = 1;
            message.mediaContent.caption = caption;
            message.mediaContent.firstLocalLocation = firstLocation + "," + secondLocation;
            message.mediaContent.secondLocalLocation = locationImagePath;
            message.mediaContent.update();
            message.update();
        }

        if (online) {
             /* Send Delivery Confirmation */
            sendDeliveryMessages(message.xmppId, message.participant, message.isGroup == 2);

            /* Notify The UI */
            notifyReceivedOnlineMessage(message);
        }else {
            ArrayList<XmppMessage> messages = new ArrayList<XmppMessage>();
            messages.add(message);
            /* Notify The UI */
            notifyReceivedOfflineMessages(messages);
        }
    }



    public void downloadImageFile(final XmppMessage downloadedMessage){
        downloadedMessage.mediaContent.status = 2;
        downloadedMessage.mediaContent.update();
        final EncryptionController.EncryptionContent encryptionContent = EncryptionController.getInstance().getMessageKeyFromGid(downloadedMessage.generatedId, downloadedMessage.participant);
        
        String fileName = System.currentTimeMillis() + "_" + new Random().nextInt(99999);
        String encryptedLargePath = FilesController.BLABLA_PATH + FilesController.IMAGES_PATH + java.io.File.separator + "Enc_" + fileName + ".jpg";
        final String largePath = FilesController.BLABLA_PATH + FilesController.IMAGES_PATH + java.io.File.separator + "IMG_" + fileName + ".jpg";
        
        java.io.File largeFile;
        if(ChatUtilities.fileNeedsDecryption(encryptionContent.generatedID)){
            largeFile = new java.io.File(FilesController.sdCardDirectory + encryptedLargePath);
        }else{
           
            largeFile = new java.io.File(FilesController.sdCardDirectory + largePath);
        }
        final java.io.File file = largeFile;
        
        NewFileController.getInstance().downloadFile("files.messenger.example",downloadedMessage.mediaContent.remoteLocation
                ,largeFile ,downloadedMessage.mediaContent.fileSize, new NewFileController.DownloadResponse() {
            @Override
            public void onSuccess(String photoPath) {
                if(photoPath == null){
                    downloadedMessage.mediaContent.status = 6;
                }else{

                    EncryptionController.getInstance().decryptFile(file.getAbsolutePath(), FilesController.sdCardDirectory + largePath, encryptionContent.messageKey);
                    String s1 = FilesController.sdCardDirectory + largePath;
                    downloadedMessage.mediaContent.firstLocalLocation = largePath;
                    downloadedMessage.mediaContent.status = 1;
                    AndroidUtilities.addMediaToGallery(s1);
                }
            
                downloadedMessage.mediaContent.update();
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceiveDownloadComplete, downloadedMessage);
            }

            @Override
            public void onFailed(String failedString) {
               downloadedMessage.mediaContent.status = 6;
                downloadedMessage.mediaContent.update();
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceiveDownloadComplete, downloadedMessage);
            }
        }, new NewFileController.OnProgress() {
            @Override
            public void onProgress(int progress, long fileSize, long totalBytesUploaded) {
                NewFileController.publishProgress(downloadedMessage.mediaContent.id, fileSize, downloadedMessage.participant, downloadedMessage.mediaContent.status,totalBytesUploaded);
            }
        });
    }

    public void downloadVideoFile(final XmppMessage downloadedMessage){
        downloadedMessage.mediaContent.status = 2;
        downloadedMessage.mediaContent.update();
        final EncryptionController.EncryptionContent encryptionContent = EncryptionController.getInstance().getMessageKeyFromGid(downloadedMessage.generatedId, downloadedMessage.participant);
        
        String fileName = System.currentTimeMillis() + "_" + new Random().nextInt(99999);
        String encryptedLargePath = FilesController.BLABLA_PATH + FilesController.VIDEO_PICTURES_PATH + java.io.File.separator + "Enc_" + fileName + ".mp4";
        final String largePath = FilesController.BLABLA_PATH + FilesController.VIDEO_PICTURES_PATH + java.io.File.separator + "VID_" + fileName + ".mp4";

        java.io.File largeFile;
        if(ChatUtilities.fileNeedsDecryption(encryptionContent.generatedID)){
            largeFile = new java.io.File(FilesController.sdCardDirectory + encryptedLargePath);
        }else{
            largeFile = new java.io.File(FilesController.sdCardDirectory + largePath);
        }
        final java.io.File file = largeFile;
      
        NewFileController.getInstance().downloadFile("files.messenger.example",downloadedMessage.mediaContent.remoteLocation
                ,largeFile, downloadedMessage.mediaContent.fileSize, new NewFileController.DownloadResponse() {
            @Override
            public void onSuccess(String localLocation) {
                if(localLocation == null){
                    downloadedMessage.mediaContent.status = 6;
                }else{
                    
                    EncryptionController.getInstance().decryptFile(file.getAbsolutePath(), FilesController.sdCardDirectory + largePath, encryptionContent.messageKey);
                    String s1 = FilesController.sdCardDirectory + largePath;
                    downloadedMessage.mediaContent.firstLocalLocation = s1;
                    downloadedMessage.mediaContent.status = 1;
                    AndroidUtilities.addMediaToGallery(s1);
                }

                downloadedMessage.mediaContent.update();
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceiveDownloadComplete, downloadedMessage);
            }

            @Override
            public void onFailed(String failedString) {
                downloadedMessage.mediaContent.status = 6;
                downloadedMessage.mediaContent.update();
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceiveDownloadComplete, downloadedMessage);
            }
        }, new NewFileController.OnProgress() {
            @Override
            public void onProgress(int progress, long fileSize, long totalBytesUploaded) {
                NewFileController.publishProgress(downloadedMessage.mediaContent.id, fileSize, downloadedMessage.participant, downloadedMessage.mediaContent.status,totalBytesUploaded);
            }
        });
    }

    private static String audioFileName(String title, String format){
        String name = (title + "." + format).replace('/', '_').replace('\\', '_').replace('\u0000', '_');
        if(name.equals(".") || name.equals("..")){
            name = "_" + name;
        }
        return name;
    }

    public void downloadAudioFile(final XmppMessage downloadedMessage){
        downloadedMessage.mediaContent.status = 2;
        downloadedMessage.mediaContent.update();
        final EncryptionController.EncryptionContent encryptionContent = EncryptionController.getInstance().getMessageKeyFromGid(downloadedMessage.generatedId, downloadedMessage.participant);
      
        String encryptedLargePath = FilesController.BLABLA_PATH + FilesController.AUDIO_PICTURES_PATH + java.io.File.separator  + "Enc_" + System.currentTimeMillis() + ".mp3";
        final String largePath = FilesController.BLABLA_PATH + FilesController.AUDIO_PICTURES_PATH + java.io.File.separator + audioFileName(downloadedMessage.mediaContent.title, downloadedMessage.mediaContent.format);

        java.io.File largeFile;
        if(ChatUtilities.fileNeedsDecryption(encryptionContent.generatedID)){
            largeFile = new java.io.File(FilesController.sdCardDirectory + encryptedLargePath);
        }else{
            largeFile = new java.io.File(FilesController.sdCardDirectory + largePath);
        }
        final java.io.File file = largeFile;

        NewFileController.getInstance().downloadFile("files.messenger.example",downloadedMessage.mediaContent.remoteLocation
                ,largeFile, downloadedMessage.mediaContent.fileSize, new NewFileController.DownloadResponse() {
            @Override
            public void onSuccess(String localLocation) {
                if(localLocation == null){
                    downloadedMessage.mediaContent.status = 6;
                }else{
                    EncryptionController.getInstance().decryptFile(file.getAbsolutePath(), FilesController.sdCardDirectory + largePath, encryptionContent.messageKey);
                    String s1 = FilesController.sdCardDirectory + largePath;
                    downloadedMessage.mediaContent.firstLocalLocation = s1;
                    downloadedMessage.mediaContent.status = 1;
                }

                downloadedMessage.mediaContent.update();
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceiveDownloadComplete, downloadedMessage);
            }

            @Override
            public void onFailed(String failedString) {
                downloadedMessage.mediaContent.status = 6;
                downloadedMessage.mediaContent.update();
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceiveDownloadComplete, downloadedMessage);
            }
        }, new NewFileController.OnProgress() {
            @Override
            public void onProgress(int progress, long fileSize, long totalBytesUploaded) {
                NewFileController.publishProgress(downloadedMessage.mediaContent.id, fileSize, downloadedMessage.participant, downloadedMessage.mediaContent.status,totalBytesUploaded);
            }
        });
    }

    public void downloadVoiceMessage(final XmppMessage downloadedMessage) {
        // Status 2 is stored before the transfer starts, and the progress callback forwards
        // whatever status is current.
        downloadedMessage.mediaContent.status = 2;
        downloadedMessage.mediaContent.update();

        EncryptionController.EncryptionContent encryptionContent = EncryptionController.getInstance().getMessageKeyFromGid(downloadedMessage.generatedId, downloadedMessage.participant);
        // The name is the current time plus a random suffix below 99999, for example
        // 1700000000000_4821. The encrypted and final files share it and differ only in the Enc_
        // or VM_ prefix.
        String imageName = System.currentTimeMillis() + "_" + new Random().nextInt(99999);
        String localEncryptedLocation = FilesController.BLABLA_PATH + FilesController.VOICE_MESSAGES_PATH + java.io.File.separator + "Enc_" + imageName + ".3GP";
        String localCompletePath = FilesController.BLABLA_PATH + FilesController.VOICE_MESSAGES_PATH + java.io.File.separator + "VM_" + imageName + ".3GP";

        // encrypted downloads go to a temporary file and are decrypted into the final path
        java.io.File file;
        // Whether the file needs decryption is decided by the generated ID stored with the message
        // key. The download target is chosen here, before the transfer starts.
        if (ChatUtilities.fileNeedsDecryption(encryptionContent.generatedID)) {
            file = new java.io.File(FilesController.sdCardDirectory + localEncryptedLocation);
        } else {
            file = new java.io.File(FilesController.sdCardDirectory + localCompletePath);
        }

        // The anonymous callback needs an effectively final reference, and file is assigned in two
        // branches.
        final java.io.File finalFile = file;
        NewFileController.getInstance().downloadFile("files.mitevan.com", downloadedMessage.mediaContent.remoteLocation, file, downloadedMessage.mediaContent.fileSize, new NewFileController.DownloadResponse() {
            @Override
            public void onSuccess(String filePath) {
                if (filePath == null) {
                    downloadedMessage.mediaContent.status = 6;
                } else {
                    // The download landed in the temporary Enc_ file when decryption was needed,
                    // and this writes the playable VM_ file at localCompletePath.
                    EncryptionController.getInstance().decryptFile(finalFile.getAbsolutePath(), FilesController.sdCardDirectory + localCompletePath, encryptionContent.messageKey);

                    // For voice messages the stored local path includes sdCardDirectory. Image,
                    // thumbnail and vCard downloads store only the relative part.
                    downloadedMessage.mediaContent.firstLocalLocation = FilesController.sdCardDirectory + localCompletePath;
                    downloadedMessage.mediaContent.status = 1;
                    // Called after firstLocalLocation is set, so it reads the file that was just
                    // decrypted.
                    downloadedMessage.mediaContent.loadWaveBytes();

                }
                downloadedMessage.mediaContent.update();
                // Success and failure both post didReceiveDownloadComplete. Listeners tell them
                // apart by mediaContent.status, which is 1 or 6.
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceiveDownloadComplete, downloadedMessage);

            }

            @Override
            public void onFailed(String errorMessage) {
                downloadedMessage.mediaContent.status = 6;
                downloadedMessage.mediaContent.update();
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceiveDownloadComplete, downloadedMessage);
            }
        }, new NewFileController.OnProgress() {
            @Override
            public void onProgress(int status, long totalBytes, long uploadBytes) {
                NewFileController.publishProgress(downloadedMessage.mediaContent.id, totalBytes, downloadedMessage.participant, downloadedMessage.mediaContent.status, uploadBytes);
            }
        });
    }

    /**
     * Downloads the image thumbnail into internal storage under absolutePath. When it succeeds and
     * auto-download is on, it goes on to download the full image.
     */
    private void downloadThumbFileImage(final XmppMessage message) {
        // The preference is read once, before the download, so a change made during the transfer
        // does not affect this chain.
        boolean autoDownload = BlaBlaPreferences.getInstance().checkForAutoDownload();

        String imageName = System.currentTimeMillis() + "_" + new Random().nextInt(99999);
        String localEncryptedLocation = FilesController.BLABLA_PATH + FilesController.IMAGES_PATH + java.io.File.separator + "Enc_" + imageName + ".jpg";
        String localCompletePath = FilesController.BLABLA_PATH + FilesController.IMAGES_PATH + java.io.File.separator + "IMG_" + imageName + ".jpg";

        final EncryptionController.EncryptionContent encryptionContent = EncryptionController.getInstance().getMessageKeyFromGid(message.generatedId, message.participant);
        final java.io.File file;
        if (ChatUtilities.fileNeedsDecryption(encryptionContent.generatedID)) {
            file = new java.io.File(FilesController.absolutePath + localEncryptedLocation);
        } else {
            file = new java.io.File(FilesController.absolutePath + localCompletePath);
        }

        NewFileController.getInstance().downloadFile("files.mitevan.com", message.mediaContent.secondRemoteLocation, file, message.mediaContent.fileSize, new NewFileController.DownloadResponse() {
            @Override
            public void onSuccess(String photoPath) {
                if (photoPath == null) {
                    message.mediaContent.status = 6;
                    message.mediaContent.update();
                } else {
                    EncryptionController.getInstance().decryptFile(file.getAbsolutePath(), FilesController.absolutePath + localCompletePath, encryptionContent.messageKey);
                    // Only the relative path is stored. Readers prepend
                    // FilesController.absolutePath.
                    message.mediaContent.secondLocalLocation = localCompletePath;
                    NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceiveDownloadComplete, message);
                    message.mediaContent.update();
                    if (autoDownload) {
                        downloadImageFile(message);
                    }
                }
            }

            // A failed thumbnail download leaves status and stored paths unchanged and posts no
            // notification.
            @Override
            public void onFailed(String errorMessage) {

            }
        }, null);
    }

    /**
     * Downloads the video thumbnail and, if auto-download is on when it finishes, the video
     * itself. The return value is always false, so callers cannot use it to detect success.
     */
    private boolean downloadThumbFileVideo(final XmppMessage message) {
        String imageName = System.currentTimeMillis() + "_" + new Random().nextInt(99999);
        String localEncryptedLocation = FilesController.BLABLA_PATH + FilesController.VIDEO_PICTURES_PATH + java.io.File.separator + "Enc_thum" + imageName + ".jpg";
        String localCompletePath = FilesController.BLABLA_PATH + FilesController.VIDEO_PICTURES_PATH + java.io.File.separator + "VID_thum" + imageName + ".jpg";

        final EncryptionController.EncryptionContent encryptionContent = EncryptionController.getInstance().getMessageKeyFromGid(message.generatedId, message.participant);
        final java.io.File file;

        if (ChatUtilities.fileNeedsDecryption(encryptionContent.generatedID)) {
            file = new java.io.File(FilesController.absolutePath + localEncryptedLocation);
        } else {
            file = new java.io.File(FilesController.absolutePath + localCompletePath);
        }
        // The key is kept on the media content because the success callback reads it from there
        // when it decrypts.
        message.mediaContent.fileKey = encryptionContent.messageKey;
        NewFileController.getInstance().downloadFile("files.mitevan.com", message.mediaContent.secondRemoteLocation, file, message.mediaContent.fileSize, new NewFileController.DownloadResponse() {
            @Override
            public void onSuccess(String photoPath) {
                if (photoPath == null) {
                    message.mediaContent.status = 6;
                    message.mediaContent.update();
                } else {
                    EncryptionController.getInstance().decryptFile(file.getAbsolutePath(), FilesController.absolutePath + localCompletePath, message.mediaContent.fileKey);
                    message.mediaContent.secondLocalLocation = localCompletePath;
                    message.mediaContent.update();
                    NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceiveDownloadComplete, message);
                    // Unlike the image thumbnail path, the auto-download preference is read when
                    // the download finishes, not when it starts.
                    if (BlaBlaPreferences.getInstance().checkForAutoDownload()) {
                        downloadVideoFile(message);
                    }
                }
            }

            @Override
            public void onFailed(String errorMessage) {
            }
        }, null);

        return false;
    }

    /**
     * Downloads a shared contact card, decrypts it and fills message.vcardFile from it. The
     * embedded photo, if any, is saved as the second local file.
     */
    private void downloadVcardFile(final XmppMessage message) {
        message.mediaContent.status = 2;
        message.mediaContent.update();
        String imageName = System.currentTimeMillis() + "_" + new Random().nextInt(99999);
        String localEncryptedLocation = FilesController.BLABLA_PATH + FilesController.VCARD_PATH + java.io.File.separator + "Enc_" + imageName + ".vcf";
        String localCompletePath = FilesController.BLABLA_PATH + FilesController.VCARD_PATH + java.io.File.separator + "VC_" + imageName + ".vcf";


        final EncryptionController.EncryptionContent encryptionContent = EncryptionController.getInstance().getMessageKeyFromGid(message.generatedId, message.participant);

        final java.io.File file;
        if (ChatUtilities.fileNeedsDecryption(encryptionContent.generatedID)) {
            file = new java.io.File(FilesController.sdCardDirectory + localEncryptedLocation);
        } else {
            file = new java.io.File(FilesController.sdCardDirectory + localCompletePath);
        }

        NewFileController.getInstance().downloadFile("files.mitevan.com", message.mediaContent.remoteLocation, file, message.mediaContent.fileSize, new NewFileController.DownloadResponse() {
            @Override
            public void onSuccess(String photoPath) {
                if (photoPath == null) {
                    message.mediaContent.status = 6;
                } else {
                    EncryptionController.getInstance().decryptFile(file.getAbsolutePath(), FilesController.sdCardDirectory + localCompletePath, encryptionContent.messageKey);
                    message.mediaContent.firstLocalLocation = localCompletePath;
                    message.mediaContent.status = 1;
                    // Parsing uses the relative path stored above, while decryption wrote to
                    // sdCardDirectory plus that path.
                    ContactStruct contactStruct = FilesController.getInstance().getContactStructFromPath(localCompletePath);
                    message.vcardFile = new VcardFile();
                    // A null or empty name is left unset in the VcardFile.
                    if (contactStruct.name != null && !contactStruct.name.equals("")) {
                        message.vcardFile.contactName = contactStruct.name;
                    }
                    if (contactStruct.phoneList != null && contactStruct.phoneList.get(0).data != null) {
                        message.vcardFile.contactNumber = contactStruct.phoneList.get(0).data;
                    }
                    if (contactStruct.photoBytes != null) {
                        // Vcard photos arrive Base64 encoded and are decoded to raw bytes before
                        // they are saved.
                        byte[] bytes = Base64.decode(contactStruct.photoBytes, Base64.DEFAULT);
                        // The trimmed contact name is passed as part of the save call, so the name
                        // must have been set above whenever the card holds a photo.
                        message.mediaContent.secondLocalLocation = FilesController.getInstance().saveFileInInternalStorage(bytes, message.mediaContent.id, false, FilesController.TransferReason.contactPicture, message.vcardFile.contactName.trim());
                    }
                }
                message.mediaContent.update();
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceiveDownloadComplete, message);

            }

            @Override
            public void onFailed(String errorMessage) {
                message.mediaContent.status = 6;
                message.mediaContent.update();
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceiveDownloadComplete, message);
            }
        }, new NewFileController.OnProgress() {
            @Override
            public void onProgress(int status, long totalBytes, long uploadBytes) {
                NewFileController.publishProgress(message.mediaContent.id, totalBytes, message.participant, message.mediaContent.status, uploadBytes);
            }
        });
    }

    /**
     * Uploads the thumbnail and then the full image, one after the other. remoteLocation, status 1
     * and fileSize are stored only after both succeed. uploadResponse may be null.
     */
    public void uploadImageFile(final XmppMessage uploadedMessage, final NewFileController.UploadResponse uploadResponse) {
        // encrypt the thumb first
        final String thumbPathToUploadFrom =
                EncryptionController.getInstance().encryptFile(FilesController.absolutePath + uploadedMessage.mediaContent.secondLocalLocation, uploadedMessage.mediaContent.fileKey);
        // encryptFile returns a path different from its input only when it wrote a separate
        // encrypted copy, so a changed path means there is a temporary file to delete once the
        // upload ends either way.
        final boolean thumbEncrypted = !thumbPathToUploadFrom.equals(FilesController.absolutePath + uploadedMessage.mediaContent.secondLocalLocation);
		NewFileController.getInstance().uploadFile(
                thumbPathToUploadFrom,
				"image",
                uploadedMessage.mediaContent.secondLocalLocation,
                new NewFileController.UploadResponse() {

					@Override
					public void onSuccess(FileResponse response) {

                        // The thumbnail's remote location is kept even if the full image upload
                        // later fails.
                        uploadedMessage.mediaContent.secondRemoteLocation = response.location;
                        if (thumbEncrypted) {
                            new java.io.File(thumbPathToUploadFrom).delete();
                        }

                        final String pathToUploadFrom = EncryptionController.getInstance().encryptFile(FilesController.sdCardDirectory + uploadedMessage.mediaContent.firstLocalLocation, uploadedMessage.mediaContent.fileKey);
                        // The full image is encrypted only after the thumbnail upload succeeds, so
                        // a thumbnail failure never leaves a second temporary file behind.
                        final boolean encrypted = !pathToUploadFrom.equals(FilesController.sdCardDirectory + uploadedMessage.mediaContent.firstLocalLocation);

                        NewFileController.getInstance().uploadFile(
                                pathToUploadFrom,
                                "image",
                                uploadedMessage.mediaContent.firstLocalLocation,
                                new NewFileController.UploadResponse() {

                                    @Override
                                    public void onSuccess(FileResponse response) {

                                        uploadedMessage.mediaContent.remoteLocation = response.location;
                                        uploadedMessage.mediaContent.status = 1;
                                        // The size stored is the one the server reports, which for
                                        // an encrypted upload may differ from the size of the
                                        // local original.
                                        uploadedMessage.mediaContent.fileSize = response.fileSize;
                                        uploadedMessage.mediaContent.update();
                                        if (encrypted) {
                                            new java.io.File(pathToUploadFrom).delete();
                                        }
                                        // The caller's listener runs before the global upload
                                        // notification is posted.
                                        if (uploadResponse != null) {
                                            uploadResponse.onSuccess(response);
                                        }
                                        NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedUploadComplete, true, uploadedMessage.participant, uploadedMessage.mediaContent);


									}

									@Override
									public void onFailed(String errorMessage) {

                                        uploadedMessage.mediaContent.status = 6;
                                        uploadedMessage.mediaContent.update();
                                        if (encrypted) {
                                            new java.io.File(pathToUploadFrom).delete();
                                        }
                                        if (uploadResponse != null) {
                                            uploadResponse.onFailed(errorMessage);
                                        }
                                        NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedUploadComplete, false, uploadedMessage.participant, uploadedMessage.mediaContent);
                                    }
                                }, new NewFileController.OnProgress() {
                                    @Override
                                    public void onProgress(int status, long totalBytes, long uploadBytes) {
                                        // Progress is recorded per media id so that views can read
                                        // the latest byte counts when they get the notification.
                                        FilesController.progressFilesValues.put(uploadedMessage.mediaContent.id, new FilesController.ProgressStruct(totalBytes, uploadBytes));
                                        NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedProgress, uploadedMessage.participant, uploadedMessage.mediaContent.id, uploadedMessage.mediaContent.status);
                                    }
                                });
                    }

                    @Override
                    public void onFailed(String errorMessage) {

                        uploadedMessage.mediaContent.status = 6;
                        uploadedMessage.mediaContent.update();
                        if (thumbEncrypted) {
                            new java.io.File(thumbPathToUploadFrom).delete();
                        }
                        if (uploadResponse != null) {
                            uploadResponse.onFailed(errorMessage);
                        }
                        NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedUploadComplete, false, uploadedMessage.participant, uploadedMessage.mediaContent);
                    }
                }, null);
    }

    /**
     * Hands the upload to NewUploadingVideoService through an Intent. In the same call it also
     * uploads the thumbnail here, and compression starts only after the thumbnail upload succeeds.
     */
    public void uploadVideoFile(final XmppMessage uploadedMessage,
                                final VideoEditedInfo videoEditedInfo,
                                int messageType, boolean uploadOnly,
                                final NewFileController.UploadResponse upLoadListener) {

        Intent serviceIntent = new Intent(BlaBlaApplication.getInstance(), NewUploadingVideoService.class);
        serviceIntent.putExtra("uploadOnly", uploadOnly);
        serviceIntent.putExtra("messageType", messageType);
        // The broadcast extra carries the same value as messageType.
        serviceIntent.putExtra("broadcast", messageType);
        serviceIntent.putExtra("participantJid", uploadedMessage.participant);
        serviceIntent.putExtra("file", uploadedMessage.mediaContent);
        serviceIntent.putExtra("xmppId", uploadedMessage.xmppId);
        serviceIntent.putExtra("videoEditedInfo", videoEditedInfo);

        // When addToDatabase is set, the edit info is stored against the media id and a new
        // thumbnail is taken from the original video at startTime. This happens before the
        // thumbnail is encrypted, so the fresh thumbnail is the one uploaded.
        if (videoEditedInfo != null && videoEditedInfo.addToDatabase) {
            videoEditedInfo.fileId = uploadedMessage.mediaContent.id;
            videoEditedInfo.insert();
            uploadedMessage.mediaContent.secondLocalLocation =
                    FilesController.getInstance().saveVideoThumInInternalStorage(
                            MediaController.getVideoThumFromVideoPath(
                                    videoEditedInfo.originalPath, videoEditedInfo.startTime));
        }

        // encrypt the thumb first
        final String thumbPathToUploadFrom = EncryptionController.getInstance().encryptFile(
                FilesController.absolutePath + uploadedMessage.mediaContent.secondLocalLocation,
                uploadedMessage.mediaContent.fileKey);

        // A different path back from encryptFile marks a temporary encrypted thumbnail, which both
        // callbacks below delete.
        final boolean thumbEncrypted = !thumbPathToUploadFrom.equals(FilesController.absolutePath + uploadedMessage.mediaContent.secondLocalLocation);

        NewFileController.getInstance().uploadFile(
                thumbPathToUploadFrom,
                "image",
                uploadedMessage.mediaContent.secondLocalLocation,
                new NewFileController.UploadResponse() {
                    @Override
                    public void onSuccess(FileResponse response) {
                        uploadedMessage.mediaContent.secondRemoteLocation = response.location;
                        if (thumbEncrypted) {
                            new java.io.File(thumbPathToUploadFrom).delete();
                        }
                        // Compression is chained here so the video upload always follows a stored
                        // secondRemoteLocation.
                        FilesController.StartCompression startCompression = new FilesController.StartCompression(uploadedMessage, videoEditedInfo, upLoadListener);
                        startCompression.execute();
                    }

                    @Override
                    public void onFailed(String errorMessage) {
                        // A thumbnail failure only posts a failed notification. Status is not set
                        // to 6 and the listener is not called.
                        if (thumbEncrypted) {
                            new java.io.File(thumbPathToUploadFrom).delete();
                        }
                        NotificationCenter.getInstance().postNotificationName(
                                NotificationCenter.didReceivedUploadComplete,
                                false,
                                uploadedMessage.participant,
                                uploadedMessage.mediaContent);
                    }
                }, null);
    }

    /**
     * Uploads a video file that has already been prepared. On success it assigns a random
     * remoteImageId and converts the duration for sending.
     */
    public void compressAndUploadVideoFile(final XmppMessage uploadedMessage, final NewFileController.UploadResponse upLoadListener) {
        final String pathToUploadFrom = EncryptionController.getInstance().encryptFile(uploadedMessage.mediaContent.firstLocalLocation, uploadedMessage.mediaContent.fileKey);
        // Unlike the other uploads, firstLocalLocation is used here as a full path with no
        // directory prefix, and the comparison must use exactly the string passed to encryptFile.
        final boolean encrypted = !pathToUploadFrom.equals(uploadedMessage.mediaContent.firstLocalLocation);

        NewFileController.getInstance().uploadFile(
                pathToUploadFrom,
                "",
                uploadedMessage.mediaContent.firstLocalLocation,
                new NewFileController.UploadResponse() {
                    @Override
                    public void onSuccess(FileResponse response) {
                        if (encrypted) {
                            new java.io.File(pathToUploadFrom).delete();
                        }
                        uploadedMessage.mediaContent.remoteLocation = response.location;
                        uploadedMessage.mediaContent.status = 1;
                        uploadedMessage.mediaContent.fileSize = response.fileSize;
                        // The ID is a random number below 10000 followed by the epoch time in
                        // milliseconds as digits, for example 4821 and 1700000000000 give
                        // "48211700000000000".
                        uploadedMessage.mediaContent.remoteImageId = "" + new Random().nextInt(10000) + new Date().getTime();

                        // duration is stored in milliseconds, sent in seconds
                        if (uploadedMessage.mediaContent.duration != null) {
                            // Integer division truncates, so 65432 ms becomes "65". A non-numeric
                            // duration throws NumberFormatException.
                            uploadedMessage.mediaContent.duration = String.valueOf((Integer.parseInt(uploadedMessage.mediaContent.duration) / 1000));
                        }
                        uploadedMessage.mediaContent.update();

                        if (upLoadListener != null) {
                            upLoadListener.onSuccess(response);
                        }
                        NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedUploadComplete, true, uploadedMessage.participant, uploadedMessage.mediaContent);
                    }

                    @Override
                    public void onFailed(String errorMessage) {
                        if (encrypted) {
                            new java.io.File(pathToUploadFrom).delete();
                        }
                        // The upload is cancelled before status 6 is stored and listeners are
                        // notified.
                        cancelUpload(uploadedMessage.mediaContent);
                        uploadedMessage.mediaContent.status = 6;
                        uploadedMessage.mediaContent.update();

                        if (upLoadListener != null) {
                            upLoadListener.onFailed(errorMessage);
                        }
                        NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedUploadComplete, false, uploadedMessage.participant, uploadedMessage.mediaContent);
                    }
                }, new NewFileController.OnProgress() {
                    @Override
                    public void onProgress(int status, long totalBytes, long uploadBytes) {
                        FilesController.progressFilesValues.put(uploadedMessage.mediaContent.id, new FilesController.ProgressStruct(totalBytes, uploadBytes));
                        // Progress is always reported with status 3 here, whatever the stored
                        // media status is.
                        NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedProgress, uploadedMessage.participant, uploadedMessage.mediaContent.id, 3);
                    }
                });
    }

    /**
     * Uploads a contact card file. The local path is relative to sdCardDirectory, with a separator
     * added between the two.
     */
    public void uploadVCardFile(final XmppMessage uploadedMessage, final NewFileController.UploadResponse uploadResponse) {

        final String pathToUploadFrom = EncryptionController.getInstance().encryptFile(FilesController.sdCardDirectory + java.io.File.separator + uploadedMessage.mediaContent.firstLocalLocation, uploadedMessage.mediaContent.fileKey);
        // The comparison must repeat the exact input path given to encryptFile, separator
        // included, or an unencrypted original could be taken for a temporary copy and deleted.
        final boolean encrypted = !pathToUploadFrom.equals(FilesController.sdCardDirectory + java.io.File.separator + uploadedMessage.mediaContent.firstLocalLocation);

        NewFileController.getInstance().uploadFile(
                pathToUploadFrom,
                "vCard",
                uploadedMessage.mediaContent.firstLocalLocation,
                new NewFileController.UploadResponse() {
                    @Override
                    public void onSuccess(FileResponse response) {
                        uploadedMessage.mediaContent.remoteLocation = response.location;
                        uploadedMessage.mediaContent.status = 1;
                        uploadedMessage.mediaContent.fileSize = response.fileSize;
                        // The record is saved before the temporary encrypted copy is deleted and
                        // before listeners run.
                        uploadedMessage.mediaContent.update();
                        if (encrypted) {
                            new java.io.File(pathToUploadFrom).delete();
                        }
                        if (uploadResponse != null) {
                            uploadResponse.onSuccess(response);
                        }
                        NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedUploadComplete, true, uploadedMessage.participant, uploadedMessage.mediaContent);

                    }

                    @Override
                    public void onFailed(String errorMessage) {
                        uploadedMessage.mediaContent.status = 6;
                        uploadedMessage.mediaContent.update();
                        if (encrypted) {
                            new java.io.File(pathToUploadFrom).delete();
                        }
                        if (uploadResponse != null) {
                            uploadResponse.onFailed(errorMessage);
                        }
                        NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedUploadComplete, false, uploadedMessage.participant, uploadedMessage.mediaContent);

                    }
                }, null);
    }

    /**
     * Same flow as uploadAudioMessage, except that the success path also calls loadWaveBytes before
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
                // Must run before update(); otherwise whatever loadWaveBytes sets on mediaContent
                // is not included in the saved row.
                uploadedMessage.mediaContent.loadWaveBytes();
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
        if (messageType == XmppMessage.GROUP_MESSAGE)
            XmppManager.getInstance().sendGroupMessage(participantJid, encryptedMessage, signedHashedMessage, messageId, sessionKeyId);
        else if (messageType == XmppMessage.BROADCAST_MESSAGE) {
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
