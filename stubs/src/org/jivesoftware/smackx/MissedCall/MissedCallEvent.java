/*
 * Stand-in for MissedCallEvent of the forked Smack that the app was built with (the fork isn't served;
 * upstream Smack has no such class): a missed call from the sender.
 */
package org.jivesoftware.smackx.MissedCall;

import org.jivesoftware.smackx.ForkExtension;

public class MissedCallEvent extends ForkExtension {

    public MissedCallEvent() {
        super("http://jabber.org/protocol/Missed_Call");
    }
}
