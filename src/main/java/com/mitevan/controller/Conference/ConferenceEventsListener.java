/*
 * Declares the callbacks for conference call events: invitations, incoming calls, answer, ringing,
 * rejection, no answer, busy and unavailability. It also covers muting, kicking, a member ending
 * the call, the whole call ending, and the list of active calls.
 */
package com.mitevan.controller.Conference;

import java.util.ArrayList;

import org.jivesoftware.smackx.ConferencePackets.ActiveCall;
import org.jivesoftware.smackx.ConferencePackets.RoomMember;

public interface ConferenceEventsListener {

    /**
     * Invitation events carry the invited contact and the member list but no room id.
     */
    public abstract void OnReceiveConferenceInvitedContactsEvent(String invitedFrom, String invitedTo, String invitedContact, ArrayList<RoomMember> meembers);

    /**
     * Ten of the thirteen callbacks take the same three strings: sender, recipient and room id.
     */
    public abstract void OnReceiveConferenceKickedEvent(String kickingFrom, String kickedTo, String roomId);

    public abstract void OnReceiveConferenceMemberEndedCall(String memberLeftFrom, String memberLeftTo, String roomId);

    /**
     * Incoming call events also carry the creator, a type string and the room member list.
     */
    public abstract void OnReceiveIncomingConferenceEvent(String from, String to, String roomId, String creator, String type, ArrayList<RoomMember> members);

    public abstract void OnReceiveConferenceMutedEvent(String mutedFrom, String mutedTo, String roomId);

    public abstract void OnReceiveActiveConferenceEvent(ArrayList<ActiveCall> activeConferenceCalls);

    public abstract void OnReceiveConferenceAnswerEvent(String answerFrom, String answerTo, String roomId);

    public abstract void OnReceiveConferenceRejectedEvent(String rejectedFrom, String rejectedTo, String roomId);

    public abstract void OnReceiveConferenceRingingEvent(String ringingFrom, String ringingTo, String roomId);

    public abstract void OnReceiveConferenceEndEvent(String endedFrom, String endedTo, String roomId);

    public abstract void OnReceiveConferenceNoAnswerEvent(String noAnswerFrom, String noAnswerTo, String roomId);

    public abstract void OnReceiveBusyConferenceEvent(String busyFrom, String busyTo, String roomId);

    public abstract void OnReceiveConferenceNotAvailableEvent(String notAvailable, String notAvailable2, String roomId);

}
