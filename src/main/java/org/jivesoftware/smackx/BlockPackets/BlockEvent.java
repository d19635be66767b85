/*
 * Holds a block notice as the Smack extension element x in the user:jabber:block namespace. It
 * carries one nested roster item whose string fields are public, so other code can set them
 * directly.
 */
package org.jivesoftware.smackx.BlockPackets;

import org.jivesoftware.smack.packet.ExtensionElement;

public class BlockEvent implements ExtensionElement {
    public static final String ELEMENT = "x";
    public static final String NAMESPACE = "user:jabber:block";

    /**
     * Created in the constructor, so it is never null on a fresh event and its fields can be
     * assigned without a null check.
     */
    public RosterItem roster;

    public BlockEvent() {
        roster = new RosterItem();
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public CharSequence toXML() {
        return null;
    }

    /**
     * Holds roster attributes as raw strings; no value is parsed or checked.
     */
    public static class RosterItem{
        public String jid;
        public String name;
        public String subscription;
        public String personalMessage;
        public String lastSeen;
        public String seen_enabled;
        public String blocked;
    }
}
