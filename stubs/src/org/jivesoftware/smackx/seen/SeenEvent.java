/*
 * Stand-in for SeenEvent of the forked Smack that the app was built with (the fork isn't served;
 * upstream Smack has no such class): the ids of messages that the other side has seen.
 */
package org.jivesoftware.smackx.seen;

import org.jivesoftware.smackx.ForkExtension;

public class SeenEvent extends ForkExtension {
    public String xmppIds;

    public SeenEvent() {
        super("jabber:x:seen");
    }
}
