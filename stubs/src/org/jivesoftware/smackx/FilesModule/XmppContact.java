/*
 * Stand-in for XmppContact of the forked Smack that the app was built with (the fork isn't served;
 * upstream Smack has no such class): a contact's profile picture as the server announces it, the
 * picture's id and format and the addresses of its full-size and small copies.
 */
package org.jivesoftware.smackx.FilesModule;

public class XmppContact {
    public String jid;
    public String imageId;
    public String imageFormat;
    public String imageUrlHR;
    public String imageUrlLR;
}
