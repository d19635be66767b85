/*
 * Stand-in for DeliverySeenEvent of the forked Smack that the app was built with (the fork isn't served;
 * upstream Smack has no such class): the ids of messages that were delivered and seen at once.
 */
package org.jivesoftware.smackx.DeliverySeen;

import org.jivesoftware.smackx.ForkExtension;

public class DeliverySeenEvent extends ForkExtension {
    public String xmppId;

    public DeliverySeenEvent() {
        super("jabber:x:delivery_seen");
    }
}
