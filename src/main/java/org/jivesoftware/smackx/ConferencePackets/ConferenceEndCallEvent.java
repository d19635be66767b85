/*
 * Represents an end-call notice as extension element x in the conf-call:jabber:end-call namespace;
 * ConferenceEndCallProvider sets its public id and type strings from conf-call-info.
 */
package org.jivesoftware.smackx.ConferencePackets;

import org.jivesoftware.smack.packet.ExtensionElement;

public class ConferenceEndCallEvent implements ExtensionElement {

    public static final String ELEMENT = "x";
    public static final String NAMESPACE = "conf-call:jabber:end-call";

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
