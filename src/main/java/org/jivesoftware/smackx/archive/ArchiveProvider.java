/*
 * Parses an archive-retrieval x element into an ArchiveMessageEvent by pulling events one at a
 * time. Each messageItem start tag creates a fresh ArchiveEvent from its attributes. The listed
 * child elements then fill its text fields, and the messageItem end tag appends it to the result
 * list. Parsing stops at the first end tag named x, leaving the parser on that tag.
 */
package org.jivesoftware.smackx.archive;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ArchiveProvider extends ExtensionElementProvider<ArchiveMessageEvent> {

    public ArchiveProvider() {
        super();
    }

    public ArchiveMessageEvent parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        ArchiveMessageEvent archivedMessage  = new ArchiveMessageEvent();
        // Current entry, kept across loop turns so that child elements between a messageItem start
        // and end tag land on the same object.
        ArchiveEvent archiveEventDetails = null;

        boolean done = false;
        int eventType;
        while (!done) {

            eventType = parser.next();

            if (eventType == XmlPullParser.START_TAG) {
                // Attributes are looked up with an empty namespace and exact spelling, so SeenTime
                // and deliverytime must appear with that case. An absent attribute sets its field
                // to null, replacing the empty default.
                if(parser.getName().equals("messageItem")) {

                    archiveEventDetails = new ArchiveEvent();
                    archiveEventDetails.from =  parser.getAttributeValue("", "from");
                    archiveEventDetails.to =  parser.getAttributeValue("", "to");
                    archiveEventDetails.groupJid =  parser.getAttributeValue("", "groupJid");
                    archiveEventDetails.messageId =  parser.getAttributeValue("", "xmppId");
                    archiveEventDetails.stamp =  parser.getAttributeValue("", "timeStamp");
                    archiveEventDetails.messageStatus =  parser.getAttributeValue("", "dflag");
                    archiveEventDetails.eventType =  parser.getAttributeValue("", "eventtype");
                    archiveEventDetails.deliveryTime =  parser.getAttributeValue("", "deliverytime");
                    archiveEventDetails.seenTime =  parser.getAttributeValue("", "SeenTime");
                    archiveEventDetails.groupSubject =  parser.getAttributeValue("", "groupSubject");
                    archiveEventDetails.creationDate = parser.getAttributeValue("", "creationDate");
                    archiveEventDetails.generatedId =  parser.getAttributeValue("", "generatedKey");
                    archiveEventDetails.sign =  parser.getAttributeValue("", "sign");
                }
                else if(parser.getName().equals("body")) {
                    // nextText returns the element's text and leaves the parser on that element's
                    // end tag, so the END_TAG branch below never sees it. Child tags not named
                    // here have no effect, though their end tags still reach that branch.
                    archiveEventDetails.body = parser.nextText();
                }
                else if(parser.getName().equals("fileId")) {
                    archiveEventDetails.fileId = parser.nextText();
                }
                else if(parser.getName().equals("fileType")) {
                    archiveEventDetails.fileType = parser.nextText();
                }
                else if(parser.getName().equals("fileSize")) {
                    archiveEventDetails.fileSize = parser.nextText();
                }
                else if(parser.getName().equals("fileFormat")) {
                    archiveEventDetails.fileFormat = parser.nextText();
                }
                else if(parser.getName().equals("firstLocation")) {
                    archiveEventDetails.firstLocation = parser.nextText();
                }
                else if(parser.getName().equals("secondLocation")) {
                    archiveEventDetails.secondLocation = parser.nextText();
                }
                else if(parser.getName().equals("duration")) {
                    archiveEventDetails.duration = parser.nextText();
                }
                else if(parser.getName().equals("caption")) {
                    archiveEventDetails.caption = parser.nextText();
                }
                else if(parser.getName().equals("name")) {
                    archiveEventDetails.name = parser.nextText();
                }
            }

            else if (eventType == XmlPullParser.END_TAG) {
                // One add per messageItem end tag, so two messageItem elements give a list of two
                // entries in document order.
                if (parser.getName().equals("messageItem")) {
                    archivedMessage.archiveEvent.add(archiveEventDetails);
                }

                else if (parser.getName().equals("x")) {
                    done = true;
                }
            }
        }
        return archivedMessage;
    }
}
