/*
 * Holds one call's id, type, token and creation time, plus its invited RoomMember list, which
 * starts empty.
 */
package org.jivesoftware.smackx.ConferencePackets;

import java.util.ArrayList;

public class ActiveCall {

    public String id;
    public String type;
    public String token;
    public String creationTime;
    public ArrayList<RoomMember> invitedContacts;

    public ActiveCall(){
        invitedContacts = new ArrayList<>();
    }
}
