/*
 * Stand-in for DeliveryPacket of the forked Smack that the app was built with (the fork isn't served;
 * upstream Smack has no such class): the server's answer to a message-status query, one item a
 * message.
 */
package org.jivesoftware.smack.packet;

import java.util.ArrayList;

public class DeliveryPacket extends IQ {

    public static final String ELEMENT = "query";
    public static final String NAMESPACE = "urn:xmpp:message:status";

    private final ArrayList<DeliveryItem> items = new ArrayList<>();

    public DeliveryPacket() {
        super(ELEMENT, NAMESPACE);
    }

    public ArrayList<DeliveryItem> getItems() {
        return items;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.rightAngleBracket();
        for (DeliveryItem item : items) {
            xml.halfOpenElement("item").optAttribute("id", item.getMessageId()).optAttribute("status", item.getStatus())
                    .optAttribute("deliverytime", item.getDeliverytime()).optAttribute("seentime", item.getSeentime())
                    .closeEmptyElement();
        }
        return xml;
    }
}
