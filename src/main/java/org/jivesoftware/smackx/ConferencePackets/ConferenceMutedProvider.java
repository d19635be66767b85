/*
 * Turns a muted extension into a ConferenceMutedEvent. It copies id and type from conf-call-info
 * and stops at that element's closing tag.
 */
package org.jivesoftware.smackx.ConferencePackets;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ConferenceMutedProvider   extends ExtensionElementProvider<ConferenceMutedEvent> {

    @Override
    public ConferenceMutedEvent parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        ConferenceMutedEvent conferenceMutedEvent = new ConferenceMutedEvent();

        boolean done =false;

        // Each pass consumes one parser event; start and end tags with other names, and text, are
        // skipped.
        while (!done){
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG){
                // Attributes are looked up in the empty namespace, so an absent id or type leaves
                // that field null.
                if (parser.getName().equals("conf-call-info")){
                    conferenceMutedEvent.id = parser.getAttributeValue("", "id");
                    conferenceMutedEvent.type = parser.getAttributeValue("", "type");
                }
            }else if (eventType == XmlPullParser.END_TAG){
                // The parser is left on the closing conf-call-info tag when the method returns.
                if (parser.getName().equals("conf-call-info")){
                    done = true;
                }

            }

        }

        return conferenceMutedEvent;
    }
}
