/*
 * Stand-in for GetPublicKeyEvent of the forked Smack that the app was built with (the fork isn't served;
 * upstream Smack has no such class): the answer to a public-key query: the user and their
 * public key.
 */
package org.jivesoftware.smackx.EndToEndPackets;

import org.jivesoftware.smackx.ForkIQ;

public class GetPublicKeyEvent extends ForkIQ {
    public String userJid;
    public String publicKey;

    public GetPublicKeyEvent() {
        super("user:jabber:get-public-key");
    }
}
