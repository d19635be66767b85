/*
 * Copies data once from the legacy SQLite database into the Room database. `migrate` first checks
 * that the legacy file has an `accounts` table and then copies the active account. Only if an
 * account was found does it go on to copy every file and that account's roster contacts. The
 * static `db` handle is set by `checkDataBase` and `getOldUser` and then reused by `getAllFile`
 * and `getOldContacts`, so those readers must run after it is set. Files are copied before
 * contacts, and contacts keep old file ids, which still match because files retain their ids.
 */
package com.mitevan.data.room.legacy;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.mitevan.data.room.AppDatabase;
import com.mitevan.legacydatabase.model.Contact;
import com.mitevan.legacydatabase.model.File;
import com.mitevan.legacydatabase.model.UserProfile;
import com.mitevan.utilities.Log;
import com.mitevan.view.BlaBlaApplication;

import java.util.ArrayList;
import java.util.List;

public class Migratory {

	/**
	 * Holds the legacy connection shared by all readers here. It is null when the legacy database
	 * could not be opened or has no `accounts` table.
	 */
	private static SQLiteDatabase db;
	private static final String DATABASE_NAME = "com.mitevan.db";

	private static boolean checkDataBase() {
		try {
			db = DataBaseCreator.getInstance().db;
			// Uses sqlite_master to test for the `accounts` table; a result count of zero means
			// there is no legacy schema to migrate.
			Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'accounts'", null);
			if (cursor != null) {
				if (cursor.getCount() == 0) {
					// table doesn't exist
					db = null;
				}
				cursor.close();
			} else {
				db = null;
			}
		} catch (SQLiteException e) {
			Log.exception(e);
			db = null;
		}
		// True only when the `accounts` table exists and no SQLiteException occurred.
		return db != null;
	}

	public static boolean migrate() {
		// Stays false when there is no legacy data, when there is no active account, or when any
		// step throws. Rows already written to Room before an exception are not undone here.
		boolean res = false;
		try {
			if (checkDataBase()) {
				NeedData needData = new NeedData();
				migrateUserProfile(needData);
				// A null number means `migrateUserProfile` found no active account, so files and
				// contacts are skipped.
				if (needData.number != null) {
					migrateFiles();
					migrateContacts(needData.newId, needData.oldId);
					res = true;
				}
			}
		} catch (Exception e) {
			Log.exception(e);
		} finally {
			// Runs even after a failed migration, so the legacy database is removed whenever it
			// still exists and nothing is retried on a later launch; also the empty one that
			// checkDataBase opens on a new install, which would keep the chat store's helper (the
			// same file and version) from creating its tables.
			BlaBlaApplication.getInstance().getApplicationContext().deleteDatabase(DATABASE_NAME);
		}
		return res;
	}

	private static void migrateUserProfile(final NeedData needData) {
		final UserProfile oldUser = getOldUser();
		if (oldUser != null) {
			com.mitevan.data.room.model.UserProfile userProfile = new com.mitevan.data.room.model.UserProfile();
			userProfile.userName = oldUser.userName;
			userProfile.userNumber = oldUser.userNumber;
			userProfile.password = oldUser.password;
			userProfile.publicKey = oldUser.publicKey;
			userProfile.privateKey = oldUser.privateKey;
			userProfile.sipAccountId = oldUser.sipAccountId;
			userProfile.resourceId = oldUser.resourceId;
			userProfile.statusMessage = oldUser.statusMessage;
			userProfile.countryCode = oldUser.countryCode;
			userProfile.balance = oldUser.balance;
			userProfile.imageFileId = oldUser.avatarId;
			userProfile.presence = oldUser.presence;
			userProfile.city = oldUser.city;
			userProfile.address = oldUser.address;
			userProfile.email = oldUser.email;
			userProfile.active = oldUser.active;
			userProfile.gcm_registration_id = oldUser.gcm_registration_id;
			userProfile.readContact = oldUser.readContact;
			userProfile.alias = oldUser.alias;
			userProfile.rosterVersion = -1;
			userProfile.groupVersion = -1;
			userProfile.privacyVersion = -1;
			userProfile.blockVersion = -1;
			// Privacy settings are stored as enum ordinals, so reordering those enum constants
			// changes what stored values mean. A null setting throws here and is caught by
			// `migrate`.
			userProfile.callPrivacy = oldUser.callPrivacy.ordinal();
			userProfile.textPrivacy = oldUser.textPrivacy.ordinal();
			userProfile.infoPrivacy = oldUser.infoPrivacy.ordinal();
			userProfile.lastSeenPrivacy = oldUser.lastSeenPrivacy.ordinal();
			userProfile.seenEnabled = oldUser.seenEnabled;
			// The currency is always set to "USD", whatever the legacy account held.
			userProfile.currency = "USD";

			needData.oldId = oldUser.id;
			needData.number = oldUser.userNumber;
			// The new Room row id is narrowed to int and used as the owner of migrated contacts,
			// while the old id selects which legacy roster rows to read.
			needData.newId = (int) userProfile.insert();
		}
	}

	private static UserProfile getOldUser() {
		try {
			db = DataBaseCreator.getInstance().db;
			// If several rows have active = 1, only the first one returned is used.
			try (Cursor cursor = db.query("accounts", null, "active= 1", null, null, null, null, null)) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					UserProfile userProfile = new UserProfile();
					userProfile.createFromDb(cursor);
					// The SIP account id from the current session, when there is one, overrides
					// the value read from the legacy row.
					if (UserProfile.loggedInAccount != null) {
						userProfile.sipAccountId = UserProfile.loggedInAccount.sipAccountId;
					}
					return userProfile;
				}
			} catch (SQLException e) {
				Log.exception(e);
				return null;
			}
		} catch (SQLiteException e) {
			Log.exception(e);
			return null;
		}
		// Reached when the query finds no active account.
		return null;
	}

	private static void migrateContacts(final int newId, final int oldId) {
		ArrayList<Contact> contacts = getOldContacts(oldId);
		com.mitevan.data.room.model.Contact roomContact;
		for (final Contact contact : contacts) {
			roomContact = new com.mitevan.data.room.model.Contact();
			roomContact.userProfileId = newId;
			roomContact.jid = contact.jid;
			roomContact.name = contact.name;
			roomContact.statusMessage = contact.statusMessage;
			roomContact.presence = contact.presence;
			roomContact.type = contact.type;
			roomContact.muteNotification = contact.muteNotification;
			roomContact.preventNotification = contact.preventNotification;
			roomContact.muteInternalNotification = contact.muteInternalNotification;
			// -1 marks a contact without an image file. Otherwise it keeps the legacy file id,
			// which `migrateFiles` preserved.
			roomContact.imageFileId = contact.file != null ? contact.file.id : -1;
			roomContact.InChatBackground = contact.InChatBackground;
			roomContact.isBlocked = contact.isBlocked;
			// Stored as the enum ordinal; a null value throws and aborts the migration through
			// `migrate`'s catch.
			roomContact.seenEnabled = contact.seenEnabled.ordinal();
			roomContact.publicKey = contact.publicKey;
			roomContact.messageKey = contact.messageKey;
			AppDatabase.getInstance().ContactDAO().insert(com.mitevan.data.room.model.Contact.toContactEntity(roomContact));
		}
	}

	private static ArrayList<Contact> getOldContacts(final int oldId) {
		// The integer old id is placed inside a quoted literal in the WHERE clause to pick that
		// account's roster rows.
		final String selectSQL = "SELECT * FROM user_roster where user_profile_id='" + oldId + "'";
		final ArrayList<Contact> contactList = new ArrayList<>();
		// Uses the shared `db` left by `getOldUser`. If it is null the call throws, and `migrate`
		// catches that.
		try (Cursor cursor = db.rawQuery(selectSQL, null)) {
			Contact contact;
			while (cursor.moveToNext()) {
				contact = new Contact(cursor);
				contactList.add(contact);
			}
		}
		return contactList;
	}

	/**
	 * Files are copied with their old ids, so references to old file ids still point to the same
	 * rows.
	 */
	private static void migrateFiles() {
		final ArrayList<File> oldFiles = getAllFile();
		com.mitevan.data.room.model.File roomFile;
		final ArrayList<com.mitevan.data.room.model.File> newFiles = new ArrayList<>();
		for (final File oldFile : oldFiles) {
			roomFile = new com.mitevan.data.room.model.File();
			roomFile.id = oldFile.id;
			roomFile.type = oldFile.type;
			roomFile.remoteImageId = oldFile.remoteImageId;
			roomFile.direction = oldFile.direction;
			roomFile.status = oldFile.status;
			roomFile.firstLocalLocation = oldFile.firstLocalLocation;
			roomFile.secondLocalLocation = oldFile.secondLocalLocation;
			roomFile.remoteLocation = oldFile.remoteLocation;
			roomFile.secondRemoteLocation = oldFile.secondRemoteLocation;
			roomFile.fileKey = oldFile.fileKey;
			roomFile.fileSize = oldFile.fileSize;
			roomFile.duration = oldFile.duration;
			roomFile.format = oldFile.format;
			roomFile.forwardCounter = oldFile.forwardCounter;
			roomFile.title = oldFile.title;
			roomFile.caption = oldFile.caption;
			newFiles.add(roomFile);
		}

		// All copied files go to Room in a single call, after the whole legacy table has been
		// read.
		AppDatabase.getInstance().FileDAO().insertMultiple(newFiles);
	}

	private static ArrayList<File> getAllFile() {
		final ArrayList<File> files = new ArrayList<>();
		final String selectSQL = "SELECT * FROM files";
		try (Cursor cursor = db.rawQuery(selectSQL, null)) {
			while (cursor.moveToNext()) {
				final ContentValues values = new ContentValues();
				// Each cursor row is copied into ContentValues because that is the form the legacy
				// File constructor accepts.
				DatabaseUtils.cursorRowToContentValues(cursor, values);
				final File file = new File(values);
				files.add(file);
			}
		}
		return files;
	}

	/**
	 * Carries results out of `migrateUserProfile`: `number` stays null when no active account
	 * exists, `oldId` is the legacy account id, and `newId` is its Room id.
	 */
	private static class NeedData {
		String number;
		int newId;
		int oldId;
	}
}
