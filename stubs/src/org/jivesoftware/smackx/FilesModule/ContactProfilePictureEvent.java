/*
 * Stand-in for ContactProfilePictureEvent of the forked Smack that the app was built with (the fork
 * isn't served; upstream Smack has no such class): a contact's new profile picture.
 */
package org.jivesoftware.smackx.FilesModule;

import org.jivesoftware.smackx.ForkExtension;

public class ContactProfilePictureEvent extends ForkExtension {
    public XmppContact contact = new XmppContact();

    public ContactProfilePictureEvent() {
        super("http://jabber.org/protocol/upload_profile_picture");
    }
}
