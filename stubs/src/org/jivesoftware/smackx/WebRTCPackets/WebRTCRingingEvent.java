/*
 * Stand-in for WebRTCRingingEvent of the forked Smack that the app was built with (the fork isn't served;
 * upstream Smack has no such class): the callee's phone rings for this call id.
 */
package org.jivesoftware.smackx.WebRTCPackets;

import org.jivesoftware.smackx.ForkExtension;

public class WebRTCRingingEvent extends ForkExtension {
    public String callId;

    public WebRTCRingingEvent() {
        super("webrtc:jabber:ringing");
    }
}
