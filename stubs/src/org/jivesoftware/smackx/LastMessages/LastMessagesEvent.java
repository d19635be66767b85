/*
 * Stand-in for LastMessagesEvent of the forked Smack that the app was built with (the fork isn't served;
 * upstream Smack has no such class): the server's answer to a last-messages request, the last message
 * of each recent chat.
 */
package org.jivesoftware.smackx.LastMessages;

import java.util.ArrayList;
import org.jivesoftware.smackx.ForkExtension;

public class LastMessagesEvent extends ForkExtension {
    public ArrayList<LastMessageItem> items = new ArrayList<>();

    public LastMessagesEvent() {
        super("http://jabber.org/protocol/last_messages");
    }
}
