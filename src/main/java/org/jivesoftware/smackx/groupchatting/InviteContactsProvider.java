/*
 * Parses an invite x element into an InviteContactsEvent. The invitedContacts and oldMembers
 * wrapper elements create their lists. Each item or oldItem start tag builds a member from its
 * attributes, and that element's end tag adds the member to the matching list. The loop ends at
 * the first end tag named x.
 */
package org.jivesoftware.smackx.groupchatting;

import java.io.IOException;
import java.util.ArrayList;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class InviteContactsProvider extends ExtensionElementProvider<InviteContactsEvent> {

    public InviteContactsProvider() {
        super();
    }

    public InviteContactsEvent parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        InviteContactsEvent inviteContactsEvent = new InviteContactsEvent();

        boolean done = false;
        // Shared between start and end tags, so the member built at an item or oldItem start tag
        // is the one added at its end tag.
        XmppGroupMember member = null;
        // Read before the first next call, while the parser still sits on the x start tag; this
        // timestamp becomes the join time of every member.
        String joinTime = parser.getAttributeValue("","timeStamp");
        int eventType;
        while (!done) {

            eventType = parser.next();

            if (eventType == XmlPullParser.START_TAG) {
                if(parser.getName().equals("invitedContacts")) {
                    inviteContactsEvent.invitedContacts = new ArrayList<>();
                }
                if(parser.getName().equals("oldMembers")) {
                    inviteContactsEvent.oldMembers = new ArrayList<>();
                }
                if(parser.getName().equals("item")) {
                    member = new XmppGroupMember();
                    // Keeps the part before the first @, then removes every "sf" and every "+":
                    // for example, "+sf123@host" gives "+sf123", then "+123", then "123".
                    member.jid = parser.getAttributeValue("","jid").split("@")[0]
                        .replace("sf","").replace("+","");
                    member.joinTime = joinTime;
                    member.name = parser.getAttributeValue("","memberName");
                    member.role = parser.getAttributeValue("","memberRole");
                    member.imageURL = parser.getAttributeValue("","memberImageUrlLR");
                    member.imageId = parser.getAttributeValue("","memberImageId");
                    member.publicKey = parser.getAttributeValue("","pub-key");
                }
                if(parser.getName().equals("oldItem")) {
                    member = new XmppGroupMember();
                    member.jid = parser.getAttributeValue("","jid").split("@")[0]
                            .replace("sf","").replace("+","");
                    member.joinTime = joinTime;
                    member.name = parser.getAttributeValue("","memberName");
                    member.role = parser.getAttributeValue("","memberRole");
                    member.imageURL = parser.getAttributeValue("","memberImageUrlLR");
                    member.imageId = parser.getAttributeValue("","memberImageId");
                    member.publicKey = parser.getAttributeValue("","pub-key");
                }
            }

            else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("item")) {
                    // With no invitedContacts element before it, this break exits the whole while
                    // loop, and the event is returned with whatever was gathered so far.
                    if(inviteContactsEvent.invitedContacts==null)
                        break;
                    inviteContactsEvent.invitedContacts.add(member);
                }
                if (parser.getName().equals("oldItem")) {
                    inviteContactsEvent.oldMembers.add(member);
                }
                if (parser.getName().equals("x")) {
                    done = true;
                }
            }
        }
        return inviteContactsEvent;
    }
}
