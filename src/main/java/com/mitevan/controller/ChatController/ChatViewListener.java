/*
 * Declares the updates the chat view side receives, expressed in app model objects where
 * ChatListener uses raw Smack packets and events. Messages and receipts arrive as XmppMessage,
 * group changes as Group and GroupMember, and message details as lists of ReceiverContact.
 */
package com.mitevan.controller.ChatController;

import com.mitevan.model.Group;
import com.mitevan.model.GroupMember;
import com.mitevan.model.XmppMessage;

import java.util.ArrayList;

import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.messageDetails.ReceiverContact;

public interface ChatViewListener {

    public abstract void onReceiveChatState(String userId, ChatState state);

    /**
     * A group state update also names the members who are currently composing.
     */
    public abstract void onReceiveGroupChatState(String group, ChatState state, ArrayList<String> composingMembers);

    public abstract void onReceiveOfflineMessages(ArrayList<XmppMessage> messages);

    public abstract void onReceiveSyncMessage(XmppMessage message);

    public abstract void onReceiveMessage(XmppMessage message);

    public abstract void onReceiveCallMessageUpdated(XmppMessage message);

    public abstract void onReceiveMissedCallMessage();

    public abstract void onShoutMessage(XmppMessage message);

    /**
     * Archived messages arrive per muc, together with an after-count.
     */
    public abstract void onReceiveArchivedMessages(String muc, int afterCount, ArrayList<XmppMessage> messages);

    public abstract void onContactLeft(Group group, GroupMember groupMember);

    public abstract void onContactsInvited(Group group, ArrayList<GroupMember> groupParticipants);

    public abstract void onContactskicked(Group group, ArrayList<GroupMember> kickedMembers);

    public abstract void onGroupInfoChanged(Group group, String name);

    /**
     * Status responses and seen updates both arrive as XmppMessage lists, but through separate
     * callbacks.
     */
    public abstract void onReceiveMessageStatusResponse(ArrayList<XmppMessage> seenMessages);

    public abstract void onGroupCreated(Group group);

    public abstract void onReceiveJoinedGroups();

    public abstract void onReceiveSeenMessages(ArrayList<XmppMessage> seenMessages);

    public abstract void onReceiveMessageDetails(String sender, ArrayList<ReceiverContact> seenBy, ArrayList<ReceiverContact> deliveredTo);

    public abstract void onReceiveAckMessage(XmppMessage message);

    public abstract void onReceiveDeliveryMessage(XmppMessage message);
}
