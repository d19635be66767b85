/*
 * Expands one archived group event into one XmppMessage per member and appends each to the
 * caller's list; the event's body lists member addresses separated by commas. Kicks and
 * invitations go through the same steps. They differ only in the text resource and in the tenth
 * constructor argument: 13 for kicks, 12 for invitations. The logged-in user's own entry gets its
 * own text and a different sixth argument. The caller's encryption, delivery, seen and sender
 * values are copied onto every message produced.
 */
package com.mitevan.controller.ChatController;

import com.mitevan.R;
import com.mitevan.model.GroupMember;
import com.mitevan.model.UserProfile;
import com.mitevan.model.XmppMessage;
import com.mitevan.view.BlaBlaApplication;

import java.util.ArrayList;
import java.util.Date;

import org.jivesoftware.smackx.archive.ArchiveEvent;

public class ArchiveUtil {

    /**
     * Adds exactly one message per comma-separated entry in body, all sharing the archive event's
     * message id and the given time; nothing already in archivedMessages is touched.
     */
    public static void handleKickedMembersFromArchive(ArrayList<XmppMessage> archivedMessages, int encryptionStatus, ArchiveEvent archiveEvent,
                                                      String body, int status, Date deliveredTime, Date SeenTime, String to, Date time,
                                                      String memberName) {
        // Each entry needs at least two characters before its first "@"; a shorter one throws
        // StringIndexOutOfBoundsException below, and so does the single empty entry that an empty
        // body gives.
        String[] ids = body.split(",");
        for (int j = 0; j < ids.length; j++) {
            GroupMember member = new GroupMember();
            member.groupId = to;
            // The member id is the part before "@" without its first two characters, so
            // "ab123@host" gives "123". The logged-in number also drops its first two characters
            // before the comparison.
            member.memberId = ids[j].split("@")[0].substring(2);
            member.joinTime = time;
            XmppMessage tempMessage;
            // Only the logged-in user's own entry gets 2 in the sixth argument and the "you" text;
            // everyone else gets 1 and the text of the live kick notice.
            if (UserProfile.loggedInAccount.userNumber.substring(2).equals(member.memberId)) {
                tempMessage = new XmppMessage(archiveEvent.messageId, to, member.memberId, BlaBlaApplication.getInstance().getString(R.string.you_were_kicked_out),
                        time, 2, 1, 1, 2,
                        13, null, null, null, null, null, 0, "-1");
                archivedMessages.add(tempMessage);
            } else {
                tempMessage = new XmppMessage(archiveEvent.messageId, to, member.memberId, BlaBlaApplication.getInstance().getString(R.string.kick_out),
                        time, 1, 1, 1, 2,
                        13, null, null, null, null, null, 0, "-1");
                archivedMessages.add(tempMessage);
            }
            // These fields are set after the add, and the listed entry still gets them because the
            // list holds the same object.
            tempMessage.encryptionStatusType = encryptionStatus;
            tempMessage.deliveryStatus = status;
            tempMessage.deliverytime = deliveredTime;
            tempMessage.seenTime = SeenTime;
            tempMessage.senderName = memberName;
        }
    }

    public static void handleInvitedMembersFromArchive(ArrayList<XmppMessage> archivedMessages, int encryptionStatus, ArchiveEvent archiveEvent,
                                                       String body, int status, Date deliveredTime, Date SeenTime, String to, Date time,
                                                       String memberName) {
        String[] ids = body.split(",");
        for (int j = 0; j < ids.length; j++) {
            GroupMember member = new GroupMember();
            member.groupId = to;
            member.memberId = ids[j].split("@")[0].substring(2);
            member.joinTime = time;
            XmppMessage tempMessage;
            // Same self check as in the kick handler, using the joined texts instead.
            if (UserProfile.loggedInAccount.userNumber.substring(2).equals(member.memberId)) {
                tempMessage = new XmppMessage(archiveEvent.messageId, to, member.memberId, BlaBlaApplication.getInstance().getString(R.string.you_joined),
                        time, 2, 1, 1, 2,
                        12, null, null, null, null, null, 0, "-1");
                archivedMessages.add(tempMessage);
            } else {
                tempMessage = new XmppMessage(archiveEvent.messageId, to, member.memberId, BlaBlaApplication.getInstance().getString(R.string.joined),
                        time, 1, 1, 1, 2,
                        12, null, null, null, null, null, 0, "-1");
                archivedMessages.add(tempMessage);
            }
            tempMessage.encryptionStatusType = encryptionStatus;
            tempMessage.deliveryStatus = status;
            tempMessage.deliverytime = deliveredTime;
            tempMessage.seenTime = SeenTime;
            tempMessage.senderName = memberName;
        }
    }
}
