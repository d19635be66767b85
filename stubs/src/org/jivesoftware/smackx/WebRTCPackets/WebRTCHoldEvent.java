/*
 * Stand-in for WebRTCHoldEvent of the forked Smack that the app was built with (the fork isn't served;
 * upstream Smack has no such class): the other side put the call on hold ("hold") or took it off
 * ("unhold").
 */
package org.jivesoftware.smackx.WebRTCPackets;

import org.jivesoftware.smackx.ForkExtension;

public class WebRTCHoldEvent extends ForkExtension {
    public String callId;
    public String value;

    public WebRTCHoldEvent() {
        super("webrtc:jabber:send-hold");
    }
}
