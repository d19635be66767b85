/*
 * A static, lock-guarded map of contacts backs a ContentProvider that install registers under the
 * contacts authority. put writes an entry and then notifies observers of Contacts.CONTENT_URI,
 * outside the lock. query reads the map under the lock and builds a MatrixCursor for either of the
 * two URIs it answers. Because the map is static, entries persist across provider instances and
 * tests in the same JVM.
 */
package com.mitevan;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The phone's address book on the Android host. Robolectric has no contacts provider, so this small
 * one answers, under ContactsContract's authority, the two queries that the app's address-book sync
 * makes (every contact; one contact's phone numbers) from the contacts put in here, and tells the
 * observers of Contacts.CONTENT_URI of each change, as the platform's provider does.
 */
public class AddressBook extends ContentProvider {
    /** Contact id to its display name followed by its phone numbers. */
    private static final Map<Long, String[]> contacts = new LinkedHashMap<>();

    /** Registers the provider under the contacts authority. */
    public static void install() {
        Robolectric.setupContentProvider(AddressBook.class, Contacts.CONTENT_URI.getAuthority());
    }

    /** Adds the contact with this id, or changes it, and tells the observers. */
    public static void put(long id, String name, String... numbers) {
        // The name goes in slot 0 and the numbers follow: put(7, "Ann", "555", "556") stores
        // ["Ann", "555", "556"].
        String[] contact = new String[numbers.length + 1];
        contact[0] = name;
        System.arraycopy(numbers, 0, contact, 1, numbers.length);
        synchronized (contacts) {
            // Putting an existing id again replaces its entry but keeps its original place in
            // LinkedHashMap order.
            contacts.put(id, contact);
        }
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(Contacts.CONTENT_URI, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        synchronized (contacts) {
            if (uri.equals(Phone.CONTENT_URI)) {
                // selection: Phone.CONTACT_ID = ?
                MatrixCursor phones = new MatrixCursor(new String[]{Phone.CONTACT_ID, Phone.NUMBER});
                // selectionArgs[0] must be the decimal contact id, or parseLong throws. An unknown
                // id gives an empty cursor; id 7 above gives rows (7, 555) and (7, 556).
                String[] contact = contacts.get(Long.parseLong(selectionArgs[0]));
                for (int i = 1; contact != null && i < contact.length; i++) {
                    phones.addRow(new Object[]{selectionArgs[0], contact[i]});
                }
                return phones;
            }
            // Any other URI gets null. projection, selection and sortOrder are ignored, so the
            // cursors always have these fixed columns.
            if (!uri.equals(Contacts.CONTENT_URI)) {
                return null;
            }
            MatrixCursor all = new MatrixCursor(new String[]{Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER});
            // HAS_PHONE_NUMBER is 1 when the entry holds any number, so put(8, "Bo") lists as (8,
            // Bo, 0). Rows follow insertion order.
            contacts.forEach((id, contact) -> all.addRow(new Object[]{id, contact[0], contact.length > 1 ? 1 : 0}));
            return all;
        }
    }

    @Override
    public boolean onCreate() {
        // Returning true reports the provider as loaded; nothing needs preparing, since the map is
        // static.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes through the resolver change nothing; contacts change only through put.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
