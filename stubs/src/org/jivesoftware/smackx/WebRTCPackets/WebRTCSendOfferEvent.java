/*
 * Stand-in for WebRTCSendOfferEvent of the forked Smack that the app was built with (the fork isn't served;
 * upstream Smack has no such class): a call offer: the (encrypted) SDP, the call id and the id of the
 * session key it was encrypted with.
 */
package org.jivesoftware.smackx.WebRTCPackets;

import org.jivesoftware.smackx.ForkExtension;

public class WebRTCSendOfferEvent extends ForkExtension {
    public String webRTCPacket;
    public String callId;
    public String generatedId;

    public WebRTCSendOfferEvent() {
        super("webrtc:jabber:send-offer");
    }
}
