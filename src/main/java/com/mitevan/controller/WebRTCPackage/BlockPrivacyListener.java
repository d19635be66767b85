/*
 * Callbacks for block events, given a jid string, and for unblock events, given a roster item.
 */
package com.mitevan.controller.WebRTCPackage;

import org.jivesoftware.smackx.BlockPackets.UnBlockEvent;

public interface BlockPrivacyListener {

    void onReceiveBlockEvent(String jid);

    void onReceiveUnBlockEvent(UnBlockEvent.RosterItem rosterItem);
}
