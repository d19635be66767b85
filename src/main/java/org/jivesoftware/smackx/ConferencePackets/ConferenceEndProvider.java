/*
 * Parses an end-conference extension into a ConferenceEndEvent. The loop advances one event at a
 * time, records id and type from conf-call-info, and stops on that element's end tag.
 */
package org.jivesoftware.smackx.ConferencePackets;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ConferenceEndProvider   extends ExtensionElementProvider<ConferenceEndEvent> {

    @Override
    public ConferenceEndEvent parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        ConferenceEndEvent conferenceEndEvent = new ConferenceEndEvent();

        boolean done =false;

        while (!done){
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG){
                // The name match is exact and case sensitive; attributes are taken from the empty
                // namespace, and a missing one gives null.
                if (parser.getName().equals("conf-call-info")){
                    conferenceEndEvent.id = parser.getAttributeValue("", "id");
                    conferenceEndEvent.type = parser.getAttributeValue("", "type");
                }
            }else if (eventType == XmlPullParser.END_TAG){
                if (parser.getName().equals("conf-call-info")){
                    // Ending here leaves the parser on the closing conf-call-info tag rather than
                    // on the extension's end tag.
                    done = true;
                }

            }

        }

        return conferenceEndEvent;
    }
}
