/*
 * Stand-in for PersonalMessageEvent of the forked Smack that the app was built with (the fork isn't served;
 * upstream Smack has no such class): the sender's new status message.
 */
package org.jivesoftware.smackx.PersonalMessage;

import org.jivesoftware.smackx.ForkExtension;

public class PersonalMessageEvent extends ForkExtension {
    public String personalMessage;

    public PersonalMessageEvent() {
        super("http://jabber.org/protocol/change_personal_message");
    }
}
