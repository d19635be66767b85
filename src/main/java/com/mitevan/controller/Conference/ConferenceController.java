/*
 * Runs group conference calls around CallController's single currentCall. User actions such as
 * join, answer, reject, mute, kick and invite go out through XmppManager and the WebRTC connection
 * in ErizoController. Conference events received over XMPP update the stored RoomMember and Call
 * rows, keyed by conference id, and are rebroadcast through NotificationCenter. Nearly every
 * action and event handler is handed as a task to one LooperExecutor started in the constructor.
 * Those tasks read, replace and update currentCall. Member jids and the logged-in number are
 * compared with "sf" removed, and jids are stored that way.
 */
package com.mitevan.controller.Conference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import androidx.fragment.app.FragmentActivity;

import com.mitevan.controller.CallController;
import com.mitevan.controller.ContactsController;
import com.mitevan.controller.NotificationHandler;
import com.mitevan.controller.WebRTCPackage.ErizoController;
import com.mitevan.controller.WebRTCPackage.LooperExecutor;
import com.mitevan.controller.XmppManager;
import com.mitevan.model.Call;
import com.mitevan.data.room.model.Contact;
import com.mitevan.model.GroupMember;
import com.mitevan.model.RoomMember;
import com.mitevan.model.UserProfile;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.NotificationCenter;
import com.mitevan.view.BlaBlaApplication;
import com.mitevan.view.BlaBlaHome;

import java.util.ArrayList;
import java.util.Date;

import org.jivesoftware.smackx.ConferencePackets.ActiveCall;

public class ConferenceController implements ConferenceEventsListener {

    /**
     * Holder class: INSTANCE is built by JVM class initialization on the first getInstance call.
     * So the controller is created once, lazily, with the application object as its context, and
     * without explicit locking.
     */
    private static class Loader {
        static ConferenceController INSTANCE = new ConferenceController(BlaBlaApplication.getInstance());
    }

    public static ConferenceController getInstance() {
        return Loader.INSTANCE;
    }

    /**
     * Application context; in this class it is only used to build the incoming conference
     * notification.
     */
    Context context;
    /**
     * Executor that every queued action and event handler in this class is handed to; requestStart
     * is called on it once, before any task can be queued.
     */
    LooperExecutor executor;

    private ConferenceController(Context context) {
        this.context = context;
        executor = new LooperExecutor();
        executor.requestStart();
    }

    /**
     * The jid is passed through unchanged, so a caller must already have removed "sf" to match
     * stored jids, which are saved stripped.
     */
    public RoomMember getConferenceMember(String conferenceId, String memberJid) {
        return RoomMember.getRoomMemberByJid(conferenceId, memberJid);
    }

    /**
     * Returns the stored members of a conference as the user sees them, with the logged-in user's
     * own entry and members whose status is KICKED taken out of the fetched list.
     */
    public ArrayList<RoomMember> getConferenceMembers(String conferenceId) {
        ArrayList<RoomMember> conferenceMembers = RoomMember.getAllRoomMembers(conferenceId);
        for (int i = 0; i < conferenceMembers.size(); i++) {
            // Both numbers lose "sf" before comparing, so the user's own entry matches whichever
            // side carries it.
            if (conferenceMembers.get(i).memberJid.replace("sf", "").equals(UserProfile.loggedInAccount.userNumber.replace("sf", ""))) {
                conferenceMembers.remove(i);
                break;
            }
            // Removing at i shifts the next entry into slot i, which a plain i++ would skip; the
            // reset below avoids that by scanning again from the start.
            if (conferenceMembers.get(i).status == RoomMember.RoomMemberStatus.KICKED) {
                conferenceMembers.remove(i);
                // restart the scan from the first element
                i = -1;
            }
        }
        return conferenceMembers;
    }

    /**
     * A conference as the current call: the call controller holds the calls of the call log, where
     * a conference's direction is its type here (1 placed by the user, 2 by another, 3 missed).
     */
    private static com.mitevan.data.room.model.Call asCurrentCall(Call conference) {
        com.mitevan.data.room.model.Call call = new com.mitevan.data.room.model.Call();
        call.callId = conference.callId;
        call.conferenceToken = conference.conferenceToken;
        call.groupConferenceJid = conference.groupConferenceJid;
        call.contact = conference.contact;
        call.direction = conference.type;
        call.callType = conference.callType;
        call.status = conference.status;
        call.date = conference.date;
        call.duration = conference.duration;
        return call;
    }

    /**
     * Stored conference records returned as fetched; UpdateActiveConferences keeps these rows in
     * step with the server's active list.
     */
    public ArrayList<Call> getActiveConferences() {
        ArrayList<Call> activeConferences = Call.getActiveConferences();
        return activeConferences;
    }

    /**
     * Mutes the user's mic and tells the conference about it.
     */
    public void muteMic() {
        // The local mic is muted at once on the caller's thread. Only the report is queued, and
        // that task calls sendConferenceStatus, which queues the actual send as a further task.
        // currentCall is read when the first task runs, not now.
        CallController.getInstance().muteMic();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                sendConferenceStatus(CallController.getInstance().currentCall.callId, RoomMember.RoomMemberStatus.MUTED);
            }
        });
    }

    public void unMuteMic() {
        // Mirror of muteMic: unmutes locally at once and reports IN_CALL, which
        // sendConferenceStatus sends as "answer", since no separate unmuted word is mapped.
        CallController.getInstance().unMuteMic();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                sendConferenceStatus(CallController.getInstance().currentCall.callId, RoomMember.RoomMemberStatus.IN_CALL);
            }
        });
    }

    public void reject() {
        // Declines a ringing conference. The task removes the incoming notification and marks the
        // current call with status 16, saves it, reports REJECTED and frees call resources. With
        // no current call only the notification is removed.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                NotificationHandler.removeConferenceCallNotification();
                if (CallController.getInstance().currentCall != null) {
                    CallController.getInstance().currentCall.status = 16;
                    CallController.getInstance().currentCall.update();
                    // The call id is passed as an argument here, so the queued status message
                    // keeps it even though resources are freed on the next line.
                    sendConferenceStatus(CallController.getInstance().currentCall.callId, RoomMember.RoomMemberStatus.REJECTED);
                    CallController.getInstance().freeResources(true);
                }
            }
        });
    }

    public void answer() {
        // Accepts a ringing conference. It stores status 15 on the current call, stops the
        // ringtone and reports "answer". Then it sets up call resources and opens the WebRTC
        // connection with the conference token saved on the call.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                NotificationHandler.removeConferenceCallNotification();
                if (CallController.getInstance().currentCall != null) {
                    CallController.getInstance().currentCall.status = 15;
                    CallController.getInstance().currentCall.update();
                    CallController.getInstance().stopRing();
                    sendConferenceStatus(CallController.getInstance().currentCall.callId, RoomMember.RoomMemberStatus.IN_CALL);
                    // Resources are set up before connect, the same order that join, reconnect and
                    // both joining paths of the incoming event use.
                    CallController.getInstance().initResources();
                    ErizoController.getInstance().connect(CallController.getInstance().currentCall.conferenceToken);
                }
            }
        });
    }

    /**
     * Leaves the current conference. The missed-call and in-call notifications are cleared at once
     * on the caller's thread. The queued task then disconnects media, stores status 16 and reports
     * "end-call".
     */
    public void end() {
        NotificationHandler.removeMissedCallNotification();
        NotificationHandler.removeInCallNotificationNew();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (CallController.getInstance().currentCall != null) {
                    ErizoController.getInstance().disConnect();
                    CallController.getInstance().currentCall.status = 16;
                    CallController.getInstance().currentCall.update();
                    sendConferenceStatus(CallController.getInstance().currentCall.callId, RoomMember.RoomMemberStatus.OUT_CALL);
                }
                // Freeing resources and posting the end event with true run whether or not a
                // current call exists, so observers hear of every end() call.
                CallController.getInstance().freeResources(true);
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedConferenceEndEvent, true);
            }
        });
    }

    /**
     * Joins a conference that is already running, given its stored record. It returns true as soon
     * as the work is queued, which happens only when canMakeCall allows a call. The connection
     * itself is made later on the executor, so true does not mean it succeeded.
     */
    public boolean join(final Call conference, FragmentActivity activity) {
        if (CallController.getInstance().canMakeCall(true, false, null, activity)) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // The stored conference, copied into call-log form, replaces currentCall, then
                    // gets status 4 and is saved before "answer" is reported.
                    CallController.getInstance().currentCall = asCurrentCall(conference);
                    CallController.getInstance().currentCall.status = 4;
                    CallController.getInstance().currentCall.update();
                    sendConferenceStatus(CallController.getInstance().currentCall.callId, RoomMember.RoomMemberStatus.IN_CALL);
                    CallController.getInstance().initResources();
                    ErizoController.getInstance().connect(CallController.getInstance().currentCall.conferenceToken);
                }
            });
            return true;
        }
        return false;
    }

    public void reconnect() {
        // Rebuilds media for the existing current call: status 4 is stored, resources set up and
        // the token reconnected, and only then is "answer" reported. currentCall is read without a
        // null check, so this must only run while a call exists, as in the active-conference
        // handler.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                CallController.getInstance().currentCall.status = 4;
                CallController.getInstance().currentCall.update();
                CallController.getInstance().initResources();
                ErizoController.getInstance().connect(CallController.getInstance().currentCall.conferenceToken);
                sendConferenceStatus(CallController.getInstance().currentCall.callId, RoomMember.RoomMemberStatus.IN_CALL);
            }
        });


    }

    /**
     * Only sends the kick request over XMPP. The stored member row is removed later, once a
     * matching kicked event reaches OnReceiveConferenceKickedEvent.
     */
    public void kick(final String conferenceId, final String memberJid) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                XmppManager.getInstance().kick(conferenceId, memberJid);
            }
        });
    }

    /**
     * Starts a new conference with the same people as a stored one. Each stored member other than
     * the logged-in user becomes a Contact holding only its jid. The list goes through
     * initiateConference, which applies its canMakeCall and 50-member checks and whose result is
     * returned.
     */
    public boolean restart(String conferenceId, FragmentActivity activity) {
        ArrayList<Contact> participants = new ArrayList<Contact>();
        ArrayList<RoomMember> members = RoomMember.getAllRoomMembers(conferenceId);
        for (int i =0; i< members.size(); i++) {
            if (!members.get(i).memberJid.equals(UserProfile.loggedInAccount.userNumber.replace("sf", ""))){
                Contact contact = new Contact();
                contact.jid = members.get(i).memberJid;
                participants.add(contact);
            }

        }
        return initiateConference(participants, activity);
    }

    /**
     * Starts a conference for a group. Returns true only when canMakeCall passes and the group has
     * at most 50 members; a null member list counts as within the limit. Example: a group of 51
     * shows the limit dialog and returns false, while one of 50 queues the XMPP request and
     * returns true.
     */
    public boolean initiateConference(final String groupJid, FragmentActivity activity) {
        if (CallController.getInstance().canMakeCall(true, false, null, activity)) {
            ArrayList<GroupMember> groupMembers = ContactsController.getInstance().getGroupMembers(groupJid);
            if (groupMembers != null &&groupMembers.size() > 50) {
                CallController.getInstance().showErrorLimitDialog(activity);
            } else {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        XmppManager.getInstance().initiateConference(groupJid);
                    }
                });
                return true;
            }
        }
        return false;
    }

    public boolean initiateConference(final ArrayList<Contact> participants, final FragmentActivity activity) {
        // Starts a conference with chosen contacts under the same limit of 50 as the group form.
        // An empty list passes the check and would be sent as an empty array.
        if (CallController.getInstance().canMakeCall(true, false, null, activity)) {
            if (participants.size() > 50) {
                CallController.getInstance().showErrorLimitDialog(activity);
            } else {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Only the jids are sent; they are copied into an array inside the task,
                        // so the list must not change before it runs.
                        String[] JIDs = new String[participants.size()];
                        for (int i = 0; i < participants.size(); i++) {
                            JIDs[i] = participants.get(i).jid;
                        }
                        XmppManager.getInstance().initiateConference(JIDs);
                    }
                });
                return true;
            }
        }
        return false;
    }

    public void initiateConferenceFromSingleCall(final ArrayList<Contact> participants, final FragmentActivity activity) {
        // Turns the current call into a conference. Unlike initiateConference, the canMakeCall
        // check (second flag true here) runs on the executor, no member limit is checked and
        // nothing is returned.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (CallController.getInstance().canMakeCall(true, true, null, activity)) {
                    String[] JIDs = new String[participants.size() + 1];
                    for (int i = 0; i < participants.size(); i++) {
                        JIDs[i] = participants.get(i).jid;
                    }
                    // The array is one slot longer than the list so the current call's contact
                    // fills the last slot. Example: two participants fill JIDs[0] and JIDs[1], and
                    // JIDs[2] is currentCall.contact.
                    JIDs[participants.size()] = CallController.getInstance().currentCall.contact;
                    XmppManager.getInstance().initiateConference(JIDs);
                }
            }
        });

    }

    public void addUsersToConference(final String conferenceId, final ArrayList<Contact> participants, final Activity activity) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<RoomMember> members = RoomMember.getAllRoomMembers(conferenceId);
                // The limit counts members already stored plus new ones. Example: 45 stored and 6
                // new make 51, which shows the limit dialog and sends nothing. A null stored list
                // skips the check.
                if (members != null && members.size() + participants.size() > 50) {
                    CallController.getInstance().showErrorLimitDialog(activity);
                }  else {
                    String[] JIDs = new String[participants.size()];
                    for (int i = 0; i <  participants.size(); i++) {
                        JIDs[i] =  participants.get(i).jid;
                    }
                    XmppManager.getInstance().addUsersToConference(conferenceId, JIDs);
                }
            }
        });

    }

    /**
     * Turns a member status into the word XmppManager sends for the logged-in user in the given
     * conference. The conference id and status are captured when this is called, and the mapping
     * and send happen in a queued task.
     */
    public void sendConferenceStatus(final String conferenceId, final RoomMember.RoomMemberStatus status) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String myStatus;
                if (status == RoomMember.RoomMemberStatus.PENDING) {
                    myStatus = "pending";
                }
                else if (status == RoomMember.RoomMemberStatus.RINGING) {
                    myStatus = "ringing";
                }
                else if (status == RoomMember.RoomMemberStatus.REJECTED) {
                    myStatus = "rejected";
                }
                else if (status == RoomMember.RoomMemberStatus.BUSY) {
                    myStatus = "busy";
                }
                else if (status == RoomMember.RoomMemberStatus.NOT_AVAILABLE) {
                    myStatus = "not-available";
                }
                else if (status == RoomMember.RoomMemberStatus.NO_ANSWER) {
                    myStatus = "no-answer";
                }
                else if (status == RoomMember.RoomMemberStatus.IN_CALL) {
                    myStatus = "answer";
                }
                else if (status == RoomMember.RoomMemberStatus.OUT_CALL) {
                    myStatus = "end-call";
                }
                else if (status == RoomMember.RoomMemberStatus.MUTED) {
                    myStatus = "muted";
                }
                else   {
                    // Any status not matched above, including KICKED and null, is sent as
                    // "kicked".
                    myStatus = "kicked";
                }
                XmppManager.getInstance().sendConferenceStatus(conferenceId, myStatus);
            }
        });

    }


    ////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////// Receiving conference events from xmpp /////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////


    @Override
    public void OnReceiveActiveConferenceEvent(final ArrayList<ActiveCall> activeCalls) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Stored conferences are reconciled with the server's list first, inline in this
                // task, before the reconnect check and the posted event.
                UpdateActiveConferences(activeCalls);
                // If the current call's id is still in the server's list, media is rebuilt through
                // reconnect; a current call with a null or empty id is skipped.
                if (CallController.getInstance().currentCall != null && CallController.getInstance().currentCall.callId != null && !CallController.getInstance().currentCall.callId.isEmpty()) {
                    for (int i =0; i< activeCalls.size(); i++) {
                        if (activeCalls.get(i).id.equals(CallController.getInstance().currentCall.callId)) {
                            ConferenceController.getInstance().reconnect();
                        }
                    }
                }
                // Posted after every active-list event, even when the list is empty.
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedActiveConferenceEvent);
            }
        });
    }


    /**
     * Marks the sending member BUSY in the given conference. The member is looked up with "sf"
     * removed from the sender. When no stored member matches, nothing is saved and no notification
     * is posted. The member-status handlers further down follow this same pattern with their own
     * status and notification.
     */
    @Override
    public void OnReceiveBusyConferenceEvent(final String from, final String id, String type) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                RoomMember member = RoomMember.getRoomMemberByJid(id, from.replace("sf", ""));
                if (member != null) {
                    member.status = RoomMember.RoomMemberStatus.BUSY;
                    member.update();
                    NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedBusyConferenceEvent, member);
                }
            }
        });
    }

    /**
     * Same lookup as the busy handler. A member who left is stored as OUT_CALL, not deleted, so
     * getConferenceMembers still returns them.
     */
    @Override
    public void OnReceiveConferenceMemberEndedCall(final String from, final String id, String type) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                RoomMember member = RoomMember.getRoomMemberByJid(id, from.replace("sf", ""));
                if (member != null) {
                    member.status = RoomMember.RoomMemberStatus.OUT_CALL;
                    member.update();
                    NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedConferenceEndCallEvent, member);
                }
            }
        });
    }

    /**
     * Handles the server ending a conference. If it is the current call, its record gets status 7
     * and a direction, resources are freed, media is disconnected and observers are told with
     * true. Any other stored conference gets the same status and rule in its type field.
     */
    @Override
    public void OnReceiveConferenceEndEvent(final String from, final String id, final String type) {
         executor.execute(new Runnable() {
            @Override
            public void run() {
                if (CallController.getInstance().currentCall != null) {
                    if (CallController.getInstance().currentCall.callId.equals(id)) {
                        CallController.getInstance().currentCall.status = 7;
                        // Direction rule: someone else's call that never got a duration is 3,
                        // someone else's call with a duration is 2, and a call whose contact is
                        // the logged-in user is 1. Example: another number with duration 0 gives
                        // 3; with duration 45 it gives 2.
                        if (CallController.getInstance().currentCall.duration <= 0 && !CallController.getInstance().currentCall.contact.equals(UserProfile.loggedInAccount.userNumber.replace("sf", ""))) {
                            CallController.getInstance().currentCall.direction = 3;

                        } else if (CallController.getInstance().currentCall.duration > 0 && !CallController.getInstance().currentCall.contact.equals(UserProfile.loggedInAccount.userNumber.replace("sf", ""))) {
                            CallController.getInstance().currentCall.direction = 2;
                        } else {
                            CallController.getInstance().currentCall.direction = 1;
                        }
                        CallController.getInstance().currentCall.update();
                        // Here resources are freed before the disconnect, the reverse of the order
                        // in end().
                        CallController.getInstance().freeResources(true);
                        ErizoController.getInstance().disConnect();
                        NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedConferenceEndEvent, true);
                    } else {
                        // A different conference ended while a call is current: only its stored
                        // row is changed and no event is posted.
                        Call conference = Call.getConferenceCallById(id);
                        if (conference != null) {
                            conference.status = 7;
                            if (conference.duration <= 0 && !conference.contact.equals(UserProfile.loggedInAccount.userNumber.replace("sf", ""))) {
                                conference.type = 3;

                            } else if (conference.duration > 0 && !conference.contact.equals(UserProfile.loggedInAccount.userNumber.replace("sf", ""))) {
                                conference.type = 2;
                            } else {
                                conference.type = 1;
                            }
                            conference.update();
                        }
                    }
                } else {
                    // With no current call the stored row is updated and observers are told; when
                    // no row exists, nothing is posted.
                    Call conference = Call.getConferenceCallById(id);
                    if (conference != null) {
                        conference.status = 7;
                        if (conference.duration <= 0 && !conference.contact.equals(UserProfile.loggedInAccount.userNumber.replace("sf", ""))) {
                            conference.type = 3;

                        } else if (conference.duration > 0 && !conference.contact.equals(UserProfile.loggedInAccount.userNumber.replace("sf", ""))) {
                            conference.type = 2;
                        } else {
                            conference.type = 1;
                        }
                        conference.update();
                        NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedConferenceEndEvent, true);
                    }
                }
            }
        });
    }


    @Override
    public void OnReceiveConferenceInvitedContactsEvent(final String from, final String id, String type, final ArrayList<org.jivesoftware.smackx.ConferencePackets.RoomMember> roomMembers) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<RoomMember> members = new ArrayList<RoomMember>();
                for (int i = 0; i < roomMembers.size(); i++) {
                    RoomMember.MemberOwnerShipType ownerShipType = RoomMember.MemberOwnerShipType.NOT_OWNER;
                    if (roomMembers.get(i).type != null && roomMembers.get(i).type.equals("owner")) {
                        ownerShipType = RoomMember.MemberOwnerShipType.OWNER;
                    }
                    RoomMember member = new RoomMember.Builder()
                            .roomServerId(id)
                            .name(roomMembers.get(i).name)
                            .memberJid(roomMembers.get(i).jid.replace("sf", ""))
                            .status(parseMemberStatus(roomMembers.get(i).status))
                            .isOwner(ownerShipType)
                            .build();
                    members.add(member);
                    // Each member is posted as soon as it is built, before insertMultiple below,
                    // so the post comes before the row is stored.
                    NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedConferenceInvitedContactsEvent, member);
                }
                RoomMember.insertMultiple(members);
            }
        });

    }

    @Override
    public void OnReceiveConferenceKickedEvent(final String from, final String id, String type) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (from.replace("sf", "").equals(UserProfile.loggedInAccount.userNumber.replace("sf", ""))) {
                    NotificationHandler.removeMissedCallNotification();
                    NotificationHandler.removeInCallNotificationNew();
                    // The self-kick cleanup is handed to the executor as a further task instead of
                    // running here; UpdateActiveConferences also reaches this handler from inside
                    // its own task.
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            boolean kickedFromCurrentCall = false;
                            // Kicked from the current call: media is disconnected, status 7 stored
                            // and resources freed. kickedFromCurrentCall tells observers which
                            // case happened.
                            if (CallController.getInstance().currentCall != null && CallController.getInstance().currentCall.callId != null && CallController.getInstance().currentCall.callId.equals(id)) {
                                ErizoController.getInstance().disConnect();
                                CallController.getInstance().currentCall.status = 7;
                                CallController.getInstance().currentCall.update();
                                CallController.getInstance().freeResources(true);
                                kickedFromCurrentCall = true;
                            } else {
                                // For any other conference, a bare Call carrying only the id and
                                // status 7 is written with updateWithCallId.
                                Call call = new Call();
                                call.callId = id;
                                call.status = 7;
                                call.updateWithCallId();
                            }
                            NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedConferenceEndEvent, kickedFromCurrentCall);
                        }
                    });

                } else {
                    // Another member was kicked: the row is deleted rather than given status
                    // KICKED.
                    RoomMember member = RoomMember.getRoomMemberByJid(id, from.replace("sf", ""));
                    if (member != null) {
                        member.delete();
                        NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedConferenceKickedEvent, member);
                    }
                }
            }
        });
    }

    @Override
    public void OnReceiveConferenceMutedEvent(final String from, final String id, String type) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                RoomMember member = RoomMember.getRoomMemberByJid(id, from.replace("sf", ""));
                if (member != null) {
                    member.status = RoomMember.RoomMemberStatus.MUTED;
                    member.update();
                    NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedConferenceMutedEvent, member);
                }
            }
        });
    }

    @Override
    public void OnReceiveConferenceAnswerEvent(final String from, final String id, String type) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                RoomMember member = RoomMember.getRoomMemberByJid(id, from.replace("sf", ""));
                if (member != null) {
                    member.status = RoomMember.RoomMemberStatus.IN_CALL;
                    member.update();
                    NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedConferenceAnswerEvent, member);
                }
            }
        });
    }

    @Override
    public void OnReceiveConferenceNoAnswerEvent(final String from, final String id, String type) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                RoomMember member = RoomMember.getRoomMemberByJid(id, from.replace("sf", ""));
                if (member != null) {
                    member.status = RoomMember.RoomMemberStatus.NO_ANSWER;
                    member.update();
                    NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedConferenceNoAnswerEvent, member);
                }
            }
        });
    }

    @Override
    public void OnReceiveConferenceNotAvailableEvent(final String from, final String id, String type) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                RoomMember member = RoomMember.getRoomMemberByJid(id, from.replace("sf", ""));
                if (member != null) {
                    member.status = RoomMember.RoomMemberStatus.NOT_AVAILABLE;
                    member.update();
                    NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedConferenceNotAvailableEvent, member);
                }
            }
        });
    }

    @Override
    public void OnReceiveConferenceRejectedEvent(final String from, final String id, String type) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                RoomMember member = RoomMember.getRoomMemberByJid(id, from.replace("sf", ""));
                if (member != null) {
                    member.status = RoomMember.RoomMemberStatus.REJECTED;
                    member.update();
                    NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedConferenceRejectedEvent, member);
                }
            }
        });
    }

    @Override
    public void OnReceiveConferenceRingingEvent(final String from, final String id, String type) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                RoomMember member = RoomMember.getRoomMemberByJid(id, from.replace("sf", ""));
                if (member != null) {
                    member.status = RoomMember.RoomMemberStatus.RINGING;
                    member.update();
                    NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedConferenceRingingEvent, member);
                }
            }
        });
    }

    @Override
    public void OnReceiveIncomingConferenceEvent(final String from, final String id, String type, final String token, final String groupJid, final ArrayList<org.jivesoftware.smackx.ConferencePackets.RoomMember> roomMembers) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean isInitiator = false;
                boolean showIncomingScreen = true;
                // The sender and the logged-in number are both stripped of "sf" before they are
                // compared to decide the initiator.
                if (from.replace("sf", "").equals(UserProfile.loggedInAccount.userNumber.replace("sf", ""))) {
                    isInitiator = true;
                }
                if (CallController.getInstance().currentCall == null && !CallController.getInstance().nativePhoneCall) {

                    Call.Builder callBuilder = new Call.Builder();
                    if (isInitiator) {
                        callBuilder = callBuilder.type(1);
                    } else {
                        callBuilder = callBuilder.type(2);
                    }
                    CallController.getInstance().currentCall = asCurrentCall(callBuilder
                            .callId(id)
                            .conferenceToken(token)
                            .groupConferenceJid(groupJid)
                            .contact(from.replace("sf", ""))
                            .date(new Date())
                            .callType(2)
                            .callStatus(16)
                            .build());
                    // The new record is stored with status 16 before any connection is attempted.
                    CallController.getInstance().currentCall.insert();

                    // The initiator joins straight away and gets no incoming screen; a callee only
                    // starts ringing here and waits for answer() or reject().
                    if (isInitiator) {
                        showIncomingScreen = false;
                        CallController.getInstance().initResources();
                        CallController.getInstance().onCallAnswered(id);
                        ErizoController.getInstance().connect(token);
                    } else {
                        CallController.getInstance().startIncomingRinging();
                    }
                    // Members are stored and the screen brought up before the status is reported;
                    // the owner returned is used to name the notification.
                    RoomMember owner = processIncomingConferenceMembers(showIncomingScreen, roomMembers, id);
                    // The initiator reports "answer", while a callee reports "ringing".
                    sendConferenceStatus(CallController.getInstance().currentCall.callId, isInitiator ? RoomMember.RoomMemberStatus.IN_CALL : RoomMember.RoomMemberStatus.RINGING);
                    if (!isInitiator) {
                        // show notification
                        String ownerJid = owner != null ? owner.memberJid : from.replace("sf", "");
                        // When the packet has no owner entry, the sender's jid serves as both the
                        // owner jid and the name.
                        String ownerName = owner != null ? owner.name : ownerJid;
                        NotificationHandler.generateIncomingConferenceCallNotification(context, CallController.getInstance().currentCall.callId, ownerJid, ownerName);
                    }
                } else if (!CallController.getInstance().nativePhoneCall && CallController.getInstance().currentCall.callType == 1 && (isInitiator || from.replace("sf", "").equals(CallController.getInstance().currentCall.contact))) {
                    // No incoming screen is shown for this switch; both flags are copied into
                    // finals so the callback can use them.
                    showIncomingScreen = false;
                    final boolean initiator = isInitiator;
                    final boolean showIncoming = showIncomingScreen;
                    // The conference record is only built in the callback, after
                    // endCallWithCallBack reports that the old call has finished ending.
                    CallController.getInstance().endCallWithCallBack(new CallController.EndCallCallback() {
                        @Override
                        public void onEndCallFinished() {
                            // Stored with status 4 straight away, since the user joins without
                            // being rung.
                            CallController.getInstance().currentCall = asCurrentCall(new Call.Builder()
                                    .callId(id)
                                    .conferenceToken(token)
                                    .groupConferenceJid(groupJid)
                                    .contact(from.replace("sf", ""))
                                    .type(initiator ? 1 : 2)
                                    .date(new Date())
                                    .callType(2)
                                    .callStatus(4)
                                    .build());
                            CallController.getInstance().currentCall.insert();
                            CallController.getInstance().initResources();
                            ErizoController.getInstance().connect(token);
                            CallController.getInstance().onCallAnswered(id);
                            processIncomingConferenceMembers(showIncoming, roomMembers, id);
                            sendConferenceStatus(CallController.getInstance().currentCall.callId, RoomMember.RoomMemberStatus.IN_CALL);
                        }
                    });
                } else {
                    // Send busy message
                    String owner = from.replace("sf", "");
                    // Busy case: type stays 0 unless an owner entry is found. Then it is 1 when
                    // the owner is the logged-in user and 2 otherwise, and the owner's jid
                    // replaces the sender as the record's contact.
                    int type = 0;
                    ArrayList<RoomMember> members = new ArrayList<RoomMember>();
                    for (int j = 0; j < roomMembers.size(); j++) {
                        RoomMember.MemberOwnerShipType ownerShipType = RoomMember.MemberOwnerShipType.NOT_OWNER;
                        if (roomMembers.get(j).type != null && roomMembers.get(j).type.equals("owner")) {
                            ownerShipType = RoomMember.MemberOwnerShipType.OWNER;
                            owner = roomMembers.get(j).jid.replace("sf", "");
                            if (owner.equals(UserProfile.loggedInAccount.userNumber.replace("sf", ""))) {
                                type = 1;
                            } else {
                                type = 2;
                            }
                        }
                        RoomMember member = new RoomMember.Builder()
                                .roomServerId(id)
                                .name(roomMembers.get(j).name)
                                .memberJid(roomMembers.get(j).jid.replace("sf", ""))
                                .status(parseMemberStatus(roomMembers.get(j).status))
                                .isOwner(ownerShipType)
                                .build();
                        members.add(member);
                    }
                    RoomMember.insertMultiple(members);

                    // The conference is still stored, with status 16, and announced through
                    // notifyAcitveConferences("1") even though the user does not join it.
                    Call conference = new Call.Builder()
                            .callId(id)
                            .contact(owner)
                            .conferenceToken(token)
                            .date(new Date())
                            .callType(2)
                            .callStatus(16)
                            .type(type)
                            .build();
                    conference.insert();
                    NotificationHandler.notifyAcitveConferences("1");
                    sendConferenceStatus(id, RoomMember.RoomMemberStatus.BUSY);
                    // The Handler is created on the thread running this task and sends OUT_CALL
                    // 10000 ms, ten seconds, after the BUSY report.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendConferenceStatus(id, RoomMember.RoomMemberStatus.OUT_CALL);
                        }
                    }, 10000);
                }
            }
        });
    }

    /**
     * Stores the packet's members for conference id and brings up the conference screen. Members
     * whose status string equals KICKED's 1-based position are skipped, the same numbering
     * parseMemberStatus reads. Returns the last non-skipped member whose type is "owner", or null
     * when there is none.
     */
    public RoomMember processIncomingConferenceMembers (final boolean showIncomingScreen, final ArrayList<org.jivesoftware.smackx.ConferencePackets.RoomMember> roomMembers, final String id) {
        ArrayList<RoomMember> members = new ArrayList<RoomMember>();
        RoomMember owner = null;
        for (int j = 0; j < roomMembers.size(); j++) {
            // Example: if KICKED were the fifth constant, ordinal 4 plus 1 gives "5", and a member
            // sent with status "5" is left out.
            if (String.valueOf(RoomMember.RoomMemberStatus.KICKED.ordinal()+1).equals(roomMembers.get(j).status)) {
                continue;
            }
            RoomMember.MemberOwnerShipType ownerShipType = RoomMember.MemberOwnerShipType.NOT_OWNER;
            if (roomMembers.get(j).type != null && roomMembers.get(j).type.equals("owner")) {
                ownerShipType = RoomMember.MemberOwnerShipType.OWNER;
                // The owner gets its own object with the same fields as the one added to the list,
                // so the caller's copy is not the instance handed to insertMultiple.
                owner = new RoomMember.Builder()
                        .roomServerId(id)
                        .name(roomMembers.get(j).name)
                        .memberJid(roomMembers.get(j).jid.replace("sf", ""))
                        .status(parseMemberStatus(roomMembers.get(j).status))
                        .isOwner(ownerShipType)
                        .build();
            }
            RoomMember member = new RoomMember.Builder()
                    .roomServerId(id)
                    .name(roomMembers.get(j).name)
                    .memberJid(roomMembers.get(j).jid.replace("sf", ""))
                    .status(parseMemberStatus(roomMembers.get(j).status))
                    .isOwner(ownerShipType)
                    .build();
            members.add(member);
        }
        RoomMember.insertMultiple(members);
        // When BlaBlaHome is running, the screen is switched by notification: incoming for a
        // callee, initiated otherwise. If it is not running, BlaBlaHome is started on the UI
        // thread with the same choice in its extras.
        if (BlaBlaHome.isRunning) {
            if (showIncomingScreen) {
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedIncomingConferenceEvent, id);
            } else {
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedInitiatedConferenceEvent, id);
            }
        } else {
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    Intent inCallIntent = new Intent(BlaBlaApplication.getInstance(), BlaBlaHome.class);
                    // NEW_TASK is required because the activity is started from the application
                    // context rather than from an activity.
                    inCallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    inCallIntent.putExtra("Conference", true);
                    inCallIntent.putExtra("showIncomingScreen", showIncomingScreen);
                    inCallIntent.putExtra("ConferenceID", id);
                    BlaBlaApplication.getInstance().getApplicationContext().startActivity(inCallIntent);
                }
            });
        }
        return  owner;
    }

    /**
     * Reads the server's 1-based status number as a RoomMemberStatus: "1" gives the first constant
     * and "3" gives values()[2]. Null, non-numeric text, "0" and numbers past the last constant
     * all fall back to PENDING.
     */
    private static RoomMember.RoomMemberStatus parseMemberStatus(String status) {
        RoomMember.RoomMemberStatus[] statuses = RoomMember.RoomMemberStatus.values();
        if (status != null) {
            try {
                int index = Integer.parseInt(status) - 1;
                if (index >= 0 && index < statuses.length) {
                    return statuses[index];
                }
            } catch (NumberFormatException e) {
                // fall through to the default status
            }
        }
        return RoomMember.RoomMemberStatus.PENDING;
    }

    /**
     * Reconciles stored conferences with the server's active list in three passes. Each active
     * conference is either matched to a stored one, whose members are merged and pruned, or stored
     * as new. The count of new ones is then notified, and stored conferences missing from the list
     * get status 7. Example: stored A and B, server sends B and C: B is refreshed, C is inserted
     * with its members and counted as 1 new, and A is set to 7.
     */
    public void UpdateActiveConferences(ArrayList<ActiveCall> activeCalls) {
        ArrayList<Call> oldConferences = Call.getActiveConferences();
        int newActives = 0;
        // An empty server list while a call is current is handled as the user being kicked from
        // that call.
        if (activeCalls.size() == 0 && CallController.getInstance().currentCall != null && CallController.getInstance().currentCall.callId != null) {
            OnReceiveConferenceKickedEvent(UserProfile.loggedInAccount.userNumber.replace("sf", ""), CallController.getInstance().currentCall.callId, "audio");
        }
        for (int i = 0; i < activeCalls.size(); i++) {
            boolean found = false;
            for (int j = 0; j < oldConferences.size(); j++) {
                if (oldConferences.get(j).callId.equals(activeCalls.get(i).id)) {
                    found = true;
                    // A conference still on the server gets status 16 again.
                    oldConferences.get(j).status = 16;
                    oldConferences.get(j).update();
                    ArrayList<RoomMember> members = RoomMember.getAllRoomMembers(oldConferences.get(j).callId);
                    // Invited contacts not stored yet, compared with "sf" removed, are inserted
                    // and also appended to members so the pruning loop below checks them too.
                    for (int k = 0; k < activeCalls.get(i).invitedContacts.size(); k++) {
                        boolean oldMember = false;
                        for (int l = 0; l < members.size(); l++) {
                            if (members.get(l).memberJid.replace("sf", "").equals(activeCalls.get(i).invitedContacts.get(k).jid.replace("sf", ""))) {
                                oldMember = true;
                                break;
                            }
                        }
                        if (!oldMember) {
                            RoomMember.MemberOwnerShipType ownerShipType = RoomMember.MemberOwnerShipType.NOT_OWNER;
                            if (activeCalls.get(i).invitedContacts.get(k).type != null && activeCalls.get(i).invitedContacts.get(k).type.equals("owner")) {
                                ownerShipType = RoomMember.MemberOwnerShipType.OWNER;
                            }
                            RoomMember member = new RoomMember.Builder()
                                    .roomServerId(activeCalls.get(i).id)
                                    .name(activeCalls.get(i).invitedContacts.get(k).name)
                                    .memberJid(activeCalls.get(i).invitedContacts.get(k).jid.replace("sf", ""))
                                    .status(parseMemberStatus(activeCalls.get(i).invitedContacts.get(k).status))
                                    .isOwner(ownerShipType)
                                    .build();
                            member.insert();
                            members.add(member);

                        }
                    }
                    for (int k = 0; k < members.size(); k++) {
                        boolean isMember = false;
                        for (int l = 0; l < activeCalls.get(i).invitedContacts.size(); l++) {
                            // A stored member stays only if it appears in the invite list with a
                            // status other than "7". Any other member goes through the kicked
                            // handler, including one just inserted with status "7". That handler
                            // deletes the row or, for the logged-in user, leaves the call.
                            if (members.get(k).memberJid.replace("sf", "").equals(activeCalls.get(i).invitedContacts.get(l).jid.replace("sf", "")) && !"7".equals(activeCalls.get(i).invitedContacts.get(l).status)) {
                                isMember = true;
                                break;
                            }
                        }
                        if (!isMember) {
                            OnReceiveConferenceKickedEvent(members.get(k).memberJid.replace("sf", ""), activeCalls.get(i).id, activeCalls.get(i).type);
                        }
                    }
                    // Stops at the first stored conference with this id.
                    break;
                }
            }
            // A conference not stored yet: its members and a record are inserted. Owner and type
            // are chosen as in the busy case of OnReceiveIncomingConferenceEvent, and the contact
            // stays empty when no owner entry exists.
            if (!found) {
                String owner = "";
                int type = 0;
                ArrayList<RoomMember> members = new ArrayList<RoomMember>();
                for (int j = 0; j < activeCalls.get(i).invitedContacts.size(); j++) {
                    RoomMember.MemberOwnerShipType ownerShipType = RoomMember.MemberOwnerShipType.NOT_OWNER;
                    if (activeCalls.get(i).invitedContacts.get(j).type != null && activeCalls.get(i).invitedContacts.get(j).type.equals("owner")) {
                        ownerShipType = RoomMember.MemberOwnerShipType.OWNER;
                        owner = activeCalls.get(i).invitedContacts.get(j).jid.replace("sf", "");
                        if (owner.equals(UserProfile.loggedInAccount.userNumber.replace("sf", ""))) {
                            type = 1;
                        } else {
                            type = 2;
                        }
                    }
                    RoomMember member = new RoomMember.Builder()
                            .roomServerId(activeCalls.get(i).id)
                            .name(activeCalls.get(i).invitedContacts.get(j).name)
                            .memberJid(activeCalls.get(i).invitedContacts.get(j).jid.replace("sf", ""))
                            .status(parseMemberStatus(activeCalls.get(i).invitedContacts.get(j).status))
                            .isOwner(ownerShipType)
                            .build();
                    members.add(member);
                }
                RoomMember.insertMultiple(members);

                Call conference = new Call.Builder()
                        .callId(activeCalls.get(i).id)
                        .contact(owner)
                        .conferenceToken(activeCalls.get(i).token)
                        .date(new Date())
                        .callType(2)
                        .callStatus(16)
                        .type(type)
                        .build();
                conference.insert();
                newActives++;
            }
        }

        // One notification covers all new conferences and carries the count as text, for example
        // "2" after two were inserted.
        if (newActives > 0) {
            NotificationHandler.notifyAcitveConferences(newActives+ "");
        }

        // Final pass over the list fetched at the start, so conferences inserted above are not in
        // it. Stored ones still active get status 16 again. The others get status 7, and if one of
        // them is the current call, the self-kick path ends it locally.
        for (int i = 0; i < oldConferences.size(); i++) {
            boolean found = false;
            for (int j = 0; j < activeCalls.size(); j++) {
                if (activeCalls.get(j).id.equals(oldConferences.get(i).callId)) {
                    found = true;
                    oldConferences.get(i).status = 16;
                    oldConferences.get(i).update();
                    break;
                }
            }
            if (!found) {
                oldConferences.get(i).status = 7;
                oldConferences.get(i).update();
                if (CallController.getInstance().currentCall != null && CallController.getInstance().currentCall.callId != null && CallController.getInstance().currentCall.callId.equals(oldConferences.get(i).callId)) {
                    OnReceiveConferenceKickedEvent(UserProfile.loggedInAccount.userNumber.replace("sf", ""), oldConferences.get(i).callId, "audio");
                }
            }
        }
    }

}
