/*
 * Stand-in for GetForwardGeneratedSessionKeyIdEvent of the forked Smack that the app was built with (the fork isn't served;
 * upstream Smack has no such class): the id the server gave to the session keys
 * stored for a forwarded message.
 */
package org.jivesoftware.smackx.SessionKeysId;

import org.jivesoftware.smackx.ForkIQ;

public class GetForwardGeneratedSessionKeyIdEvent extends ForkIQ {
    public String generatedId;

    public GetForwardGeneratedSessionKeyIdEvent() {
        super("user:jabber:add-forward-session-keys");
    }
}
