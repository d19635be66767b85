/*
 * Stand-in for ReceiverContact of the forked Smack that the app was built with (the fork isn't served;
 * upstream Smack has no such class): one receiver of a group message, with the times it was
 * delivered to and seen by them.
 */
package org.jivesoftware.smackx.messageDetails;

public class ReceiverContact {
    public String jID;
    public String deliveryTime;
    public String seenTime;
}
