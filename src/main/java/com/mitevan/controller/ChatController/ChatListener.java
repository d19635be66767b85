/*
 * Declares the callbacks through which incoming chat traffic is passed on in the Smack library's
 * own types. They cover chat states and last seen, online text, file and sticker messages, and
 * group leave, kick, invite, info-change and creation events. They also cover archive and
 * last-message batches and delivery, seen, acknowledgement and message-detail reports. Several
 * group callbacks take a role string and a flag marking archived delivery. Arguments are raw
 * packets, events and address strings, where ChatViewListener works with app model objects.
 */
package com.mitevan.controller.ChatController;

import java.util.ArrayList;
import java.util.Date;

import org.jivesoftware.smack.packet.DeliveryItem;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.FilesModule.ReceiveFileMessageEvent;
import org.jivesoftware.smackx.LastMessages.LastMessagesEvent;
import org.jivesoftware.smackx.archive.ArchiveMessageEvent;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.groupchatting.XmppGroup;
import org.jivesoftware.smackx.groupchatting.XmppGroupMember;
import org.jivesoftware.smackx.messageDetails.MessageDetailsEvent;

public interface ChatListener {

    public abstract void onReceiveChatState(String from, ChatState state);

    public abstract void onReceiveOnlineMessage(Message message, Date timestamp);

    public abstract void onReceiveOnlineFileMessage(ReceiveFileMessageEvent event, Message message, Date timestamp);

    public abstract void onReceiveLastSeen(String from, Date last_seen);

    public abstract void onReceiveGroupChatStatus(String from, ChatState state, String groupJid);

    public abstract void onContactLeft(String from, String left, XmppGroupMember admin, String groupName, String messageId, int requestCode, String role);

    /**
     * Kicked members arrive both as a single string and as a parsed list of group members.
     */
    public abstract void onContactskicked(String from, String kicked, ArrayList<XmppGroupMember> kickedMembers, String messageId,
                                          Date date, boolean isArchived, String role);

    /**
     * Carries both the newly invited members and the group's full member list.
     */
    public abstract void onContactsInvited(XmppGroup xmppGroup, Date date, ArrayList<XmppGroupMember> invitedMembers, ArrayList<XmppGroupMember> groupMembers,
                                           String from, boolean isArchived, String role);

    public abstract void onGroupInfoChanged(String from, String name, String image, String status, String messageId, Date date, String groupId, boolean isArchieved, String role);

    /**
     * Besides the archive event it receives the message type, an int encryption status and a
     * transaction id.
     */
    public abstract void onReceiveArchivedMessage(ArchiveMessageEvent archiveEvent, Message.Type groupChat, int encryptionStatus, String transactionId);

    public abstract void onReceiveMessageStatusResponse(ArrayList<DeliveryItem> deliveredItem);

    public abstract void onGroupCreated(String messageId, String groupName, String role, boolean isArchieved, String type);

    public abstract void onReceiveMessageDetails(MessageDetailsEvent messageDetailEvent);

    public abstract void onReceiveLastMessages(LastMessagesEvent lastMessagesEvent);

    public abstract void onReceiveAckMessage(String recipient, String packetId, int event);

    public abstract void onReceiveMissedCallMessage(String number, Date time);

    public abstract void onReceiveAckpacket(String jid);

    public abstract void onReceiveDeliveryMessage(String recipient, String packetId, Date deliveredTime);

    public abstract void onReceiveStickerMessage(Message message);

    public abstract void onReceiveSeenMessages(String from, Date time, boolean isArchieved);
}
