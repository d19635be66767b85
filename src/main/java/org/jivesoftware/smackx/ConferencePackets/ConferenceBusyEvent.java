/*
 * Carries a busy notice for a conference call as extension element x in the conf-call:jabber:busy
 * namespace; ConferenceBusyProvider fills id and type from conf-call-info.
 */
package org.jivesoftware.smackx.ConferencePackets;

import org.jivesoftware.smack.packet.ExtensionElement;

public class ConferenceBusyEvent implements ExtensionElement {

    public static final String ELEMENT = "x";
    public static final String NAMESPACE = "conf-call:jabber:busy";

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
