/*
 * Stand-in for MessageDetailsEvent of the forked Smack that the app was built with (the fork isn't served;
 * upstream Smack has no such class): the answer to a group message details query: who the
 * message was delivered to and who saw it, and when.
 */
package org.jivesoftware.smackx.messageDetails;

import java.util.ArrayList;
import org.jivesoftware.smackx.ForkIQ;

public class MessageDetailsEvent extends ForkIQ {
    public String messageId;
    public ArrayList<ReceiverContact> deliveredToAndSeenBy = new ArrayList<>();

    public MessageDetailsEvent() {
        super("http://jabber.org/protocol/get_group_message_details");
    }
}
