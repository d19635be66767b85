/*
 * Builds a ConferenceInvitedContactsEvent from an invited-contacts extension. Id and type come
 * from conf-call-info, and each item element becomes a RoomMember appended in document order.
 * Parsing ends only at a closing invitedContacts tag, so both conf-call-info and the items after
 * it are read.
 */
package org.jivesoftware.smackx.ConferencePackets;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ConferenceInvitedContactsProvider  extends ExtensionElementProvider<ConferenceInvitedContactsEvent> {
    @Override
    public ConferenceInvitedContactsEvent parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        ConferenceInvitedContactsEvent conferenceInvitedContactsEvent = new ConferenceInvitedContactsEvent();

        boolean done =false;

        while (!done){
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG){
                if (parser.getName().equals("conf-call-info")){
                    conferenceInvitedContactsEvent.id = parser.getAttributeValue("", "id");
                    conferenceInvitedContactsEvent.type = parser.getAttributeValue("", "type");
                }else {
                    // Each item start tag adds a new member, so duplicates are kept; for example,
                    // two item tags with the same jid give two list entries.
                    if (parser.getName().equals("item")){
                        RoomMember roomMember=new RoomMember();
                        // All four attributes are read from the empty namespace; any that is
                        // absent leaves that RoomMember field null.
                        roomMember.jid = parser.getAttributeValue("", "jid");
                        roomMember.name = parser.getAttributeValue("", "name");
                        roomMember.status = parser.getAttributeValue("", "status");
                        roomMember.type = parser.getAttributeValue("", "type");
                        conferenceInvitedContactsEvent.roomMembers.add(roomMember);
                    }
                }
            }else if (eventType == XmlPullParser.END_TAG){
                // The closing conf-call-info tag does not end the loop; only invitedContacts does,
                // after all items have been collected.
                if (parser.getName().equals("invitedContacts")){
                    done = true;
                }

            }

        }
        return conferenceInvitedContactsEvent;
    }
}
