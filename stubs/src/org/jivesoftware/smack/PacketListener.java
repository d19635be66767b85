/*
 * Stand-in for PacketListener of the forked Smack that the app was built with. Upstream Smack 4.2.3
 * keeps the name as an empty interface; the fork's listener is handed stanzas through
 * processPacket, so this one takes the upstream interface's place on the class path and passes
 * each stanza that Smack delivers on to processPacket.
 */
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.Stanza;

public interface PacketListener extends StanzaListener {

    void processPacket(Stanza packet) throws SmackException.NotConnectedException, InterruptedException;

    @Override
    default void processStanza(Stanza packet) throws SmackException.NotConnectedException, InterruptedException {
        processPacket(packet);
    }
}
