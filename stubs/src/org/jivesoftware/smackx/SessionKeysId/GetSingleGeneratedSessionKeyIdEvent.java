/*
 * Stand-in for GetSingleGeneratedSessionKeyIdEvent of the forked Smack that the app was built with (the fork isn't served;
 * upstream Smack has no such class): the id the server gave to the session keys
 * stored for a chat with one contact.
 */
package org.jivesoftware.smackx.SessionKeysId;

import org.jivesoftware.smackx.ForkIQ;

public class GetSingleGeneratedSessionKeyIdEvent extends ForkIQ {
    public String contactJid;
    public String generatedId;

    public GetSingleGeneratedSessionKeyIdEvent() {
        super("user:jabber:add-session-keys");
    }
}
