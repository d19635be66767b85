/*
 * Reads a conference answer extension into a ConferencenAnswerEvent. It takes id and type from the
 * conf-call-info element and stops at that element's end tag.
 */
package org.jivesoftware.smackx.ConferencePackets;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ConferenceAnswerProvider extends ExtensionElementProvider<ConferencenAnswerEvent> {
    @Override
    public ConferencenAnswerEvent parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        ConferencenAnswerEvent answerEvent = new ConferencenAnswerEvent();
        // Only a closing conf-call-info tag ends the loop; any other elements inside are stepped
        // over unread.
        boolean done =false;

        while (!done){
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG){
                // Attributes are looked up with no namespace, so a missing id or type leaves that
                // field null in the returned event.
                if (parser.getName().equals("conf-call-info")){
                    answerEvent.id = parser.getAttributeValue("", "id");
                    answerEvent.type = parser.getAttributeValue("", "type");
                }
            }else if (eventType == XmlPullParser.END_TAG){
                if (parser.getName().equals("conf-call-info")){
                    done = true;
                }

            }

        }

        return answerEvent;
    }
}
