/*
 * Stand-in for AddPublicKeyEvent of the forked Smack that the app was built with (the fork isn't served;
 * upstream Smack has no such class): a contact's new public key, with the roster version it makes.
 */
package org.jivesoftware.smackx.EndToEndPackets;

import org.jivesoftware.smackx.ForkExtension;

public class AddPublicKeyEvent extends ForkExtension {
    public String publicKey;
    public String rosterVersion;

    public AddPublicKeyEvent() {
        super("e2ee:jabber:add-public-key");
    }
}
