/*
 * Stand-in for BlaBlaXMPPTCPConnection of the forked Smack that the app was built with (the fork
 * isn't served; upstream Smack has no such class): Smack 4.2.3's TCP connection with the fork's
 * members that the app calls, a login that also names the resource, an IQ sent with a collector for
 * its answer, and an asynchronous stanza listener. The extra login values (roster and group
 * versions, privacy and block list versions) are what the fork's server took at login; upstream
 * XMPP has no place for them, so they are not sent.
 */
package org.jivesoftware.smack.tcp;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jxmpp.jid.parts.Resourcepart;

import java.io.IOException;

public class BlaBlaXMPPTCPConnection extends XMPPTCPConnection {

    public BlaBlaXMPPTCPConnection(XMPPTCPConnectionConfiguration config) {
        super(config);
    }

    public void login(String username, String password, String resource, int rosterVersion, int groupVersion,
                      long privacyVersion, long blockVersion)
            throws XMPPException, SmackException, IOException, InterruptedException {
        login(username, password, Resourcepart.from(resource));
    }

    public StanzaCollector createPacketCollectorAndSend(IQ packet)
            throws SmackException.NotConnectedException, InterruptedException {
        return createStanzaCollectorAndSend(packet);
    }

    public void addAsyncPacketListener(StanzaListener listener, StanzaFilter filter) {
        addAsyncStanzaListener(listener, filter);
    }
}
