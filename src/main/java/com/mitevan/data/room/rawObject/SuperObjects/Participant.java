/*
 * Serializable value for one chat participant: its jid, name, File, notification settings,
 * background and last-message details. Equality is field by field, with reference fields going
 * through ObjectComparator.compare and primitive fields through ==. Two participants are equal
 * only when every field listed in equals matches.
 */
package com.mitevan.data.room.rawObject.SuperObjects;

import com.mitevan.data.room.model.File;
import com.mitevan.utilities.ObjectComparator;

import java.io.Serializable;

public class Participant implements Serializable {

    public String jid;
    public String name;
    public File file;
    /**
     * participantType and isPrivate start at -1 rather than 0 until they are assigned.
     */
    public int participantType = -1;
    public boolean hasNotification = false;
    public String lastMessage;
    public int muteNotification = 0;
    public int preventNotification = 0;
    public int muteInternalNotification = 0;
    public int isPrivate = -1;
    public String  InChatBackground;
    public Boolean isAnnouncement = false;
    public String messageXmppId;
    public String messageKey;
    public boolean fromAddressBook = false;



    /**
     * Returns false for null or for any object that is not a Participant, since instanceof fails
     * for both. Otherwise every listed field must match, so two participants that differ only in
     * lastMessage are not equal.
     */
    @Override
    public boolean equals(Object obj) {

        if (obj instanceof Participant) {
            Participant participant = (Participant) obj;

            return ObjectComparator.compare(participant.jid, jid)
                    && ObjectComparator.compare(participant.name, name)
                    && ObjectComparator.compare(participant.file, file)
                    && (participant.participantType == participantType)
                    && participant.hasNotification == hasNotification
                    && ObjectComparator.compare(participant.lastMessage, lastMessage)
                    && participant.muteNotification == muteNotification
                    && participant.preventNotification == preventNotification && participant.muteNotification == muteNotification
                    && participant.isPrivate == isPrivate
                    && ObjectComparator.compare(participant.InChatBackground, InChatBackground)
                    && (participant.isAnnouncement == isAnnouncement)
                    && ObjectComparator.compare(participant.messageXmppId, messageXmppId)
                    && ObjectComparator.compare(participant.messageKey, messageKey);
        }

        return false;
    }
}
