/*
 * Carries a no-answer notice for a conference call as extension element x in the
 * conf-call:jabber:no-answer namespace, with id and type filled by ConferenceNoAnswerProvider.
 */
package org.jivesoftware.smackx.ConferencePackets;

import org.jivesoftware.smack.packet.ExtensionElement;

public class ConferenceNoAnswerEvent  implements ExtensionElement {

    public static final String ELEMENT = "x";
    public static final String NAMESPACE = "conf-call:jabber:no-answer";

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
