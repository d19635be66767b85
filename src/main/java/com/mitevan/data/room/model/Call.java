/*
 * Keeps the call log: converts between Call objects and CallEntity rows and wraps the CallDAO
 * operations. Reads and bulk deletes are scoped by UserProfile.loggedInAccount.id. Insert stamps
 * that id on the call, and update refuses calls of another account. The nested classes give the
 * int codes that callType, direction, seen and status hold. The converters do not copy runtime
 * flags such as speaker, mic and pjsipId, so these stay in memory.
 */
package com.mitevan.data.room.model;

import com.mitevan.controller.ContactsController;
import com.mitevan.data.room.AppDatabase;
import com.mitevan.data.room.rawObject.SuperObjects.Recent;

import java.util.ArrayList;
import java.util.Date;

public class Call extends Recent {

    public String callId;
    public String groupConferenceJid;
    public String conferenceToken;

    public int callType;

    public long duration;
    public boolean isSpeakerActivated = false;
    public boolean isBluetoothActivated = false;
    public boolean isMicMuted = false;
    public boolean isHolded = false;

    /**
     * Connected time as epoch milliseconds in decimal text. When it is non-null, toCallEntity
     * stores it as the row's date in place of date; text that Long.parseLong cannot read throws
     * NumberFormatException. toCall does not set it back.
     */
    private String callConnectedTime;
    public int pjsipId = -1;
    public int direction;
    public int userProfileId;

    public int seen;
    public String contact;
    public String cost;
    public int isBlablaCall;

    public long insert() {
        // Stamped before conversion so the row belongs to the current account and update later
        // passes its account check.
        userProfileId = UserProfile.loggedInAccount.id;
        CallEntity tempCallEntity = toCallEntity(this);
        long insertedCallId = AppDatabase.getInstance().CallDAO().insert(tempCallEntity);


        // The generated row id is kept so the entity built for later update and delete carries
        // this row's id; the cast to int drops the high bits of ids above Integer.MAX_VALUE.
        this.id = (int) insertedCallId;
        return insertedCallId;
    }

    public boolean update() {
        // A call whose userProfileId differs from the logged-in account returns false without
        // touching the database. Otherwise the result is true only when the DAO's result is above
        // zero.
        return userProfileId == UserProfile.loggedInAccount.id ? AppDatabase.getInstance().CallDAO().update(toCallEntity(this)) > 0 : false;
    }

    public void delete() {
        AppDatabase.getInstance().CallDAO().delete(toCallEntity(this));
    }

    /**
     * Does not use this call's fields; it removes the row with the given callId for the logged-in
     * account.
     */
    public void deleteById(String callId) {
        AppDatabase.getInstance().CallDAO().deleteCall(UserProfile.loggedInAccount.id, callId);
    }


    public static void deleteAll() {
        AppDatabase.getInstance().CallDAO().deleteAll(UserProfile.loggedInAccount.id);
    }

    public static ArrayList<Call> getAllCalls() {
        ArrayList<CallEntity> callEntities = new ArrayList<>(AppDatabase.getInstance().CallDAO().getAllCalls(UserProfile.loggedInAccount.id));
        ArrayList<Call> calls = new ArrayList<>();
        for (int current = 0; current < callEntities.size(); current++) {
            // Conference calls whose status is ACTIVE (16), INITIATED (4) or STARTED (6) are left
            // out. For example, a conference call with status ENDED (7) is listed, and so is a
            // regular call with status ACTIVE.
            if (!(callEntities.get(current).callType == Call.TYPE.CONFERENCE_CALL && (callEntities.get(current).status == STATUS.ACTIVE || callEntities.get(current).status == STATUS.INITIATED || callEntities.get(current).status == STATUS.STARTED)))
                calls.add(toCall(callEntities.get(current)));

        }
        return calls;
    }

    public static Call getLastCall() {
        // Null when the DAO returns no row, since toCall maps null to null.
        return toCall(AppDatabase.getInstance().CallDAO().getLastCall(UserProfile.loggedInAccount.id));
    }

    public static int getNotSeenCallsContacts() {
        return AppDatabase.getInstance().CallDAO().getNotSeenCallsContacts(UserProfile.loggedInAccount.id);
    }

    public static ArrayList<Call> getAllNotSeenCalls() {
        return toCallArray(new ArrayList<>(AppDatabase.getInstance().CallDAO().getAllNotSeenCalls(UserProfile.loggedInAccount.id)));
    }

    public static void makeCallsSeen() {
        AppDatabase.getInstance().CallDAO().makeCallsSeen(UserProfile.loggedInAccount.id);
    }

    private static CallEntity toCallEntity(Call call) {
        if (call != null) {
            CallEntity tempCallEntity = new CallEntity();
            tempCallEntity.id = call.id;
            tempCallEntity.callId = call.callId;
            tempCallEntity.groupConferenceJid = call.groupConferenceJid;
            tempCallEntity.conferenceToken = call.conferenceToken;
            tempCallEntity.duration = call.duration;
            tempCallEntity.contact = call.contact;
            tempCallEntity.direction = call.direction;
            tempCallEntity.userProfileId = call.userProfileId;
            tempCallEntity.status = call.status;
            tempCallEntity.isBlablaCall = call.isBlablaCall;
            tempCallEntity.callType = call.callType;
            // Picks the stored date. With callConnectedTime "1000" the row date becomes 1000 ms
            // after the epoch; with it null, the call's own date is kept.
            if (call.callConnectedTime == null) {
                tempCallEntity.date = call.date;
            } else {
                tempCallEntity.date = new Date(Long.parseLong(call.callConnectedTime));
            }
            tempCallEntity.seen = call.seen;
            tempCallEntity.cost=call.cost;
            return tempCallEntity;
        }

        return null;
    }

    private static Call toCall(CallEntity callEntity) {
        if (callEntity != null) {
            Call tempCall = new Call();
            tempCall.id = callEntity.id;
            tempCall.callId = callEntity.callId;
            tempCall.groupConferenceJid = callEntity.groupConferenceJid;
            tempCall.conferenceToken = callEntity.conferenceToken;
            tempCall.date = callEntity.date;
            tempCall.duration = callEntity.duration;
            tempCall.contact = callEntity.contact;
            tempCall.direction = callEntity.direction;
            tempCall.userProfileId = callEntity.userProfileId;
            tempCall.status = callEntity.status;
            tempCall.isBlablaCall = callEntity.isBlablaCall;
            tempCall.callType = callEntity.callType;
            tempCall.seen = callEntity.seen;
            tempCall.cost=callEntity.cost;
            return tempCall;
        }

        return null;
    }

    /**
     * Copies the same fields as toCall, but null entries are skipped, so the list may be shorter
     * than the input.
     */
    private static ArrayList<Call> toCallArray(ArrayList<CallEntity> callEntities) {
        ArrayList<Call> tempCalls = new ArrayList<>();
        for (int counter = 0; counter < callEntities.size(); counter++) {
            if (callEntities.get(counter) != null) {
                Call tempCall = new Call();
                tempCall.id = callEntities.get(counter).id;
                tempCall.callId = callEntities.get(counter).callId;
                tempCall.groupConferenceJid = callEntities.get(counter).groupConferenceJid;
                tempCall.conferenceToken = callEntities.get(counter).conferenceToken;
                tempCall.date = callEntities.get(counter).date;
                tempCall.duration = callEntities.get(counter).duration;
                tempCall.contact = callEntities.get(counter).contact;
                tempCall.direction = callEntities.get(counter).direction;
                tempCall.userProfileId = callEntities.get(counter).userProfileId;
                tempCall.status = callEntities.get(counter).status;
                tempCall.isBlablaCall = callEntities.get(counter).isBlablaCall;
                tempCall.callType = callEntities.get(counter).callType;
                tempCall.seen = callEntities.get(counter).seen;
                tempCall.cost=callEntities.get(counter).cost;
                tempCalls.add(tempCall);
            }
        }

        return tempCalls;
    }

    public Contact getContact() {
        // Looks the contact up by the stored contact string in ContactsController's local array,
        // not in the database.
        return ContactsController.getInstance().getContactFromLocalArray(this.contact);
    }

    /**
     * Values stored in the seen field.
     */
    public static class SEEN {
        public static final int NOT_SEEN = 0;
        public static final int SEEN = 1;
    }

    public static class TYPE {
        public static final int BLABLA_CALL = 1;
        public static final int CONFERENCE_CALL = 2;
        public static final int REGULAR_CALL = 0;
    }

    public static class DIRECTION {
        public static final int OUTGOING = 1;
        public static final int INCOMING = 2;
        public static final int MISSED = 3;
    }


    /**
     * Codes stored in status. The values are not in call order and skip 1 to 3 and 8, so compare
     * against these names rather than against ranges.
     */
    public static class STATUS {
        public static final int INITIATED = 4;
        public static final int RINGING = 5;
        public static final int STARTED = 6;

        public static final int ENDED = 7;

        public static final int ANSWERED = 15;
        public static final int ACTIVE = 16;
        public static final int CANCELLED = 0;
        public static final int BUSY = 9;
        public static final int DECLINED = 10;
        public static final int REJECTED = 11;
        public static final int FAILED = 12;
        public static final int NO_ANSWER = 13;
        public static final int NOT_AVAILABLE = 14;
    }

}
