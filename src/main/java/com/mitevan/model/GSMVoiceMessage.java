/*
 * Stores scheduled voice messages in the "gsm_voice_messages" table, reusing the id, date and
 * status fields inherited from Recent, with date holding the creation time. Every row written
 * through getContentValues is stamped with the id of UserProfile.loggedInAccount. deleteAll and
 * the two list queries filter on that stamp, so a logged-in account must be set before they run.
 * Times are stored as epoch milliseconds and rebuilt into Date objects on read. Each query copies
 * cursor rows into ContentValues and builds objects through the ContentValues constructor.
 */
package com.mitevan.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class GSMVoiceMessage extends Recent implements Serializable {

	public static final String VOICE_MESSAGES_TABLE_NAME = "gsm_voice_messages";
	
	/**
	 * user_profile_id is written on every save but is never read back into a field.
	 */
	public static final String FIELD_ID = "_id", FIELD_SERVER_ID = "server_id", FIELD_PARTICIPANT_NUMBER = "participant_number", FIELD_CREATION_TIME = "creation_time",
			FIELD_SCHEDULED_TIME = "scheduled_time", FIELD_STATUS = "status", FIELD_FILE_URL = "file_url", FIELD_LOCAL_LOCATION = "local_location", FIELD_DURATION = "duration",
			FIELD_REMOTE_ID = "remote_id", FIELD_USER_PROFILE_ID = "user_profile_id" , FIELD_COST = "cost" ,FIELD_DELIVERY_TIME ="delivery_time";
	
	/**
	 * Values of the status column. getNotDeliveredGSMVoiceMessages selects only SENT (3).
	 */
	public static final int GSM_VOICE_MESSAGE_STATUS_PENDING = 0, GSM_VOICE_MESSAGE_STATUS_UPLOADED = 1, GSM_VOICE_MESSAGE_STATUS_UPLOADED_NOT_SENT = 2,
			GSM_VOICE_MESSAGE_STATUS_SENT = 3, GSM_VOICE_MESSAGE_STATUS_FAILED = 4 , GSM_VOICE_MESSAGE_STATUS_DELIVERED = 5  , GSM_VOICE_MESSAGE_STATUS_UPLOADING = 6 ,GSM_VOICE_MESSAGE_STATUS_SAVED = 7 ;
	
	public String serverID;
	
	public String participantNumber;
	
	/**
	 * Stored as a millisecond long; it is compared against the current time to find messages that
	 * are due.
	 */
	public Date scheduledTime;
	
	public String fileURL;
	
	public String localLocation;
	
	public String duration;
	
	public String remoteID;

	/**
	 * Not among the columns, so it is neither saved nor loaded and always starts at 0 on a loaded
	 * object.
	 */
	public int progress = 0;

	public String cost ;

	public Date deliveryTime;
	
	public GSMVoiceMessage() {
		
	}

	/**
	 * creationTime goes into the inherited date field. remoteID and id stay unset until a row is
	 * loaded.
	 */
	public GSMVoiceMessage(String serverID, String participantNumber, Date creationTime, Date scheduledTime, int status, String fileURL,
			String localLocation, String duration , Date deliveryTime , String cost) {
		super();
		this.serverID = serverID;
		this.participantNumber = participantNumber;
		this.date = creationTime;
		this.scheduledTime = scheduledTime;
		this.status = status;
		this.fileURL = fileURL;
		this.localLocation = localLocation;
		this.duration = duration;
		this.deliveryTime = deliveryTime;
		this.cost = cost;
	}
	
	/**
	 * Rebuilds a message from a row. The creation, scheduled and delivery times are turned back
	 * from millisecond longs into Dates.
	 */
	public GSMVoiceMessage(ContentValues contentValues) {
		
		Integer gsmVoiceMessageId = contentValues.getAsInteger(FIELD_ID);
		if(gsmVoiceMessageId != -1)
			this.id = gsmVoiceMessageId;
		
		String serverID = contentValues.getAsString(FIELD_SERVER_ID);
		if(serverID != null)
			this.serverID = serverID;
		
		String participantNumber = contentValues.getAsString(FIELD_PARTICIPANT_NUMBER);
		if(gsmVoiceMessageId != -1)
			this.participantNumber = participantNumber;
		
		// For example, a stored value of 1000 becomes a Date one second after the epoch.
		Long creationTime = contentValues.getAsLong(FIELD_CREATION_TIME);
		if(creationTime != null)
			this.date = new Date(creationTime);
		
		Long scheduledTime = contentValues.getAsLong(FIELD_SCHEDULED_TIME);
		if(scheduledTime != null)
			this.scheduledTime = new Date(scheduledTime);
		
		Integer status = contentValues.getAsInteger(FIELD_STATUS);
		if(status != -1)
			this.status = status;
		
		String fileURL = contentValues.getAsString(FIELD_FILE_URL);
		if(fileURL != null)
			this.fileURL = fileURL;
		
		String localLocation = contentValues.getAsString(FIELD_LOCAL_LOCATION);
		if(localLocation != null)
			this.localLocation = localLocation;
		
		String duration = contentValues.getAsString(FIELD_DURATION);
		if(duration != null)
			this.duration = duration;
		
		String remoteID = contentValues.getAsString(FIELD_REMOTE_ID);
		if(remoteID != null)
			this.remoteID = remoteID;

		Long deliveryTime = contentValues.getAsLong(FIELD_DELIVERY_TIME);
		if(deliveryTime != null)
			this.deliveryTime = new Date(deliveryTime);
		
		String cost = contentValues.getAsString(FIELD_COST);
		if(cost != null)
			this.cost = cost;
	}
	
	/**
	 * Omits id, null fields and a status of -1, but always adds user_profile_id.
	 */
	public ContentValues getContentValues() {
		
		ContentValues contentValues = new ContentValues();
		
		if(serverID != null)
			contentValues.put(FIELD_SERVER_ID, serverID);
		
		if(participantNumber != null)
			contentValues.put(FIELD_PARTICIPANT_NUMBER, participantNumber);
		
		if(date != null)
			contentValues.put(FIELD_CREATION_TIME, date.getTime());
		
		if(scheduledTime != null)
			contentValues.put(FIELD_SCHEDULED_TIME, scheduledTime.getTime());
		
		if(status != -1)
			contentValues.put(FIELD_STATUS, status);
		
		if(fileURL != null)
			contentValues.put(FIELD_FILE_URL, fileURL);
		
		if(localLocation != null)
			contentValues.put(FIELD_LOCAL_LOCATION, localLocation);
		
		if(duration != null)
			contentValues.put(FIELD_DURATION, duration);
		
		if(remoteID != null)
			contentValues.put(FIELD_REMOTE_ID, remoteID);

		if(deliveryTime != null)
			contentValues.put(FIELD_DELIVERY_TIME, deliveryTime.getTime());
		
		if(cost != null)
			contentValues.put(FIELD_COST, cost);
		
		// Dereferences UserProfile.loggedInAccount, so a logged-in account must exist when saving.
		contentValues.put(FIELD_USER_PROFILE_ID, UserProfile.loggedInAccount.id);
		
		return contentValues;
	}
	
	/**
	 * Returns the new row id narrowed to int. The object's own id is left as it was.
	 */
	public int insert() {
		DataBaseCreator dataBaseCreator = DataBaseCreator.getInstance();
		long insertId = dataBaseCreator.insert(VOICE_MESSAGES_TABLE_NAME, getContentValues());
		return (int) insertId;
	}
	
	public boolean update() {
		DataBaseCreator dataBaseCreator = DataBaseCreator.getInstance();
		// Matches by the current id, so the object must have been loaded from a row or given an id
		// first.
		return dataBaseCreator.update(VOICE_MESSAGES_TABLE_NAME, FIELD_ID + " = " + this.id, getContentValues());
	}
	
	public boolean delete() {
		DataBaseCreator dataBaseCreator = DataBaseCreator.getInstance();
		return dataBaseCreator.delete(VOICE_MESSAGES_TABLE_NAME, FIELD_ID + " = " + this.id);
	}

	/**
	 * Deletes every row of the logged-in account, whatever this object's fields hold.
	 */
	public void deleteAll() {
		DataBaseCreator dataBaseCreator = DataBaseCreator.getInstance();
		dataBaseCreator.delete(VOICE_MESSAGES_TABLE_NAME, FIELD_USER_PROFILE_ID+ " = " + UserProfile.loggedInAccount.id);
	}
	
	/**
	 * Returns null when no row matches; the cursor is closed either way.
	 */
	public static GSMVoiceMessage getGSMVoiceMessageById(final int id) {
		
		GSMVoiceMessage gsmVoiceMessage = null;
		
		String ALL_GSM_VOICE_MESSAGE_SQL = "SELECT * FROM " + VOICE_MESSAGES_TABLE_NAME + " WHERE " + FIELD_ID + " = '" + id + "'";
		Cursor pCursor = DataBaseCreator.getInstance().db.rawQuery(ALL_GSM_VOICE_MESSAGE_SQL, null);
		try {
			if (pCursor.moveToFirst()) {
				ContentValues contentValues = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(pCursor, contentValues);
				gsmVoiceMessage = new GSMVoiceMessage(contentValues);
			}
		} finally {
			pCursor.close();
		}
		return gsmVoiceMessage;
	}
	
	public static GSMVoiceMessage getGSMVoiceMessageByRemoteId(final String remoteID) {
		
		GSMVoiceMessage gsmVoiceMessage = null;
		
		// remoteID is bound as a parameter; a null remoteID is bound as the text "null".
		String ALL_GSM_VOICE_MESSAGE_SQL = "SELECT * FROM " + VOICE_MESSAGES_TABLE_NAME + " WHERE " + FIELD_REMOTE_ID + " = ?";
		Cursor pCursor = DataBaseCreator.getInstance().db.rawQuery(ALL_GSM_VOICE_MESSAGE_SQL, new String[]{String.valueOf(remoteID)});
		try {
			if (pCursor.moveToFirst()) {
				ContentValues contentValues = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(pCursor, contentValues);
				gsmVoiceMessage = new GSMVoiceMessage(contentValues);
			}
		} finally {
			pCursor.close();
		}
		return gsmVoiceMessage;
	}

	/**
	 * Returns the logged-in account's messages, newest creation time first. The list is empty, not
	 * null, when no row matches.
	 */
	public static ArrayList<GSMVoiceMessage> getAllGSMVoiceMessages() {
		
		ArrayList<GSMVoiceMessage> gsmVoiceMessages = null;
		
		String ALL_GSM_VOICE_MESSAGE_SQL = "SELECT * FROM " + VOICE_MESSAGES_TABLE_NAME + " WHERE " + FIELD_USER_PROFILE_ID + " = " + UserProfile.loggedInAccount.id + " order by " + FIELD_CREATION_TIME + " desc ";
		Cursor pCursor = DataBaseCreator.getInstance().db.rawQuery(ALL_GSM_VOICE_MESSAGE_SQL, null);
		try {
			gsmVoiceMessages = new ArrayList<GSMVoiceMessage>();
			if (pCursor.moveToFirst()) {
				do {
					ContentValues contentValues = new ContentValues();
					DatabaseUtils.cursorRowToContentValues(pCursor, contentValues);
					GSMVoiceMessage gsmVoiceMessage = new GSMVoiceMessage(contentValues);
					gsmVoiceMessages.add(gsmVoiceMessage);
				} while(pCursor.moveToNext());
			}
		} finally {
			pCursor.close();
		}
		return gsmVoiceMessages;
	}
	


	
	public static ArrayList<GSMVoiceMessage> getNotDeliveredGSMVoiceMessages() {
		
		ArrayList<GSMVoiceMessage> gsmVoiceMessages = null;
		
		// Current time in milliseconds. A SENT message scheduled one second ago qualifies, and one
		// scheduled for later does not.
		long today = new Date().getTime();
		String ALL_GSM_VOICE_MESSAGE_SQL = "SELECT * FROM " + VOICE_MESSAGES_TABLE_NAME + " WHERE " + FIELD_USER_PROFILE_ID + " = " + UserProfile.loggedInAccount.id + " AND " + FIELD_STATUS + " = " + GSM_VOICE_MESSAGE_STATUS_SENT + " AND " + FIELD_SCHEDULED_TIME + " <= " + today + " ";
		Cursor pCursor = DataBaseCreator.getInstance().db.rawQuery(ALL_GSM_VOICE_MESSAGE_SQL, null);
		try {
			gsmVoiceMessages = new ArrayList<GSMVoiceMessage>();
			if (pCursor.moveToFirst()) {
				do {
					ContentValues contentValues = new ContentValues();
					DatabaseUtils.cursorRowToContentValues(pCursor, contentValues);
					GSMVoiceMessage gsmVoiceMessage = new GSMVoiceMessage(contentValues);
					gsmVoiceMessages.add(gsmVoiceMessage);
				} while(pCursor.moveToNext());
			}
		} finally {
			pCursor.close();
		}
		return gsmVoiceMessages;
	}


	/**
	 * Sets newStatus on every row with this remote id; unlike the list queries, there is no filter
	 * on the account.
	 */
	public static void updateByRemoteID (String remoteID , int newStatus)
	{
		String UPDATE_STATUS_IN_GMS =
				"UPDATE gsm_voice_messages SET status = " + newStatus + " WHERE " +	FIELD_REMOTE_ID + " = ?" ;
		DataBaseCreator.getInstance().db.execSQL(UPDATE_STATUS_IN_GMS, new String[]{String.valueOf(remoteID)});

	}
	
}
