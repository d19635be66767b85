/*
 * Parses a no-answer extension into a ConferenceNoAnswerEvent. It advances through parser events,
 * records id and type when conf-call-info opens, and finishes when that element closes.
 */
package org.jivesoftware.smackx.ConferencePackets;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ConferenceNoAnswerProvider   extends ExtensionElementProvider<ConferenceNoAnswerEvent> {

    @Override
    public ConferenceNoAnswerEvent parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        ConferenceNoAnswerEvent conferenceNoAnswerEvent = new ConferenceNoAnswerEvent();

        // Only a closing conf-call-info tag sets this flag; every other end tag, the extension's
        // own included, keeps the loop going.
        boolean done =false;

        while (!done){
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG){
                // The match on the element name is exact; id and type come from unprefixed
                // attributes and are null when missing.
                if (parser.getName().equals("conf-call-info")){
                    conferenceNoAnswerEvent.id = parser.getAttributeValue("", "id");
                    conferenceNoAnswerEvent.type = parser.getAttributeValue("", "type");
                }
            }else if (eventType == XmlPullParser.END_TAG){
                if (parser.getName().equals("conf-call-info")){
                    done = true;
                }

            }

        }

        return conferenceNoAnswerEvent;
    }
}
