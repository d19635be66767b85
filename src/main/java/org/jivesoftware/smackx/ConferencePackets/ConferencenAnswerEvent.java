/*
 * An ExtensionElement that identifies itself to Smack by element name and namespace, with public
 * id and type fields for the code that builds it from incoming XML.
 */
package org.jivesoftware.smackx.ConferencePackets;

import org.jivesoftware.smack.packet.ExtensionElement;

/**
 * Answer notice in the conf-call namespace; id and type stay null until the provider sets them.
 */
public class ConferencenAnswerEvent implements ExtensionElement {

    /**
     * Smack matches an extension by element name and namespace together, so this "x" is not
     * confused with CreateGroupEvent's "x".
     */
    public static final String ELEMENT = "x";
    public static final String NAMESPACE = "conf-call:jabber:answer";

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
        // Parse-only extension: no XML is produced for sending.
        return null;
    }
}
