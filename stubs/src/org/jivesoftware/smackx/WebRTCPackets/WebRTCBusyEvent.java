/*
 * Stand-in for WebRTCBusyEvent of the forked Smack that the app was built with (the fork isn't served;
 * upstream Smack has no such class): the callee is busy for this call id.
 */
package org.jivesoftware.smackx.WebRTCPackets;

import org.jivesoftware.smackx.ForkExtension;

public class WebRTCBusyEvent extends ForkExtension {
    public String callId;

    public WebRTCBusyEvent() {
        super("webrtc:jabber:busy");
    }
}
