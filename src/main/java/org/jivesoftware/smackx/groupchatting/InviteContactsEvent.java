/*
 * Extension element for the muc#invite namespace holding a group and two member lists, newly
 * invited contacts and existing members. Each list stays null unless its wrapper element appears.
 */
package org.jivesoftware.smackx.groupchatting;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.ExtensionElement;

public class InviteContactsEvent implements ExtensionElement {

    public static final String ELEMENT = "x";
    public static final String NAMESPACE = "http://jabber.org/protocol/muc#invite";

    public XmppGroup group;
    public ArrayList<XmppGroupMember> invitedContacts;
    public ArrayList<XmppGroupMember> oldMembers;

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
