/*
 * Represents a call both as live in-call state (pjsip id, hold, mute, speaker and bluetooth flags)
 * and as a row in the calls table; id, status and date are inherited from Recent. Rows are read by
 * copying a cursor row into ContentValues and passing it to the ContentValues constructor, and
 * getContentValues produces the values written back. Values of -1, 0 or null act as "unset"
 * markers and are not written. Many queries and every getContentValues call read
 * UserProfile.loggedInAccount, so an account must be logged in first. Builder gathers fields and
 * hands them to the full constructor.
 */
package com.mitevan.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.mitevan.utilities.Log;

import java.util.ArrayList;
import java.util.Date;

public class Call extends Recent {
	// This status is for outgoing call only which is started by us.
	public static final int STATUS_INITIATED = 4;
	// callee has received the call but not answered
	public static final int STATUS_RINGING = 5;
	// call was answered, but caller didn't receive the confirmation from callee yet
	public static final int STATUS_ANSWERED = 15;
	// call has started audio
	public static final int STATUS_STARTED = 6;
	// call was ended
    public static final int STATUS_ENDED = 7;
	// call cancelled by us before call was accepted by callee
    public static final int STATUS_CANCELLED = 8;
 	// call was disconnected because callee is busy
	public static final int STATUS_BUSY = 9;
	// call was rejected by the callee
	public static final int STATUS_DECLINED = 10;
	// call was rejected because already in a call
	public static final int STATUS_REJECTED = 11;
	// status after call failed
    public static final int STATUS_FAILED = 12;
	// status if call was routed to partner but partner could not connect to end user
    public static final int STATUS_NO_ANSWER = 13;
	// status if call was routed to partner but partner indicated that end user is not available
    public static final int STATUS_NOT_AVAILABLE = 14;
	// status to identify current conference call(which is going on)
	public static final int STATUS_ACTIVE = 16;
	
	public static final String FIELD_ID = "_id";
	public static final String FIELD_CALL_ID = "call_id";
	public static final String FIELD_CONTACT = "contact";
	public static final String FIELD_STATUS = "status";
	public static final String FIELD_DATE = "date";
	public static final String FIELD_TYPE = "type";
	public static final String FIELD_CALL_TYPE = "call_type";
	public static final String FIELD_SEEN = "seen";
	public static final String FIELD_DURATION = "duration";
	public static final String FIELD_USER_PROFILE_ID = "user_profile_id";
	public static final String FIELD_COST = "cost";
	public static final String FIELD_IS_BLABLA_CALL = "is_blabla_call";
	public static final String FIELD_GROUP_CONFERENCE_JID = "group_conference_jid";
	// this field is used for conference token which identify particular conference
	public static final String FIELD_CONFERENCE_TOKEN = "conference_token";

	public static final String CALLS_TABLE_NAME = "calls";

	/**
	 * Direction values stored in the type column; getAllMissedCalls and the unseen-call queries
	 * select on TYPE_MISSED.
	 */
	public static final int TYPE_OUTGOING = 1;
	public static final int TYPE_INCOMING = 2;
	public static final int TYPE_MISSED = 3;

	public static final boolean SEEN = true;
	public static final boolean NOT_SEEN = false;

	// id of the call in the pjsip stack
	public int pjsipId = -1;
	public String callId;
	public String groupConferenceJid;
	public String conferenceToken;
	public String contact;
	/**
	 * 0 means unset: getContentValues does not write it, and the ContentValues constructor does
	 * not read it back.
	 */
	public long duration = 0;
	/**
	 * -1 means unset and is left out of written values; the same holds for callType.
	 */
	public int type = -1;
	public int callType = -1;
	public boolean seen;
	public String cost;
	public boolean isHolded = false;
	public boolean isMicMuted = false;
	public boolean isSpeakerActivated= false;
	public boolean isBluetoothActivated= false;

	/**
	 * Epoch milliseconds as text. When it is set, the full constructor derives date from it:
	 * "5000" gives a Date 5000 ms after the epoch.
	 */
	public String callConnectedTime;

	// kinds of call stored in call_type
	public static final int BLABLA_CALL = 1;
	public static final int CONFERENCE_CALL = 2;

	/**
	 * Distinct from the field default of -1; a call built without a callType stores no call_type
	 * at all.
	 */
	public static final int REGULAR_CALL = 0;

	public Call() {

	}

	/**
	 * The date argument is used only when callConnectedTime is null; otherwise date is parsed from
	 * that string, and Long.parseLong throws NumberFormatException on non-numeric text.
	 */
	public Call(int pjsipId, String callId, String groupConferenceJid,
			String conferenceToken, long duration, String contact, int type,
			int callStatus, int callType, boolean seen, String cost,
			Date date, String callConnectedTime, boolean isHolded, boolean isSpeakerActivated,
			boolean isBluetoothActivated,
			boolean isMicMuted) {

		this.pjsipId = pjsipId;
		this.callId = callId;
		this.groupConferenceJid = groupConferenceJid;
		this.conferenceToken = conferenceToken;
		this.duration = duration;
		this.contact = contact;
		this.type = type;
		this.callType = callType;
		this.status = callStatus;
		this.seen = seen;
		this.cost = cost;
		this.callConnectedTime = callConnectedTime;
		this.isHolded = isHolded;
		this.isSpeakerActivated = isSpeakerActivated;
		this.isBluetoothActivated = isBluetoothActivated;
		this.isMicMuted = isMicMuted;
		if (callConnectedTime == null) {
			this.date = date;
		} else {
			this.date = new Date(Long.parseLong(this.callConnectedTime));
		}

	}
	/**
	 * Reads only persisted columns, so pjsipId, the live flags and callConnectedTime keep their
	 * defaults. getAsInteger and getAsLong return null for a missing or NULL value, and unboxing
	 * that into int or long throws. The _id, type, date, duration, status and call_type values
	 * must therefore be present and non-null.
	 */
	public Call(ContentValues c){
		String callID = c.getAsString(FIELD_CALL_ID);
		if (callID != null) {
			this.callId = callID;
		}

		String groupConferenceJid = c.getAsString(FIELD_GROUP_CONFERENCE_JID);
		if(groupConferenceJid != null) {
			this.groupConferenceJid = groupConferenceJid;
		}

		String conferenceToken = c.getAsString(FIELD_CONFERENCE_TOKEN);
		if(conferenceToken != null) {
			this.conferenceToken = conferenceToken;
		}

		int id = c.getAsInteger(FIELD_ID);
		if (id != -1) {
			this.id = id;
		}

		int type = c.getAsInteger(FIELD_TYPE);
		if (type != -1) {
			this.type = type;
		}

		String contact = c.getAsString(FIELD_CONTACT);
		if (contact != null) {
			this.contact = contact;
		}

		long date = c.getAsLong(FIELD_DATE);
		if (date != -1) {
			this.date = new Date(date);
		}
		long duration = c.getAsLong(FIELD_DURATION);
		if(duration != 0) {
			this.duration = duration;
		}

		int status = c.getAsInteger(FIELD_STATUS);
		if (status != -1) {
			this.status = status;
		}

		int call_type = c.getAsInteger(FIELD_CALL_TYPE);
		if (call_type != -1) {
			this.callType = call_type;
		}

		String cost = c.getAsString(FIELD_COST);
		if (cost != null) {
			this.cost = cost;
		}

		// The first check only guards against a missing or NULL value; seen is true only when the
		// stored value reads as the integer 1, and false otherwise.
		if (c.getAsBoolean(FIELD_SEEN) != null
				&& 1 == c.getAsInteger(FIELD_SEEN)) {
			this.seen = true;
		} else {
			this.seen = false;
		}
	}

	/**
	 * Copies fields from the given call into this object; a null argument leaves it unchanged.
	 * isBluetoothActivated and callConnectedTime are not copied, and date ends up as the same Date
	 * instance, not a copy.
	 */
	public void clone (Call call) {
		if (call != null) {
			this.pjsipId = call.pjsipId;
			this.callId = call.callId;
			this.groupConferenceJid = call.groupConferenceJid;
			this.conferenceToken = call.conferenceToken;
			this.cost = call.cost;
			this.contact = call.contact;
			this.date = call.date;
			this.duration = call.duration;
			this.id = call.id;
			this.callType = call.callType;
			this.isHolded = call.isHolded;
			this.isMicMuted = call.isMicMuted;
			this.isSpeakerActivated = call.isSpeakerActivated;
			this.seen = call.seen;
			this.status = call.status;
			this.type = call.type;
		}
	}

	/**
	 * Unset markers (null strings, -1 ints, 0 duration) are omitted so updates keep existing
	 * columns. user_profile_id and seen are always written, so seen false overwrites a stored
	 * true.
	 */
	public ContentValues getContentValues() {
		ContentValues c = new ContentValues();
		if (callId != null) {
			c.put(FIELD_CALL_ID, callId);
		}
		if(groupConferenceJid != null){
			c.put(FIELD_GROUP_CONFERENCE_JID, groupConferenceJid);
		}

		if(conferenceToken != null) {
			c.put(FIELD_CONFERENCE_TOKEN, conferenceToken);
		}
		if (type != -1) {
			c.put(FIELD_TYPE, type);
		}
		if (duration != 0) {
			c.put(FIELD_DURATION, duration);
		}
		if (date != null) {
			c.put(FIELD_DATE, date.getTime());
		}
		if (contact != null) {
			c.put(FIELD_CONTACT, contact);
		}
		if (status != -1) {
			c.put(FIELD_STATUS, status);
		}
		c.put(FIELD_USER_PROFILE_ID, UserProfile.loggedInAccount.id);

		if (callType != -1) {
			c.put(FIELD_CALL_TYPE, callType);
		}

		c.put(FIELD_SEEN, seen);

		if (cost != null) {
			c.put(FIELD_COST, cost);
		}
		return c;
	}

	/**
	 * Stores the new row id, narrowed to int, in this.id so that later update and delete calls
	 * target this row.
	 */
	public long insert() {
		this.id = (int) DataBaseCreator.getInstance().insert(CALLS_TABLE_NAME,
				getContentValues());
		return this.id;
	}

	/**
	 * Unlike insert, this does not store the returned row id in this.id.
	 */
	public long replace() {
		return DataBaseCreator.getInstance().replace(CALLS_TABLE_NAME,
				getContentValues());
	}

	/**
	 * Matches by _id alone, with no account filter.
	 */
	public boolean update() {
		return DataBaseCreator.getInstance().update(CALLS_TABLE_NAME,
				FIELD_ID + " = " + this.id, getContentValues());
	}

	/**
	 * Matches call_id within the logged-in account; every row sharing that call_id is updated.
	 */
	public boolean updateWithCallId() {
		String selection = FIELD_CALL_ID + " = "
				+ DatabaseUtils.sqlEscapeString(String.valueOf(callId)) + " and "
				+ FIELD_USER_PROFILE_ID + " = "
				+ UserProfile.loggedInAccount.id;
		return DataBaseCreator.getInstance().update(CALLS_TABLE_NAME,
				selection, getContentValues());
	}

	public void delete() {
		String condition = Call.FIELD_ID + " = " + this.id;
		DataBaseCreator.getInstance().delete(Call.CALLS_TABLE_NAME,condition);
	}

	/**
	 * Ignores this object's fields and deletes every call of the logged-in account.
	 */
	public void deleteAll() {

		DataBaseCreator.getInstance().delete(
				Call.CALLS_TABLE_NAME,
				Call.FIELD_USER_PROFILE_ID + " = "
						+ UserProfile.loggedInAccount.id);
	}

	/**
	 * Runs all replaces in one transaction. If any throws, the error is logged,
	 * setTransactionSuccessful is skipped, and endTransaction rolls back all of them.
	 */
	public static void insertMultiple(ArrayList<Call> calls) {
		try {
			DataBaseCreator.getInstance().db.beginTransaction();
			for (int i = 0; i < calls.size(); i++) {
				calls.get(i).replace();
			}
			DataBaseCreator.getInstance().db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.exception(e);
		} finally {
			DataBaseCreator.getInstance().db.endTransaction();
		}
	}

	/**
	 * Same transaction pattern as insertMultiple but with no catch: a failing delete rolls back
	 * all the deletes and the exception reaches the caller.
	 */
	public static void deleteMultiple(ArrayList<Call> calls) {
		try {
			DataBaseCreator.getInstance().db.beginTransaction();
			for (int i = 0; i < calls.size(); i++) {
				calls.get(i).delete();
			}
			DataBaseCreator.getInstance().db.setTransactionSuccessful();
		} finally {
			DataBaseCreator.getInstance().db.endTransaction();
		}
	}

	/**
	 * Returns an open cursor that the caller must close; there is no account filter.
	 */
	public static Cursor getCall(int callId) {
		String sql = "select * from " + CALLS_TABLE_NAME + " where "
				+ FIELD_ID + " = " + callId;
		return DataBaseCreator.getInstance().db.rawQuery(sql,null);
	}

	// finds the call stored under the given conference id
	public static Call getConferenceCallById(String conferenceId) {
		String sql = "SELECT * FROM " + CALLS_TABLE_NAME + " WHERE "
				+ FIELD_USER_PROFILE_ID + " = '" + UserProfile.loggedInAccount.id
				+ "' AND " + Call.FIELD_CALL_ID + " = ?" + ";";
		Cursor c = null;
		Call call = null;
		try {
			c = DataBaseCreator.getInstance().db.rawQuery(sql,
					new String[] { String.valueOf(conferenceId) });
			// If several rows share the id, each overwrites call, so the last row read is
			// returned. The result is null when nothing matches or a query error is logged.
			if (c.moveToFirst()) {
				do {
					ContentValues contentValues = new ContentValues();
					DatabaseUtils.cursorRowToContentValues(c, contentValues);
					call = new Call(contentValues);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			Log.exception(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return call;
	}

  	/**
  	 * Needs an exact millisecond match on date; the caller must close the returned cursor.
  	 */
  	public static Cursor getCallWithTime(Date date) {
		String sql = "select * from " + CALLS_TABLE_NAME + " where "
				+ FIELD_DATE + " = " + date.getTime();
		return DataBaseCreator.getInstance().db.rawQuery(sql,null);
	}

	// all calls except conference calls that are still going on
	public static ArrayList<Call> getAllCalls() {
		String sql = "select * from " + CALLS_TABLE_NAME + " where "
				+ FIELD_USER_PROFILE_ID + " = " + UserProfile.loggedInAccount.id
				+ " order by " + FIELD_DATE + " desc ";
		Cursor c = DataBaseCreator.getInstance().db.rawQuery(sql,null);
		try {
			ArrayList<Call> calls = new ArrayList<Call>();
			if (c.moveToFirst()) {
				do {
					ContentValues contentValues = new ContentValues();
					DatabaseUtils.cursorRowToContentValues(c, contentValues);
					Call call = new Call(contentValues);
					// The continue inside a do-while jumps to the while condition, so moveToNext
					// still runs and the loop does not stall on a skipped row.
					if(call.callType == Call.CONFERENCE_CALL
							&& (call.status == Call.STATUS_ACTIVE
							|| call.status == Call.STATUS_INITIATED
							|| call.status == Call.STATUS_STARTED)) {
						continue;
					}
					calls.add(call);
				} while (c.moveToNext());
			}
			return calls;
		} finally {
			c.close();
		}
	}

	// conference calls that have not ended
	public static ArrayList<Call> getActiveConferences() {
		// Only STATUS_ENDED is excluded, so cancelled, failed or busy conference calls are
		// included, unlike the status list getAllCalls filters on.
		String sql = "SELECT * FROM " + CALLS_TABLE_NAME + " WHERE "
				+ FIELD_USER_PROFILE_ID + " = " + UserProfile.loggedInAccount.id
				+ " and " + FIELD_CALL_TYPE + " = " + Call.CONFERENCE_CALL
				+ " and " + FIELD_STATUS + " != " + Call.STATUS_ENDED
				+ " ORDER BY " + FIELD_DATE + " DESC " ;
		Cursor c = DataBaseCreator.getInstance().db.rawQuery(sql,null);
		try {
			ArrayList<Call> calls = new ArrayList<Call>();
			if (c.moveToFirst()) {
				do {
					ContentValues contentValues = new ContentValues();
					DatabaseUtils.cursorRowToContentValues(c, contentValues);
					Call call = new Call(contentValues);
					calls.add(call);
				} while (c.moveToNext());
			}
			return calls;
		} finally {
			c.close();
		}
	}

	/**
	 * Newest first by date; the caller must close the returned cursor.
	 */
	public static Cursor getAllMissedCalls() {
		String sql = "select * from " + CALLS_TABLE_NAME + " where "
				+ FIELD_USER_PROFILE_ID + " = " + UserProfile.loggedInAccount.id
				+ " and " + FIELD_TYPE + " = " + TYPE_MISSED + " order by "
				+ FIELD_DATE + " desc ";
		return DataBaseCreator.getInstance().db.rawQuery(sql,null);
	}

	/**
	 * Picks the highest _id, which is not necessarily the latest date. When there are no calls, it
	 * returns an empty Call with its unset markers rather than null.
	 */
	public static Call getLastCall() {
		String sql = "select * from " + CALLS_TABLE_NAME + " where "
				+ FIELD_USER_PROFILE_ID + " = " + UserProfile.loggedInAccount.id
				+ " order by " + FIELD_ID + " desc limit 1";
		Cursor c = DataBaseCreator.getInstance().db.rawQuery(sql,null);
		try {
			Call lastCall = new Call();
			if (c.moveToFirst()) {
				ContentValues contentValues = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(c, contentValues);
				lastCall = new Call(contentValues);
			}
			return lastCall;
		} finally {
			c.close();
		}

	}

	/**
	 * The contact is bound as a parameter; the count comes from the cursor's row count rather than
	 * a COUNT query.
	 */
	public static int getNotSeenCallsForContact(String contact) {
		String sql = "select * from " + CALLS_TABLE_NAME + " where "
				+ FIELD_USER_PROFILE_ID + " = " + UserProfile.loggedInAccount.id
				+ " and " + FIELD_TYPE + " = " + TYPE_MISSED + " and "
				+ FIELD_SEEN + " = " + "0" + "  and " + FIELD_CONTACT + " = ?";
		Cursor c = DataBaseCreator.getInstance().db.rawQuery(sql,
				new String[] { String.valueOf(contact) });
		int count = c.getCount();
		c.close();
		return count;
	}

	/**
	 * GROUP BY contact yields one row per contact, so getCount gives distinct contacts, not calls:
	 * three unseen missed calls from A and one from B give 2. A query error returns 0.
	 */
	public static int getNotSeenCallsContacts() {
		Cursor c = null;
		try {
			String sql = "select count(*) from " + CALLS_TABLE_NAME
					+ " where " + FIELD_USER_PROFILE_ID + " = "
					+ UserProfile.loggedInAccount.id + " and " + FIELD_TYPE
					+ " = " + TYPE_MISSED + " and " + FIELD_SEEN + " = "
					+ "0 " + " GROUP BY " + FIELD_CONTACT;
			c = DataBaseCreator.getInstance().db.rawQuery(sql,null);
			int count = c.getCount();
			return count;
		} catch (Exception e) {
			Log.exception(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return 0;

	}

	/**
	 * Unseen missed calls of the logged-in account, in the order the database returns them.
	 */
	public static ArrayList<Call> getAllNotSeenCalls() {
		String sql = "select * from " + CALLS_TABLE_NAME + " where "
				+ FIELD_USER_PROFILE_ID + " = " + UserProfile.loggedInAccount.id
				+ " and " + FIELD_TYPE + " = " + TYPE_MISSED + " and "
				+ FIELD_SEEN + " = " + "0 ";
		Cursor c = DataBaseCreator.getInstance().db.rawQuery(sql,null);
		try {
			ArrayList<Call> calls = new ArrayList<Call>();
			if (c.moveToFirst()) {
				do {
					ContentValues contentValues = new ContentValues();
					DatabaseUtils.cursorRowToContentValues(c, contentValues);
					Call call = new Call(contentValues);
					calls.add(call);
				} while (c.moveToNext());
			}
			return calls;
		} finally {
			c.close();
		}
	}

	/**
	 * The contact is quoted with sqlEscapeString before being placed in the condition.
	 */
	public static void deleteAllCAllsByContact(String contact) {
		DataBaseCreator.getInstance().delete(Call.CALLS_TABLE_NAME,
				Call.FIELD_USER_PROFILE_ID + " = "
						+ UserProfile.loggedInAccount.id + " and "
						+ Call.FIELD_CONTACT + " = "
						+ DatabaseUtils.sqlEscapeString(String.valueOf(contact)));
	}

	/**
	 * Sets seen to true, stored as 1, on every unseen missed call of the account, calling the
	 * database's update directly rather than DataBaseCreator's update.
	 */
	public static void makeCallsSeen() {
		ContentValues c = new ContentValues();
		c.put(FIELD_SEEN, true);
		DataBaseCreator
				.getInstance()
				.db.update(CALLS_TABLE_NAME,
						c,
						FIELD_USER_PROFILE_ID + " = "
								+ UserProfile.loggedInAccount.id + " and " + FIELD_TYPE
								+ " = " + TYPE_MISSED + " and " + FIELD_SEEN
								+ " = " + "0" + " ",null);
	}

	/**
	 * Defaults mirror Call's unset markers, so any field left unset is also left out of written
	 * values.
	 */
	public  static class Builder{

		 public int pjsipId = -1;
		 public String callId;
		 public String groupConferenceJid;
		public String conferenceId;
		public String conferenceToken;
		public long duration = 0;
		public String contact;
		public int type = -1;
		public int callType = -1;
		public boolean seen;
		public String cost;
		public Date date;
		public String callConnectedTime;

		public boolean isHolded = false;
		public boolean isSpeakerActivated= false;
		public boolean isBluetoothActivated= false;
		public boolean isMicMuted = false;
		public int callStatus = -1;

		/**
		 * Each call creates a new Call from the current fields, so one builder can produce several
		 * calls.
		 */
		public Call build() {
			return new Call(pjsipId,callId,groupConferenceJid,conferenceToken,
					duration,contact,type,callStatus,callType,seen,cost,
					date,callConnectedTime,isHolded,isSpeakerActivated,isBluetoothActivated,
					isMicMuted);
		}

		public Builder pjsipId(int pjsipId){
			this.pjsipId = pjsipId;
			return this;
		}

		public Builder callId(String callId){
			this.callId = callId;
			return this;
		}
		public Builder groupConferenceJid(String groupConferenceJid){
			this.groupConferenceJid= groupConferenceJid;
			return this;
		}
		public Builder conferenceToken(String conferenceToken){
			this.conferenceToken = conferenceToken;
			return this;
		}
		public Builder duration(long duration){
			this.duration = duration;
			return this;
		}
		public Builder contact(String contact){
			this.contact = contact;
			return this;
		}
		public Builder type(int type){
			this.type = type;
			return this;
		}
		public Builder callType(int callType){
			this.callType = callType;
			return this;
		}
        /**
         * The default of -1 becomes the call's status, and getContentValues then writes no status
         * column.
         */
        public Builder callStatus(int callStatus){
            this.callStatus = callStatus;
            return this;
        }
		public Builder seen(boolean seen){
			this.seen = seen;
			return this;
		}
		public Builder cost(String cost){
			this.cost = cost;
			return this;
		}
		public Builder callConnectedTime(String callConnectedTime){
			this.callConnectedTime = callConnectedTime;
			return this;
		}
		public Builder date(Date date){
			this.date = date;
			return this;
		}
		public Builder isHolded(boolean isHolded){
			this.isHolded = isHolded;
			return this;
		}
		public Builder isSpeakerActivated(boolean isSpeakerActivated){
			this.isSpeakerActivated = isSpeakerActivated;
			return this;
		}
		public Builder isBluetoothActivated(boolean isBluetoothActivated){
			this.isBluetoothActivated = isBluetoothActivated;
			return this;
		}
		public Builder isMicMuted(boolean isMicMuted){
			this.isMicMuted = isMicMuted;
			return this;
		}
	}

}
