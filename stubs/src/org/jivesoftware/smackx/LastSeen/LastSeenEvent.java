/*
 * Stand-in for LastSeenEvent of the forked Smack that the app was built with (the fork isn't served;
 * upstream Smack has no such class): the answer to a last-seen query: the user and the time
 * they were last seen.
 */
package org.jivesoftware.smackx.LastSeen;

import org.jivesoftware.smackx.ForkIQ;

public class LastSeenEvent extends ForkIQ {
    public String userName;
    public String lastSeen;

    public LastSeenEvent() {
        super("user:jabber:get-last-seen");
    }
}
