/*
 * Stand-in for IncomingConferenceEvent of the forked Smack that the app was built with (the fork
 * isn't served; upstream Smack has no such class): an invitation to a conference call, its id and
 * type, the token that opens the conference server's room, the group it is held for and the members
 * in the room.
 */
package org.jivesoftware.smackx.ConferencePackets;

import java.util.ArrayList;
import org.jivesoftware.smackx.ForkExtension;

public class IncomingConferenceEvent extends ForkExtension {
    public String id;
    public String type;
    public String token;
    public String groupJid;
    public ArrayList<RoomMember> roomMembers = new ArrayList<>();

    public IncomingConferenceEvent() {
        super("conf-call:jabber:token");
    }
}
