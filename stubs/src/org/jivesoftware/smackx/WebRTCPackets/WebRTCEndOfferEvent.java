/*
 * Stand-in for WebRTCEndOfferEvent of the forked Smack that the app was built with (the fork isn't served;
 * upstream Smack has no such class): the other side ended the call; the status says how.
 */
package org.jivesoftware.smackx.WebRTCPackets;

import org.jivesoftware.smackx.ForkExtension;

public class WebRTCEndOfferEvent extends ForkExtension {
    public String webRTCPacket;
    public String callId;
    public String status;

    public WebRTCEndOfferEvent() {
        super("webrtc:jabber:send-end-offer");
    }
}
