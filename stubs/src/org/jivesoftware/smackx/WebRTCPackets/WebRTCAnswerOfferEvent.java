/*
 * Stand-in for WebRTCAnswerOfferEvent of the forked Smack that the app was built with (the fork isn't served;
 * upstream Smack has no such class): the answer to a call offer: the (encrypted) SDP, the call id and
 * the id of the session key it was encrypted with.
 */
package org.jivesoftware.smackx.WebRTCPackets;

import org.jivesoftware.smackx.ForkExtension;

public class WebRTCAnswerOfferEvent extends ForkExtension {
    public String webRTCPacket;
    public String callId;
    public String generatedId;

    public WebRTCAnswerOfferEvent() {
        super("webrtc:jabber:send-offer-response");
    }
}
