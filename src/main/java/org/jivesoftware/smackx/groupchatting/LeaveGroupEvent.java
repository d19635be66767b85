/*
 * Extension element for the muc#leave namespace carrying the leftMember and admin strings; each
 * stays null when its child element is absent.
 */
package org.jivesoftware.smackx.groupchatting;

import org.jivesoftware.smack.packet.ExtensionElement;

public class LeaveGroupEvent implements ExtensionElement {

    public static final String ELEMENT = "x";
    public static final String NAMESPACE = "http://jabber.org/protocol/muc#leave";

    public String leftMember;
    public String admin;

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
