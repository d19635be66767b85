/*
 * Reads a change_group_info x element into a ChangeGroupInfoEvent by walking pull-parser events
 * until the first end tag named x. The texts of newSubject, imageUrlHR and imageUrlLR go to the
 * subject, high-resolution image and low-resolution image fields. Any other child element is
 * passed over.
 */
package org.jivesoftware.smackx.groupchatting;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ChangeGroupInfoProvider extends ExtensionElementProvider<ChangeGroupInfoEvent> {


    public ChangeGroupInfoProvider() {
        super();
    }

    public ChangeGroupInfoEvent parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        ChangeGroupInfoEvent createGroupEvent = new ChangeGroupInfoEvent();

        boolean done = false;
        int eventType;
        while (!done) {

            eventType = parser.next();

            if (eventType == XmlPullParser.START_TAG) {
                // nextText leaves the parser on this child's end tag, so the later name checks in
                // this branch compare the same name and do not fire for it.
                if(parser.getName().equals("newSubject")) {
                    createGroupEvent.newSubject = parser.nextText();
                }

                if(parser.getName().equals("imageUrlHR")) {
                    createGroupEvent.highResolutionImage = parser.nextText();
                }

                if(parser.getName().equals("imageUrlLR")) {
                    createGroupEvent.lowResolutionImage = parser.nextText();
                }
            }

            else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("x")) {
                    done = true;
                }
            }
        }
        return createGroupEvent;
    }
}
