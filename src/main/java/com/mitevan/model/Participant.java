/*
 * Serializable holder for one chat participant's display and notification settings, its last
 * message and an attached File.
 */
package com.mitevan.model;

import java.io.Serializable;

public class Participant implements Serializable {
    public String jid;
    public String name;
    public int participantType;
    public String InChatBackground;
    public String lastMessage;
    public boolean hasNotification;
    public String messageXmppId;
    public String messageKey;
    public int muteNotification;
    public int isPrivate;
    public int muteInternalNotification;
    public File file;
    public Boolean isAnnouncmwnt;
    public int preventNotification;

    /**
     * Starts every int setting at -1 and both flag fields at false, so a new instance differs from
     * one filled with 0 values.
     */
    public Participant() {
        participantType = -1;
        hasNotification = false;
        muteNotification = -1;
        preventNotification = -1;
        muteInternalNotification = -1;
        isPrivate = -1;
        isAnnouncmwnt = false;
    }
}
