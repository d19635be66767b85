/*
 * Parses a kick x element into a KickContactsEvent. The kickedContacts start tag creates the list.
 * Each item adds one member, built at its start tag and appended at its end tag. Parsing stops at
 * the first end tag named x.
 */
package org.jivesoftware.smackx.groupchatting;

import java.io.IOException;
import java.util.ArrayList;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class KickMembersProvider extends ExtensionElementProvider<KickContactsEvent> {


    public KickMembersProvider() {
        super();
    }

    public KickContactsEvent parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        KickContactsEvent kickedContactsEvent = new KickContactsEvent();

        XmppGroupMember member = null;
        boolean done = false;
        int eventType;
        while (!done) {

            eventType = parser.next();

            if (eventType == XmlPullParser.START_TAG) {
                if(parser.getName().equals("kickedContacts")) {
                    kickedContactsEvent.kickedContacts = new ArrayList<>();
                }
                if(parser.getName().equals("item")) {
                    member = new XmppGroupMember();
                    // The jid attribute is stored whole: nothing is split at @ and no characters
                    // are removed, unlike the invite parsing.
                    member.jid = parser.getAttributeValue("","jid");
                }
            }

            else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("item")) {
                    // When no kickedContacts element came first, the break leaves the whole loop,
                    // and the returned event's list is null.
                    if(kickedContactsEvent.kickedContacts==null)
                        break;
                    kickedContactsEvent.kickedContacts.add(member);
                }
                if (parser.getName().equals("x")) {
                    done = true;
                }
            }
        }
        return kickedContactsEvent;
    }
}
