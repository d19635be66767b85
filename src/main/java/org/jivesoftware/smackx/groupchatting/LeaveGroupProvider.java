/*
 * Parses a leave x element into a LeaveGroupEvent by reading the text of the leftMember and admin
 * children, passing over other elements, until the first end tag named x.
 */
package org.jivesoftware.smackx.groupchatting;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LeaveGroupProvider extends ExtensionElementProvider<LeaveGroupEvent> {


    public LeaveGroupProvider() {
        super();
    }

    public LeaveGroupEvent parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        LeaveGroupEvent leaveGroupEvent = new LeaveGroupEvent();

        boolean done = false;

        int eventType;
        while (!done) {

            eventType = parser.next();

            if (eventType == XmlPullParser.START_TAG) {
                if(parser.getName().equals("leftMember")) {
                    // nextText leaves the parser on this child's end tag, so that tag reaches
                    // neither the admin check nor the end-tag branch.
                    leaveGroupEvent.leftMember = parser.nextText();
                }
                if(parser.getName().equals("admin")) {
                    leaveGroupEvent.admin = parser.nextText();
                }
            }

            else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("x")) {
                    done = true;
                }
            }
        }
        return leaveGroupEvent;
    }
}
