/*
 * Voice message sent to a phone number, persisted through GSMVoiceMessageDAO by copying it into a
 * GSMVoiceMessageEntity for writes and back on reads. id, date and status are inherited from
 * Recent and travel with the other fields in both conversions. Writes and list queries are tied to
 * UserProfile.loggedInAccount, so that static must be set before any of them run: insert stamps
 * the owner id, update and delete act only on the current account's messages, and getAll and
 * deleteAll filter by it.
 */
package com.mitevan.data.room.model;

import com.mitevan.data.room.AppDatabase;
import com.mitevan.data.room.rawObject.SuperObjects.Recent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class GSMVoiceMessage extends Recent implements Serializable {

    public String serverID;
    public int userProfileID;
    public String participantNumber;
    public Date scheduledTime;
    public String fileURL;
    public String localLocation;
    public String duration;
    public String remoteID;
    public Date deliveryTime;
    public String cost;
    /**
     * Not copied to or from the entity, so it is 0 on every message loaded from the database.
     */
    public int progress = 0;

    public GSMVoiceMessage() {
        super();
    }

    /**
     * Overwrites userProfileID with the logged-in account before converting, then keeps the
     * returned row id narrowed to int.
     */
    public int insert() {
        userProfileID = UserProfile.loggedInAccount.id;
        this.id = (int) AppDatabase.getInstance().GSMVoiceMessageDAO().insert(toGSMVoiceMessageEntity(this));
        return this.id;
    }

    /**
     * Returns the number of rows changed; a message owned by another account yields 0 without any
     * database call.
     */
    public int update() {
        if (userProfileID == UserProfile.loggedInAccount.id) {
            return AppDatabase.getInstance().GSMVoiceMessageDAO().update(toGSMVoiceMessageEntity(this));
        } else {
            return 0;
        }
    }

    /**
     * Same ownership check as update, so 0 means either no matching row or a message from another
     * account.
     */
    public int delete() {
        if (userProfileID == UserProfile.loggedInAccount.id) {
            return AppDatabase.getInstance().GSMVoiceMessageDAO().delete(toGSMVoiceMessageEntity(this));
        } else {
            return 0;
        }
    }

    public static void deleteAll() {
        AppDatabase.getInstance().GSMVoiceMessageDAO().deleteAll(UserProfile.loggedInAccount.id);
    }

    /**
     * Lookups by id or remote id are not filtered by account; a missing row gives null through
     * toGSMVoiceMessage.
     */
    public static GSMVoiceMessage getGSMVoiceMessageById(int id) {
        return toGSMVoiceMessage(AppDatabase.getInstance().GSMVoiceMessageDAO().getGSMVoiceMessageById(id));
    }

    public static GSMVoiceMessage getGSMVoiceMessageByRemoteId(String id) {
        return toGSMVoiceMessage(AppDatabase.getInstance().GSMVoiceMessageDAO().getGSMVoiceMessageByRemoteId(id));
    }

    public static ArrayList<GSMVoiceMessage> getAllGSMVoiceMessages() {
        // The DAO result is copied into a new ArrayList before conversion, and that copy throws if
        // the DAO returns null.
        return toGSMVoiceMessageArray(new ArrayList<>(AppDatabase.getInstance().GSMVoiceMessageDAO().getAllGSMVoiceMessages(UserProfile.loggedInAccount.id)));
    }

    /**
     * Null in gives null out; progress is the only declared field not carried over.
     */
    private static GSMVoiceMessageEntity toGSMVoiceMessageEntity(GSMVoiceMessage message) {
        if (message != null) {
            GSMVoiceMessageEntity messageEntity = new GSMVoiceMessageEntity();
            messageEntity.id = message.id;
            messageEntity.serverID = message.serverID;
            messageEntity.userProfileID = message.userProfileID;
            messageEntity.participantNumber = message.participantNumber;
            messageEntity.scheduledTime = message.scheduledTime;
            messageEntity.fileURL = message.fileURL;
            messageEntity.localLocation = message.localLocation;
            messageEntity.duration = message.duration;
            messageEntity.remoteID = message.remoteID;
            messageEntity.deliveryTime = message.deliveryTime;
            messageEntity.cost = message.cost;
            messageEntity.date = message.date;
            messageEntity.status = message.status;
            return messageEntity;
        }
        return null;
    }

    private static GSMVoiceMessage toGSMVoiceMessage(GSMVoiceMessageEntity messageEntity) {
        if (messageEntity != null) {
            GSMVoiceMessage message = new GSMVoiceMessage();
            message.id = messageEntity.id;
            message.serverID = messageEntity.serverID;
            message.userProfileID = messageEntity.userProfileID;
            message.participantNumber = messageEntity.participantNumber;
            message.scheduledTime = messageEntity.scheduledTime;
            message.fileURL = messageEntity.fileURL;
            message.localLocation = messageEntity.localLocation;
            message.duration = messageEntity.duration;
            message.remoteID = messageEntity.remoteID;
            message.deliveryTime = messageEntity.deliveryTime;
            message.cost = messageEntity.cost;
            message.date = messageEntity.date;
            message.status = messageEntity.status;
            return message;
        }
        return null;
    }

    /**
     * Null entries are skipped rather than added, so the result can be shorter than the input;
     * empty input gives an empty list.
     */
    private static ArrayList<GSMVoiceMessage> toGSMVoiceMessageArray(ArrayList<GSMVoiceMessageEntity> messageEntities) {
        ArrayList<GSMVoiceMessage> messages = new ArrayList<>();
        for (int i = 0; i < messageEntities.size(); i++) {
            if (messageEntities.get(i) != null) {
                GSMVoiceMessage message = new GSMVoiceMessage();
                message.id = messageEntities.get(i).id;
                message.serverID = messageEntities.get(i).serverID;
                message.userProfileID = messageEntities.get(i).userProfileID;
                message.participantNumber = messageEntities.get(i).participantNumber;
                message.scheduledTime = messageEntities.get(i).scheduledTime;
                message.fileURL = messageEntities.get(i).fileURL;
                message.localLocation = messageEntities.get(i).localLocation;
                message.duration = messageEntities.get(i).duration;
                message.remoteID = messageEntities.get(i).remoteID;
                message.deliveryTime = messageEntities.get(i).deliveryTime;
                message.cost = messageEntities.get(i).cost;
                message.date = messageEntities.get(i).date;
                message.status = messageEntities.get(i).status;
                messages.add(message);
            }
        }
        return messages;
    }

    /**
     * Codes stored in the inherited status field.
     */
    public static class STATUS {
        public static final int PENDING = 0;
        public static final int UPLOADED = 1;
        public static final int UPLOADED_NOT_SENT = 2;
        public static final int SENT = 3;
        public static final int FAILED = 4;
        public static final int DELIVERED = 5;
        public static final int UPLOADING = 6;
        public static final int SAVED = 7;

    }
}
