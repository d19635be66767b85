/*
 * Stand-in for GroupMemberPublicKeyChangedEvent of the forked Smack that the app was built with (the fork isn't served;
 * upstream Smack has no such class): a group member's new public key, with the group version it
 * makes.
 */
package org.jivesoftware.smackx.EndToEndPackets;

import org.jivesoftware.smackx.ForkExtension;

public class GroupMemberPublicKeyChangedEvent extends ForkExtension {
    public String publicKey;
    public String groupVersion;

    public GroupMemberPublicKeyChangedEvent() {
        super("e2ee:jabber:new-session-key");
    }
}
