/*
 * Stand-in for GetRosterEvent of the forked Smack that the app was built with (the fork isn't served;
 * upstream Smack has no such class): the answer to a roster query: the user's contacts.
 */
package org.jivesoftware.smackx.roster;

import java.util.ArrayList;
import org.jivesoftware.smackx.BlockPackets.UnBlockEvent;
import org.jivesoftware.smackx.ForkIQ;

public class GetRosterEvent extends ForkIQ {
    public ArrayList<UnBlockEvent.RosterItem> roster = new ArrayList<>();

    public GetRosterEvent() {
        super("jabber:iq:get_roster");
    }
}
