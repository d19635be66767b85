/*
 * Extension element for the muc#kick namespace. As KickMembersProvider fills it, the list holds
 * members that carry only a jid; it is null when no kickedContacts element appears.
 */
package org.jivesoftware.smackx.groupchatting;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.ExtensionElement;

public class KickContactsEvent implements ExtensionElement {

    public static final String ELEMENT = "x";
    public static final String NAMESPACE = "http://jabber.org/protocol/muc#kick";

    public ArrayList<XmppGroupMember> kickedContacts;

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
