/*
 * Stand-in for DeliveryItem of the forked Smack that the app was built with (the fork isn't served;
 * upstream Smack has no such class): the state of one sent message in a message-status answer, its
 * id, its status ("1" delivered, "2" seen) and when it was delivered and seen.
 */
package org.jivesoftware.smack.packet;

public class DeliveryItem {
    private final String messageId;
    private final String status;
    private final String deliverytime;
    private final String seentime;

    public DeliveryItem(String messageId, String status, String deliverytime, String seentime) {
        this.messageId = messageId;
        this.status = status;
        this.deliverytime = deliverytime;
        this.seentime = seentime;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getStatus() {
        return status;
    }

    public String getDeliverytime() {
        return deliverytime;
    }

    public String getSeentime() {
        return seentime;
    }
}
