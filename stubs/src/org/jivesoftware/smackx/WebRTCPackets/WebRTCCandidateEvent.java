/*
 * Stand-in for WebRTCCandidateEvent of the forked Smack that the app was built with (the fork isn't served;
 * upstream Smack has no such class): an ICE candidate (JSON, its sdp encrypted) and the id of the
 * session key it was encrypted with.
 */
package org.jivesoftware.smackx.WebRTCPackets;

import org.jivesoftware.smackx.ForkExtension;

public class WebRTCCandidateEvent extends ForkExtension {
    public String webRTCPacket;
    public String generatedId;

    public WebRTCCandidateEvent() {
        super("webrtc:jabber:send-candidate");
    }
}
