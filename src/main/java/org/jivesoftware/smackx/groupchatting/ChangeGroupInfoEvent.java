/*
 * Extension element for the change_group_info namespace holding the new subject and the image URLs
 * that ChangeGroupInfoProvider reads; any field whose child element is absent stays null.
 */
package org.jivesoftware.smackx.groupchatting;

import org.jivesoftware.smack.packet.ExtensionElement;

public class ChangeGroupInfoEvent implements ExtensionElement {

    public static final String ELEMENT = "x";
    public static final String NAMESPACE = "http://jabber.org/protocol/muc#change_group_info";

    public String newSubject;
    public String groupVersion;
    public String highResolutionImage;
    public String lowResolutionImage;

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
