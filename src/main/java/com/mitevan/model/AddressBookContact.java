/*
 * Maps a row of the user_contacts table, scoped to the logged-in profile, to and from
 * ContentValues and cursors, and offers static queries and batch writes through DataBaseCreator.
 * Reads, batch updates and deletes keep AddressBookController.cachedAddressBookContacts, keyed by
 * phone, in step with the table, while insertMultiple leaves the cache alone. Writes match rows by
 * phone plus profile id, so nearly every method needs UserProfile.loggedInAccount to be set; only
 * getAllAddressBookContacts checks for it.
 */
package com.mitevan.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.mitevan.controller.AddressBookController;
import com.mitevan.utilities.Log;

import java.io.Serializable;
import java.util.ArrayList;

public class AddressBookContact implements Serializable {


	public static final String USER_CONTACTS_TABLE_NAME = "user_contacts";
	public static final String FIELD_USER_PROFILE_ID = "user_profile_id";
	public static final String FIELD_ID = "_id";
	public static final String FIELD_PHONE = "phone";
	public static final String FIELD_CONTACT_NAME = "contact_name";
	public static final String FIELD_SENT = "sent";

	/**
	 * Several rows may share one id; getNumbersForSameContact gathers them by it.
	 */
	public String id;
	//Local phone number
	public String phoneNumber;
	//Local contact name
	public String contactName;
	//If user added his number to server or not
	public boolean sent;


	public AddressBookContact(String id, String phoneNumber, String contactName, boolean sent) {
		this.id = id;
		this.phoneNumber = phoneNumber;
		if (contactName != null)
		{
			this.contactName = contactName.replace("'", "''");
			this.contactName = contactName;
		}
		this.sent = sent;
	}

	public AddressBookContact(ContentValues cv) {

		id = cv.getAsString(FIELD_ID);
		phoneNumber = cv.getAsString(FIELD_PHONE);
		contactName = cv.getAsString(FIELD_CONTACT_NAME);
		// getAsBoolean yields null for a missing sent value, and unboxing that into the primitive
		// throws, so the key must be present.
		sent = cv.getAsBoolean(FIELD_SENT);

	}

	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		// Needs a logged-in account; neither constructor reads this profile id back.
		cv.put(FIELD_USER_PROFILE_ID,UserProfile.loggedInAccount.id);
		cv.put(FIELD_ID, id);
		cv.put(FIELD_PHONE, phoneNumber);
		cv.put(FIELD_CONTACT_NAME, contactName);
		cv.put(FIELD_SENT, sent);

		return cv;
	}

	public AddressBookContact() {

	}

	public void createFromDb(Cursor c) {
		ContentValues args = new ContentValues();
		// Copies the cursor's current row, so the cursor must already be positioned on one.
		DatabaseUtils.cursorRowToContentValues(c, args);
		createFromContentValue(args);

	}

	public void createFromContentValue(ContentValues args) {
		String temp;
		Integer val;

		// Only keys present in args overwrite fields; absent ones keep earlier values.
		temp = args.getAsString(FIELD_ID);
		if (temp != null)
			id = temp;

		temp = args.getAsString(FIELD_CONTACT_NAME);
		if (temp != null)
			contactName = temp;

		temp = args.getAsString(FIELD_PHONE);
		if (temp != null)
			phoneNumber = temp;


		// Read as an integer because the column holds 0 or 1: 1 gives true, 0 gives false, and a
		// missing value resets sent to false instead of keeping it.
		val = args.getAsInteger(FIELD_SENT);
		if (val != null) {
			if (val > 0)
				sent = true;
			else 
				sent = false;
		}
		else sent = false;


	}
	
	public static ArrayList<AddressBookContact> getNumbersForSameContact(String phoneNumber){
		// The subquery takes the _id of a row whose phone matches the bound argument, and the
		// outer query returns every row of this profile with that _id; because of LIKE, % and _ in
		// phoneNumber act as wildcards.
		String query = "select * from "+ USER_CONTACTS_TABLE_NAME +" where " + FIELD_USER_PROFILE_ID +" = " + UserProfile.loggedInAccount.id +" and " + FIELD_ID +" like ( select " + FIELD_ID +" from " + USER_CONTACTS_TABLE_NAME +" where " + FIELD_PHONE +" like ? )";
		Cursor cursor = DataBaseCreator.getInstance().db.rawQuery(query, new String[]{String.valueOf(phoneNumber)});
		try {
			ArrayList<AddressBookContact> numbers = new ArrayList<AddressBookContact>();
			 
			// A contact with one number yields an empty list; a contact with three numbers returns
			// all three, the queried one included.
			if (cursor.getCount() < 2)
				return numbers;
			
			if (cursor.moveToFirst()) {
	            do {
	            	ContentValues cv = new ContentValues();
	        		DatabaseUtils.cursorRowToContentValues(cursor, cv);
	        	
	        		AddressBookContact rc = new AddressBookContact(cv);
	        		numbers.add(rc);
	            } while (cursor.moveToNext());
	        }
			 return numbers;
	}
		 finally{
		      cursor.close();
		    }
	
	}

	public static ArrayList<AddressBookContact> getAllAddressBookContacts() {

		ArrayList<AddressBookContact> addressBookContact;
		if (UserProfile.loggedInAccount == null)
		{
			// null means no logged-in account, which differs from an empty list when this profile
			// has no rows.
			addressBookContact = null;
		}
		else
		{

			addressBookContact = new ArrayList<AddressBookContact>();

			String getAllContactsQuery = "select * from " + USER_CONTACTS_TABLE_NAME +
					" where " + FIELD_USER_PROFILE_ID + "=" + UserProfile.loggedInAccount.id;

			Cursor cursor = DataBaseCreator.getInstance().db.rawQuery(getAllContactsQuery,null);
			AddressBookContact userContact;

			try {
				if (cursor.moveToFirst()) {
					do {
						userContact = new AddressBookContact();
						userContact.createFromDb(cursor);
						// Each row read also refreshes the cache entry for its phone, converted to
						// the room model with 0 as its last argument.
						AddressBookController.cachedAddressBookContacts.put(userContact.phoneNumber,new com.mitevan.data.room.model.AddressBookContact(userContact.id, userContact.phoneNumber, userContact.contactName, userContact.sent, 0));
						addressBookContact.add(userContact);
					} while(cursor.moveToNext());
				}
			} catch (Exception e) {
				// Errors are logged and the rows read so far are returned.
				Log.exception(e);
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return addressBookContact;
	}

	public long insert() {
		return DataBaseCreator.getInstance().insert(USER_CONTACTS_TABLE_NAME, getContentValues());
	}

	public static void deleteMultiple(ArrayList<AddressBookContact> addressBookContacts) {
		try {
			DataBaseCreator.getInstance().db.beginTransaction();
			for (int i = 0; i < addressBookContacts.size(); i++) {
				// Quotes are doubled so the phone fits inside the SQL literal, for example a'b
				// becomes 'a''b'; String.valueOf turns a null phone into the text null.
				DataBaseCreator.getInstance().delete(USER_CONTACTS_TABLE_NAME,FIELD_PHONE + "= '" + String.valueOf(addressBookContacts.get(i).phoneNumber).replace("'", "''") + "' And " + FIELD_USER_PROFILE_ID + " = " + UserProfile.loggedInAccount.id);
				AddressBookController.cachedAddressBookContacts.remove(addressBookContacts.get(i).phoneNumber);
			}

			// If any delete throws, this is skipped and endTransaction rolls back the whole batch.
			DataBaseCreator.getInstance().db.setTransactionSuccessful();
		} finally {
			DataBaseCreator.getInstance().db.endTransaction();
		}

	}

	public static void updateMultiple(ArrayList<AddressBookContact> addressBookContacts) {
		try {
			DataBaseCreator.getInstance().db.beginTransaction();
			for (int i = 0; i < addressBookContacts.size(); i++) {
				// Set before getContentValues below, so the stored row and the cache both record
				// sent; the caller's objects are changed too.
				addressBookContacts.get(i).sent = true;

				AddressBookController.cachedAddressBookContacts.put(addressBookContacts.get(i).phoneNumber,new com.mitevan.data.room.model.AddressBookContact(addressBookContacts.get(i).id, addressBookContacts.get(i).phoneNumber, addressBookContacts.get(i).contactName, true, 0));
				DataBaseCreator.getInstance().update(USER_CONTACTS_TABLE_NAME, FIELD_PHONE + "= '" + String.valueOf(addressBookContacts.get(i).phoneNumber).replace("'", "''") + "' And " + FIELD_USER_PROFILE_ID + " = " + UserProfile.loggedInAccount.id, addressBookContacts.get(i).getContentValues());
			}

			DataBaseCreator.getInstance().db.setTransactionSuccessful();
		} finally {
			DataBaseCreator.getInstance().db.endTransaction();
		}

	}

	public static void insertMultiple(ArrayList<AddressBookContact> userContacts) {

		try {
			DataBaseCreator.getInstance().db.beginTransaction();
			for (int i = 0; i < userContacts.size(); i++) {
				// One transaction for all rows; an exception is logged, and since
				// setTransactionSuccessful is then skipped, none of the rows are kept.
				DataBaseCreator.getInstance().replace(USER_CONTACTS_TABLE_NAME, userContacts.get(i).getContentValues());
			}
			DataBaseCreator.getInstance().db.setTransactionSuccessful();
		} catch (Exception ex) {
			Log.exception(ex);
		} finally {
			DataBaseCreator.getInstance().db.endTransaction();
		}

	}


	public boolean update() {
		// Matches on phone and profile id, not on id, with the same quote doubling as
		// deleteMultiple.
		return DataBaseCreator.getInstance().update(USER_CONTACTS_TABLE_NAME, FIELD_PHONE + "= '" + String.valueOf(phoneNumber).replace("'", "''") + "' And " + FIELD_USER_PROFILE_ID + " = " + UserProfile.loggedInAccount.id, getContentValues());
	}

	public boolean delete() {
		return DataBaseCreator.getInstance().delete(USER_CONTACTS_TABLE_NAME, FIELD_PHONE + " = '" + String.valueOf(phoneNumber).replace("'", "''") + "' And " + FIELD_USER_PROFILE_ID + " = " + UserProfile.loggedInAccount.id);
	}

}
