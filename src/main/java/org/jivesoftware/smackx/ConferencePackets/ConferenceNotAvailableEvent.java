/*
 * Carries a not-available notice for a conference call as extension element x in the
 * conf-call:jabber:not-available namespace, with public id and type strings set by
 * ConferenceNotAvailableProvider.
 */
package org.jivesoftware.smackx.ConferencePackets;

import org.jivesoftware.smack.packet.ExtensionElement;

public class ConferenceNotAvailableEvent implements ExtensionElement {

    public static final String ELEMENT = "x";
    public static final String NAMESPACE = "conf-call:jabber:not-available";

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
