/*
 * Stand-in for GroupSessionKeyChangedEvent of the forked Smack that the app was built with (the fork isn't served;
 * upstream Smack has no such class): a group's new session key, with the group version it makes.
 */
package org.jivesoftware.smackx.EndToEndPackets;

import org.jivesoftware.smackx.ForkExtension;

public class GroupSessionKeyChangedEvent extends ForkExtension {
    public String sessionKey;
    public String groupVersion;

    public GroupSessionKeyChangedEvent() {
        super("e2ee:jabber:change-group-session-key");
    }
}
