/*
 * Maps one row of the broadcasts_members table to an object and writes it back. Rows come in
 * through the Cursor constructor, which also fills an attached File when a file_id and matching
 * file columns are present. getContentValues turns the object back into column values, which
 * insert, replace and update pass to the shared DataBaseCreator instance. Rows are addressed by
 * the pair of broadcast id and member id, and the static helpers add, list or delete all members
 * of one broadcast.
 */
package com.mitevan.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class BroadCastMember extends Member implements Serializable {

	static final String FIELD_BROADCAST_ID = "broadcast_id";
	static final String FIELD_BROADCAST_MEMBER_ID = "member_id";
	static final String FIELD_MEMBER_NAME = "member_name";
	static final String FIELD_FILE_ID = "file_id";
	// field not stored in the database table
	public String xmppId;

	public String broadcastId;
	public String memberName;
	/**
	 * Attached file. An id of -1 marks "no file" and keeps file_id out of written rows; rows read
	 * with a null or zero file_id leave this null.
	 */
	public File file;

	public static final String BROADCAST_MEMBER_TABLE_NAME = "broadcasts_members";

	/**
	 * Creates a placeholder File with id -1, so getContentValues leaves file_id out until a real
	 * id is set.
	 */
	public BroadCastMember() {
		this.file = new File();
		this.file.id = -1;
	}

	/**
	 * Reads the row the cursor is currently on and does not move the cursor, so the caller must
	 * position it first. A null file_id or a file_id of 0 leaves file null.
	 */
	public BroadCastMember(Cursor c) {
		memberId = c.getString(c.getColumnIndex(FIELD_BROADCAST_MEMBER_ID));
		broadcastId = c.getString(c.getColumnIndex(FIELD_BROADCAST_ID));
		memberName = c.getString(c.getColumnIndex(FIELD_MEMBER_NAME));
		if (!c.isNull(c.getColumnIndex(FIELD_FILE_ID))) {
			int fileId = c.getInt(c.getColumnIndex(FIELD_FILE_ID));
			if (fileId != 0) {
				this.file = new File();
				this.file.id = fileId;

				// Each file column is read only if it is present and non-null. The same
				// constructor therefore works for rows with or without file columns, and absent
				// columns keep the File defaults.
				if (hasValue(c, "direction"))
					this.file.direction = c
							.getInt(c.getColumnIndex("direction"));

				if (hasValue(c, "type"))
					this.file.type = c.getInt(c
							.getColumnIndex("type"));

				if (hasValue(c, "remote_image_id"))
					this.file.remoteImageId = c.getString(c
							.getColumnIndex("remote_image_id"));

				if (hasValue(c, "status"))
					this.file.status = c.getInt(c
							.getColumnIndex("status"));

				if (hasValue(c, "first_local_location"))
					this.file.firstLocalLocation = c.getString(c
							.getColumnIndex("first_local_location"));

				if (hasValue(c, "second_local_location"))
					this.file.secondLocalLocation = c.getString(c
							.getColumnIndex("second_local_location"));

				if (hasValue(c, "remote_location"))
					this.file.remoteLocation = c.getString(c
							.getColumnIndex("remote_location"));

				if (hasValue(c, "second_remote_location"))
					this.file.secondRemoteLocation = c.getString(c
							.getColumnIndex("second_remote_location"));

				if (hasValue(c, "file_size"))
					this.file.fileSize = c.getString(c
							.getColumnIndex("file_size"));

				if (hasValue(c, "duration"))
					this.file.duration = c.getString(c
							.getColumnIndex("duration"));

			}
		}
	}

	/**
	 * Returns true only when the cursor has the column (getColumnIndex gives -1 when it does not)
	 * and the current row's value is not SQL NULL.
	 */
	private static boolean hasValue(Cursor c, String column) {
		int index = c.getColumnIndex(column);
		return index >= 0 && !c.isNull(index);
	}

	/**
	 * Null fields are omitted rather than written as NULL, so an update leaves those columns
	 * unchanged. A file id of -1 is omitted the same way.
	 */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		if (memberId != null) {
			values.put(FIELD_BROADCAST_MEMBER_ID, memberId);
		}
		if (broadcastId != null) {
			values.put(FIELD_BROADCAST_ID, broadcastId);
		}
		if (memberName != null) {
			values.put(FIELD_MEMBER_NAME, memberName);
		}
		if (file != null) {
			if (file.id != -1) {
				values.put(FIELD_FILE_ID, file.id);
			}
		}
		return values;
	}

	public long insert() {
		return DataBaseCreator.getInstance().insert(BROADCAST_MEMBER_TABLE_NAME,
				getContentValues());
	}

	public long replace() {
		return DataBaseCreator.getInstance().replace(BROADCAST_MEMBER_TABLE_NAME,
				getContentValues());
	}

	/**
	 * Matches on both broadcast_id and member_id. String.valueOf turns a null id into the text
	 * "null", and sqlEscapeString quotes each value, so an id of 7 becomes '7' in the condition.
	 */
	public boolean update() {
		String condition =  FIELD_BROADCAST_ID + " = "
				+ DatabaseUtils.sqlEscapeString(String.valueOf(broadcastId)) + " and "
				+ FIELD_BROADCAST_MEMBER_ID + " = "
				+ DatabaseUtils.sqlEscapeString(String.valueOf(memberId));
		return DataBaseCreator.getInstance().update(BROADCAST_MEMBER_TABLE_NAME,
				condition, getContentValues());
	}

	/**
	 * Matches on member_id alone, so the same values are written to this member's row in every
	 * broadcast.
	 */
	public boolean updateWithMemberId() {
		String condition = FIELD_BROADCAST_MEMBER_ID + " = "
				+ DatabaseUtils.sqlEscapeString(String.valueOf(memberId));
		return DataBaseCreator.getInstance().update(BROADCAST_MEMBER_TABLE_NAME,
				condition, getContentValues());
	}

	public void delete() {
		String condition = FIELD_BROADCAST_ID + " = "
				+ DatabaseUtils.sqlEscapeString(String.valueOf(broadcastId)) + " and "
				+ FIELD_BROADCAST_MEMBER_ID + " = "
				+ DatabaseUtils.sqlEscapeString(String.valueOf(memberId));
		DataBaseCreator.getInstance().delete(BROADCAST_MEMBER_TABLE_NAME,condition);
	}

	/**
	 * Deletes every member row of this object's broadcast, whatever memberId holds.
	 */
	public void deleteByBroadCastId() {
		String condition = FIELD_BROADCAST_ID + " = "
				+ DatabaseUtils.sqlEscapeString(String.valueOf(broadcastId));
		DataBaseCreator.getInstance().delete(BROADCAST_MEMBER_TABLE_NAME,condition);
	}

	/**
	 * Sets each member's broadcastId before inserting it, so the list's objects are changed in
	 * place. Inserts run one at a time without a transaction, and their results are ignored.
	 */
	public static void addBroadCastMembers(String broadcastId,
			ArrayList<BroadCastMember> members) {
		for (int i = 0; i < members.size(); i++) {
			members.get(i).broadcastId = broadcastId;
			members.get(i).insert();
		}
	}

	/**
	 * The broadcast id is bound as a query parameter. An empty list is returned when no row
	 * matches, and the cursor is closed in finally even if building a member throws.
	 */
	public static ArrayList<BroadCastMember> getBroadCastMembers(String broadcastId) {
		String sql = "SELECT * FROM " + BROADCAST_MEMBER_TABLE_NAME + " WHERE "
				+ FIELD_BROADCAST_ID + " = ?;";
		Cursor c = DataBaseCreator.getInstance().db.rawQuery(sql,
				new String[] { String.valueOf(broadcastId) });
		try {
			ArrayList<BroadCastMember> members = new ArrayList<BroadCastMember>();
			if (c.moveToFirst()) {
				do {
					BroadCastMember member = new BroadCastMember(c);
					members.add(member);
				} while (c.moveToNext());
			}
			return members;
		} finally {
			c.close();
		}
	}

	/**
	 * Same condition as deleteByBroadCastId, but the broadcast id is passed in instead of read
	 * from an instance.
	 */
	static void delete(String broadcastId) {
		String condition = FIELD_BROADCAST_ID + " = "
				+ DatabaseUtils.sqlEscapeString(String.valueOf(broadcastId));
		DataBaseCreator.getInstance().delete(BROADCAST_MEMBER_TABLE_NAME,condition);
	}

}
