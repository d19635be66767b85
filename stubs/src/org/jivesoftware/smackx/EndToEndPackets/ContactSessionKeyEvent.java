/*
 * Stand-in for ContactSessionKeyEvent of the forked Smack that the app was built with (the fork isn't served;
 * upstream Smack has no such class): a contact's new session key, with the roster version it makes.
 */
package org.jivesoftware.smackx.EndToEndPackets;

import org.jivesoftware.smackx.ForkExtension;

public class ContactSessionKeyEvent extends ForkExtension {
    public String sessionKey;
    public String rosterVersion;

    public ContactSessionKeyEvent() {
        super("e2ee:jabber:change-session-key");
    }
}
