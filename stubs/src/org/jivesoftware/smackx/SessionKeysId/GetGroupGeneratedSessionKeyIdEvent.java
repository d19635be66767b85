/*
 * Stand-in for GetGroupGeneratedSessionKeyIdEvent of the forked Smack that the app was built with (the fork isn't served;
 * upstream Smack has no such class): the id the server gave to the session keys
 * stored for a group.
 */
package org.jivesoftware.smackx.SessionKeysId;

import org.jivesoftware.smackx.ForkIQ;

public class GetGroupGeneratedSessionKeyIdEvent extends ForkIQ {
    public String groupJid;
    public String generatedId;

    public GetGroupGeneratedSessionKeyIdEvent() {
        super("user:jabber:group:add-session-keys");
    }
}
