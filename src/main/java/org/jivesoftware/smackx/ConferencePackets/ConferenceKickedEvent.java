/*
 * Carries a kicked notice for a conference call as extension element x in the
 * conf-call:jabber:kicked namespace, with public id and type strings filled by
 * ConferenceKickedProvider.
 */
package org.jivesoftware.smackx.ConferencePackets;

import org.jivesoftware.smack.packet.ExtensionElement;

public class ConferenceKickedEvent implements ExtensionElement {

    public static final String ELEMENT = "x";
    public static final String NAMESPACE = "conf-call:jabber:kicked";

    public String id;
    public String type;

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
}
