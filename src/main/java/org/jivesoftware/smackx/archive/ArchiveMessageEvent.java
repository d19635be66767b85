/*
 * Extension element for the retrieve_archive namespace that carries the ArchiveEvent entries
 * ArchiveProvider builds from one x element, in the order their messageItem elements close.
 */
package org.jivesoftware.smackx.archive;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.ExtensionElement;

public class ArchiveMessageEvent implements ExtensionElement {

    public static final String ELEMENT = "x";
    public static final String NAMESPACE = "http://jabber.org/protocol/retrieve_archive";

    public ArrayList<ArchiveEvent> archiveEvent = new ArrayList<>();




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
