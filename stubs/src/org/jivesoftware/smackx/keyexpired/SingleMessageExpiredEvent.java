/*
 * Stand-in for SingleMessageExpiredEvent of the forked Smack that the app was built with (the fork isn't served;
 * upstream Smack has no such class): a message could not be sent because its session key expired; the
 * message carries the ids.
 */
package org.jivesoftware.smackx.keyexpired;

import org.jivesoftware.smackx.ForkExtension;

public class SingleMessageExpiredEvent extends ForkExtension {

    public SingleMessageExpiredEvent() {
        super("send_message_error");
    }
}
