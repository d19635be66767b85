/*
 * Stores the members of group chats in the groups_memebers table, one row per member and group
 * pair, each with a role, join time, display name, optional avatar file and public key. Reads left
 * join the files table so a member's avatar details arrive in the same row, and the Cursor
 * constructor turns each row into a GroupMember. Single members are written with ContentValues
 * through DataBaseCreator, while addGroupMembers inserts a whole list in one INSERT ... SELECT ...
 * UNION ALL statement and also registers each member with ContactsController. Some queries match
 * on member id alone and so span every group the member belongs to.
 */
package com.mitevan.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.mitevan.controller.ContactsController;
import com.mitevan.utilities.Log;

import java.util.ArrayList;
import java.util.Date;

/**
 * One member's membership in one group; memberId is inherited and, with groupId, identifies the
 * row.
 */
public class GroupMember extends Member{

	static final String FIELD_MEMBER_ID 					= "member_id";
	static final String FIELD_PUBLIC_KEY 					= "public_key";
	static final String FIELD_GROUP_ID 					= "group_id";
	static final String FIELD_ROLE 						= "role";
	static final String FIELD_JOIN_TIME 					= "join_time";
	static final String FIELD_MEMBER_NAME 				= "member_name";
	static final String FIELD_FILE_ID 					= "file_id";
	public static final String GROUPS_MEMBERS_TABLE_NAME = "groups_memebers";
	/**
	 * Role values stored in the role column; getAllGroups treats admin, member and pending as
	 * belonging and kicked or left as not.
	 */
	public static final int ROLE_ADMIN = 0;
	public static final int ROLE_MEMBER = 1;
	public static final int ROLE_KICKED = 2;
	public static final int ROLE_LEFT = 3;
	public static final int ROLE_PENDING = 4;
	public String 	memberName;
	public String   groupId;
	public String   publicKey;
	public int 		role = ROLE_MEMBER;
	public Date		joinTime;
	public File     file;
	/**
	 * Not read or written by any method here.
	 */
	public boolean  IsInvited = false;


	/**
	 * file.id of -1 marks "no avatar", which makes getContentValues leave file_id out.
	 */
	public GroupMember(){
		file= new File();
		file.id = -1;
	}


	/**
	 * Needs the column aliases used by this class's select queries; unlike the no-arg constructor,
	 * file stays null when the member has no avatar row.
	 */
	public GroupMember(Cursor cursor){
		publicKey = cursor.getString(cursor.getColumnIndex(FIELD_PUBLIC_KEY));
		memberId = cursor.getString(cursor.getColumnIndex(FIELD_MEMBER_ID));
		groupId = cursor.getString(cursor.getColumnIndex(FIELD_GROUP_ID));
		role = cursor.getInt(cursor.getColumnIndex(FIELD_ROLE));
		joinTime = new Date(cursor.getLong(cursor.getColumnIndex(FIELD_JOIN_TIME)));
		memberName = cursor.getString(cursor.getColumnIndex(FIELD_MEMBER_NAME));
		// Newlines and spaces are stripped from the stored key, so a key saved with line breaks
		// comes back as one continuous string.
		if(publicKey != null)
			publicKey = publicKey.replace("\n", "").replace(" ","");

		if(!cursor.isNull(cursor.getColumnIndex(FIELD_FILE_ID))){
			int imageFileId 	= cursor.getInt(cursor.getColumnIndex(FIELD_FILE_ID));
			// A null or zero file_id means no avatar, so no File is built.
			if(imageFileId != 0){
				file = new File();
				file.id = imageFileId;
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
				// Unlike Group, members also read the file's duration column.
				if(!cursor.isNull(cursor.getColumnIndex("duration")))
					file.duration	= cursor.getString(cursor.getColumnIndex("duration"));
			}
		}
	}

	/**
	 * Omits null fields, an empty public key, a role of -1 and a file id of -1, so updates leave
	 * those stored columns untouched.
	 */
	public android.content.ContentValues getContentValues() {
		ContentValues cv = new android.content.ContentValues();
		if(memberId != null)
			cv.put(FIELD_MEMBER_ID, memberId);
		if(publicKey!=null && !publicKey.isEmpty())
			cv.put(FIELD_PUBLIC_KEY, publicKey);
		if(groupId != null)
			cv.put(FIELD_GROUP_ID, groupId);
		if(role != -1)
			cv.put(FIELD_ROLE, role);
		if(joinTime != null)
			cv.put(FIELD_JOIN_TIME, joinTime.getTime());
		if(memberName != null)
			cv.put(FIELD_MEMBER_NAME, memberName);
		if(file != null && file.id != -1)
			cv.put(FIELD_FILE_ID, file.id);
		return cv;
	}

	public long insert(){
		return DataBaseCreator.getInstance().insert(GROUPS_MEMBERS_TABLE_NAME, getContentValues());
	}

	/**
	 * Matches the single row for this member in this group; both ids go through String.valueOf, so
	 * a null id becomes the text "null".
	 */
	public boolean update(){
		return DataBaseCreator.getInstance().update(GROUPS_MEMBERS_TABLE_NAME, FIELD_GROUP_ID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(groupId)) + " and " + FIELD_MEMBER_ID + " = "+ DatabaseUtils.sqlEscapeString(String.valueOf(memberId)), getContentValues());
	}

	/**
	 * Matches on member id only, so the same values are written to this member's row in every
	 * group it belongs to, including the group_id column when groupId is set.
	 */
	public boolean updateWithMemberId(){
		return DataBaseCreator.getInstance().update(GROUPS_MEMBERS_TABLE_NAME, FIELD_MEMBER_ID + " = "+ DatabaseUtils.sqlEscapeString(String.valueOf(memberId)), getContentValues());
	}

	public void delete(){
		DataBaseCreator.getInstance().delete(GROUPS_MEMBERS_TABLE_NAME, FIELD_GROUP_ID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(groupId)) + " and " + FIELD_MEMBER_ID + " = "+ DatabaseUtils.sqlEscapeString(String.valueOf(memberId)));
	}

	/**
	 * Removes every member row of one group.
	 */
	public static void deleteByGroupId(String groupId){
		DataBaseCreator.getInstance().delete(GROUPS_MEMBERS_TABLE_NAME, FIELD_GROUP_ID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(groupId)));
	}

	/**
	 * A member can have rows in several groups; only the first row the query returns is used, and
	 * no order is requested.
	 */
	public static GroupMember getMemberById(String id){
		String query = "select " +
				GROUPS_MEMBERS_TABLE_NAME  + "." + FIELD_GROUP_ID 			+ " as '" + FIELD_GROUP_ID 			+ "' , " +
				GROUPS_MEMBERS_TABLE_NAME  + "." + FIELD_MEMBER_ID 			+ " as '" + FIELD_MEMBER_ID 			+ "' , " +
				GROUPS_MEMBERS_TABLE_NAME  + "." + FIELD_PUBLIC_KEY 			+ " as '" + FIELD_PUBLIC_KEY + "' , " +
				GROUPS_MEMBERS_TABLE_NAME  + "." + FIELD_JOIN_TIME+ " as '" + FIELD_JOIN_TIME 			+ "' , " +
				GROUPS_MEMBERS_TABLE_NAME  + "." + FIELD_ROLE+ " as '" + FIELD_ROLE 			+ "' , " +
				GROUPS_MEMBERS_TABLE_NAME  + "." + FIELD_MEMBER_NAME+ " as '" + FIELD_MEMBER_NAME 			+ "' , " +
				"files._id as '" + FIELD_FILE_ID + "' , " +
				"files.type as 'type' , " +
				"files.remote_image_id as 'remote_image_id' , " +
				"files.direction as 'direction' , " +
				"files.status as 'status' , " +
				"files.first_local_location as 'first_local_location' , " +
				"files.second_local_location as 'second_local_location' , " +
				"files.remote_location as 'remote_location' , " +
				"files.second_remote_location as 'second_remote_location' , " +
				"files.duration as 'duration' , " +
				"files.file_size as 'file_size'" +
				" from " 		+ GROUPS_MEMBERS_TABLE_NAME +
				" left join files" +
				" on " 			+ GROUPS_MEMBERS_TABLE_NAME + "." + FIELD_FILE_ID + " = files._id" +
				" where " 		+ GROUPS_MEMBERS_TABLE_NAME + "." + FIELD_MEMBER_ID + " = ?";
		Cursor cursor = DataBaseCreator.getInstance().db.rawQuery(query, new String[]{String.valueOf(id)});
		GroupMember groupMember = null;
		try {
			if(cursor.moveToFirst()){
				groupMember = new GroupMember(cursor);
			}
		} finally {
			cursor.close();
		}
		return groupMember;
	}

	/**
	 * Returns null when this member has no row in that group.
	 */
	public static GroupMember getMemberByIdAndGroupId(String memberId, String groupId){
		String query = "select " +
				GROUPS_MEMBERS_TABLE_NAME  + "." + FIELD_GROUP_ID 			+ " as '" + FIELD_GROUP_ID 			+ "' , " +
				GROUPS_MEMBERS_TABLE_NAME  + "." + FIELD_MEMBER_ID 			+ " as '" + FIELD_MEMBER_ID 			+ "' , " +
				GROUPS_MEMBERS_TABLE_NAME  + "." + FIELD_PUBLIC_KEY 			+ " as '" + FIELD_PUBLIC_KEY + "' , " +
				GROUPS_MEMBERS_TABLE_NAME  + "." + FIELD_JOIN_TIME+ " as '" + FIELD_JOIN_TIME 			+ "' , " +
				GROUPS_MEMBERS_TABLE_NAME  + "." + FIELD_ROLE+ " as '" + FIELD_ROLE 			+ "' , " +
				GROUPS_MEMBERS_TABLE_NAME  + "." + FIELD_MEMBER_NAME+ " as '" + FIELD_MEMBER_NAME 			+ "' , " +
				"files._id as '" + FIELD_FILE_ID + "' , " +
				"files.type as 'type' , " +
				"files.remote_image_id as 'remote_image_id' , " +
				"files.direction as 'direction' , " +
				"files.status as 'status' , " +
				"files.first_local_location as 'first_local_location' , " +
				"files.second_local_location as 'second_local_location' , " +
				"files.remote_location as 'remote_location' , " +
				"files.second_remote_location as 'second_remote_location' , " +
				"files.duration as 'duration' , " +
				"files.file_size as 'file_size'" +
				" from " 		+ GROUPS_MEMBERS_TABLE_NAME +
				" left join files" +
				" on " 			+ GROUPS_MEMBERS_TABLE_NAME + "." + FIELD_FILE_ID + " = files._id" +
				" where " 		+ GROUPS_MEMBERS_TABLE_NAME + "." + FIELD_MEMBER_ID + " = ? and " + GROUPS_MEMBERS_TABLE_NAME + "." + FIELD_GROUP_ID + " = ?";
		Cursor cursor = DataBaseCreator.getInstance().db.rawQuery(query, new String[]{String.valueOf(memberId), String.valueOf(groupId)});
		GroupMember groupMember = null;
		try {
			if(cursor.moveToFirst()){
				groupMember = new GroupMember(cursor);
			}
		} finally {
			cursor.close();
		}
		return groupMember;
	}

	/**
	 * Builds an escaped, comma-separated id list, for example members "a" and "b" give 'a', 'b',
	 * so one delete removes them all from the given group.
	 */
	public static void removeGroupMembers(String groupid , ArrayList<GroupMember> members){
		String membersIds = "";
		for(int i = 0; i < members.size(); i++)
			if(i != members.size() - 1)
				membersIds += DatabaseUtils.sqlEscapeString(String.valueOf(members.get(i).memberId)) + ", ";
			else
				membersIds += DatabaseUtils.sqlEscapeString(String.valueOf(members.get(i).memberId));

		DataBaseCreator.getInstance().delete(GROUPS_MEMBERS_TABLE_NAME, FIELD_GROUP_ID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(groupid)) + " and " + FIELD_MEMBER_ID + " in ("+ membersIds+ ")");
	}

	/**
	 * Inserts all members with one statement: the first member forms a SELECT whose aliases name
	 * the columns, and each further member adds a UNION ALL SELECT with values in the same order.
	 * Any exception, including one from an empty list, is logged and nothing is inserted.
	 */
	public static void addGroupMembers(String groupid, ArrayList<GroupMember> members){
		try {
			String membersData = "";
			// Each member is registered with ContactsController before the SQL runs, so the
			// controller is updated even if the insert later fails.
			ContactsController.getInstance().addGroupMember(members.get(0));
			for (int i = 1; i < members.size(); i++) {
				ContactsController.getInstance().addGroupMember(members.get(i));
				String memberName;
				if (members.get(i).memberName != null) {
					// The name is placed inside single quotes without sqlEscapeString, so
					// apostrophes are doubled by hand: O'Neil becomes O''Neil.
					memberName = members.get(i).memberName.replace("'", "''");
				} else {
					// A missing name falls back to "+" followed by the member id.
					memberName = "+" + members.get(i).memberId;
				}

				// Members after the first must have a non-null joinTime and file, since both are
				// dereferenced here; the file id is written as quoted text.
				membersData += " UNION ALL SELECT "
						+ DatabaseUtils.sqlEscapeString(String.valueOf(members.get(i).memberId)) + " , "
						+ DatabaseUtils.sqlEscapeString(String.valueOf(groupid)) + " , "
						+ members.get(i).role + " , "
						+ members.get(i).joinTime.getTime() + " , '"
						+ memberName + "' , '"
						+ members.get(i).file.id + "', "
						+ DatabaseUtils.sqlEscapeString(String.valueOf(members.get(i).publicKey));
			}
			String memberName;
			if (members.get(0).memberName != null) {
				memberName = members.get(0).memberName.replace("'", "''");
			} else {
				memberName = "+" + members.get(0).memberId;
			}
			// Only the first member is checked for a null file; -1 is then written as its file id.
			int i = -1;
			if (members.get(0).file != null) {
				i = members.get(0).file.id;
			}
			// Example with two members in group g: SELECT 'a' AS 'member_id', 'g' AS 'group_id', 1
			// AS 'role', ... UNION ALL SELECT 'b', 'g', 1, ..., giving one row per member. A null
			// public key is written as the text "null".
			DataBaseCreator.getInstance().db.execSQL("INSERT INTO " + GROUPS_MEMBERS_TABLE_NAME
					+ " (" + FIELD_MEMBER_ID + "," + FIELD_GROUP_ID + "," + FIELD_ROLE + "," + FIELD_JOIN_TIME + "," + FIELD_MEMBER_NAME + "," + FIELD_FILE_ID+ ", " + FIELD_PUBLIC_KEY + ")"
					+ " SELECT " + DatabaseUtils.sqlEscapeString(String.valueOf(members.get(0).memberId)) + " AS '" + FIELD_MEMBER_ID + "'"
					+ " , " + DatabaseUtils.sqlEscapeString(String.valueOf(groupid)) + " AS '" + FIELD_GROUP_ID + "'"
					+ " , " + members.get(0).role + " AS '" + FIELD_ROLE + "'"
					+ " , " + members.get(0).joinTime.getTime() + " AS '" + FIELD_JOIN_TIME + "'"
					+ " , '" + memberName + "' AS '" + FIELD_MEMBER_NAME + "'"
					+ " , '" + i + "' AS '" + FIELD_FILE_ID + "'"
					+ ", " + DatabaseUtils.sqlEscapeString(String.valueOf(members.get(0).publicKey)) + " AS '" + FIELD_PUBLIC_KEY + "'"
					+ membersData);
		}catch(Exception e){
			Log.exception(e);
		}

	}

	/**
	 * Runs one update per member, matched by group and member id, with the same omission rules as
	 * getContentValues.
	 */
	public static void updateGroupMembers(String groupid, ArrayList<GroupMember> members){
		for(int i= 0 ; i < members.size() ; i++){
			DataBaseCreator.getInstance().update(GROUPS_MEMBERS_TABLE_NAME,  FIELD_GROUP_ID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(groupid)) + " and " + FIELD_MEMBER_ID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(members.get(i).memberId)), members.get(i).getContentValues());
		}
	}

	/**
	 * Returns every row for the group whatever its role, so kicked and left members are included;
	 * returns an empty list when there are none.
	 */
	public static ArrayList<GroupMember> getGroupMembers(String groupid){
		String query = "select " +
				GROUPS_MEMBERS_TABLE_NAME  + "." + FIELD_GROUP_ID 			+ " as '" + FIELD_GROUP_ID 			+ "' , " +
				GROUPS_MEMBERS_TABLE_NAME  + "." + FIELD_MEMBER_ID 			+ " as '" + FIELD_MEMBER_ID 			+ "' , " +
				GROUPS_MEMBERS_TABLE_NAME  + "." + FIELD_PUBLIC_KEY 			+ " as '" + FIELD_PUBLIC_KEY 			+ "' , "+
				GROUPS_MEMBERS_TABLE_NAME  + "." + FIELD_JOIN_TIME 			+ " as '" + FIELD_JOIN_TIME 			+ "' , " +
				GROUPS_MEMBERS_TABLE_NAME  + "." + FIELD_ROLE 				+ " as '" + FIELD_ROLE 				+ "' , " +
				GROUPS_MEMBERS_TABLE_NAME  + "." + FIELD_MEMBER_NAME 		+ " as '" + FIELD_MEMBER_NAME 		+ "' , " +
				"files._id as '" + FIELD_FILE_ID 			+ "' , " +
				"files.type as 'type' , " +
				"files.remote_image_id as 'remote_image_id' , " +
				"files.direction as 'direction' , " +
				"files.status as 'status' , " +
				"files.first_local_location as 'first_local_location' , " +
				"files.second_local_location as 'second_local_location' , " +
				"files.remote_location as 'remote_location' , " +
				"files.second_remote_location as 'second_remote_location' , " +
				"files.duration as 'duration' , " +
				"files.file_size as 'file_size'" +
				" from " 		+ GROUPS_MEMBERS_TABLE_NAME +
				" left join files" +
				" on " 			+ GROUPS_MEMBERS_TABLE_NAME + "." + FIELD_FILE_ID + " = files._id" +
				" where " 		+ GROUPS_MEMBERS_TABLE_NAME + "." + FIELD_GROUP_ID + " = ?";
		Cursor cursor = DataBaseCreator.getInstance().db.rawQuery(query, new String[]{String.valueOf(groupid)});
		ArrayList<GroupMember> groupMembers;
		try {
			 groupMembers = new ArrayList<GroupMember>();
			if(cursor.moveToFirst()){
				do{
					GroupMember groupMember = new GroupMember(cursor);
					groupMembers.add(groupMember);
				}while(cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}

		return groupMembers;
	}

	/**
	 * True for any row of this member in the group, whatever its role, so a kicked or left member
	 * still counts.
	 */
	public static boolean isMember(String groupid, String memberid){
		String query = "SELECT " + "*" +" from " + GROUPS_MEMBERS_TABLE_NAME + " WHERE " + GROUPS_MEMBERS_TABLE_NAME +"."+ FIELD_GROUP_ID+ "=? and " +
				GROUPS_MEMBERS_TABLE_NAME +"."+ FIELD_MEMBER_ID+ "=?" ;

		Cursor cursor = DataBaseCreator.getInstance().db.rawQuery(query, new String[]{String.valueOf(groupid), String.valueOf(memberid)});
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	/**
	 * Returns an open cursor that the caller must close. Grouping by member_id gives one row per
	 * member even if the member is in several groups, and SQLite does not say which group's row is
	 * kept.
	 */
	public static Cursor getGroupMembersFileIds(ArrayList<String> members){
		String membersIds = "";
		for(int i = 0; i < members.size(); i++)
			if(i != members.size() - 1)
				membersIds += DatabaseUtils.sqlEscapeString(String.valueOf(members.get(i))) + ", ";
			else
				membersIds += DatabaseUtils.sqlEscapeString(String.valueOf(members.get(i)));

		String query = "select " +
				GROUPS_MEMBERS_TABLE_NAME + "." + FIELD_GROUP_ID + ", " +
				GROUPS_MEMBERS_TABLE_NAME + "." + FIELD_MEMBER_ID + ", " +
				GROUPS_MEMBERS_TABLE_NAME + "." + FIELD_FILE_ID + ", " +
				"files.first_local_location" +
				", files.second_local_location" +
				" from " + GROUPS_MEMBERS_TABLE_NAME +
				" left join files" +
				" on " + GROUPS_MEMBERS_TABLE_NAME + "." + FIELD_FILE_ID + " = files._id" +
				" where " + FIELD_MEMBER_ID + " in (" + membersIds +") group by "+ FIELD_MEMBER_ID;

		return DataBaseCreator.getInstance().db.rawQuery(query, null);
	}

	/**
	 * Updates the key on every row for this member across all groups; the value is stored as
	 * given, without the stripping the Cursor constructor does on read.
	 */
	public static void updateGroupMemberPublicKey(String id,String publicKey){
		String sql = "UPDATE "+GROUPS_MEMBERS_TABLE_NAME+ " SET "+FIELD_PUBLIC_KEY+" = ? WHERE "+FIELD_MEMBER_ID+" = ?;";
		DataBaseCreator.getInstance().db.execSQL(sql, new Object[]{String.valueOf(publicKey), String.valueOf(id)});
	}

	/**
	 * Returns the group ids where this member is admin, member or pending; rows with kicked or
	 * left roles are skipped.
	 */
	public  static ArrayList<String> getAllGroups(String memberId) {
		ArrayList<String> groupsJids = new ArrayList<String>();
		String query = "SELECT * FROM " + GROUPS_MEMBERS_TABLE_NAME + " WHERE " + FIELD_MEMBER_ID + " = ? ";
		Cursor cursor = DataBaseCreator.getInstance().db.rawQuery(query, new String[]{String.valueOf(memberId)});
		try {
			if (cursor.moveToFirst()) {
				do {
					int role = cursor.getInt(cursor.getColumnIndex(FIELD_ROLE));
					if (role == GroupMember.ROLE_ADMIN || role == GroupMember.ROLE_MEMBER || role == GroupMember.ROLE_PENDING) {
						groupsJids.add(cursor.getString(cursor.getColumnIndex(FIELD_GROUP_ID)));
					}
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return groupsJids;
	}
}
