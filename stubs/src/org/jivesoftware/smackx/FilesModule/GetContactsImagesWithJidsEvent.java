/*
 * Stand-in for GetContactsImagesWithJidsEvent of the forked Smack that the app was built with (the fork isn't served;
 * upstream Smack has no such class): the answer to a pictures query for given jids: the
 * contacts and their pictures.
 */
package org.jivesoftware.smackx.FilesModule;

import java.util.ArrayList;
import org.jivesoftware.smackx.ForkIQ;

public class GetContactsImagesWithJidsEvent extends ForkIQ {
    public ArrayList<XmppContact> contacts = new ArrayList<>();

    public GetContactsImagesWithJidsEvent() {
        super("http://jabber.org/protocol/get_contacts_images");
    }
}
