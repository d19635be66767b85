/*
 * Represents one row of the messages table and converts it between SQLite rows and the in-memory
 * fields the chat screens read. Rows arrive through ContentValues (most static queries copy each
 * cursor row into one), through a joined message-and-file cursor with aliased columns, or through
 * explicit arguments. The ContentValues and argument constructors also look the participant up as
 * a group, contact or broadcast. getContentValues is the reverse mapping and feeds insert,
 * insertMultiple and update. Most queries filter by the profile id in UserProfile.loggedInAccount,
 * so that account must be set before any of them run. modifyMessageVariables and the two
 * getAppropriate methods turn event rows into display text taken from string resources.
 */
package com.mitevan.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.mitevan.R;
import com.mitevan.controller.ContactsController;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.EmojiComponents.Emoji;
import com.mitevan.utilities.Log;
import com.mitevan.view.BlaBlaApplication;
import com.mitevan.view.ChatFragment;

import java.util.ArrayList;
import java.util.Date;

/**
 * Sorting a list of these with Collections.sort uses compareTo, which orders by date with the
 * oldest first.
 */
public class XmppMessage implements Comparable<XmppMessage> {

	/**
	 * Codes stored in the content_type column. The constructors mark the group-change,
	 * private-chat, seen and unread-section codes as events, and the ContentValues constructor
	 * also marks call rows. The file queries join to the files table only for the media, location,
	 * vcard and voice codes.
	 */
	public static final int MESSAGE_CONTENT_MESSAGE = 1;
	public static final int MESSAGE_CONTENT_TYPE_SMS = 3;
	public static final int MESSAGE_CONTENT_TYPE_AUDIO = 5;
	public static final int MESSAGE_CONTENT_TYPE_IMAGE = 6;
	public static final int MESSAGE_CONTENT_TYPE_VIDEO = 7;

	public static final int MESSAGE_CONTENT_GROUP_CREATED = 8;
	public static final int MESSAGE_CONTENT_GROUP_SUBJECT_CHANGED = 9;
	public static final int MESSAGE_CONTENT_GROUP_IMAGE_CHANGED = 10;
	public static final int MESSAGE_CONTENT_GROUP_MEMBER_LEFT = 11;
	public static final int MESSAGE_CONTENT_GROUP_MEMBER_JOINED = 12;
	public static final int MESSAGE_CONTENT_GROUP_MEMBER_KICKED = 13;
	public static final int MESSAGE_CONTENT_GROUP_IMAGE_REMOVED = 22;

	public static final int MESSAGE_CONTENT_UN_READ_SECTION = 15;
	public static final int MESSAGE_CONTENT_TYPE_LOCATION = 14;
	public static final int MESSAGE_CONTENT_TYPE_VCARD = 16;
	public static final int MESSAGE_CONTENT_TYPE_VOICE_MESSAGE = 17;
	public static final int MESSAGE_CONTENT_TYPE_ENABLE_PRIVATE_CHAT = 18;
	public static final int MESSAGE_CONTENT_TYPE_DISABLE_PRIVATE_CHAT = 19;
	public static final int MESSAGE_CONTENT_TYPE_SEEN = 20;
	public static final int MESSAGE_CONTENT_TYPE_VIDEO_MESSAGE = 21;
	public static final int MESSAGE_CONTENT_TYPE_STICKER = 23;
	public static final int MESSAGE_CONTENT_TYPE_CALL = 24;
	public static final int MESSAGE_CONTENT_TYPE_EMPTY_VIEW = 25;
	public static final int MESSAGE_CONTENT_TYPE_SPAM = 26;
	public static final int MESSAGE_CONTENT_LOAD_MORE = 27;
	public static final int MESSAGE_CONTENT_LINK_PREVIEW = 28;

	/**
	 * Values of the delivered column. addMultipleMessages also writes MESSAGE_SEEN (2) into this
	 * column.
	 */
	public static final int MESSAGE_DELIVERD = 1;
	public static final int MESSAGE_UNDELIVERD = 0;

	/**
	 * Values of call_status. The display-text methods pick the "called" string for STATUS_ANSWERED
	 * and the "missed" string for any other status, including -1.
	 */
	public static final int STATUS_ANSWERED = 15;
	public static final int STATUS_MISSED = 14;

	/**
	 * Values of the read column. insert forces MESSAGE_READ when the chat screen is open on the
	 * same participant, and getUnRedMessagesForContact selects rows still at MESSAGE_UNREAD.
	 */
	public static final int MESSAGE_READ = 1;
	public static final int MESSAGE_PENDING_SEEN = 4;
	public static final int MESSAGE_PENDING_SEEN_AND_DELIVERED = 5;
	public static final int MESSAGE_SEEN = 2;
	public static final int MESSAGE_FAILED = 3;
	public static final int MESSAGE_UNREAD = 0;

	/**
	 * Values of the type column. getAppropriateString and its HTML variant treat type 1 as
	 * incoming and every other value as the user's own action. didRespond counts both OUTGOING and
	 * PENDING as a reply.
	 */
	public static final int MESSAGE_TYPE_INCOMING = 1;
	public static final int MESSAGE_TYPE_OUTGOING = 2;
	public static final int MESSAGE_TYPE_PENDING_STATUS_CHANGED = 4;
	public static final int MESSAGE_TYPE_PENDING = 5;
	public static final int MESSAGE_TYPE_LOCATION_FAILED = 6;
	public static final int MESSAGE_TYPE_LOCATION_PENDING = 7;

	/**
	 * Values of encryption_status. getDecryptedMessages filters on whichever of these it is given.
	 */
	public static final int ENCRYPTION_STATUS_DONE = 0;
	public static final int ENCRYPTION_STATUS_PENDING = 1;
	/**
	 * Values of the is_group column. The constructors choose the group, contact or broadcast
	 * lookup from this value, and several queries restrict to NORMAL_MESSAGE to cover one-to-one
	 * chats only.
	 */
	public static final int NORMAL_MESSAGE = 1;
	public static final int GROUP_MESSAGE = 2;
	public static final int BROADCAST_MESSAGE = 3;
	public static final int BROADCAST_FORWARD = 3;

	public static final int SMS_FAILED_INSUFFICIENT_BALANCE = 3;

	/**
	 * Host name constants. SERVER is bound to LIVE_SERVER, so code that reads SERVER follows
	 * whatever that constant holds.
	 */
	public static final String TEST_SERVER = "203.0.113.10";
	public static final String LIVE_SERVER = "chat.messaging-app.example";
	public static final String STAGING_SERVER = "chatting.messaging-app.example";
	public static final String FILE_SERVER = "files.messaging-app.example";
	public static final String TEST_FILE_SERVER = "203.0.113.10";
	public static final String SERVER = LIVE_SERVER;
	public static final String FILE_SERVER_NEW = "fs1.messaging-app.example";
	/**
	 * Column names of the messages table. getContentValues, the ContentValues constructor and the
	 * hand-built SQL all read these constants. The Cursor constructor instead spells several
	 * aliases out literally ("xmppId", "messageType", "messageDate", "isGroup", "contentType"), so
	 * those must stay in step with getDetailsFilesMessages.
	 */
	public static final String MESSAGES_TABLE_NAME = "messages";
	public static String FIELD_ID = "_id";
	public static String FIELD_XMPPID = "xmpp_id";
	public static String FIELD_PARTICIPANT = "participant";
	public static String FIELD_SENDER = "sender_jid";
	public static String FIELD_BODY = "message_body";
	public static String FIELD_TYPE = "type";
	public static String FIELD_DATE = "date";
	public static String FIELD_IS_GROUP = "is_group";
	public static String FIELD_READ = "read";
	public static String FIELD_DELIVERED = "delivered";
	public static String FIELD_CONTENT_TYPE = "content_type";
	public static String FIELD_IS_PRIVATE = "is_private";
	public static String FIELD_DELIVERY_TIME = "delivery_time";
	public static String FIELD_SEEN_TIME = "seen_time";
	public static final String FIELD_USER_PROFILE_ID = "user_profile_id";
	public static String FIELD_BROADCAST_XMPPID = "broadcast_id";
	public static String FIELD_CALL_DURATION = "call_duration";
	public static String FIELD_CALL_STATUS = "call_status";
	public static String FIELD_LINK_PREVIEW_IMAGE_URL = "link_image_url";
	public static String FIELD_LINK_PREVIEW_IMAGE_PATH = "link_image_path";
	public static String FIELD_LINK_PREVIEW_DESCRIPTION = "link_description";
	public static String FIELD_LINK_PREVIEW_URL = "link_url";
	public static String FIELD_MESSAGE_ENCRYPTION_STATUS = "encryption_status";
	public static String FIELD_MESSAGE_GENERATED_ID = "generated_id";

	/**
	 * Each persisted field starts at null or -1. getContentValues skips fields still at that
	 * value, so update() on a message whose only field set besides xmppId is readStatus rewrites
	 * read and user_profile_id and leaves every other column as stored.
	 */
	public String xmppId = null;
	public String broadcastXmppId = null;
	public String participant = null;
	public String senderJid = null;
	public String senderName = null;
	/**
	 * Only filled for group messages, from ContactsController.getMember(group, sender). Its
	 * memberName may be overwritten with the local contact name when the sender is a saved
	 * contact.
	 */
	public GroupMember senderMember = null;
	public Date date;
	public String stringDate;
	public MediaFile mediaContent;
	public VcardFile vcardFile;
	/**
	 * Holds the resolved group, contact or broadcast for this row. The 17-argument constructor
	 * sets participantType to 2, 1 or 3 to match. The Cursor constructor leaves it null.
	 */
	public Participant ParticipantObject = null;
	/**
	 * Call fields. They are read from storage only for MESSAGE_CONTENT_TYPE_CALL rows in the
	 * ContentValues constructor, and written only when not -1.
	 */
	public int status = -1;
	public long duration = -1;
	public Boolean moveToSave = false;
	public ArrayList<BroadCastMember> broadCastMembers;

	public String body = null;
	public int type = -1;
	public int readStatus = -1;
	public int deliveryStatus = -1;
	public int contentType = -1;
	public int isGroup = -1;
	public int isPrivate = -1;
	public Date deliverytime = null;
	public Date seenTime = null;
	/**
	 * Unlike the other int fields it starts at 0, not -1. getContentValues never writes it and
	 * always stores the logged-in account id instead.
	 */
	public int userProfileId;
	/**
	 * Link preview data, stored in four nullable columns and copied as-is by every constructor
	 * that reads them.
	 */
	public String linkPreviewImageUrl, linkPreviewDescription, linkPreviewUrl,
			linkPreviewImagePath;
	public int encryptionStatusType = -1;
	public String generatedId;

	/**
	 * View state used by the chat list. It is not part of getContentValues, so it is lost when a
	 * message is reloaded from the database.
	 */
	public boolean showAnimation = false;
	public boolean showMessageDetails = false;
	public boolean isSelected = false;
	public int realPosition = -1;
	public boolean isEvent = false;

	/**
	 * Holds other messages grouped with this one for display. It is never persisted and starts
	 * empty for every instance.
	 */
	public ArrayList<XmppMessage> groupedImages = new ArrayList<XmppMessage>();

	/**
	 * Rendered body with emoji spans, filled by modifyMessageVariables. getEmojiText falls back to
	 * the raw body while it is null.
	 */
	private CharSequence emojiText;

	public XmppMessage() {
	}

	/**
	 * Builds a message from a ContentValues row, usually copied from a cursor by
	 * DatabaseUtils.cursorRowToContentValues. Absent string columns keep the null default, and an
	 * int column holding -1 keeps the field default. It then resolves the participant through
	 * ContactsController or the Contact lookup, so it does database or cache work and is not a
	 * plain copy.
	 */
	public XmppMessage(ContentValues cv) {
		this.xmppId = cv.getAsString(XmppMessage.FIELD_XMPPID) == null ? this.xmppId
				: cv.getAsString(XmppMessage.FIELD_XMPPID);
		this.broadcastXmppId = cv.getAsString(XmppMessage.FIELD_BROADCAST_XMPPID) == null ? this.broadcastXmppId
				: cv.getAsString(XmppMessage.FIELD_BROADCAST_XMPPID);
		// A stored -1 keeps the field at its default of 0, not -1.
		this.userProfileId = cv.getAsInteger(XmppMessage.FIELD_USER_PROFILE_ID) == -1 ? this.userProfileId
				: cv.getAsInteger(XmppMessage.FIELD_USER_PROFILE_ID);
		this.participant = cv.getAsString(XmppMessage.FIELD_PARTICIPANT) == null ? this.participant
				: cv.getAsString(XmppMessage.FIELD_PARTICIPANT);
		this.senderJid = cv.getAsString(XmppMessage.FIELD_SENDER) == null ? this.senderJid
				: cv.getAsString(XmppMessage.FIELD_SENDER);
		this.body = cv.getAsString(XmppMessage.FIELD_BODY) == null ? this.body
				: cv.getAsString(XmppMessage.FIELD_BODY);
		// Missing timestamps become null Dates. Stored values are epoch milliseconds, as written
		// by getContentValues via getTime().
		this.date = cv.getAsLong(XmppMessage.FIELD_DATE) == null ? null
				: new Date(cv.getAsLong(XmppMessage.FIELD_DATE));
		this.type = cv.getAsInteger(XmppMessage.FIELD_TYPE) == -1 ? this.type
				: cv.getAsInteger(XmppMessage.FIELD_TYPE);
		this.isPrivate = cv.getAsInteger(XmppMessage.FIELD_IS_PRIVATE) == -1 ? this.isPrivate
				: cv.getAsInteger(XmppMessage.FIELD_IS_PRIVATE);
		this.deliverytime = cv.getAsLong(XmppMessage.FIELD_DELIVERY_TIME) == null ? null
				: new Date(cv.getAsLong(XmppMessage.FIELD_DELIVERY_TIME));
		this.seenTime = cv.getAsLong(XmppMessage.FIELD_SEEN_TIME) == null ? null
				: new Date(cv.getAsLong(XmppMessage.FIELD_SEEN_TIME));
		// These four columns are unboxed straight into ints with no -1 or null check, unlike the
		// fields above.
		this.readStatus = cv.getAsInteger(XmppMessage.FIELD_READ);
		this.deliveryStatus = cv.getAsInteger(XmppMessage.FIELD_DELIVERED);
		this.isGroup = cv.getAsInteger(XmppMessage.FIELD_IS_GROUP);
		this.contentType = cv.getAsInteger(XmppMessage.FIELD_CONTENT_TYPE);
		// Group rows resolve the group object and the sending member. The participant holds the
		// group id and senderJid the member.
		if (isGroup == GROUP_MESSAGE) {
			ParticipantObject = ContactsController.getInstance().getGroup(
					participant);
			if (ParticipantObject != null)
				ParticipantObject.participantType = 2;
			senderMember = ContactsController.getInstance().getMember(
					participant, senderJid);
			// A sender found among local contacts with type 1 or 2 replaces the member's name with
			// the contact's name, so saved names take precedence over group nicknames.
			com.mitevan.data.room.model.Contact con = ContactsController.getInstance()
					.getContactFromLocalArray(senderJid);
			if (con != null
					&& senderMember != null
					&& (con.type == 1 || con.type == 2))
				senderMember.memberName = con.name;
		} else {
			// Every non-group row, broadcasts included, is looked up as a contact here, and
			// participantType is left unchanged.
			ParticipantObject = Contact
					.getContactWithFileByNumber(participant);
		}

		// Event rows render as centered system text. This list includes MESSAGE_CONTENT_TYPE_CALL,
		// which the Cursor constructor's list does not.
		if (this.contentType == MESSAGE_CONTENT_TYPE_SEEN
				|| this.contentType == MESSAGE_CONTENT_UN_READ_SECTION
				|| this.contentType == MESSAGE_CONTENT_TYPE_ENABLE_PRIVATE_CHAT
				|| this.contentType == MESSAGE_CONTENT_TYPE_DISABLE_PRIVATE_CHAT
				|| this.contentType == MESSAGE_CONTENT_GROUP_CREATED
				|| this.contentType == MESSAGE_CONTENT_GROUP_IMAGE_CHANGED
				|| this.contentType == MESSAGE_CONTENT_GROUP_MEMBER_JOINED
				|| this.contentType == MESSAGE_CONTENT_GROUP_MEMBER_KICKED
				|| this.contentType == MESSAGE_CONTENT_GROUP_MEMBER_LEFT
				|| this.contentType == MESSAGE_CONTENT_TYPE_CALL
				|| this.contentType == MESSAGE_CONTENT_GROUP_SUBJECT_CHANGED
				|| this.contentType == MESSAGE_CONTENT_GROUP_IMAGE_REMOVED) {
			isEvent = true;
		}
		// Call columns are read only for call rows. Duration is taken only when a status was
		// found; with a stored status of -1 both keep their -1 defaults.
		if (this.contentType == MESSAGE_CONTENT_TYPE_CALL) {
			this.status = cv.getAsInteger(XmppMessage.FIELD_CALL_STATUS) == -1 ? this.status
					: cv.getAsInteger(XmppMessage.FIELD_CALL_STATUS);
			this.duration = (status == -1) ? this.duration : cv
					.getAsLong(XmppMessage.FIELD_CALL_DURATION);
		}

		this.linkPreviewImageUrl = cv
				.getAsString(XmppMessage.FIELD_LINK_PREVIEW_IMAGE_URL) == null ? this.linkPreviewImageUrl
				: cv.getAsString(XmppMessage.FIELD_LINK_PREVIEW_IMAGE_URL);

		this.linkPreviewDescription = cv
				.getAsString(XmppMessage.FIELD_LINK_PREVIEW_DESCRIPTION) == null ? this.linkPreviewDescription
				: cv.getAsString(XmppMessage.FIELD_LINK_PREVIEW_DESCRIPTION);

		this.linkPreviewUrl = cv
				.getAsString(XmppMessage.FIELD_LINK_PREVIEW_URL) == null ? this.linkPreviewUrl
				: cv.getAsString(XmppMessage.FIELD_LINK_PREVIEW_URL);

		this.linkPreviewImagePath = cv
				.getAsString(XmppMessage.FIELD_LINK_PREVIEW_IMAGE_PATH) == null ? this.linkPreviewImagePath
				: cv.getAsString(XmppMessage.FIELD_LINK_PREVIEW_IMAGE_PATH);

		// Same -1 sentinel rule as the other ints: a stored -1 leaves the field at -1.
		this.encryptionStatusType = cv
				.getAsInteger(XmppMessage.FIELD_MESSAGE_ENCRYPTION_STATUS) == -1 ? this.encryptionStatusType
				: cv.getAsInteger(XmppMessage.FIELD_MESSAGE_ENCRYPTION_STATUS);

		this.generatedId = cv
				.getAsString(XmppMessage.FIELD_MESSAGE_GENERATED_ID) == null ? this.generatedId
				: cv.getAsString(XmppMessage.FIELD_MESSAGE_GENERATED_ID);

	}

	/**
	 * Builds a message from a cursor row shaped like getDetailsFilesMessages' query, where message
	 * columns carry aliases and file columns their own names. Each column is read only when not
	 * SQL NULL, so fields keep their null or -1 defaults otherwise. No participant lookup happens
	 * here.
	 */
	public XmppMessage(Cursor cr) {
		if (!cr.isNull(cr.getColumnIndex("xmppId")))
			xmppId = cr.getString(cr.getColumnIndex("xmppId"));
		if (!cr.isNull(cr.getColumnIndex(XmppMessage.FIELD_BROADCAST_XMPPID)))
			broadcastXmppId = cr.getString(cr
					.getColumnIndex(XmppMessage.FIELD_BROADCAST_XMPPID));
		if (!cr.isNull(cr.getColumnIndex(XmppMessage.FIELD_PARTICIPANT)))
			participant = cr.getString(cr
					.getColumnIndex(XmppMessage.FIELD_PARTICIPANT));
		if (!cr.isNull(cr.getColumnIndex(XmppMessage.FIELD_SENDER)))
			senderJid = cr.getString(cr
					.getColumnIndex(XmppMessage.FIELD_SENDER));
		// Aliased to messageType because the joined files table also has a "type" column, which is
		// read below into mediaContent.type.
		if (!cr.isNull(cr.getColumnIndex("messageType")))
			type = cr.getInt(cr.getColumnIndex("messageType"));
		if (!cr.isNull(cr.getColumnIndex("messageDate")))
			date = new Date(cr.getLong(cr.getColumnIndex("messageDate")));
		if (!cr.isNull(cr.getColumnIndex("isGroup")))
			isGroup = cr.getInt(cr.getColumnIndex("isGroup"));
		if (!cr.isNull(cr.getColumnIndex("read")))
			readStatus = cr.getInt(cr.getColumnIndex("read"));
		if (!cr.isNull(cr.getColumnIndex("delivered")))
			deliveryStatus = cr.getInt(cr.getColumnIndex("delivered"));
		// isEvent is set only when contentType is present. Call rows are not in this list.
		if (!cr.isNull(cr.getColumnIndex("contentType"))) {
			contentType = cr.getInt(cr.getColumnIndex("contentType"));
			if (contentType == MESSAGE_CONTENT_TYPE_SEEN
					|| contentType == MESSAGE_CONTENT_UN_READ_SECTION
					|| contentType == MESSAGE_CONTENT_TYPE_ENABLE_PRIVATE_CHAT
					|| contentType == MESSAGE_CONTENT_TYPE_DISABLE_PRIVATE_CHAT
					|| contentType == MESSAGE_CONTENT_GROUP_CREATED
					|| contentType == MESSAGE_CONTENT_GROUP_IMAGE_CHANGED
					|| contentType == MESSAGE_CONTENT_GROUP_MEMBER_JOINED
					|| contentType == MESSAGE_CONTENT_GROUP_MEMBER_KICKED
					|| contentType == MESSAGE_CONTENT_GROUP_MEMBER_LEFT
					|| contentType == MESSAGE_CONTENT_GROUP_SUBJECT_CHANGED
					|| contentType == MESSAGE_CONTENT_GROUP_IMAGE_REMOVED) {
				isEvent = true;
			}
		}
		if (!cr.isNull(cr.getColumnIndex(XmppMessage.FIELD_IS_PRIVATE)))
			isPrivate = cr.getInt(cr
					.getColumnIndex(XmppMessage.FIELD_IS_PRIVATE));

		if (!cr.isNull(cr.getColumnIndex(XmppMessage.FIELD_DELIVERY_TIME)))
			deliverytime = new Date(cr.getLong(cr
					.getColumnIndex(XmppMessage.FIELD_DELIVERY_TIME)));
		if (!cr.isNull(cr.getColumnIndex(XmppMessage.FIELD_SEEN_TIME)))
			seenTime = new Date(cr.getLong(cr
					.getColumnIndex(XmppMessage.FIELD_SEEN_TIME)));
		// Call data comes from the message columns call_duration and call_status. The unqualified
		// "duration" and "status" further down belong to the files table.
		if (!cr.isNull(cr.getColumnIndex("call_duration")))
			duration = cr.getLong(cr.getColumnIndex("call_duration"));
		if (!cr.isNull(cr.getColumnIndex("call_status")))
			status = cr.getInt(cr.getColumnIndex("call_status"));
		// A non-null file_id means the row joined a files row, so a MediaFile is built. Without it
		// mediaContent stays null and the file columns are not read.
		if (!cr.isNull(cr.getColumnIndex("file_id"))) {
			mediaContent = new MediaFile();
			mediaContent.id = cr
					.getInt(cr.getColumnIndex("file_id"));
			if (!cr.isNull(cr.getColumnIndex("direction")))
				mediaContent.direction = cr.getInt(cr
						.getColumnIndex("direction"));
			if (!cr.isNull(cr.getColumnIndex("type")))
				mediaContent.type = cr.getInt(cr
						.getColumnIndex("type"));
			if (!cr.isNull(cr.getColumnIndex("status")))
				mediaContent.status = cr.getInt(cr
						.getColumnIndex("status"));
			if (!cr.isNull(cr
					.getColumnIndex("first_local_location")))
				mediaContent.firstLocalLocation = cr.getString(cr
						.getColumnIndex("first_local_location"));
			if (!cr.isNull(cr
					.getColumnIndex("second_local_location")))
				mediaContent.secondLocalLocation = cr.getString(cr
						.getColumnIndex("second_local_location"));
			if (!cr.isNull(cr
					.getColumnIndex("remote_location")))
				mediaContent.remoteLocation = cr.getString(cr
						.getColumnIndex("remote_location"));
			if (!cr.isNull(cr
					.getColumnIndex("second_remote_location")))
				mediaContent.secondRemoteLocation = cr.getString(cr
						.getColumnIndex("second_remote_location"));
			// file_size and duration are kept as strings on MediaFile, exactly as read from the
			// cursor.
			if (!cr.isNull(cr.getColumnIndex("file_size")))
				mediaContent.fileSize = cr.getString(cr
						.getColumnIndex("file_size"));
			if (!cr.isNull(cr.getColumnIndex("duration")))
				mediaContent.duration = cr.getString(cr
						.getColumnIndex("duration"));
			if (!cr.isNull(cr.getColumnIndex("caption")))
				mediaContent.caption = cr.getString(cr
						.getColumnIndex("caption"));
			if (!cr.isNull(cr.getColumnIndex("file_format")))
				mediaContent.format = cr.getString(cr
						.getColumnIndex("file_format"));
			if (!cr.isNull(cr.getColumnIndex("file_title")))
				mediaContent.title = cr.getString(cr
						.getColumnIndex("file_title"));
		}

		if (!cr.isNull(cr
				.getColumnIndex(XmppMessage.FIELD_LINK_PREVIEW_IMAGE_URL)))
			linkPreviewImageUrl = cr.getString(cr
					.getColumnIndex(XmppMessage.FIELD_LINK_PREVIEW_IMAGE_URL));

		if (!cr.isNull(cr
				.getColumnIndex(XmppMessage.FIELD_LINK_PREVIEW_DESCRIPTION)))
			linkPreviewDescription = cr.getString(cr
					.getColumnIndex(XmppMessage.FIELD_LINK_PREVIEW_DESCRIPTION));

		if (!cr.isNull(cr.getColumnIndex(XmppMessage.FIELD_LINK_PREVIEW_URL)))
			linkPreviewUrl = cr.getString(cr
					.getColumnIndex(XmppMessage.FIELD_LINK_PREVIEW_URL));

		if (!cr.isNull(cr
				.getColumnIndex(XmppMessage.FIELD_LINK_PREVIEW_IMAGE_PATH)))
			linkPreviewImagePath = cr
					.getString(cr
							.getColumnIndex(XmppMessage.FIELD_LINK_PREVIEW_IMAGE_PATH));

		if (!cr.isNull(cr
				.getColumnIndex(XmppMessage.FIELD_MESSAGE_ENCRYPTION_STATUS)))
			encryptionStatusType = cr
					.getInt(cr.getColumnIndex(XmppMessage.FIELD_MESSAGE_ENCRYPTION_STATUS));

		if (!cr.isNull(cr.getColumnIndex(XmppMessage.FIELD_MESSAGE_GENERATED_ID)))
			generatedId = cr.getString(cr.getColumnIndex(XmppMessage.FIELD_MESSAGE_GENERATED_ID));
		
	}

	/**
	 * Builds a message from explicit values and resolves the participant by isGroup: 2 gives a
	 * group, 1 a contact, and any other value a broadcast. Each resolved object gets the matching
	 * participantType of 2, 1 or 3. isPrivate, call status and duration stay -1.
	 */
	public XmppMessage(String aXmppId, String participant, String senderJid,
			String aBody, Date aDate, int aType, int aread, int adelivered,
			int isGroup, int acontentType, String broadcastXmppId,
			String linkPreviewImageUrl, String linkPreviewUrl,
			String linkPreviewDescription, String linkPreviewImagePath,
			int encryptionStatus, String generatedId) {
		this.xmppId = aXmppId;
		this.broadcastXmppId = broadcastXmppId;
		this.participant = participant;
		this.senderJid = senderJid;
		this.body = aBody;
		this.date = aDate;
		this.type = aType;
		this.readStatus = aread;
		this.deliveryStatus = adelivered;
		this.isGroup = isGroup;
		this.contentType = acontentType;
		if (isGroup == GROUP_MESSAGE) {
			ParticipantObject = ContactsController.getInstance().getGroup(
					participant);
			senderMember = ContactsController.getInstance().getMember(
					participant, senderJid);
			com.mitevan.data.room.model.Contact con = ContactsController.getInstance()
					.getContactFromLocalArray(senderJid);
			if (con != null
					&& senderMember != null
					&& (con.type == 1 || con.type == 2))
				senderMember.memberName = con.name;
			// participantType is set only when the group lookup found something. A null
			// ParticipantObject stays null.
			if (ParticipantObject != null
					)
				ParticipantObject.participantType = 2;
		} else if (isGroup == NORMAL_MESSAGE) {
			ParticipantObject = Contact
					.getContactWithFileByNumber(participant);

			if (ParticipantObject != null)
				ParticipantObject.participantType = 1;
		} else {
			// Any isGroup other than 1 or 2, not just BROADCAST_MESSAGE, is treated as a broadcast
			// id.
			ParticipantObject = BroadCast
					.getBroadCastById(participant);

			if (ParticipantObject != null)
				ParticipantObject.participantType = 3;
			// In this constructor isEvent is set only inside the broadcast branch, so group and
			// normal messages built here keep isEvent false.
			if (contentType == MESSAGE_CONTENT_TYPE_SEEN
					|| contentType == MESSAGE_CONTENT_UN_READ_SECTION
					|| contentType == MESSAGE_CONTENT_GROUP_CREATED
					|| contentType == MESSAGE_CONTENT_GROUP_IMAGE_CHANGED
					|| contentType == MESSAGE_CONTENT_GROUP_MEMBER_JOINED
					|| contentType == MESSAGE_CONTENT_GROUP_MEMBER_KICKED
					|| contentType == MESSAGE_CONTENT_GROUP_MEMBER_LEFT
					|| contentType == MESSAGE_CONTENT_GROUP_SUBJECT_CHANGED
					|| contentType == MESSAGE_CONTENT_GROUP_IMAGE_REMOVED) {
				isEvent = true;
			}
		}
		this.linkPreviewImageUrl = linkPreviewImageUrl;
		this.linkPreviewUrl = linkPreviewUrl;
		this.linkPreviewDescription = linkPreviewDescription;
		this.linkPreviewImagePath = linkPreviewImagePath;
		this.encryptionStatusType = encryptionStatus;
		this.generatedId = generatedId;
	}

	/**
	 * Builds a one-to-one message, with isGroup fixed to NORMAL_MESSAGE, carrying call duration
	 * and status. It looks the participant up as a contact but does not set participantType.
	 * broadcastXmppId, link preview fields and encryption status stay at their defaults.
	 */
	public XmppMessage(String aXmppId, String participant, String senderJid,
			String aBody, Date aDate, int aType, int aread, int adelivered,
			int acontentType, long duration, int status) {
		this.xmppId = aXmppId;
		this.participant = participant;
		this.senderJid = senderJid;
		this.body = aBody;
		this.date = aDate;
		this.type = aType;
		this.readStatus = aread;
		this.deliveryStatus = adelivered;
		this.isGroup = NORMAL_MESSAGE;
		this.contentType = acontentType;

		ParticipantObject = Contact
				.getContactWithFileByNumber(participant);
		this.duration = duration;
		this.status = status;

	}

	/**
	 * Reverse of the ContentValues constructor. It puts only fields that differ from their null or
	 * -1 defaults, so a partly filled message used with update changes only those columns.
	 * mediaContent, the UI flags and groupedImages are not written.
	 */
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		if (xmppId != null)
			cv.put(XmppMessage.FIELD_XMPPID, xmppId);
		if (broadcastXmppId != null)
			cv.put(XmppMessage.FIELD_BROADCAST_XMPPID, broadcastXmppId);
		// Always written, and taken from the logged-in account rather than the userProfileId
		// field. A message loaded for one profile and saved while another is logged in is stored
		// under the current one.
		cv.put(XmppMessage.FIELD_USER_PROFILE_ID,
				UserProfile.loggedInAccount.id);
		if (participant != null)
			cv.put(XmppMessage.FIELD_PARTICIPANT, participant);
		if (senderJid != null)
			cv.put(XmppMessage.FIELD_SENDER, senderJid);
		if (body != null)
			cv.put(XmppMessage.FIELD_BODY, body);
		if (type != -1)
			cv.put(XmppMessage.FIELD_TYPE, type);
		if (date != null)
			cv.put(XmppMessage.FIELD_DATE, date.getTime());
		if (readStatus != -1)
			cv.put(XmppMessage.FIELD_READ, readStatus);
		if (deliveryStatus != -1)
			cv.put(XmppMessage.FIELD_DELIVERED, deliveryStatus);
		if (isGroup != -1)
			cv.put(XmppMessage.FIELD_IS_GROUP, isGroup);
		if (contentType != -1)
			cv.put(XmppMessage.FIELD_CONTENT_TYPE, contentType);
		if (isPrivate != -1)
			cv.put(XmppMessage.FIELD_IS_PRIVATE, isPrivate);
		if (deliverytime != null)
			cv.put(XmppMessage.FIELD_DELIVERY_TIME, deliverytime.getTime());
		if (seenTime != null)
			cv.put(XmppMessage.FIELD_SEEN_TIME, seenTime.getTime());
		// A duration of 0 is written; only -1 is skipped.
		if (duration != -1)
			cv.put(FIELD_CALL_DURATION, duration);
		if (status != -1)
			cv.put(FIELD_CALL_STATUS, status);
		if (linkPreviewImageUrl != null)
			cv.put(FIELD_LINK_PREVIEW_IMAGE_URL, linkPreviewImageUrl);
		if (linkPreviewImagePath != null)
			cv.put(FIELD_LINK_PREVIEW_IMAGE_PATH, linkPreviewImagePath);
		if (linkPreviewDescription != null)
			cv.put(FIELD_LINK_PREVIEW_DESCRIPTION, linkPreviewDescription);
		if (linkPreviewUrl != null)
			cv.put(FIELD_LINK_PREVIEW_URL, linkPreviewUrl);
		if (encryptionStatusType != -1)
			cv.put(FIELD_MESSAGE_ENCRYPTION_STATUS, encryptionStatusType);
		if (generatedId != null)
			cv.put(FIELD_MESSAGE_GENERATED_ID, generatedId);
		return cv;
	}

	/**
	 * Returns the emoji-rendered text once modifyMessageVariables has set it, otherwise the plain
	 * body, which may itself be null.
	 */
	public CharSequence getEmojiText() {
		return emojiText != null ? emojiText : body;
	}

	public void setEmojiText(CharSequence message) {
		emojiText = message;
	}

	/**
	 * Returns the row id that DataBaseCreator.insert reports. If the chat screen is open on this
	 * same participant, the row is saved as read, so it never counts as unread.
	 */
	public long insert() {
		if (ChatFragment.isChatScreenRunning && ChatFragment.participantNumber.equals(participant))
		{
			readStatus = MESSAGE_READ;
		}
		return DataBaseCreator.getInstance().insert(MESSAGES_TABLE_NAME,
				getContentValues());
	}

	/**
	 * Inserts all messages in one transaction. Null entries are skipped and an empty or null list
	 * returns at once. If any insert throws, the index reached is logged, setTransactionSuccessful
	 * is never called, and endTransaction in finally rolls the whole batch back.
	 */
	public static void insertMultiple(ArrayList<XmppMessage> xmppMessages) {
		if (xmppMessages == null || xmppMessages.isEmpty())
			return;
		int i = 0;
		try {
			DataBaseCreator.getInstance().db.beginTransaction();
			for (i = 0; i < xmppMessages.size(); i++) {
				if (xmppMessages.get(i) != null)
					DataBaseCreator.getInstance().insert(
							XmppMessage.MESSAGES_TABLE_NAME,
							xmppMessages.get(i).getContentValues());
			}
			DataBaseCreator.getInstance().db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.normal("exception in index=> " + i);
			Log.exception(e);
		} finally {
			DataBaseCreator.getInstance().db.endTransaction();
		}
	}

	/**
	 * Matches the row by the logged-in profile id and xmppId. A null xmppId goes through
	 * String.valueOf and becomes the text 'null', so it would match only a row whose xmpp_id is
	 * that literal string.
	 */
	public boolean update() {
		return DataBaseCreator.getInstance().update(
				XmppMessage.MESSAGES_TABLE_NAME,
				XmppMessage.FIELD_USER_PROFILE_ID + " = "
						+ UserProfile.loggedInAccount.id + " And "
						+ XmppMessage.FIELD_XMPPID + " = "
						+ DatabaseUtils.sqlEscapeString(String.valueOf(xmppId)),
				getContentValues());
	}

	/**
	 * Deletes the single message row matching profile id and xmppId, under the same 'null' text
	 * rule as update.
	 */
	public boolean delete() {
		return DataBaseCreator.getInstance().delete(
				XmppMessage.MESSAGES_TABLE_NAME,
				XmppMessage.FIELD_USER_PROFILE_ID + " = "
						+ UserProfile.loggedInAccount.id + " and "
						+ XmppMessage.FIELD_XMPPID + " = "
						+ DatabaseUtils.sqlEscapeString(String.valueOf(xmppId)));
	}

	/**
	 * Deletes the rows whose participant is exactly this participant.
	 */
	public boolean deleteByGroupId() {
		// Unlike delete, this removes every message of the conversation, however many rows that
		// is, and it ignores xmppId.
		return DataBaseCreator.getInstance().delete(
				XmppMessage.MESSAGES_TABLE_NAME,
				XmppMessage.FIELD_USER_PROFILE_ID + " = "
						+ UserProfile.loggedInAccount.id + " and "
						+ XmppMessage.FIELD_PARTICIPANT + " = "
						+ DatabaseUtils.sqlEscapeString(this.participant));
	}

	/**
	 * Loads the rows returned by DataBaseCreator.getFailedConversations as messages. The cursor is
	 * always closed in finally, even if the loop throws.
	 */
	public static ArrayList<XmppMessage> getPendingMessages() {

		ArrayList<XmppMessage> pendingMsgs = new ArrayList<XmppMessage>();
		Cursor cursor = DataBaseCreator.getInstance()
				.getFailedConversations();
		try {
			// Each row is built in its own try, so a row that fails to convert is logged and
			// skipped while the rest still load.
			if (cursor.moveToFirst()) {
				do {
					try 
					{
						ContentValues cv = new ContentValues();
						DatabaseUtils.cursorRowToContentValues(cursor, cv);
						XmppMessage xmppMessage = new XmppMessage(cv);
						pendingMsgs.add(xmppMessage);
					} 
					catch (Exception e) 
					{
						//Ignore
						Log.exception(e);
					}
				} while (cursor.moveToNext());

			}
		} finally {
			cursor.close();
		}
		return pendingMsgs;
	}
	
	/**
	 * Same row-by-row loading as getPendingMessages, over
	 * DataBaseCreator.getIncommingEncryptedmessage. A bad row is logged and skipped.
	 */
	public static ArrayList<XmppMessage> getEncryptedIncommingMessageMessages() 
	{

		ArrayList<XmppMessage> pendingMsgs = new ArrayList<XmppMessage>();
		Cursor cursor = DataBaseCreator.getInstance().getIncommingEncryptedmessage();
		try 
		{
			if (cursor.moveToFirst()) 
			{
				do {
					try 
					{
						ContentValues cv = new ContentValues();
						DatabaseUtils.cursorRowToContentValues(cursor, cv);
						XmppMessage xmppMessage = new XmppMessage(cv);
						pendingMsgs.add(xmppMessage);
					} 
					catch (Exception e) 
					{
						//Ignore
						Log.exception(e);
					}
				} while (cursor.moveToNext());

			}
		} finally {
			cursor.close();
		}
		return pendingMsgs;
	}

	/**
	 * Newest message, by date, whose participant begins with contact. LIKE with a trailing % is a
	 * prefix match: contact "123" also matches "1234@host". Returns null when no row matches.
	 */
	public static XmppMessage getLastMessageWith(String contact) {
		XmppMessage xmppMessage = null;
		String query = "select * from " + XmppMessage.MESSAGES_TABLE_NAME
				+ " where " + XmppMessage.FIELD_USER_PROFILE_ID + " = "
				+ UserProfile.loggedInAccount.id + " and "
				+ XmppMessage.FIELD_PARTICIPANT + " like "
				+ DatabaseUtils.sqlEscapeString(contact + "%")
				+ " order by " + XmppMessage.FIELD_DATE + "  DESC limit 1";
		Cursor cursor = DataBaseCreator.getInstance().db.rawQuery(query, null);
		try {
			if (cursor.moveToFirst()) {
				ContentValues cv = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(cursor, cv);
				xmppMessage = new XmppMessage(cv);
			}
		} finally {
			cursor.close();
		}
		return xmppMessage;
	}

	/**
	 * Unlike the other single-row lookups, this returns an empty XmppMessage, not null, when
	 * nothing matches. The query has no ORDER BY, so which matching non-SMS row comes back is left
	 * to SQLite.
	 */
	public static XmppMessage getLastMessageOfTypeMessage(String contact) {
		XmppMessage xmppMessage = null;
		String query = "select * from " + XmppMessage.MESSAGES_TABLE_NAME
				+ " where " + XmppMessage.FIELD_USER_PROFILE_ID + " = "
				+ UserProfile.loggedInAccount.id + " and "
				+ XmppMessage.FIELD_PARTICIPANT + " like "
				+ DatabaseUtils.sqlEscapeString(contact + "%")
				+ " and " + XmppMessage.FIELD_CONTENT_TYPE + " <> "
				+ XmppMessage.MESSAGE_CONTENT_TYPE_SMS + " limit 1";
		Cursor cursor = DataBaseCreator.getInstance().db.rawQuery(query, null);
		try {
			xmppMessage = new XmppMessage();
			if (cursor.moveToFirst()) {
				ContentValues cv = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(cursor, cv);
				xmppMessage = new XmppMessage(cv);
			}
		} finally {
			cursor.close();
		}
		return xmppMessage;
	}

	// Inserts one event row per member with a single INSERT ... SELECT ... UNION ALL statement.
	public static void addMultipleMessages(int eventType,
			ArrayList<GroupMember> list, String id, int isPrivate) {
		// Body text stored for each event row: "joined", " kicked out" with a leading space, or
		// empty for any other eventType. It is placed between single quotes in the SQL without
		// escaping.
		String body = "";

		if (eventType == XmppMessage.MESSAGE_CONTENT_GROUP_MEMBER_JOINED)
			body = "joined";
		else if (eventType == XmppMessage.MESSAGE_CONTENT_GROUP_MEMBER_KICKED)
			body = " kicked out";

		String members = "";
		// The loop starts at 1 because list.get(0) supplies the first SELECT in the INSERT below.
		// For three members this adds two UNION ALL selects, giving three rows. The list must have
		// at least one member, and every joinTime must be non-null.
		for (int i = 1; i < list.size(); i++) {
			members += " UNION ALL " + "SELECT "
					+ DatabaseUtils.sqlEscapeString(String.valueOf(id)) + " , "
					+ DatabaseUtils.sqlEscapeString(String.valueOf(list.get(i).groupId)) + " , "
					+ DatabaseUtils.sqlEscapeString(String.valueOf(list.get(i).memberId))
					+ " , '" + body + "' , " + NORMAL_MESSAGE + " , "
					+ list.get(i).joinTime.getTime() + " , "
					+ MESSAGE_READ + " , " + MESSAGE_SEEN + " , "
					+ GROUP_MESSAGE + " , " + eventType + " , "
					+ UserProfile.loggedInAccount.id + " , " + isPrivate;
		}

		// One statement inserts a row per member. Every row shares xmpp_id = id, participant =
		// that member's groupId, sender = memberId, date = joinTime, read = MESSAGE_READ,
		// delivered = MESSAGE_SEEN, is_group = GROUP_MESSAGE and the logged-in profile id. The
		// type column receives 1 in every row, written as MESSAGE_CONTENT_MESSAGE in the first
		// select and NORMAL_MESSAGE in the rest.
		DataBaseCreator
				.getInstance()
				.db.execSQL(
						"INSERT INTO "
								+ XmppMessage.MESSAGES_TABLE_NAME
								+ " ("
								+ XmppMessage.FIELD_XMPPID
								+ ","
								+ XmppMessage.FIELD_PARTICIPANT
								+ ","
								+ XmppMessage.FIELD_SENDER
								+ ","
								+ XmppMessage.FIELD_BODY
								+ ","
								+ XmppMessage.FIELD_TYPE
								+ ","
								+ XmppMessage.FIELD_DATE
								+ ","
								+ XmppMessage.FIELD_READ
								+ ","
								+ XmppMessage.FIELD_DELIVERED
								+ ","
								+ XmppMessage.FIELD_IS_GROUP
								+ ","
								+ XmppMessage.FIELD_CONTENT_TYPE
								+ ","
								+ XmppMessage.FIELD_USER_PROFILE_ID
								+ ","
								+ XmppMessage.FIELD_IS_PRIVATE
								+ ")"
								+ "SELECT "
								+ DatabaseUtils.sqlEscapeString(String.valueOf(id))
								+ " AS '"
								+ XmppMessage.FIELD_XMPPID
								+ "' , "
								+ DatabaseUtils.sqlEscapeString(String.valueOf(list.get(0).groupId))
								+ " AS '"
								+ XmppMessage.FIELD_PARTICIPANT
								+ "' , "
								+ DatabaseUtils.sqlEscapeString(String.valueOf(list.get(0).memberId))
								+ " AS '"
								+ XmppMessage.FIELD_SENDER
								+ "' , '"
								+ body
								+ "' AS '"
								+ XmppMessage.FIELD_BODY
								+ "' , "
								+ XmppMessage.MESSAGE_CONTENT_MESSAGE
								+ " AS '"
								+ XmppMessage.FIELD_TYPE
								+ "' , "
								+ list.get(0).joinTime.getTime()
								+ " AS '"
								+ XmppMessage.FIELD_DATE
								+ "' , "
								+ MESSAGE_READ
								+ " AS '"
								+ XmppMessage.FIELD_READ
								+ "' , "
								+ MESSAGE_SEEN
								+ " AS '"
								+ XmppMessage.FIELD_DELIVERED
								+ "' , "
								+ GROUP_MESSAGE
								+ " AS '"
								+ XmppMessage.FIELD_IS_GROUP
								+ "' , "
								+ eventType
								+ " AS '"
								+ XmppMessage.FIELD_CONTENT_TYPE
								+ "' , "
								+ UserProfile.loggedInAccount.id
								+ " AS '"
								+ XmppMessage.FIELD_USER_PROFILE_ID
								+ "' , "
								+ isPrivate
								+ " AS '"
								+ XmppMessage.FIELD_IS_PRIVATE
								+ "'"
								+ members);
	}

	/**
	 * Media messages (audio, image, video and video message) whose participant is groupid, for
	 * the logged-in profile.
	 */
	public static ArrayList<XmppMessage> getFileMessagesByGroupId(String groupid) {
		XmppMessage xmppMessage;
		// Uses an exact participant match, unlike the LIKE prefix used by getFileMessagesAsFiles.
		// There is no ORDER BY, so the result follows SQLite's row order.
		String query = "select * from " + XmppMessage.MESSAGES_TABLE_NAME
				+ " where " + XmppMessage.FIELD_PARTICIPANT + " = "
				+ DatabaseUtils.sqlEscapeString(groupid) + " and "
				+ XmppMessage.FIELD_USER_PROFILE_ID + " = "
				+ UserProfile.loggedInAccount.id + " and "
				+ XmppMessage.FIELD_CONTENT_TYPE + " in " + "("
				+ XmppMessage.MESSAGE_CONTENT_TYPE_AUDIO + ", "
				+ XmppMessage.MESSAGE_CONTENT_TYPE_IMAGE + ", "
				+ XmppMessage.MESSAGE_CONTENT_TYPE_VIDEO + ", "
				+ XmppMessage.MESSAGE_CONTENT_TYPE_VIDEO_MESSAGE + ")";
		Cursor cursor = DataBaseCreator.getInstance().db.rawQuery(query, null);
		try {
			ArrayList<XmppMessage> xmppMessages = new ArrayList<XmppMessage>();
			if (cursor.moveToFirst()) {
				do {
					ContentValues cv = new ContentValues();
					DatabaseUtils.cursorRowToContentValues(cursor, cv);
					xmppMessage = new XmppMessage(cv);
					xmppMessages.add(xmppMessage);
				} while (cursor.moveToNext());
			}
			return xmppMessages;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Returns File objects for media-like messages with a participant prefix match. Each is joined
	 * through messages.message_body = files._id, so for these content types the body column holds
	 * the file id.
	 */
	public static ArrayList<File> getFileMessagesAsFiles(String contactId, Date date) {

		String query;
		// With no date it returns only the newest 30 rows. With a date it returns every row at or
		// after that instant, newest first and without a limit. For example, a date of 1000 ms
		// keeps rows whose date is 1000 or more.
		if (date == null)
			query = "SELECT "
					+ "files._id, files.type, files.direction, files.status, files.first_local_location, files.second_local_location, "
					+ "files.remote_location, files.second_remote_location, files.file_size, files.duration, files.caption ,"
					+ "files.file_title ,files.file_format ,files.forward_counter"
					+ " from "
					+ XmppMessage.MESSAGES_TABLE_NAME
					+ " inner join files on "
					+ XmppMessage.MESSAGES_TABLE_NAME
					+ "."
					+ XmppMessage.FIELD_BODY
					+ " = files._id"
					+ " WHERE "
					+ XmppMessage.MESSAGES_TABLE_NAME
					+ "."
					+ XmppMessage.FIELD_PARTICIPANT
					+ " like "
					+ DatabaseUtils.sqlEscapeString(contactId + "%")
					+ " and "
					+ XmppMessage.MESSAGES_TABLE_NAME
					+ "."
					+ XmppMessage.FIELD_USER_PROFILE_ID
					+ " = "
					+ UserProfile.loggedInAccount.id
					+ " and "
					+ XmppMessage.MESSAGES_TABLE_NAME
					+ "."
					+ XmppMessage.FIELD_CONTENT_TYPE
					+ " in "
					+ "("
					+ XmppMessage.MESSAGE_CONTENT_TYPE_AUDIO
					+ ", "
					+ XmppMessage.MESSAGE_CONTENT_TYPE_IMAGE
					+ ", "
					+ XmppMessage.MESSAGE_CONTENT_TYPE_VIDEO
					+ ","
					+ XmppMessage.MESSAGE_CONTENT_TYPE_VIDEO_MESSAGE
					+ ","
					+ XmppMessage.MESSAGE_CONTENT_TYPE_LOCATION
					+ ","
					+ XmppMessage.MESSAGE_CONTENT_TYPE_VCARD
					+ ","
					+ XmppMessage.MESSAGE_CONTENT_TYPE_VOICE_MESSAGE + ")"
					+ " order by " + XmppMessage.FIELD_DATE + " DESC LIMIT 30";
		else
			query = "SELECT "
					+ "files._id, files.type, files.direction, files.status, files.first_local_location,files.second_local_location, "
					+ "files.remote_location, files.second_remote_location, files.file_size, files.duration, files.caption ,"
					+ "files.file_title ,files.file_format ,files.forward_counter"
					+ " from "
					+ XmppMessage.MESSAGES_TABLE_NAME
					+ " inner join files on "
					+ XmppMessage.MESSAGES_TABLE_NAME
					+ "."
					+ XmppMessage.FIELD_BODY
					+ " = files._id"
					+ " WHERE "
					+ XmppMessage.MESSAGES_TABLE_NAME
					+ "."
					+ XmppMessage.FIELD_PARTICIPANT
					+ " like "
					+ DatabaseUtils.sqlEscapeString(contactId + "%")
					+ " and "
					+ XmppMessage.MESSAGES_TABLE_NAME
					+ "."
					+ XmppMessage.FIELD_USER_PROFILE_ID
					+ " = "
					+ UserProfile.loggedInAccount.id
					+ " and "
					+ XmppMessage.MESSAGES_TABLE_NAME
					+ "."
					+ XmppMessage.FIELD_CONTENT_TYPE
					+ " in "
					+ "("
					+ XmppMessage.MESSAGE_CONTENT_TYPE_AUDIO
					+ ", "
					+ XmppMessage.MESSAGE_CONTENT_TYPE_IMAGE
					+ ", "
					+ XmppMessage.MESSAGE_CONTENT_TYPE_VIDEO
					+ "," + XmppMessage.MESSAGE_CONTENT_TYPE_VIDEO_MESSAGE
					+ "," + XmppMessage.MESSAGE_CONTENT_TYPE_LOCATION + ","
					+ XmppMessage.MESSAGE_CONTENT_TYPE_VCARD + ","
					+ XmppMessage.MESSAGE_CONTENT_TYPE_VOICE_MESSAGE + ")"
					+ " AND " + XmppMessage.FIELD_DATE + " >= "
					+ date.getTime() + " order by " + XmppMessage.FIELD_DATE
					+ " DESC";

		// Each joined row is copied into ContentValues and handed to File's constructor, which
		// receives only the files columns selected above.
		Cursor cursor = DataBaseCreator.getInstance().db.rawQuery(query, null);
		ArrayList<File> files = new ArrayList<File>();
		try {
			if (cursor.moveToFirst()) {
				do {
					File file;
					ContentValues cv = new ContentValues();
					DatabaseUtils.cursorRowToContentValues(cursor, cv);
					file = new File(cv);
					files.add(file);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}

		return files;
	}

	/**
	 * Loads up to 30 of the newest image messages with the given exact participant whose file has
	 * status 1 and a non-null first local location. Each row is built with the Cursor constructor,
	 * so mediaContent is filled from the joined file.
	 */
	public static ArrayList<XmppMessage> getDetailsFilesMessages(
			String contactId) {

		String query;

		// Message columns are aliased (messageType, messageDate, contentType, file_id for
		// files._id, ...) so they do not collide with the files table's own type, status and
		// duration columns. The Cursor constructor reads exactly these names, so changing an alias
		// here means changing it there too.
		query = "SELECT "
				+ XmppMessage.MESSAGES_TABLE_NAME
				+ "."
				+ XmppMessage.FIELD_ID
				+ " as 'messaegeId',"
				+ XmppMessage.MESSAGES_TABLE_NAME
				+ "."
				+ XmppMessage.FIELD_XMPPID
				+ " as 'xmppId' ,"
				+ XmppMessage.MESSAGES_TABLE_NAME
				+ "."
				+ XmppMessage.FIELD_PARTICIPANT
				+ " as 'participant',"
				+ XmppMessage.MESSAGES_TABLE_NAME
				+ "."
				+ XmppMessage.FIELD_SENDER
				+ " as 'sender_jid',"
				+ XmppMessage.MESSAGES_TABLE_NAME
				+ "."
				+ XmppMessage.FIELD_TYPE
				+ " as 'messageType' ,"
				+ XmppMessage.MESSAGES_TABLE_NAME
				+ "."
				+ XmppMessage.FIELD_DATE
				+ " as 'messageDate',"
				+ XmppMessage.MESSAGES_TABLE_NAME
				+ "."
				+ XmppMessage.FIELD_IS_GROUP
				+ " as 'isGroup',"
				+ XmppMessage.MESSAGES_TABLE_NAME
				+ "."
				+ XmppMessage.FIELD_READ
				+ " as 'read' ,"
				+ XmppMessage.MESSAGES_TABLE_NAME
				+ "."
				+ XmppMessage.FIELD_DELIVERED
				+ "  as 'delivered', "
				+ XmppMessage.MESSAGES_TABLE_NAME
				+ "."
				+ XmppMessage.FIELD_CONTENT_TYPE
				+ "  as 'contentType' , "
				+ XmppMessage.MESSAGES_TABLE_NAME + "." + XmppMessage.FIELD_BROADCAST_XMPPID + ", "
				+ XmppMessage.MESSAGES_TABLE_NAME + "." + XmppMessage.FIELD_IS_PRIVATE + ", "
				+ XmppMessage.MESSAGES_TABLE_NAME + "." + XmppMessage.FIELD_DELIVERY_TIME + ", "
				+ XmppMessage.MESSAGES_TABLE_NAME + "." + XmppMessage.FIELD_SEEN_TIME + ", "
				+ XmppMessage.MESSAGES_TABLE_NAME + "." + XmppMessage.FIELD_CALL_DURATION + ", "
				+ XmppMessage.MESSAGES_TABLE_NAME + "." + XmppMessage.FIELD_CALL_STATUS + ", "
				+ XmppMessage.MESSAGES_TABLE_NAME + "." + XmppMessage.FIELD_LINK_PREVIEW_IMAGE_URL + ", "
				+ XmppMessage.MESSAGES_TABLE_NAME + "." + XmppMessage.FIELD_LINK_PREVIEW_DESCRIPTION + ", "
				+ XmppMessage.MESSAGES_TABLE_NAME + "." + XmppMessage.FIELD_LINK_PREVIEW_URL + ", "
				+ XmppMessage.MESSAGES_TABLE_NAME + "." + XmppMessage.FIELD_LINK_PREVIEW_IMAGE_PATH + ", "
				+ XmppMessage.MESSAGES_TABLE_NAME + "." + XmppMessage.FIELD_MESSAGE_ENCRYPTION_STATUS + ", "
				+ XmppMessage.MESSAGES_TABLE_NAME + "." + XmppMessage.FIELD_MESSAGE_GENERATED_ID + ", "
				+ "files._id as 'file_id', files.type, files.direction, files.status, files.first_local_location, "
				+ "files.second_local_location, files.remote_location, files.second_remote_location, files.file_size, "
				+ "files.duration, files.caption ,files.forward_counter, files.file_format, files.file_title"
				+ " from "
				+ XmppMessage.MESSAGES_TABLE_NAME
				+ " inner join files on "
				+ XmppMessage.MESSAGES_TABLE_NAME
				+ "."
				+ XmppMessage.FIELD_BODY
				+ " = files._id"
				+ " WHERE files.status=1"
				+ " and "
				+ XmppMessage.MESSAGES_TABLE_NAME
				+ "."
				+ XmppMessage.FIELD_PARTICIPANT
				+ " = "
				+ DatabaseUtils.sqlEscapeString(String.valueOf(contactId))
				+ " and "
				+ XmppMessage.MESSAGES_TABLE_NAME
				+ "."
				+ XmppMessage.FIELD_USER_PROFILE_ID
				+ " = "
				+ UserProfile.loggedInAccount.id
				+ " and "
				+ XmppMessage.MESSAGES_TABLE_NAME
				+ "."
				+ XmppMessage.FIELD_CONTENT_TYPE
				+ " in "
				+ "( "
				+ XmppMessage.MESSAGE_CONTENT_TYPE_IMAGE
				+ ")"
				+ " and files.first_local_location IS NOT NULL"
				+ " order by " + XmppMessage.FIELD_DATE + " DESC LIMIT 30";
		// The cursor is closed in finally even if building a message throws. In that case the
		// exception propagates instead of being skipped per row.
		Cursor cursor = DataBaseCreator.getInstance().db.rawQuery(query, null);
		ArrayList<XmppMessage> XmppMessages = new ArrayList<XmppMessage>();
		try {
			if (cursor.moveToFirst()) {
				do {
					XmppMessage Message = new XmppMessage(cursor);
					XmppMessages.add(Message);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}

		return XmppMessages;
	}

	/**
	 * Pagination partner of getFileMessagesAsFiles. It returns every matching file strictly older
	 * than date, newest first, with no limit. Unlike that method it matches the participant
	 * exactly, it does not select file_title or file_format, and date must be non-null.
	 */
	public static ArrayList<File> loadMoreFileMessagesAsFiles(String contactId,
			Date date) {
		String query;
		query = "SELECT "
				+ "files._id, files.type, files.direction, files.status, files.first_local_location,files.second_local_location, "
				+ "files.remote_location, files.second_remote_location, files.file_size, files.duration, files.caption,"
				+ "files.forward_counter"
				+ " from "
				+ XmppMessage.MESSAGES_TABLE_NAME
				+ " inner join files on "
				+ XmppMessage.MESSAGES_TABLE_NAME
				+ "."
				+ XmppMessage.FIELD_BODY
				+ " = files._id"
				+ " WHERE "
				+ XmppMessage.MESSAGES_TABLE_NAME
				+ "."
				+ XmppMessage.FIELD_PARTICIPANT
				+ " = "
				+ DatabaseUtils.sqlEscapeString(String.valueOf(contactId))
				+ " and "
				+ XmppMessage.MESSAGES_TABLE_NAME
				+ "."
				+ XmppMessage.FIELD_USER_PROFILE_ID
				+ " = "
				+ UserProfile.loggedInAccount.id
				+ " and "
				+ XmppMessage.MESSAGES_TABLE_NAME
				+ "."
				+ XmppMessage.FIELD_CONTENT_TYPE
				+ " in "
				+ "("
				+ XmppMessage.MESSAGE_CONTENT_TYPE_AUDIO
				+ ", "
				+ XmppMessage.MESSAGE_CONTENT_TYPE_IMAGE
				+ ", "
				+ XmppMessage.MESSAGE_CONTENT_TYPE_VIDEO
				+ ", "
				+ XmppMessage.MESSAGE_CONTENT_TYPE_VIDEO_MESSAGE
				+ ", "
				+ XmppMessage.MESSAGE_CONTENT_TYPE_LOCATION
				+ ","
				+ XmppMessage.MESSAGE_CONTENT_TYPE_VCARD
				+ ","
				+ XmppMessage.MESSAGE_CONTENT_TYPE_VOICE_MESSAGE
				+ ")"
				+ " AND "
				+ XmppMessage.FIELD_DATE
				+ " < "
				+ (date).getTime()
				+ " order by " + XmppMessage.FIELD_DATE + " DESC";

		Cursor cursor = DataBaseCreator.getInstance().db.rawQuery(query, null);
		ArrayList<File> files = new ArrayList<File>();
		try {
			if (cursor.moveToFirst()) {
				do {
					File file;
					ContentValues cv = new ContentValues();
					DatabaseUtils.cursorRowToContentValues(cursor, cv);
					file = new File(cv);
					files.add(file);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}

		return files;
	}

	/**
	 * Looks up one message by xmppId within the logged-in profile. Returns null when none exists,
	 * and if several rows share the id, the first the cursor yields.
	 */
	public static XmppMessage getMessageById(String xmppId) {
		XmppMessage xmppMessage = null;
		String query = "SELECT * FROM " + XmppMessage.MESSAGES_TABLE_NAME
				+ " WHERE " + XmppMessage.FIELD_XMPPID + " = "
				+ DatabaseUtils.sqlEscapeString(String.valueOf(xmppId))
				+ " AND " + XmppMessage.FIELD_USER_PROFILE_ID + " = "
				+ UserProfile.loggedInAccount.id;
		Cursor cursor = DataBaseCreator.getInstance().db.rawQuery(query, null);
		try {
			if (cursor.moveToFirst()) {
				ContentValues cv = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(cursor, cv);
				xmppMessage = new XmppMessage(cv);
			}
		} finally {
			cursor.close();
		}
		return xmppMessage;
	}

	/**
	 * Newest message for an exactly matching participant, or null. getLastMessageWith is the
	 * prefix-matching variant.
	 */
	public static XmppMessage getLastArchivedMessage(String contact) {
		XmppMessage xmppMessage = null;
		String query = "select * from " + XmppMessage.MESSAGES_TABLE_NAME
				+ " where " + XmppMessage.FIELD_USER_PROFILE_ID + " = "
				+ UserProfile.loggedInAccount.id + " and "
				+ XmppMessage.FIELD_PARTICIPANT + " = "
				+ DatabaseUtils.sqlEscapeString(String.valueOf(contact))
				+ " order by " + XmppMessage.FIELD_DATE + " DESC limit 1";
		Cursor cursor = DataBaseCreator.getInstance().db.rawQuery(query, null);
		try {
			if (cursor.moveToFirst()) {
				ContentValues cv = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(cursor, cv);
				xmppMessage = new XmppMessage(cv);
			}
		} finally {
			cursor.close();
		}
		return xmppMessage;
	}

	/**
	 * True when the user has sent, or queued as pending, at least one one-to-one message to this
	 * participant. Group and broadcast rows are excluded by the is_group filter.
	 */
	public static boolean didRespond(String participantNumber) {
		String query = "select * from " + XmppMessage.MESSAGES_TABLE_NAME
				+ " where " + XmppMessage.FIELD_USER_PROFILE_ID + " = "
				+ UserProfile.loggedInAccount.id + " and "
				+ XmppMessage.FIELD_IS_GROUP + " = "
				+ XmppMessage.NORMAL_MESSAGE + " and "
				+ XmppMessage.FIELD_PARTICIPANT + " = "
				+ DatabaseUtils.sqlEscapeString(String.valueOf(participantNumber))
				+ " and " + " ( " + XmppMessage.FIELD_TYPE + " = "
				+ XmppMessage.MESSAGE_TYPE_OUTGOING + " or "
				+ XmppMessage.FIELD_TYPE + " = "
				+ XmppMessage.MESSAGE_TYPE_PENDING + " )";
		Cursor cursor = DataBaseCreator.getInstance().db.rawQuery(query, null);
		try {
			// Only the row count is used. The cursor is closed in finally before the boolean
			// reaches the caller.
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * True when at least one incoming one-to-one message from contact.jid exists. contact must be
	 * non-null, since its jid is read directly.
	 */
	public static boolean didReceive(Contact contact) {
		String query = "select * from " + XmppMessage.MESSAGES_TABLE_NAME
				+ " where " + XmppMessage.FIELD_USER_PROFILE_ID + " = "
				+ UserProfile.loggedInAccount.id + " and "
				+ XmppMessage.FIELD_IS_GROUP + " = "
				+ XmppMessage.NORMAL_MESSAGE + " and "
				+ XmppMessage.FIELD_PARTICIPANT + " = "
				+ DatabaseUtils.sqlEscapeString(String.valueOf(contact.jid)) + " and "
				+ XmppMessage.FIELD_TYPE + " = "
				+ XmppMessage.MESSAGE_TYPE_INCOMING;
		Cursor cursor = DataBaseCreator.getInstance().db.rawQuery(query, null);
		try {
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Returns the xmpp ids of every one-to-one message of the logged-in profile, in cursor order,
	 * with null entries where xmpp_id is NULL. On any error the cursor is closed and the error
	 * rethrown, otherwise it is closed after the loop.
	 */
	public static ArrayList<String> getAllNormalMessages() {
		String query = "SELECT " + XmppMessage.FIELD_XMPPID + " from "
				+ XmppMessage.MESSAGES_TABLE_NAME + " where "
				+ XmppMessage.FIELD_USER_PROFILE_ID + " = "
				+ UserProfile.loggedInAccount.id + " and "
				+ XmppMessage.FIELD_IS_GROUP + " = "
				+ XmppMessage.NORMAL_MESSAGE;
		Cursor cursor = DataBaseCreator.getInstance().db.rawQuery(query, null);
		cursor.getCount();
		ArrayList<String> XmppMessages = new ArrayList<>();
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						XmppMessages.add(cursor.getString(cursor
								.getColumnIndex(XmppMessage.FIELD_XMPPID)));
					} while (cursor.moveToNext());
				}
			} catch (Throwable e) {
				cursor.close();
				throw e;
			}
		}
		cursor.close();
		return XmppMessages;
	}

	/**
	 * Fills senderName (for groups) and the emoji-rendered text used by the chat list. Event rows
	 * get a resource string, prefixed with the actor's name when someone else performed it, and
	 * other rows render their body. senderJid must be non-null for group messages.
	 */
	public void modifyMessageVariables() {
		String name;
		if (this.isGroup == XmppMessage.GROUP_MESSAGE) {
			// Every "s" and "f" character is removed from senderJid before the contact lookup, so
			// "s12f3" is looked up as "123". A sender not found as a contact is shown as "+"
			// followed by that stripped value.
			com.mitevan.data.room.model.Contact con = ContactsController.getInstance()
					.getContactFromLocalArray(
							this.senderJid.replace("s", "").replace("f", ""));

			String tempsender = con != null ? con.name : "+"
					+ this.senderJid.replace("s", "").replace("f", "");
			// A resolved group member's name wins over both the contact name and the "+number"
			// fallback.
			name = this.senderMember != null ? this.senderMember.memberName
					: tempsender;
			this.senderName = name;
			if (this.isEvent) {
				// The sender is compared with the account number minus its first two characters.
				// When they match, the event is the user's own and the name prefix is dropped.
				if (!this.senderJid
						.equals(UserProfile.loggedInAccount.userNumber
								.substring(2)))
					setEmojiText(Emoji.replaceEmoji(
							name
									+ " "
									+ XmppMessage.getAppropriateString(this,
											false), null,
							AndroidUtilities.dp(20)));
				else
					setEmojiText(Emoji.replaceEmoji(
							XmppMessage.getAppropriateString(this, false), null,
							AndroidUtilities.dp(20)));
			} else
				setEmojiText(Emoji.replaceEmoji(this.body, null,
						AndroidUtilities.dp(20)));
		} else {
			if (this.isEvent) {

				// For one-to-one events, an incoming row is prefixed with the contact's name when
				// it resolved to a contact of type 1 or 2, otherwise with the raw participant id.
				// Events of other types get no prefix.
				if (this.type == XmppMessage.MESSAGE_TYPE_INCOMING) {
					name = (this.ParticipantObject != null && (((Contact) ParticipantObject).type == 2 || ((Contact) ParticipantObject).type == 1)) ? ParticipantObject.name
							: participant;
					setEmojiText(Emoji.replaceEmoji(
							name
									+ " "
									+ XmppMessage.getAppropriateString(this,
											false), null,
							AndroidUtilities.dp(20)));
				} else
					setEmojiText(Emoji.replaceEmoji(
							XmppMessage.getAppropriateString(this, false), null,
							AndroidUtilities.dp(20)));
			} else if (this.contentType == XmppMessage.MESSAGE_CONTENT_TYPE_CALL)
				setEmojiText(Emoji.replaceEmoji(
						XmppMessage.getAppropriateString(this, false), null,
						AndroidUtilities.dp(20)));
			else
				setEmojiText(Emoji.replaceEmoji(this.body, null,
						AndroidUtilities.dp(20)));
		}

	}

	/**
	 * Maps an event row to display text. type 1 uses third-person strings, and any other type uses
	 * the "you" strings. With ignoreBodyText false, the group-created and subject-changed texts
	 * get a space and the body (the subject) appended. Content types without a case return an
	 * empty string.
	 */
	public static String getAppropriateString(XmppMessage xmppMessage,
			boolean ignoreBodyText) {
		if (xmppMessage.type == 1) {
			switch (xmppMessage.contentType) {
			case XmppMessage.MESSAGE_CONTENT_GROUP_CREATED:
				String createdGroupMessage = ignoreBodyText ? BlaBlaApplication
						.getInstance().getString(
								R.string.you_created_the_group_with_subject)
						: BlaBlaApplication.getInstance()
								.getString(
										R.string.you_created_the_group_with_subject)
								+ " "
								+ xmppMessage.body;
				return createdGroupMessage;

			case XmppMessage.MESSAGE_CONTENT_GROUP_IMAGE_CHANGED:
				String groupPictureChangedString = BlaBlaApplication
						.getInstance().getString(
								R.string.changed_group_picture);
				return groupPictureChangedString;

			case XmppMessage.MESSAGE_CONTENT_GROUP_IMAGE_REMOVED:
				String groupPictureRemovedString = BlaBlaApplication
						.getInstance().getString(
								R.string.remove_group_picture);
				return groupPictureRemovedString;

			case XmppMessage.MESSAGE_CONTENT_GROUP_MEMBER_JOINED:

				String memberJoin = BlaBlaApplication
						.getInstance().getString(R.string.joined);
				return memberJoin;

			case XmppMessage.MESSAGE_CONTENT_GROUP_MEMBER_KICKED:

				String memberKick = BlaBlaApplication
						.getInstance().getString(R.string.was_kicked_out);
				return memberKick;

			case XmppMessage.MESSAGE_CONTENT_GROUP_MEMBER_LEFT:

				// A member-left row whose sender is the logged-in number (minus its first two
				// characters) shows "you left" even in the incoming branch.
				String memberLeft = xmppMessage.senderJid.equals(UserProfile.loggedInAccount.userNumber.substring(2)) ? BlaBlaApplication
						.getInstance().getString(
								R.string.you_left)
						: BlaBlaApplication.getInstance()
								.getString(R.string.left);
				return memberLeft;

			case XmppMessage.MESSAGE_CONTENT_GROUP_SUBJECT_CHANGED:
				String subjectChangedString = ignoreBodyText ? BlaBlaApplication
						.getInstance().getString(
								R.string.changed_group_subject)
						: BlaBlaApplication.getInstance()
								.getString(R.string.changed_group_subject)
								+ " "
								+ xmppMessage.body;
				return subjectChangedString;
			case XmppMessage.MESSAGE_CONTENT_TYPE_CALL:
				// The only call status that counts as answered is STATUS_ANSWERED (15). Any other
				// value, including -1 from a row with no call_status, shows the missed text.
				String callTime = xmppMessage.status == STATUS_ANSWERED ? BlaBlaApplication
						.getInstance().getString(
								R.string.called_in)
						: BlaBlaApplication.getInstance()
								.getString(R.string.missed_in);
				return callTime;

			}
		} else {
			// Reached for every type other than 1, outgoing and pending alike. Each case returns a
			// "you ..." string, and unmatched content types fall through to the empty string.
			switch (xmppMessage.contentType) {
			case XmppMessage.MESSAGE_CONTENT_GROUP_CREATED:
				String youCreatedGroupMessage = ignoreBodyText ? BlaBlaApplication
						.getInstance().getString(
								R.string.you_created_the_group_with_subject)
						: BlaBlaApplication.getInstance()
								.getString(
										R.string.you_created_the_group_with_subject)
								+ " "
								+ xmppMessage.body;
				return youCreatedGroupMessage;

			case XmppMessage.MESSAGE_CONTENT_GROUP_IMAGE_CHANGED:
				String youGroupPictureChangedString = BlaBlaApplication
						.getInstance().getString(
								R.string.you_changed_group_picture);
				return youGroupPictureChangedString;

			case XmppMessage.MESSAGE_CONTENT_GROUP_MEMBER_JOINED:

				String youMemberJoin = BlaBlaApplication
						.getInstance().getString(R.string.you_joined);
				return youMemberJoin;

			case XmppMessage.MESSAGE_CONTENT_GROUP_MEMBER_KICKED:

				String youMemberKick = BlaBlaApplication
						.getInstance()
						.getString(R.string.you_were_kicked_out);
				return youMemberKick;

			case XmppMessage.MESSAGE_CONTENT_GROUP_MEMBER_LEFT:

				String youMemberLeft = BlaBlaApplication
						.getInstance().getString(R.string.you_left);
				return youMemberLeft;

			case XmppMessage.MESSAGE_CONTENT_GROUP_SUBJECT_CHANGED:
				String youSubjectChangedString = ignoreBodyText ? BlaBlaApplication
						.getInstance().getString(
								R.string.you_changed_group_subject)
						: BlaBlaApplication.getInstance()
								.getString(R.string.you_changed_group_subject)
								+ " "
								+ xmppMessage.body;
				return youSubjectChangedString;

			case XmppMessage.MESSAGE_CONTENT_GROUP_IMAGE_REMOVED:
			case XmppMessage.MESSAGE_CONTENT_TYPE_ENABLE_PRIVATE_CHAT:
				String youRemovedGroupPictureString = BlaBlaApplication
						.getInstance().getString(
								R.string.you_removed_group_picture);
				return youRemovedGroupPictureString;
			case XmppMessage.MESSAGE_CONTENT_TYPE_CALL:
				String callTime = xmppMessage.status == STATUS_ANSWERED ? BlaBlaApplication
						.getInstance().getString(
								R.string.called_out)
						: BlaBlaApplication.getInstance()
								.getString(R.string.missed_out);
				return callTime;
			}

		}
		return "";
	}

	/**
	 * HTML counterpart of getAppropriateString. It has the same branch per type and content type
	 * and the same appending of the body, but reads the _html string resources. The two methods
	 * must be edited together to stay in step.
	 */
	public static String getAppropriateEventStringsHTML(
			XmppMessage xmppMessage, boolean ignoreBodyText) {
		if (xmppMessage.type == 1) {
			switch (xmppMessage.contentType) {
			case XmppMessage.MESSAGE_CONTENT_GROUP_CREATED:
				String fromCreatedGroupMessage = ignoreBodyText ? BlaBlaApplication
						.getInstance().getString(
								R.string.you_created_the_group_with_subject_html)
						: BlaBlaApplication.getInstance()
								.getString(
										R.string.you_created_the_group_with_subject_html)
								+ " "
								+ xmppMessage.body;
				return fromCreatedGroupMessage;

			case XmppMessage.MESSAGE_CONTENT_GROUP_IMAGE_CHANGED:
				String fromGroupPictureChangedString = BlaBlaApplication
						.getInstance().getString(
								R.string.changed_group_picture_html);
				return fromGroupPictureChangedString;

			case XmppMessage.MESSAGE_CONTENT_GROUP_IMAGE_REMOVED:
				String FromGroupPictureRemovedString = BlaBlaApplication
						.getInstance().getString(
								R.string.remove_group_picture_html);
				return FromGroupPictureRemovedString;

			case XmppMessage.MESSAGE_CONTENT_GROUP_MEMBER_JOINED:

				String fromMemberJoin = BlaBlaApplication
						.getInstance().getString(R.string.joined_html);
				return fromMemberJoin;

			case XmppMessage.MESSAGE_CONTENT_GROUP_MEMBER_KICKED:

				String fromMemberKick = BlaBlaApplication
						.getInstance()
						.getString(R.string.was_kicked_out_html);
				return fromMemberKick;

			case XmppMessage.MESSAGE_CONTENT_GROUP_MEMBER_LEFT:

				String fromMemberLeft = xmppMessage.senderJid.equals(UserProfile.loggedInAccount.userNumber.substring(2)) ? BlaBlaApplication
						.getInstance().getString(
								R.string.you_left_html)
						: BlaBlaApplication.getInstance()
								.getString(R.string.left_html);
				return fromMemberLeft;

			case XmppMessage.MESSAGE_CONTENT_GROUP_SUBJECT_CHANGED:
				String fromSubjectChangedString = ignoreBodyText ? BlaBlaApplication
						.getInstance().getString(
								R.string.changed_group_subject_html)
						: BlaBlaApplication.getInstance()
								.getString(R.string.changed_group_subject_html)
								+ " "
								+ xmppMessage.body;
				return fromSubjectChangedString;
			case XmppMessage.MESSAGE_CONTENT_TYPE_CALL:
				String callTime = xmppMessage.status == STATUS_ANSWERED ? BlaBlaApplication
						.getInstance().getString(
								R.string.called_in_html)
						: BlaBlaApplication.getInstance()
								.getString(R.string.missed_in_html);
				return callTime;
			}
		} else {
			switch (xmppMessage.contentType) {
			case XmppMessage.MESSAGE_CONTENT_GROUP_CREATED:
				String fromYouCreatedGroupMessage = ignoreBodyText ? BlaBlaApplication
						.getInstance().getString(
								R.string.you_created_the_group_with_subject_html)
						: BlaBlaApplication.getInstance()
								.getString(
										R.string.you_created_the_group_with_subject_html)
								+ " "
								+ xmppMessage.body;
				return fromYouCreatedGroupMessage;

			case XmppMessage.MESSAGE_CONTENT_GROUP_IMAGE_CHANGED:
				String fromYouGroupPictureChangedString = BlaBlaApplication
						.getInstance().getString(
								R.string.you_changed_group_picture_html);
				return fromYouGroupPictureChangedString;

			case XmppMessage.MESSAGE_CONTENT_GROUP_MEMBER_JOINED:

				String fromYouMemberJoin = BlaBlaApplication
						.getInstance().getString(R.string.you_joined_html);
				return fromYouMemberJoin;

			case XmppMessage.MESSAGE_CONTENT_GROUP_MEMBER_KICKED:

				String fromYouMemberKick = BlaBlaApplication
						.getInstance().getString(
								R.string.you_were_kicked_out_html);
				return fromYouMemberKick;

			case XmppMessage.MESSAGE_CONTENT_GROUP_MEMBER_LEFT:

				String fromYouMemberLeft = BlaBlaApplication
						.getInstance().getString(R.string.you_left_html);
				return fromYouMemberLeft;

			case XmppMessage.MESSAGE_CONTENT_GROUP_SUBJECT_CHANGED:
				String fromYouSubjectChangedString = ignoreBodyText ? BlaBlaApplication
						.getInstance().getString(
								R.string.you_changed_group_subject_html)
						: BlaBlaApplication.getInstance()
								.getString(
										R.string.you_changed_group_subject_html)
								+ " "
								+ xmppMessage.body;
				return fromYouSubjectChangedString;

			case XmppMessage.MESSAGE_CONTENT_GROUP_IMAGE_REMOVED:
			case XmppMessage.MESSAGE_CONTENT_TYPE_ENABLE_PRIVATE_CHAT:
				String youRemovedGroupPictureString = BlaBlaApplication
						.getInstance().getString(
								R.string.you_removed_group_picture_html);
				return youRemovedGroupPictureString;
			case XmppMessage.MESSAGE_CONTENT_TYPE_CALL:
				String callTime = xmppMessage.status == STATUS_ANSWERED ? BlaBlaApplication
						.getInstance().getString(
								R.string.called_out_html)
						: BlaBlaApplication.getInstance()
								.getString(R.string.missed_out_html);
				return callTime;
			}

		}
		return "";
	}

	/**
	 * Used to decide whether two neighbouring messages belong together. It requires equal content
	 * type, direction and delivery status, and for group messages the same sender as well. prevMsg
	 * must be non-null, and for group messages this.senderJid too.
	 */
	public boolean isSameAs(XmppMessage prevMsg) {
		return (this.contentType == prevMsg.contentType)
				&& (this.type == prevMsg.type)
				&& ((this.deliveryStatus == prevMsg.deliveryStatus))
				&& ((isGroup == GROUP_MESSAGE) ? ((this.senderJid
						.equals(prevMsg.senderJid))) : true);
	}

	@Override
	public int compareTo(XmppMessage another) {
		// Both messages need a non-null date, since Date.compareTo is called on one and passed the
		// other.
		return date.compareTo(another.date);
	}

	/**
	 * Newest message for a participant prefix whose content type is neither 18 nor 19, the enable
	 * and disable private chat codes. Like getLastMessageOfTypeMessage, it returns an empty
	 * XmppMessage rather than null when nothing matches.
	 */
	public static XmppMessage getLastNonPrivateEventMessage(String contact) {
		XmppMessage xmppMessage = null;
		String query = "select * from " + XmppMessage.MESSAGES_TABLE_NAME
				+ " where " + XmppMessage.FIELD_USER_PROFILE_ID + " = "
				+ UserProfile.loggedInAccount.id + " and "
				+ XmppMessage.FIELD_PARTICIPANT + " like "
				+ DatabaseUtils.sqlEscapeString(contact + "%")
				+ " and " + XmppMessage.FIELD_CONTENT_TYPE + " not in"
				+ "(18, 19)" + " order by " + XmppMessage.FIELD_DATE
				+ " desc limit 1";
		Cursor cursor = DataBaseCreator.getInstance().db.rawQuery(query, null);
		try {
			xmppMessage = new XmppMessage();
			if (cursor.moveToFirst()) {
				ContentValues cv = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(cursor, cv);
				xmppMessage = new XmppMessage(cv);
			}
		} finally {
			cursor.close();
		}
		return xmppMessage;
	}

	/**
	 * Deletes every message row of the logged-in profile: first one by one through delete(), then
	 * with a final bulk delete by profile id that removes anything left. On an error during the
	 * loop, the cursor is closed and the error rethrown before the bulk delete runs.
	 */
	public static void deleteAllMessagesAndFiles() {
		String query = "SELECT " + XmppMessage.FIELD_XMPPID + " from "
				+ XmppMessage.MESSAGES_TABLE_NAME + " where "
				+ XmppMessage.FIELD_USER_PROFILE_ID + " = "
				+ UserProfile.loggedInAccount.id;
		Cursor cursor = DataBaseCreator.getInstance().db.rawQuery(query, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						XmppMessage Message = new XmppMessage();
						// Column 0 is xmpp_id, the only column selected. The message is rebuilt
						// with just that id, because delete() needs only xmppId and the profile
						// id.
						Message.xmppId = cursor.getString(0);
						if (Message.mediaContent != null
								&& Message.mediaContent.id != -1)
							File.deleteFile(Message.mediaContent.id);
						Message.delete();
					} while (cursor.moveToNext());
				}
			} catch (Throwable e) {
				cursor.close();
				throw e;
			}
		}
		cursor.close();
		DataBaseCreator.getInstance().delete(
				XmppMessage.MESSAGES_TABLE_NAME,
				XmppMessage.FIELD_USER_PROFILE_ID + " = "
						+ UserProfile.loggedInAccount.id);
	}
	
	/**
	 * Returns every message still marked MESSAGE_UNREAD for this exact participant, in cursor
	 * order. The list is returned from inside try, and the cursor is closed in finally afterwards.
	 */
	public static ArrayList<XmppMessage> getUnRedMessagesForContact(String participantJID) {
		String query = "SELECT * FROM " + XmppMessage.MESSAGES_TABLE_NAME
				+ " WHERE "  + XmppMessage.FIELD_USER_PROFILE_ID + "="
				+ UserProfile.loggedInAccount.id + " AND " + XmppMessage.FIELD_READ + "= "
				+ XmppMessage.MESSAGE_UNREAD + " AND " + XmppMessage.FIELD_PARTICIPANT + " = "
				+ DatabaseUtils.sqlEscapeString(String.valueOf(participantJID)) + ";";
		Cursor cursor = DataBaseCreator.getInstance().db.rawQuery(query, null);
		ArrayList<XmppMessage> xmppMessages = new ArrayList<XmppMessage>();
		try {
			
			if (cursor.moveToFirst()) {
				do {
					ContentValues cv = new ContentValues();
					DatabaseUtils.cursorRowToContentValues(cursor, cv);
					XmppMessage xmppMessage = new XmppMessage(cv);
					xmppMessages.add(xmppMessage);
				} while (cursor.moveToNext());
			}
			return xmppMessages;
		} finally {
			cursor.close();
		}
	}
	
	/**
	 * Incoming mode selects rows of type MESSAGE_TYPE_INCOMING, and outgoing mode selects
	 * MESSAGE_TYPE_PENDING. Both keep only the given encryption status and the logged-in profile.
	 * The packetId argument does not enter the query.
	 */
	public static ArrayList<XmppMessage> getDecryptedMessages(boolean isIncomming, int encryptionStatusType, String packetId) {
		String query;
		if(isIncomming)
		{
			// Type and encryption status are written as quoted literals such as '1', not bare
			// numbers as in the other queries.
			query = "SELECT * FROM " + XmppMessage.MESSAGES_TABLE_NAME
					+ " WHERE "  + XmppMessage.FIELD_USER_PROFILE_ID + "="
					+ UserProfile.loggedInAccount.id + " AND " + XmppMessage.FIELD_TYPE + "='"
					+ XmppMessage.MESSAGE_TYPE_INCOMING + "' AND " + XmppMessage.FIELD_MESSAGE_ENCRYPTION_STATUS + " = '" + encryptionStatusType + "';";
		}
		else
		{
			query = "SELECT * FROM " + XmppMessage.MESSAGES_TABLE_NAME
					+ " WHERE "  + XmppMessage.FIELD_USER_PROFILE_ID + "="
					+ UserProfile.loggedInAccount.id + " AND " + XmppMessage.FIELD_TYPE + "='"
					+ XmppMessage.MESSAGE_TYPE_PENDING + "' AND " + XmppMessage.FIELD_MESSAGE_ENCRYPTION_STATUS + " = '" + encryptionStatusType + "';";
		
		}
		Cursor cursor = DataBaseCreator.getInstance().db.rawQuery(query, null);
		ArrayList<XmppMessage> xmppMessages = new ArrayList<XmppMessage>();
		try {
			
			if (cursor.moveToFirst()) {
				do {
					ContentValues cv = new ContentValues();
					DatabaseUtils.cursorRowToContentValues(cursor, cv);
					XmppMessage xmppMessage = new XmppMessage(cv);
					xmppMessages.add(xmppMessage);
				} while (cursor.moveToNext());
			}
			return xmppMessages;
		} finally {
			cursor.close();
		}
	}
}
