/*
 * Stand-in for GroupChatStatus of the forked Smack that the app was built with (the fork isn't served;
 * upstream Smack has no such class): a group member's chat state (a ChatState name).
 */
package org.jivesoftware.smackx.IsRecording;

import org.jivesoftware.smackx.ForkExtension;

public class GroupChatStatus extends ForkExtension {
    public String value;

    public GroupChatStatus() {
        super("jabber:group:chatstates");
    }
}
