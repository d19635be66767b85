/*
 * Keeps the recent-chats list: one row per conversation in the recent_chats table, keyed by jid
 * and the logged-in account id. Reads turn each cursor row into ContentValues, then into a
 * RecentChat. Next, getAppropriateString swaps the stored text for a label, and
 * modifyRecentChatParameters attaches a participant and emoji-rendered text. Writes go through
 * getContentValues, which leaves out fields still at null or -1. Every query, update and delete is
 * scoped to UserProfile.loggedInAccount.id, as is getRecentOpject, which builds an entry from an
 * XmppMessage, so an account must be logged in before any of them runs.
 */
package com.mitevan.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.Html;

import com.mitevan.R;
import com.mitevan.controller.ContactsController;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.EmojiComponents.Emoji;
import com.mitevan.utilities.Log;
import com.mitevan.view.BlaBlaApplication;

import java.util.ArrayList;
import java.util.Date;

/**
 * Entries sort newest first through compareTo, which orders by date.
 */
public class RecentChat implements Comparable<RecentChat>{

	/**
	 * Table and column names are joined straight into SQL strings by the methods below, so
	 * renaming one changes the schema they expect.
	 */
	public static final String RECENT_CHATS_TABLE_NAME 				= "recent_chats";
	public static final String FIELD_MESSAGE_ID 					= "message_id";
	public static final String FIELD_JID 			   				= "jid";
	public static final String FIELD_NAME 		       				= "name";
	public static final String FIELD_SENDER 		       				= "sender_jid";
	public static final String FIELD_LAST_MESSAGE 		   			= "last_message";
	public static final String FIELD_DATE 				   			= "date";
	public static final String FIELD_DELIVERY 						= "delivery";
	public static final String FIELD_TYPE 							= "type";
	public static final String FIELD_UNREAD_COUNT 				    = "unread_count";
	public static final String FIELD_USER_PROFILE_ID 				= "user_profile_id";
	public static final String FIELD_PARTICIPANT_TYPE 				= "participant_type";
	public static final String FIELD_MUTE_NOTIFICATION 				= "mute_Notification";
	public static final String FIELD_PREVENT_NOTIFICATION 			= "prevent_notification";
	public static final String FIELD_IS_PRIVATE 			 	    = "isPrivate";
	public static final String FIELD_CONTENT_TYPE 					= "content_type";
	/**
	 * Codes stored in participant_type; they select the lookup branch in
	 * modifyRecentChatParameters and the filters in the delete and query methods.
	 */
	public static final int PARTICIPANT_TYPE_CONTACT 			    = 1;
	public static final int PARTICIPANT_TYPE_GROUP 				    = 2;
	public static final int PARTICIPANT_TYPE_BROUADCAST 		    = 3;
	public static final int CHAT_TYPE_PUBLIC 			    = 0;
	public static final int CHAT_TYPE_PRIVAVTE 			    = 1;
	public String messageId;
	public String jid;
	public String senderJid;
	public String name;
	public String lastMessage;
	public Date date;
	/**
	 * A value of -1 means unset: the ContentValues constructor never copies -1 in, and
	 * getContentValues never writes it out.
	 */
	public int delivery=-1;
	public int messageType=-1;
	/**
	 * Starts at 0, and getContentValues writes it every time, so an update always resets the
	 * stored count to this value.
	 */
	public int unreadCount=0;
	public int userProfileId;
	public int participantType=-1;
	public int contactChatStatus=0;
	/**
	 * Display form of the name, either passed through Emoji.replaceEmoji or set to the contact
	 * name looked up by jid.
	 */
	public CharSequence emojiName;
	/**
	 * Set only for group chats by getAppropriateString: the sender's name, the "you" string, or
	 * the text before the first colon.
	 */
	public String memberName;
	public int muteNotification=-1;
	public int preventNotification=-1;
	public int isPrivate=-1;
	public int contentType = -1;
	/**
	 * Filled by modifyRecentChatParameters; it can still be null afterwards when the group,
	 * contact or broadcast lookup finds nothing.
	 */
	public Participant participant;
	
	public enum RecentType{newMessage,sentMessage,archiveMessage,deliveryMessage,syncMessage};
	/**
	 * Set by the constructors when contentType is one of the codes listed there.
	 */
	public boolean isEvent=false;
	
	public static int typing=1;
	public static int recordingVoiceMsg=2;
	public static int normal=3;
	public boolean	 opened=false;
	/**
	 * Emoji-rendered copy of lastMessage, made only after getAppropriateString has replaced that
	 * text.
	 */
	public CharSequence messageBody;
	/**
	 * Set for group chats when the account is not found as a member of the group, or its member
	 * role is above 1.
	 */
	public boolean isOut=false;
    
	/**
	 * Used by getRecentOpject, which fills the fields one by one.
	 */
	public RecentChat(){
		
	}
	/**
	 * Builds an entry from one table row. Any exception is logged and swallowed, so a bad value
	 * leaves every later field at its default.
	 */
	public RecentChat(ContentValues v){
		
		try{
			String dd=v.getAsString(FIELD_MESSAGE_ID);
			if (dd!=null) {
				this.messageId=dd;
			}
			dd=v.getAsString(FIELD_JID);
			if (dd!=null) {
				this.jid=dd;
			}
			dd=v.getAsString(FIELD_NAME);
			if (dd!=null) {
				this.name=dd;
			}
			dd=v.getAsString(FIELD_SENDER);
			if (dd!=null) {
				this.senderJid=dd;
			}
			dd=v.getAsString(FIELD_LAST_MESSAGE);
			if (dd!=null) {
				this.lastMessage=dd;
			}
			// The date column holds epoch milliseconds, which is the same form getContentValues
			// writes with date.getTime().
			Long dll=v.getAsLong(FIELD_DATE);
			if (dll!=null) {
				this.date=new Date(dll);
			}
			
			// getAsInteger returns a boxed Integer; a missing or null column, like a value of -1,
			// is never copied, so the field keeps its own default.
			Integer i=v.getAsInteger(FIELD_DELIVERY);
			if (i!=null && i!=-1) {
				this.delivery=i;
			}
			i=v.getAsInteger(FIELD_TYPE);
			if (i!=null && i!=-1) {
				this.messageType=i;
			}
			i=v.getAsInteger(FIELD_UNREAD_COUNT);
			if (i!=null && i!=-1) {
				this.unreadCount=i;
			}
   			i=v.getAsInteger(FIELD_USER_PROFILE_ID);
			if (i!=null && i!=-1) {
				this.userProfileId=i;
			}
			i=v.getAsInteger(FIELD_PARTICIPANT_TYPE);
			if (i!=null && i!=-1) {
				this.participantType=i;
			}
			i=v.getAsInteger(FIELD_MUTE_NOTIFICATION);
			if (i!=null && i!=-1) {
				this.muteNotification=i;
			}
			i=v.getAsInteger(FIELD_PREVENT_NOTIFICATION);
			if (i!=null && i!=-1) {
				this.preventNotification=i;
			}
			i=v.getAsInteger(FIELD_IS_PRIVATE);
			if (i!=null && i!=-1) {
				this.isPrivate=i;
			}
			// content types shown as events rather than user messages
			i = v.getAsInteger(FIELD_CONTENT_TYPE);
			// Unlike the columns above, contentType is copied even when it is -1. Example: a row
			// with content_type 24 sets isEvent true here.
			if (i!=null) contentType = i;
			if(contentType==20||
					contentType==15||contentType==18
					||contentType==19 || contentType==8
					|| contentType==10 || contentType==12
					|| contentType==24 || contentType==13
					|| contentType==11 || contentType==9
					|| contentType == 22){
			
				isEvent=true;
			}
		}
		catch(Exception e){
			Log.exception(e);
		}
		
		
	}
	/**
	 * Sets every field directly with no -1 filtering. Its event list has no 24, so an entry with
	 * content type 24 built here keeps isEvent false.
	 */
	public RecentChat(String messageId,String jid,String name,String lastMessage,Date date,int delivery,int messageType,int unreadCount,int paticipantType,int muteNotification,int preventNotification,int isPrivate,int contentType, String senderJid){
		super();
		this.messageId=messageId;
		this.jid=jid;
		this.name=name;
		this.lastMessage=lastMessage;
		this.date=date;
		this.delivery=delivery;
		this.messageType=messageType;
		this.unreadCount=unreadCount;
		this.participantType=paticipantType;
		this.muteNotification=muteNotification;
		this.preventNotification = preventNotification;
		this.isPrivate = isPrivate;
		this.contentType = contentType;
		this.senderJid=senderJid;
		if(contentType==20||
				contentType==15||contentType==18
				||contentType==19 || contentType==8
				|| contentType==10 || contentType==12
				|| contentType==13 || contentType==11
				|| contentType==9 || contentType==22){
		
			isEvent=true;
		}
	}
	
	@Override
	public String toString() {
		// Prints name, jid and lastMessage, or only the jid when name is null.
		return name != null ? name + " " + jid + " " + lastMessage : jid;
	}
	
	/**
	 * Leaves out null and -1 fields, so update() does not overwrite stored columns the object
	 * never set. Example: with delivery -1, the stored delivery value is kept.
	 */
	public ContentValues getContentValues()
	{
		ContentValues cv = new ContentValues();
		
		if(messageId!=null){
			cv.put(FIELD_MESSAGE_ID, messageId);
		}
		if(jid!=null){
			cv.put(FIELD_JID,jid);
		}
		
		// Always stamps the logged-in account id, whatever userProfileId holds.
		cv.put(FIELD_USER_PROFILE_ID, UserProfile.loggedInAccount.id);
		if(name!=null){
			cv.put(FIELD_NAME, name);
		}
		if(lastMessage!=null){
			cv.put(FIELD_LAST_MESSAGE, lastMessage);
		}
		
		if(messageType!=-1){
			cv.put(FIELD_TYPE, messageType);
		}
		if(date!=null){
			cv.put(FIELD_DATE, date.getTime());
		}
		if(senderJid!=null){
			cv.put(FIELD_SENDER, senderJid);
		}
		if(delivery!=-1){
			cv.put(FIELD_DELIVERY, delivery);
		}
		cv.put(FIELD_UNREAD_COUNT, unreadCount);
		
		if(participantType!=-1){
			cv.put(FIELD_PARTICIPANT_TYPE, participantType);
		}
		if(isPrivate!=-1){
			cv.put(FIELD_IS_PRIVATE, isPrivate);
		}
		if(preventNotification!=-1){
			cv.put(FIELD_PREVENT_NOTIFICATION, preventNotification);
		}
		if(muteNotification!=-1){
			// Stored as a boolean: 1 becomes true, and any other value except -1 becomes false.
			if(muteNotification==1)
				cv.put(FIELD_MUTE_NOTIFICATION, true);
			else
				cv.put(FIELD_MUTE_NOTIFICATION, false);
		}
		if(contentType!=-1){
			cv.put(FIELD_CONTENT_TYPE, contentType);
		}
		return cv;
	}
	public long insert()
	{
		
		// Inserts the full column set from getContentValues into recent_chats.
		return DataBaseCreator.getInstance().insert(RECENT_CHATS_TABLE_NAME, getContentValues());
	}
	public boolean update(){
		
		// Matches the row by account and escaped jid. String.valueOf turns a null jid into the
		// text "null", which is then what gets matched.
		return DataBaseCreator.getInstance().update(RECENT_CHATS_TABLE_NAME, FIELD_USER_PROFILE_ID+" = "+UserProfile.loggedInAccount.id+" And "+FIELD_JID+" = "+DatabaseUtils.sqlEscapeString(String.valueOf(jid)), getContentValues());
	}
	
	public boolean delete()
	{
		// Removes this conversation's row for the current account only.
		return DataBaseCreator.getInstance().delete(RECENT_CHATS_TABLE_NAME, FIELD_USER_PROFILE_ID+" = "+UserProfile.loggedInAccount.id+" and "+ FIELD_JID+" = "+DatabaseUtils.sqlEscapeString(String.valueOf(jid)));
	}
	
	public static boolean deleteAllExceptGroup(){
		// Deletes only contact rows (type 1), so both group and broadcast rows stay.
		return DataBaseCreator.getInstance().delete(RECENT_CHATS_TABLE_NAME, FIELD_USER_PROFILE_ID+" = "+UserProfile.loggedInAccount.id+" and "+ FIELD_PARTICIPANT_TYPE+" = "+PARTICIPANT_TYPE_CONTACT);
	}
	
	
	/**
	 * Loads every entry for the account, newest date first. getAppropriateString has to run before
	 * modifyRecentChatParameters, because the latter renders messageBody from the lastMessage the
	 * former rewrites.
	 */
	public static ArrayList<RecentChat> getAllRecentChats(){
    	String query = "select * from " +RECENT_CHATS_TABLE_NAME+ " where "+FIELD_USER_PROFILE_ID+ " = " +UserProfile.loggedInAccount.id
    			+" order by "+FIELD_DATE + " DESC";
    	// The cursor is closed in the finally block, even if building an entry throws.
    	Cursor c =  DataBaseCreator.getInstance().db.rawQuery(query,null);
    	try {
   			ArrayList<RecentChat> recentChatsList = new ArrayList<RecentChat>();
   			
   			if (c.moveToFirst()) {
   				
   		           do {
   		        	   ContentValues v=new ContentValues();
   		        	DatabaseUtils.cursorRowToContentValues(c, v);
   		        	RecentChat mChat = new RecentChat(v);
					RecentChat.getAppropriateString(mChat);
					mChat=modifyRecentChatParameters(mChat);
					// modifyRecentChatParameters leaves participant null when the lookup finds
					// nothing. In that case a placeholder contact of type 4 is built, so the
					// dereference just below can't fail.
					if(mChat.participant==null){
						Contact mContact=new Contact();
						mContact.jid = mChat.jid;
						mContact.name = mChat.name;
						mContact.type= 4;
						mContact.isBlablaContact=true;
						mContact.participantType=mChat.participantType;
						mChat.messageBody=Emoji.replaceEmoji(mChat.lastMessage,null, AndroidUtilities.dp(20));
						// The placeholder keeps the row's original name, while the entry's name
						// becomes the contact-name lookup for the jid.
						String contactName=ContactsController.getInstance().getContactName(mChat.jid);
						mChat.name=contactName;
						mChat.emojiName=contactName;
						mChat.participant=mContact;
					
					}
					if(mChat.participant.participantType==PARTICIPANT_TYPE_GROUP){
						// The member is looked up by the account number without its first two
						// characters; substring(2) throws if userNumber is shorter than 2.
						GroupMember member = ContactsController.getInstance().getMemberInSpecificGroup(mChat.jid, UserProfile.loggedInAccount.userNumber.substring(2));
						if(member==null || member.role>1)
							mChat.isOut=true;
					}
					recentChatsList.add(mChat);
   							
   		           } while (c.moveToNext());
   		           
   			} 
   			
   			return recentChatsList;
   		} finally {
   			c.close();
   		}
    	
    }
	/**
	 * Same pipeline as getAllRecentChats, but rows whose jid equals exceptLoginUserJid are dropped
	 * in Java, after the whole query has been read.
	 */
	public static ArrayList<RecentChat> getAllRecentChatsExcept(String exceptLoginUserJid){
    	String query = "select * from " +RECENT_CHATS_TABLE_NAME+ " where "+FIELD_USER_PROFILE_ID+ " = " +UserProfile.loggedInAccount.id
    			+" order by "+FIELD_DATE + " DESC";
    	Cursor c =  DataBaseCreator.getInstance().db.rawQuery(query,null);
    	try {
   			ArrayList<RecentChat> recentChatsList = new ArrayList<RecentChat>();
   			
   			if (c.moveToFirst()) {
   				
   		           do {
   		        	   ContentValues v=new ContentValues();
   		        	DatabaseUtils.cursorRowToContentValues(c, v);
   		        	RecentChat message = new RecentChat(v);
   		        	RecentChat.getAppropriateString(message);
   					message=modifyRecentChatParameters(message);
					if(message.participant==null){
						Contact mContact=new Contact();
						mContact.jid = message.jid;
						mContact.name = message.name;
						mContact.type= 4;
						mContact.isBlablaContact=true;
						mContact.participantType=message.participantType;
						message.messageBody=Emoji.replaceEmoji(message.lastMessage,null, AndroidUtilities.dp(20));
						String contactName=ContactsController.getInstance().getContactName(message.jid);
						message.name=contactName;
						message.emojiName=contactName;
						message.participant=mContact;
					
					}
					if(message.participant.participantType==PARTICIPANT_TYPE_GROUP){
						GroupMember member = ContactsController.getInstance().getMemberInSpecificGroup(message.jid, UserProfile.loggedInAccount.userNumber.substring(2));
						if(member==null || member.role>1)
							message.isOut=true;
					}
					// A null jid in a row would throw here.
					if(!message.jid.equals(exceptLoginUserJid)) {
						recentChatsList.add(message);
					}
   		           } while (c.moveToNext());
   		           
   			} 
   			
   			return recentChatsList;
   		} finally {
   			c.close();
   		}
    	
    }
	
	
	public static ArrayList<RecentChat> getAllRecentChats(Boolean withOutBroadcast){
    	// Unlike getAllRecentChats, the SQL here excludes broadcast rows (participant type 3).
    	String query = "select * from " +RECENT_CHATS_TABLE_NAME+ " where "+FIELD_USER_PROFILE_ID+ " = "
    			+UserProfile.loggedInAccount.id
    			+" and "+FIELD_PARTICIPANT_TYPE+" != "+PARTICIPANT_TYPE_BROUADCAST
    			+" order by "+FIELD_DATE + " DESC";
    	Cursor c =  DataBaseCreator.getInstance().db.rawQuery(query,null);
    	try {
   			ArrayList<RecentChat> recentChatsList = new ArrayList<RecentChat>();
   			
   			if (c.moveToFirst()) {
   				
   		           do {
   		        	   ContentValues v=new ContentValues();
   		        	DatabaseUtils.cursorRowToContentValues(c, v);
   		        	RecentChat recentChat = new RecentChat(v);
					RecentChat.getAppropriateString(recentChat);
					recentChat=modifyRecentChatParameters(recentChat);
					if(recentChat.participant==null){
						Contact mContact=new Contact();
						mContact.jid = recentChat.jid;
						mContact.name = recentChat.name;
						mContact.type=4;
						mContact.isBlablaContact=true;
						mContact.participantType=recentChat.participantType;
						recentChat.messageBody=Emoji.replaceEmoji(recentChat.lastMessage,null, AndroidUtilities.dp(20));
						String contactName=ContactsController.getInstance().getContactName(recentChat.jid);
						recentChat.name=contactName;
						recentChat.emojiName=contactName;
						recentChat.participant=mContact;
					
					}
					if(recentChat.participant.participantType==PARTICIPANT_TYPE_GROUP){
						GroupMember member = ContactsController.getInstance().getMemberInSpecificGroup(recentChat.jid, UserProfile.loggedInAccount.userNumber.substring(2));
						if(member==null || member.role>1)
							recentChat.isOut=true;
					}
					recentChatsList.add(recentChat);
   		           } while (c.moveToNext());
   			} 
   			return recentChatsList;
   		} finally {
   			c.close();
   		}
   }
	/**
	 * Starts with an empty Participant and replaces it only for types 1 to 3, where a lookup can
	 * return null. For any other type the empty Participant stays and messageBody is not set.
	 */
	public static RecentChat modifyRecentChatParameters(RecentChat message){
		message.participant=new Participant();
		if (message.participantType == PARTICIPANT_TYPE_GROUP) {
			message.participant=ContactsController.getInstance().getGroup(message.jid);
			message.messageBody=Emoji.replaceEmoji(message.lastMessage,null, AndroidUtilities.dp(20));
			message.emojiName=Emoji.replaceEmoji(message.name,null, AndroidUtilities.dp(20));
			
		}else
		if (message.participantType == PARTICIPANT_TYPE_CONTACT) {
			// For contacts, the stored name is thrown away in favour of the contact name looked up
			// by jid; groups and broadcasts keep the stored name and only render it.
			message.participant=Contact.getContactWithFileByNumber(message.jid);
			message.messageBody=Emoji.replaceEmoji(message.lastMessage,null,  AndroidUtilities.dp(20));
			String contactName=ContactsController.getInstance().getContactName(message.jid);
			message.name=contactName;
			message.emojiName=contactName;
		}
		else
		if (message.participantType == PARTICIPANT_TYPE_BROUADCAST) {
			message.participant=BroadCast.getBroadCastById(message.jid);
			message.messageBody=Emoji.replaceEmoji(message.lastMessage,null,  AndroidUtilities.dp(20));
			message.emojiName=Emoji.replaceEmoji(message.name,null, AndroidUtilities.dp(20));
			
		}
		return message;
	}
	/**
	 * Returns null when no row matches. Only getAppropriateString runs on the result, so
	 * participant, messageBody and emojiName stay null.
	 */
	public static RecentChat getRecentChatByJid(String Jid){
		String query = "SELECT *" +
				" FROM "+RecentChat.RECENT_CHATS_TABLE_NAME+
				" WHERE "+RecentChat.FIELD_JID+" " +
				"= "+DatabaseUtils.sqlEscapeString(String.valueOf(Jid))+" AND "+RecentChat.FIELD_USER_PROFILE_ID+
				" = "+UserProfile.loggedInAccount.id;
		Cursor c =  DataBaseCreator.getInstance().db.rawQuery(query,null);
		RecentChat message=null;
		if(c.moveToFirst()) {
			ContentValues v=new ContentValues();
			DatabaseUtils.cursorRowToContentValues(c, v);
			message = new RecentChat(v);
			RecentChat.getAppropriateString(message);
			
		}
		c.close();
		return message;
	}
	
	/**
	 * Updates every row of the given participant type for the account, not a single chat.
	 * Exceptions are logged and not rethrown.
	 */
	public static void UpateMuteField(int muteType,int participantType){
		try{
			String query = "update "+RecentChat.RECENT_CHATS_TABLE_NAME+
				" set "+RecentChat.FIELD_MUTE_NOTIFICATION+"="+muteType+
				" where "+RecentChat.FIELD_PARTICIPANT_TYPE+"="+participantType+
				" and "+FIELD_USER_PROFILE_ID+" = "+UserProfile.loggedInAccount.id;
			DataBaseCreator.getInstance().db.execSQL(query);
		}catch(Exception e){
			Log.exception(e);
		}

	}
	
	/**
	 * Same bulk pattern as UpateMuteField, applied to the prevent_notification column.
	 */
	public static void updatePreventField(int preventType,int participantType){
		try{
			String query = "update "+RecentChat.RECENT_CHATS_TABLE_NAME+
				" set "+RecentChat.FIELD_PREVENT_NOTIFICATION+"="+preventType+
				" where "+RecentChat.FIELD_PARTICIPANT_TYPE+"="+participantType+
				" and "+FIELD_USER_PROFILE_ID+" = "+UserProfile.loggedInAccount.id;
			DataBaseCreator.getInstance().db.execSQL(query);
		}catch(Exception e){
			Log.exception(e);
		}

	}
	/**
	 * Sets isPrivate on every row of the account. There is no try block, so SQL errors reach the
	 * caller.
	 */
	public static void updateRecentChatsWithPrivateChat(int isPrivate){
		String query = "update "+RecentChat.RECENT_CHATS_TABLE_NAME+
	   				" set "+RecentChat.FIELD_IS_PRIVATE+" = "+isPrivate+
	   				" where  "+FIELD_USER_PROFILE_ID+" = "+UserProfile.loggedInAccount.id;
			DataBaseCreator.getInstance().db.execSQL(query);
		
	}
	/**
	 * When isPrivate is 0, participant is ignored and every row of the account is cleared. Any
	 * other value changes only the row whose jid matches. Example: (1, "x") updates just the row
	 * for "x".
	 */
	public static void updatePrivateField(int isPrivate,String participant){
		String query;
		if(isPrivate == 0){
		 query = "update "+RecentChat.RECENT_CHATS_TABLE_NAME+
	   				" set "+RecentChat.FIELD_IS_PRIVATE+" = "+isPrivate+
	   				" where  "+FIELD_USER_PROFILE_ID+" = "+UserProfile.loggedInAccount.id;
			
		}
		else {
			 query = "update "+RecentChat.RECENT_CHATS_TABLE_NAME+
		   				" set "+RecentChat.FIELD_IS_PRIVATE+" = "+isPrivate+
		   				" where  "+FIELD_JID+" = "+DatabaseUtils.sqlEscapeString(String.valueOf(participant))+" and "+
		   				FIELD_USER_PROFILE_ID+" = "+UserProfile.loggedInAccount.id;
		}
		DataBaseCreator.getInstance().db.execSQL(query);
	}
	/**
	 * Compares the argument's date to this one, reversing the natural order, so sorting gives
	 * descending dates. A null date on either side throws.
	 */
	public int compareTo(RecentChat compareRecent) {
		int result=compareRecent.date.compareTo(date);
		return result;
	}
	public  static void getAppropriateString(RecentChat message){
		// The sender counts as the logged-in user when senderJid equals the account number without
		// its first two characters.
		boolean isLogedIn = false;
		if(message.senderJid != null && !message.senderJid.equals("") &&
				message.senderJid.equals(UserProfile.loggedInAccount.userNumber.substring(2)))
			isLogedIn = true;
		// Media and event content types get a localized label in place of the stored text. Types 8
		// to 13 and 22 choose the "you" wording when the sender is the logged-in user. Types not
		// listed keep their text.
		switch (message.contentType) {
			case 5:
				message.lastMessage=BlaBlaApplication.getInstance().getString(R.string.audio);
				
				break;
			case 6:
				message.lastMessage=BlaBlaApplication.getInstance().getString(R.string.image);
				
				break;
			case 7:
				message.lastMessage=BlaBlaApplication.getInstance().getString(R.string.video);
				break;
			case 9:
				if(!isLogedIn)
					message.lastMessage=BlaBlaApplication.getInstance().getString(R.string.changed_group_subject_recent);
				else message.lastMessage = BlaBlaApplication.getInstance().getString(R.string.you_changed_group_subject_recent);
				break;
			case 8:
				if(!isLogedIn)
					message.lastMessage=BlaBlaApplication.getInstance().getString(R.string.created_the_group);
				else message.lastMessage = BlaBlaApplication.getInstance().getString(R.string.you_created_the_group);
				break;
			case 10:
				if(!isLogedIn)
					message.lastMessage=BlaBlaApplication.getInstance().getString(R.string.changed_group_picture);
				else message.lastMessage = BlaBlaApplication.getInstance().getString(R.string.you_recent_changed_group_picture);
				break;
			case 11:
				if(!isLogedIn)
					message.lastMessage=BlaBlaApplication.getInstance().getString(R.string.left);
				else message.lastMessage =  BlaBlaApplication.getInstance().getString(R.string.you_left);
				break;
			case 12:
				if(!isLogedIn)
					message.lastMessage=BlaBlaApplication.getInstance().getString(R.string.joined);
				else message.lastMessage = BlaBlaApplication.getInstance().getString(R.string.you_joined);
				break;
			case 13:
				if(!isLogedIn)
					message.lastMessage=BlaBlaApplication.getInstance().getString(R.string.was_kicked_out);
				else message.lastMessage = String.valueOf(Html.fromHtml(BlaBlaApplication.getInstance().getString(R.string.you_were_kicked_out)));
				break;
			case 16:
				message.lastMessage=BlaBlaApplication.getInstance().getString(R.string.contact_card);
				break;
			case 14:
				message.lastMessage=BlaBlaApplication.getInstance().getString(R.string.location);
				break;
			case 23:
				message.lastMessage=BlaBlaApplication.getInstance().getString(R.string.sticker_message);
				break;
			case 17:
				message.lastMessage=BlaBlaApplication.getInstance().getString(R.string.voice_message_word);
				break;
				
			case 21:
				message.lastMessage=BlaBlaApplication.getInstance().getString(R.string.video_message);
				break;
				
			case 24:
				message.lastMessage = BlaBlaApplication.getInstance().getString(R.string.call_message);
				break;
			case 22:
				if(!isLogedIn)
					message.lastMessage=BlaBlaApplication.getInstance().getString(R.string.remove_group_picture);
				else message.lastMessage = String.valueOf(Html.fromHtml(BlaBlaApplication.getInstance().getString(R.string.you_remove_group_picture)));
				break;
		}

		if(message.participantType==PARTICIPANT_TYPE_GROUP){
			// With a sender stored, the member name comes from the sender, and lastMessage is left
			// whole.
			if(message.senderJid!=null && !message.senderJid.equals("")){
				if(isLogedIn){
						message.memberName=BlaBlaApplication.getInstance().getString(R.string.you);
				}
				else {
					message.memberName=ContactsController.getInstance().getMemberName(message.senderJid, message.jid);
				}
				
			}
			else{
				// no sender stored: the text is "member:message", split off the member name
				String []parts=String.valueOf(message.lastMessage).split(":");

				// Example: "Ann:hi:there" splits into Ann, hi, there, giving memberName "Ann" and
				// lastMessage "hi:there". Text with no colon becomes the member name and leaves an
				// empty message. String.valueOf turns a null message into "null".
				message.memberName=parts[0];
				String  msg= "";
				for (int i = 1 ;i<parts.length;i++){
					if(parts.length-i!=1)
						msg=msg+parts[i]+":";
					else msg=msg+parts[i];
				}

				message.lastMessage=msg;

			}
		}
	}


	/**
	 * isGroup selects the branch: 1 for a contact, 2 for a group, 3 for a broadcast. The stored
	 * participantType comes from the argument, not from isGroup. For any other isGroup value, jid
	 * and name stay null.
	 */
	public static RecentChat getRecentOpject(XmppMessage message,int paticipantType){
		RecentChat recentChat=new RecentChat();
		int recentChatPrivateType;
		if(message.isGroup==1){

				recentChat.jid=message.participant;
				// For one-to-one chats the sender is recorded as the participant itself.
				recentChat.senderJid = message.participant;
				recentChat.lastMessage=message.body;
				com.mitevan.data.room.model.Contact tempContact=ContactsController.getInstance().getContactFromLocalArray(message.participant);
				if(tempContact!=null){
					recentChat.name=tempContact.name;
					recentChat.muteNotification=tempContact.muteNotification;
					recentChat.preventNotification=tempContact.preventNotification;
				}else recentChat.name=recentChat.jid;
			if(message.readStatus==0){
				// unreadCount starts at 0, so an unread message makes it 1; the entry never sums
				// earlier unread messages.
				recentChat.unreadCount+=1;
			}
		}
		else  if(message.isGroup==2){
				recentChat.jid=message.participant;
				recentChat.senderJid=message.senderJid;
				recentChat.lastMessage=message.body;
				Group tempGroup=ContactsController.getInstance().getGroup(message.participant);
				if(tempGroup!=null) {
					recentChat.name = tempGroup.name;
					recentChat.muteNotification = tempGroup.muteNotification;
					recentChat.preventNotification = tempGroup.preventNotification;
				}
			GroupMember member = ContactsController.getInstance().getMemberInSpecificGroup(recentChat.jid, UserProfile.loggedInAccount.userNumber.substring(2));
			if(member==null || member.role>1)
				recentChat.isOut=true;
				if(message.readStatus==0){
					recentChat.unreadCount+=1;
				}
			}
			else if(message.isGroup==3){
				recentChat.jid=message.participant;
				recentChat.senderJid=message.senderJid;
				recentChat.lastMessage=message.body;
				com.mitevan.data.room.model.BroadCast tempBroad=ContactsController.getInstance().broadCasts.get(message.participant);
				if(tempBroad!=null) {
					recentChat.name = tempBroad.name;
					recentChat.muteNotification = tempBroad.muteNotification;
					recentChat.preventNotification = tempBroad.preventNotification;

				}
				// Broadcast entries always start with no unread messages.
				recentChat.unreadCount=0;
			}
			recentChat.messageId=message.xmppId;
			recentChat.date=message.date;
			recentChat.participantType=paticipantType;
			recentChat.delivery=message.deliveryStatus;
			recentChat.contentType = message.contentType;
			// Content type 3 is stored as the message type itself; every other content type takes
			// message.type.
			if(message.contentType==3){
				recentChat.messageType = message.contentType;
			}
			else {
				recentChat.messageType=message.type;
			}
			recentChat.userProfileId=UserProfile.loggedInAccount.id;
			// New entries always start as non-private.
			recentChat.isPrivate = recentChatPrivateType = 0;
			// The last-message label is applied here, but modifyRecentChatParameters is not
			// called, so participant stays null.
			getAppropriateString(recentChat);
		return recentChat;
	}
	public static boolean deleteAll(){
		// Deletes every recent-chat row of the logged-in account.
		return DataBaseCreator.getInstance().delete(RECENT_CHATS_TABLE_NAME, FIELD_USER_PROFILE_ID+" = "+UserProfile.loggedInAccount.id);
	}
	public static boolean delete(String id){
		// Same match as the instance delete, using the given jid in place of this entry's jid.
		return DataBaseCreator.getInstance().delete(RECENT_CHATS_TABLE_NAME,
				FIELD_USER_PROFILE_ID+" = "+UserProfile.loggedInAccount.id+" and "+ FIELD_JID+" = "+DatabaseUtils.sqlEscapeString(String.valueOf(id)));
	}
	
}
