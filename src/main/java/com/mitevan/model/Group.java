/*
 * Maps a group chat between its row in the groups table, an Android Parcel and in-memory Group
 * objects; a group is a Participant whose participantType is 2. Reads join the groups table with
 * the files table so a group's image file comes back in the same row, and the Cursor constructor
 * turns each row into a Group. Writes go through DataBaseCreator, either as ContentValues or as
 * raw SQL for bulk flag changes. Parcel support carries only the group's jid, name, creation time,
 * notification flag and message key, so a group rebuilt from a Parcel lacks the other fields.
 */
package com.mitevan.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import com.mitevan.controller.ContactsController;
import com.mitevan.utilities.Log;

import java.util.ArrayList;
import java.util.Date;

/**
 * Group chat participant persisted in the groups table; groupMembers and leaved are not read or
 * written by any method here.
 */
public class Group extends Participant implements Parcelable{
	static final String FIELD_GROUP_ID 					= "group_id";
	static final String FIELD_IMAGE_FILE_ID 			= "image_file_id";
	static final String FIELD_SUBJECT 					= "subject";
	static final String FIELD_CREATION_TIME 			= "creation_time";
	public static final String FIELD_MUTE_NOTIFICATION = "mute_Notification";
	public static final String FIELD_IS_PRIVATE 			= "is_private";
	public static final String FIELD_PREVENT_NOTIFICATION = "prevent_notification";
	public static final String FIELD_MUTE_INTERNAL_NOTIFICATION = "mute_internal_notification";
	public static final String FIELD_INCHAT_BACKGROUND = "inchat_background";
	public static final String FIELD_MESSAGE_KEY = "message_key";
	/**
	 * Null when unknown; getContentValues and insertOrUpdate then omit it or bind SQL NULL.
	 */
	public Date creationTime;
	public ArrayList<GroupMember> groupMembers;
	public boolean leaved = false;
	public static final String GROUPS_TABLE_NAME 	= "groups";
	public static String encrypted  = "1";
	public static String nonEncrypted  = "0";


    public Group(){
		// participant type of a group chat
		participantType = 2;
	}

	/**
	 * Needs a cursor whose columns carry the aliases used by getGroupById and getAllGroups,
	 * including file_id and the file columns from the joined files table.
	 */
	public Group(Cursor cursor){
		participantType = 2;
		jid 		= cursor.getString(cursor.getColumnIndex(FIELD_GROUP_ID));;
		creationTime = new Date(cursor.getLong(cursor.getColumnIndex(FIELD_CREATION_TIME)));
		name 		= cursor.getString(cursor.getColumnIndex(FIELD_SUBJECT));
		isPrivate 			= cursor.getInt(cursor.getColumnIndex(FIELD_IS_PRIVATE));
		muteNotification    = cursor.getInt(cursor.getColumnIndex(FIELD_MUTE_NOTIFICATION));
		preventNotification 	= cursor.getInt(cursor.getColumnIndex(FIELD_PREVENT_NOTIFICATION));
		muteInternalNotification  = cursor.getInt(cursor.getColumnIndex(FIELD_MUTE_INTERNAL_NOTIFICATION));
		InChatBackground 			= cursor.getString(cursor.getColumnIndex(FIELD_INCHAT_BACKGROUND));
		messageKey                  = cursor.getString(cursor.getColumnIndex(FIELD_MESSAGE_KEY));
		// With the left join, a group with no image has a null file_id, so file stays unset; a
		// file_id of 0 is also treated as no image.
		if(!cursor.isNull(cursor.getColumnIndex("file_id"))){
			int imageFileId 	= cursor.getInt(cursor.getColumnIndex("file_id"));
			if(imageFileId != 0){
				file = new File();
				file.id = imageFileId;
				// Each file column is copied only when it is not null, so File's own defaults
				// remain for missing values.
				if(!cursor.isNull(cursor.getColumnIndex("direction")))
					file.direction 	= cursor.getInt(cursor.getColumnIndex("direction"));

				if(!cursor.isNull(cursor.getColumnIndex("type")))
					file.type 	= cursor.getInt(cursor.getColumnIndex("type"));

				if(!cursor.isNull(cursor.getColumnIndex("remote_image_id")))
					file.remoteImageId  = cursor.getString(cursor.getColumnIndex("remote_image_id"));

				if(!cursor.isNull(cursor.getColumnIndex("status")))
					file.status 	= cursor.getInt(cursor.getColumnIndex("status"));

				if(!cursor.isNull(cursor.getColumnIndex("first_local_location")))
					file.firstLocalLocation 	= cursor.getString(cursor.getColumnIndex("first_local_location"));

				if(!cursor.isNull(cursor.getColumnIndex("second_local_location")))
					file.secondLocalLocation = cursor.getString(cursor.getColumnIndex("second_local_location"));

				if(!cursor.isNull(cursor.getColumnIndex("remote_location")))
					file.remoteLocation 	= cursor.getString(cursor.getColumnIndex("remote_location"));

				if(!cursor.isNull(cursor.getColumnIndex("second_remote_location")))
					file.secondRemoteLocation 	= cursor.getString(cursor.getColumnIndex("second_remote_location"));

				if(!cursor.isNull(cursor.getColumnIndex("file_size")))
					file.fileSize	= cursor.getString(cursor.getColumnIndex("file_size"));
			}
		}
	}

    /**
     * Reads fields in the exact order writeToParcel writes them; any exception stops reading
     * silently and leaves the remaining fields at their defaults.
     */
    public Group(Parcel in) {
        try{
            participantType = 2;
            jid = in.readString();
            name = in.readString();
            // The leading int flags whether a creation-time long follows, so 0 means no long was
            // written and none must be read.
            if(in.readInt() != 0)
                creationTime = new Date(in.readLong());
            hasNotification = in.readInt() != 0;
            messageKey                  =in.readString();
        }catch(Exception e){}
    }

    /**
     * Copies only jid, name and messageKey; every other field keeps the no-arg constructor's
     * defaults, with participantType 2.
     */
    public static Group copyGroup(Group old){
		Group newONe = new Group();
		newONe.jid = old.jid;
		newONe.name = old.name;
		newONe.messageKey = old.messageKey;
		return newONe;
	}

	/**
	 * Builds values for insert and update; a field is left out when it is null or, for the
	 * notification flags and file id, equal to -1, so an update keeps the stored column for
	 * anything left out. isPrivate is always written.
	 */
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		if(jid != null)
			cv.put(FIELD_GROUP_ID, jid);
		if(file != null && file.id != -1)
			cv.put(FIELD_IMAGE_FILE_ID, file.id);
		if(name != null)
			cv.put(FIELD_SUBJECT, name);
		if(creationTime != null)
			cv.put(FIELD_CREATION_TIME, creationTime.getTime());
				if(muteNotification != -1)
			cv.put(FIELD_MUTE_NOTIFICATION, muteNotification);
		if(preventNotification != -1)
			cv.put(FIELD_PREVENT_NOTIFICATION, preventNotification);
		if(muteInternalNotification != -1)
			cv.put(FIELD_MUTE_INTERNAL_NOTIFICATION, muteInternalNotification);
		if(InChatBackground != null)
			cv.put(FIELD_INCHAT_BACKGROUND, InChatBackground);
		cv.put(FIELD_IS_PRIVATE, isPrivate);
		if(messageKey != null) {
			cv.put(FIELD_MESSAGE_KEY, messageKey);
		}
		return cv;
	}

	/**
	 * If the table's constraints make the row conflict, SQLite's REPLACE deletes the old row
	 * before inserting, so columns not listed here, such as the mute flags and message key, take
	 * their defaults instead of keeping old values. String.valueOf turns a null jid or name into
	 * the text "null".
	 */
	public void insertOrUpdate(){
		DataBaseCreator.getInstance().db.execSQL("INSERT OR REPLACE INTO "+ GROUPS_TABLE_NAME + " ("+ FIELD_GROUP_ID + ", " + FIELD_SUBJECT + ", " + FIELD_IMAGE_FILE_ID + ", " + FIELD_CREATION_TIME + ", " + FIELD_IS_PRIVATE + ")" + " VALUES (?, ?, ?, ?, ?);",
				new Object[]{String.valueOf(jid), String.valueOf(name), String.valueOf(file.id), creationTime == null ? null : creationTime.getTime(), String.valueOf(isPrivate)});
	}

	public long insert(){
		return DataBaseCreator.getInstance().insert(GROUPS_TABLE_NAME, getContentValues());
	}

	public boolean update(){
		// The row is matched by jid as an escaped literal; a null jid becomes the text "null" and
		// matches only a row stored with that text.
		return DataBaseCreator.getInstance().update(GROUPS_TABLE_NAME, FIELD_GROUP_ID+ "="+ DatabaseUtils.sqlEscapeString(String.valueOf(jid)), getContentValues());
	}

	public void delete(){
		DataBaseCreator.getInstance().delete(GROUPS_TABLE_NAME, FIELD_GROUP_ID + " = "+ DatabaseUtils.sqlEscapeString(String.valueOf(jid)));
	}

	/**
	 * Returns null when no group has this id; if several rows match, only the first is turned into
	 * a Group.
	 */
	public static Group getGroupById(String id){
		String query = "select " +
				GROUPS_TABLE_NAME  + "." + FIELD_GROUP_ID 			+ " as '" + FIELD_GROUP_ID 			+ "' , " +
				GROUPS_TABLE_NAME + "." + FIELD_IS_PRIVATE 			+ " as '"+FIELD_IS_PRIVATE+"' , " +
				GROUPS_TABLE_NAME + "." + FIELD_SUBJECT				+ " as '"+FIELD_SUBJECT+"' , " +
				GROUPS_TABLE_NAME + "." + FIELD_CREATION_TIME 		+ " as '"+FIELD_CREATION_TIME+"' , " +
				GROUPS_TABLE_NAME + "." + FIELD_MUTE_NOTIFICATION   + " as '"+FIELD_MUTE_NOTIFICATION+"' , " +
				GROUPS_TABLE_NAME + "." + FIELD_PREVENT_NOTIFICATION + " as '"+FIELD_PREVENT_NOTIFICATION+"' , " +
				GROUPS_TABLE_NAME + "." + FIELD_MESSAGE_KEY + " as '"+FIELD_MESSAGE_KEY+"' , " +
				GROUPS_TABLE_NAME + "." + FIELD_MUTE_INTERNAL_NOTIFICATION + " as '"+FIELD_MUTE_INTERNAL_NOTIFICATION+"' , " +
				GROUPS_TABLE_NAME+"."+ FIELD_INCHAT_BACKGROUND 		+" as '"+ FIELD_INCHAT_BACKGROUND+"' , " +
				"files._id as file_id , "+
				"files.type as type , "+
				"files.remote_image_id as 'remote_image_id' , "+
				"files.direction as direction , "+
				"files.status as status , "+
				"files.first_local_location as 'first_local_location' , "+
				"files.second_local_location as 'second_local_location' , "+
				"files.remote_location as 'remote_location' , "+
				"files.second_remote_location as 'second_remote_location' , "+
				"files.duration as 'duration' , "+
				"files.file_size as 'file_size'" +
				" from " 			+ GROUPS_TABLE_NAME +
				" left join files" +
				" on " 				+ GROUPS_TABLE_NAME + "." + FIELD_IMAGE_FILE_ID + " = files._id" +
				" where " 			+ GROUPS_TABLE_NAME + "." + FIELD_GROUP_ID + " = ?";
		// The cursor is closed in finally, so it is released even if the constructor throws.
		Cursor cursor = DataBaseCreator.getInstance().db.rawQuery(query, new String[]{String.valueOf(id)});
		Group group = null;
		try {
			if(cursor.moveToFirst()){
				group = new Group(cursor);
			}
		} finally {
			cursor.close();
		}
		return group;
	}

	/**
	 * Unlike getGroupById, each group built here is also handed to ContactsController.addToGroups,
	 * so calling this refreshes that controller as a side effect. Returns an empty list when the
	 * table is empty.
	 */
	public static ArrayList<Group> getAllGroups(){
		String query = "select " +
				GROUPS_TABLE_NAME  + "." + FIELD_GROUP_ID 			+ " as '" + FIELD_GROUP_ID 			+ "' , " +
				GROUPS_TABLE_NAME + "." + FIELD_IS_PRIVATE 			+ " as '"+FIELD_IS_PRIVATE+"' , " +
				GROUPS_TABLE_NAME + "." + FIELD_SUBJECT				+ " as '"+FIELD_SUBJECT+"' , " +
				GROUPS_TABLE_NAME + "." + FIELD_CREATION_TIME 		+ " as '"+FIELD_CREATION_TIME+"' , " +
				GROUPS_TABLE_NAME + "." + FIELD_MUTE_NOTIFICATION   	+ " as '"+FIELD_MUTE_NOTIFICATION+"' , " +
				GROUPS_TABLE_NAME + "." + FIELD_PREVENT_NOTIFICATION + " as '"+FIELD_PREVENT_NOTIFICATION+"' , " +
				GROUPS_TABLE_NAME + "." + FIELD_MESSAGE_KEY + " as '"+FIELD_MESSAGE_KEY+"' , " +
				GROUPS_TABLE_NAME + "." + FIELD_MUTE_INTERNAL_NOTIFICATION + " as '"+FIELD_MUTE_INTERNAL_NOTIFICATION+"' , " +
				GROUPS_TABLE_NAME+"."+ FIELD_INCHAT_BACKGROUND 		+" as '"+ FIELD_INCHAT_BACKGROUND+"' , " +
				"files._id as file_id , " +
				"files.type as type , " +
				"files.remote_image_id as 'remote_image_id' , " +
				"files.direction as direction , " +
				"files.status as status , " +
				"files.first_local_location as 'first_local_location' , " +
				"files.second_local_location as 'second_local_location' , " +
				"files.remote_location as 'remote_location' , " +
				"files.second_remote_location as 'second_remote_location' , "+
				"files.file_size as 'file_size'" +
				" from " + GROUPS_TABLE_NAME +
				" left join files" +
				" on " + GROUPS_TABLE_NAME + "." + FIELD_IMAGE_FILE_ID + " = files._id";
		Cursor cursor = DataBaseCreator.getInstance().db.rawQuery(query, null);
		ArrayList<Group> groups = new ArrayList<Group>();
		try {
			// moveToFirst is false on an empty result, which skips the do-while that would
			// otherwise read a missing row.
			if(cursor.moveToFirst()){
				do{
					Group group = new Group(cursor);
					groups.add(group);
					ContactsController.getInstance().addToGroups(group);
				}while(cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return groups;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(jid);
		dest.writeString(name);
		// Example: with creationTime set, the parcel holds jid, name, 1, the millisecond time, the
		// notification flag, messageKey; with it null, the 1 and the long are replaced by a single
		// 0.
		dest.writeInt(creationTime != null ? 1 : 0);
		if(creationTime != null)
			dest.writeLong(creationTime.getTime());
		dest.writeInt(hasNotification ? 1 : 0);
		dest.writeString(messageKey);
	}

	/**
	 * Required by Android to rebuild Group objects from a Parcel; delegates to the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>() {
		public Group createFromParcel(Parcel in) {
			return new Group(in);
		}

		public Group[] newArray(int size) {
			return new Group[size];
		}
	};


	/**
	 * True when at least one group row has mute_Notification equal to 1.
	 */
	public static boolean getIfMutedGroupsFound()
	{
		String query = "SELECT " + "*" +" from " + GROUPS_TABLE_NAME + " WHERE " + GROUPS_TABLE_NAME +"."+FIELD_MUTE_NOTIFICATION+ "=1" ;
		Cursor cursor = DataBaseCreator.getInstance().db.rawQuery(query, null);
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}


	/**
	 * True when at least one group row has mute_Notification equal to 0; rows with other values
	 * count for neither method.
	 */
	public static boolean getIfUnMutedGroupsFound()
	{
		String query = "SELECT " + "*" +" from " + GROUPS_TABLE_NAME + " WHERE " + GROUPS_TABLE_NAME +"."+FIELD_MUTE_NOTIFICATION+ "=0" ;
		Cursor cursor = DataBaseCreator.getInstance().db.rawQuery(query, null);
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	/**
	 * Sets mute_Notification on every row of the groups table, since the statement has no where
	 * clause; a failure is logged and swallowed.
	 */
	public static void updateMuteField(int muteType) {
		try {

			String MutenotificationRecentGroup =  "update " + Group.GROUPS_TABLE_NAME +
					" set "+ Group.FIELD_MUTE_NOTIFICATION +" = "+muteType;

			DataBaseCreator.getInstance().db.execSQL(MutenotificationRecentGroup);

		}catch(Exception e){
			Log.exception(e);
		}
	}

	/**
	 * Writes the given value into prevent_notification on every group row; failures are logged and
	 * not rethrown.
	 */
	public static void updatePreventField(int muteType) {
		try {
			String MutenotificationRecentGroup =  "update " + Group.GROUPS_TABLE_NAME +
					" set "+ Group.FIELD_PREVENT_NOTIFICATION +" = "+muteType;

			DataBaseCreator.getInstance().db.execSQL(MutenotificationRecentGroup);

		}catch(Exception e){
			Log.exception(e);
		}
	}

	/**
	 * The jid is trimmed before binding, so partcipantJid must not be null; the int flag is
	 * concatenated straight into the SQL.
	 */
	public static void updatePrivateField(int isPrivateGroup, String partcipantJid) {

		String updateGroupPrivateField = "update "+ Group.GROUPS_TABLE_NAME +
				" set "+ Group.FIELD_IS_PRIVATE +" = "+ isPrivateGroup +
				" where " + FIELD_GROUP_ID + " = ?";

		DataBaseCreator.getInstance().db.execSQL(updateGroupPrivateField, new Object[]{partcipantJid.trim()});
	}

	/**
	 * Clears only the groups table; member rows are removed separately through GroupMember.
	 */
	public static void deleteAll() {
		String deleteAllGroups = "delete " +
				" from " + GROUPS_TABLE_NAME ;
		DataBaseCreator.getInstance().db.execSQL(deleteAllGroups);
	}


}
