/*
 * Stand-in for AckPacketEvent of the forked Smack that the app was built with (the fork isn't served;
 * upstream Smack has no such class): the server's receipt of a packet; the id is the stanza's.
 */
package org.jivesoftware.smackx.AckModule;

import org.jivesoftware.smackx.ForkExtension;

public class AckPacketEvent extends ForkExtension {

    public AckPacketEvent() {
        super("http://jabber.org/protocol/packet_ack");
    }
}
