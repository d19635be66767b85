package com.mitevan.controller.ChatController;

import a_vcard.android.syncml.pim.vcard.ContactStruct;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.mitevan.R;
import com.mitevan.controller.CheckPermissions;
import com.mitevan.controller.ContactsController;
import com.mitevan.controller.FilesController;
import com.mitevan.controller.WebRTCPackage.LooperExecutor;
import com.mitevan.controller.XmppManager;
import com.mitevan.model.Contact;
import com.mitevan.model.DataBaseCreator;
import com.mitevan.model.File;
import com.mitevan.model.Group;
import com.mitevan.model.GroupMember;
import com.mitevan.model.MediaFile;
import com.mitevan.model.RecentChat;
import com.mitevan.model.UserProfile;
import com.mitevan.model.VcardFile;
import com.mitevan.model.XmppMessage;
import com.mitevan.utilities.BlaBlaPreferences;
import com.mitevan.utilities.Log;
import com.mitevan.utilities.Utils;
import com.mitevan.view.ChatFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import org.jivesoftware.smackx.LoginData.LoginDataEvent;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.groupchatting.XmppGroup;
import org.jivesoftware.smackx.groupchatting.XmppGroupMember;

public class ChatController implements ChatListener {

    public ArrayList<ChatViewListener> listeners = new ArrayList<ChatViewListener>();
    private LooperExecutor executor;
    private Timer timer = new Timer();
    private Context context;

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
                                mediaContent.getWaveBytes();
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
        // A Timer cannot be reused after cancel, so a new one is made. Each call restarts the
        // countdown, and only the latest contact's reset stays pending.
        timer.cancel();
        timer = new Timer();
        final String number = contactNumber;
        // After 300000 / 10 = 30000 ms, that is 30 seconds, without another call, typing is
        // cleared. Listeners hear "active" only if the contact is in the local array.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                try {
                    Contact contact = ContactsController.getInstance().getContactFromLocalArray(number);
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
                Contact contact = ContactsController.getInstance().getContactFromLocalArray(memberJid);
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


}
