/*
 * Builds an UnBlockEvent by pulling parser events forward from the extension's start tag and
 * copying the attributes of a rosterItem element into the event's roster item. Parsing ends at the
 * first closing rosterItem or x tag, and the parser is left on that end tag.
 */
package org.jivesoftware.smackx.BlockPackets;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UnBlockProvider extends ExtensionElementProvider<UnBlockEvent> {
    @Override
    public UnBlockEvent parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        UnBlockEvent unBlockEvent = new UnBlockEvent();

        // Either of the two end tags below sets this; there is no depth check, so the loop runs
        // until one of those names closes.
        boolean done =false;

        while (!done){
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG){
                // Attributes are looked up in the empty namespace, so only unprefixed attributes
                // match, and each missing one yields null.
                if (parser.getName().equals("rosterItem")){
                    unBlockEvent.roster.jid = parser.getAttributeValue("", "jid");
                    unBlockEvent.roster.name = parser.getAttributeValue("", "name");
                    unBlockEvent.roster.subscription = parser.getAttributeValue("", "subscription");
                    unBlockEvent.roster.imageId = parser.getAttributeValue("", "imageId");
                    unBlockEvent.roster.personalMessage = parser.getAttributeValue("", "personalMessage");
                    unBlockEvent.roster.lastSeen = parser.getAttributeValue("", "lastSeen");
                    unBlockEvent.roster.seen_enabled = parser.getAttributeValue("", "seen_enabled");
                    // The blocked flag comes from an attribute spelled Blocked with a capital B;
                    // attribute lookups are case sensitive.
                    unBlockEvent.roster.blocked = parser.getAttributeValue("", "Blocked");
                }
            }else if (eventType == XmlPullParser.END_TAG){
                // Example: for <x><rosterItem jid="a"/></x> the loop stops at </rosterItem> and
                // never reaches </x>; the x check ends parsing when no rosterItem appears.
                if (parser.getName().equals("rosterItem")){
                    done = true;
                }
                if (parser.getName().equals("x")){
                    done = true;
                }
            }

        }
        return unBlockEvent;
    }
}
