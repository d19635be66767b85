/*
 * Stand-in for GetSessionKeyEvent of the forked Smack that the app was built with (the fork isn't served;
 * upstream Smack has no such class): the answer to a session-key query: the session keys
 * asked for by their generated ids.
 */
package org.jivesoftware.smackx.SessionKeysId;

import java.util.ArrayList;
import org.jivesoftware.smackx.ForkIQ;

public class GetSessionKeyEvent extends ForkIQ {
    public ArrayList<SessionKeyItem> sessionKeys = new ArrayList<>();

    public GetSessionKeyEvent() {
        super("user:jabber:get-session-key");
    }
}
