/*
 * Carries an un-block notice as extension element x in the user:jabber:un-block namespace. It
 * holds one roster item that UnBlockProvider fills from the attributes of a rosterItem element.
 */
package org.jivesoftware.smackx.BlockPackets;

import org.jivesoftware.smack.packet.ExtensionElement;

public class UnBlockEvent implements ExtensionElement {
    public static final String ELEMENT = "x";
    public static final String NAMESPACE = "user:jabber:un-block";

    /**
     * Set in the constructor, which UnBlockProvider relies on when it writes fields straight into
     * it.
     */
    public RosterItem roster;

    public UnBlockEvent() {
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
     * Has the block event's roster fields plus imageId; each field is a raw attribute string and
     * stays null when that attribute is absent.
     */
    public static class RosterItem{
        public String jid;
        public String name;
        public String subscription;
        public String imageId;
        public String personalMessage;
        public String lastSeen;
        public String seen_enabled;
        public String blocked;
    }
}
