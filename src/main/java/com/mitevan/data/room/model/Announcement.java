/*
 * An announcement row keyed by announcementId and scoped to a user profile. The nested classes
 * hold the int codes stored in `read`, `type`, `fileType` and `fileStatus`. Builder creates
 * announcements without an owner, and insert stamps the logged-in account's id on them. update and
 * delete act only on rows owned by the logged-in account and return 0 otherwise.
 */
package com.mitevan.data.room.model;

import androidx.annotation.NonNull;
import androidx.room.PrimaryKey;

import com.mitevan.data.room.AppDatabase;

import java.io.Serializable;
import java.util.ArrayList;

public class Announcement implements Serializable {

	/**
	 * A value of 0 means read and 1 means unread, so the unread check counts rows whose read field
	 * is 1.
	 */
	public static class READ {
		public static final int READ = 0;
		public static final int UN_READ = 1;
	}

	public static class FILE_TYPE {
		public static final int IMAGE = 0;
		public static final int VIDEO = 1;
		public static final int TEXT =2;
	}
	public static class TYPE {
		public static final int UPDATE = 0;
		public static final int OFFERS = 1;
		public static final int NEWS = 2;
		public static final int UP = 3;
		public static final int DOWN = 4;

	}

	public static class FILE_STATUS {
		public static final int DOWNLOADED = 0;
		public static final int PENDING = 1;
		public static final int DOWNLOADING = 2;
	}

	@NonNull
	@PrimaryKey
	public String announcementId = "";
	public int userProfileId;
	public String title;
	public String subTitle;
	public String body;
	public int type;
	public int read;
	public String fileName;
	public String secondFileName;
	public String domain;
	public int fileStatus;
	public int fileType;
	public String callToActionName;
	public String callToActionUrl;

	public Announcement(String id, int userProfileId, String title, String subTitle, String body, int type, int read, String fileName, String secondFileName, String domain, int fileStatus, int fileType, String callToActionName, String callToActionUrl) {
		this.announcementId = id;
		this.userProfileId = userProfileId;
		this.title = title;
		this.subTitle = subTitle;
		this.body = body;
		this.type = type;
		this.read = read;
		this.fileName = fileName;
		this.secondFileName = secondFileName;
		this.domain = domain;
		this.fileStatus = fileStatus;
		this.fileType = fileType;
		this.callToActionName = callToActionName;
		this.callToActionUrl = callToActionUrl;
	}

	/**
	 * Used only by Builder. It leaves userProfileId at 0 until insert assigns the owner.
	 */
	private Announcement(String id, String title, String subTitle, String body, int type, int read, String fileName, String secondFileName, String domain, int fileStatus, int fileType, String callToActionName, String callToActionUrl) {
		this.announcementId = id;
		this.title = title;
		this.subTitle = subTitle;
		this.body = body;
		this.type = type;
		this.read = read;
		this.fileName = fileName;
		this.secondFileName = secondFileName;
		this.domain = domain;
		this.fileStatus = fileStatus;
		this.fileType = fileType;
		this.callToActionName = callToActionName;
		this.callToActionUrl = callToActionUrl;
	}

	public Announcement() {
	}

	public long insert() {
		// Any owner set earlier is overwritten with the logged-in account's id, so a logged-in
		// account is required.
		this.userProfileId = UserProfile.loggedInAccount.id;
		return AppDatabase.getInstance()
				.AnnouncementDAO()
				.insert(this);
	}

	public int update() {
		// An announcement owned by another account returns 0 without touching the database.
		if (this.userProfileId == UserProfile.loggedInAccount.id)
			return AppDatabase.getInstance()
					.AnnouncementDAO()
					.update(this);
		return 0;
	}

	public int delete() {
		if (this.userProfileId == UserProfile.loggedInAccount.id)
			return AppDatabase.getInstance()
					.AnnouncementDAO()
					.delete(this);
		return 0;
	}

	public static void updateSeen() {
		 AppDatabase.getInstance()
				.AnnouncementDAO()
				.updateSeen(UserProfile.loggedInAccount.id);
	}

	public static void deleteUpdateAnnouncements() {
		AppDatabase.getInstance()
				.AnnouncementDAO()
				.deleteUpdateAnnouncements(UserProfile.loggedInAccount.id);
	}

	public static ArrayList<Announcement> getAllAnnouncement() {
		// The cast requires the DAO to hand back an ArrayList instance; any other List type throws
		// ClassCastException.
		return (ArrayList<Announcement>) AppDatabase.getInstance()
				.AnnouncementDAO()
				.getAllAnnouncement(UserProfile.loggedInAccount.id);
	}

	/**
	 * True when the DAO reports more than zero unread rows for the current account.
	 */
	public static boolean hasUnreadAnnouncement() {
		return AppDatabase.getInstance()
				.AnnouncementDAO()
				.getUnReadAnnouncements(UserProfile.loggedInAccount.id) > 0;
	}

	/**
	 * A chained builder whose `message` becomes the announcement body. build does not validate
	 * anything, so unset ints stay 0, which reads as READ.READ, TYPE.UPDATE, FILE_TYPE.IMAGE and
	 * FILE_STATUS.DOWNLOADED.
	 */
	public static class Builder {
		public String fileName;
		public String secondfFileName;
		public int fileStatus;
		public int fileType;
		public String domain;
		public String announcementId;
		public String title;
		public String subTitle;
		public String message;
		public int type;
		public int read;
		public String callToActionName;
		public String callToActionURL;

		public Builder() {
		}

		/**
		 * `secondfFileName` is passed through as secondFileName, and the result has no owner until
		 * insert.
		 */
		public Announcement build() {
			return new Announcement(announcementId, title, subTitle, message, type, read, fileName, secondfFileName, domain, fileStatus, fileType, callToActionName, callToActionURL);
		}

		public Builder id(String id) {
			this.announcementId = id;
			return this;
		}

		public Builder title(String title) {
			this.title = title;
			return this;
		}

		public Builder subTitle(String subTitle) {
			this.subTitle = subTitle;
			return this;
		}

		public Builder message(String message) {
			this.message = message;
			return this;
		}

		public Builder type(int type) {
			this.type = type;
			return this;
		}

		public Builder read(int read) {
			this.read = read;
			return this;
		}

		public Builder fileName(String fileName) {
			this.fileName = fileName;
			return this;
		}

		public Builder secondfFileName(String fileName) {
			this.secondfFileName = fileName;
			return this;
		}

		public Builder domain(String domain) {
			this.domain = domain;
			return this;
		}

		public Builder fileStatus(int fileStatus) {
			this.fileStatus = fileStatus;
			return this;
		}

		public Builder fileType(int fileType) {
			this.fileType = fileType;
			return this;
		}

		public Builder callToActionName(String callToActionName) {
			this.callToActionName = callToActionName;
			return this;
		}

		public Builder callToActionURL(String callToActionURL) {
			this.callToActionURL = callToActionURL;
			return this;
		}
	}
}
