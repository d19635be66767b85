/*
 * Parses a busy extension into a ConferenceBusyEvent. It pulls parser events until the closing
 * conf-call-info tag, copying that element's id and type attributes on the way.
 */
package org.jivesoftware.smackx.ConferencePackets;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ConferenceBusyProvider  extends ExtensionElementProvider<ConferenceBusyEvent> {
    @Override
    public ConferenceBusyEvent parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        ConferenceBusyEvent conferenceBusyEvent = new ConferenceBusyEvent();

        boolean done =false;

        while (!done){
            // Each call advances one parser event; text and unrelated tags fall through both
            // branches untouched.
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG){
                // Names are matched exactly and attributes are read from the empty namespace, so
                // an absent attribute leaves its field null.
                if (parser.getName().equals("conf-call-info")){
                    conferenceBusyEvent.id = parser.getAttributeValue("", "id");
                    conferenceBusyEvent.type = parser.getAttributeValue("", "type");
                }
            }else if (eventType == XmlPullParser.END_TAG){
                // Stopping here leaves the parser on the closing conf-call-info tag for the caller
                // to continue from.
                if (parser.getName().equals("conf-call-info")){
                    done = true;
                }

            }

        }
        return conferenceBusyEvent;
    }
}
