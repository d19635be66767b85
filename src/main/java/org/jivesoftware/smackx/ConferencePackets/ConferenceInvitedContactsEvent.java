/*
 * Carries an invited-contacts notice as extension element x in the
 * conf-call:jabber:invited-contacts namespace: a call id and type plus the invited room members,
 * in the order they were parsed.
 */
package org.jivesoftware.smackx.ConferencePackets;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.ExtensionElement;

public class ConferenceInvitedContactsEvent implements ExtensionElement{

    public static final String ELEMENT = "x";
    public static final String NAMESPACE = "conf-call:jabber:invited-contacts";

    public String id;
    public String type;

    /**
     * Set where it is declared, so the provider can append members one by one; it stays empty when
     * no item element is seen.
     */
    public ArrayList<RoomMember> roomMembers=new ArrayList<>();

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
