/*
 * Identifies itself to Smack by the element name "x" together with its own namespace, which sets
 * it apart from other "x" extensions such as ConferencenAnswerEvent; it holds no state.
 */
package org.jivesoftware.smackx.groupchatting;

import org.jivesoftware.smack.packet.ExtensionElement;

/**
 * Marks a message as the server's notice that a group was created; the group itself travels on
 * the message, so this element carries no fields.
 */
public class CreateGroupEvent implements ExtensionElement {

    public static final String ELEMENT = "x";
    public static final String NAMESPACE = "http://jabber.org/protocol/muc#create_group";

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
