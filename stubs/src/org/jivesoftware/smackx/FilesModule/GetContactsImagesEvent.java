/*
 * Stand-in for GetContactsImagesEvent of the forked Smack that the app was built with (the fork isn't served;
 * upstream Smack has no such class): the answer to a roster pictures query: the contacts and
 * their pictures.
 */
package org.jivesoftware.smackx.FilesModule;

import java.util.ArrayList;
import org.jivesoftware.smackx.ForkIQ;

public class GetContactsImagesEvent extends ForkIQ {
    public ArrayList<XmppContact> contacts = new ArrayList<>();

    public GetContactsImagesEvent() {
        super("http://jabber.org/protocol/get_roster_pictures");
    }
}
