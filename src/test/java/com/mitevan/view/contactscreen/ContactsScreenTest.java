/*
 * Drives the contacts tab end to end through AppDriver, with a fake phone address book installed
 * before login. The test checks what login stores in Room, then the list order, the search and the
 * add-contact intent. It then checks that an address-book change reaches the list once
 * BlaBlaService is running, opens the call sheet and picks a contact. Finally it withdraws the
 * permission and relaunches from a link, so later steps depend on the state left by earlier ones.
 * rows() reads back only the name and section-title texts of the list, so the checks compare what
 * the user reads.
 */
package com.mitevan.view.contactscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mitevan.AddressBook;
import com.mitevan.AppDriver;
import com.mitevan.R;
import com.mitevan.data.room.AppDatabase;
import com.mitevan.data.room.model.AddressBookContact;
import com.mitevan.data.room.model.UserProfile;
import com.mitevan.view.BlaBlaService;
import com.mitevan.view.CallBottomSheetDialog;
import com.mitevan.view.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The contacts tab: the phone's address book is synced into Room when the app starts with the
 * contacts permission and when the address book changes, listed in the code's order, searched and
 * opened; without the permission nothing new is synced.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactsScreenTest {
    /**
     * One driver per test instance; it holds the current activity and the helpers that the whole
     * scenario goes through.
     */
    private final AppDriver app = new AppDriver();

    @Test
    public void addressBookIsSyncedListedSearchedAndOpened() throws Exception {
        AddressBook.install();
        AddressBook.put(1, "bob", "0100 100 8012");
        AddressBook.put(2, "Alice", "+20 100 100 8011");
        AddressBook.put(3, "Carl O'Neil", "01001008014");
        AddressBook.put(4, "alan", "01001008013");
        AddressBook.put(5, "0100 100 8015", "0100 100 8015"); // saved without a name
        // A contact with a name but no number, which the sync leaves out: it is absent from the
        // stored set below.
        AddressBook.put(6, "Nophone");
        app.logIn("1001008001", "Hala");

        Set<String> stored = new TreeSet<>();
        for (AddressBookContact contact : AppDatabase.getInstance().AddressBookContactDAO()
                .getAllAddressBookContacts(UserProfile.loggedInAccount.id)) {
            stored.add(contact.phoneNumber + " " + contact.contactName);
        }
        // Numbers are stored normalised to digits with the 20 prefix and no plus or spaces, e.g.
        // "0100 100 8012" becomes 201001008012 and "+20 100 100 8011" becomes 201001008011; the
        // nameless contact keeps its number as its name.
        assertEquals(Set.of("201001008011 Alice", "201001008012 bob", "201001008013 alan", "201001008014 Carl O'Neil",
                "201001008015 0100 100 8015"), stored);

        app.click("contacts");
        // Names sort case-insensitively, so "alan" comes before "Alice", under letter headers; the
        // nameless contact sits under "#" ahead of the letters, and the first row is always the
        // add-contact row.
        assertEquals(List.of("Add new contact", "#", "0100 100 8015", "A", "alan", "Alice", "B", "bob", "C", "Carl O'Neil"), rows());
        app.click("searchIcon");
        app.type("search", "al");
        // While searching, headers vanish; "al" matches alan and Alice but not "Carl", which has
        // no "al" in it.
        assertEquals(List.of("Add new contact", "alan", "Alice"), rows());
        app.type("search", "8012");
        // The search also matches digits of the stored number: 8012 is only bob's.
        assertEquals(List.of("Add new contact", "bob"), rows());
        app.click("exit_img");
        app.view("add_contact_layout").performClick();
        Intent add = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The add row hands off to the system contacts app with an insert intent for a contact,
        // checked as action and type together.
        assertEquals(Intent.ACTION_INSERT + " " + ContactsContract.Contacts.CONTENT_TYPE, add.getAction() + " " + add.getType());

        // BlaBlaService, once Android has started it, watches the address book
        Robolectric.buildService(BlaBlaService.class).create();
        AddressBook.put(1, "Bobby", "0100 100 8012");
        // Gives the service's address-book observer time to resync the renamed contact 1.
        app.settle(2000);
        // Leaving the tab and coming back makes the list reload from Room, so the rename shows.
        app.click("recent");
        app.click("contacts");
        List<String> synced = List.of("Add new contact", "#", "0100 100 8015", "A", "alan", "Alice", "B", "Bobby", "C", "Carl O'Neil");
        assertEquals(synced, rows());

        app.click("callAction");
        // The call sheet is looked up by a tag equal to the normalised number it is for, here Carl
        // O'Neil's.
        Fragment sheet = ((FragmentActivity) app.activity()).getSupportFragmentManager().findFragmentByTag("201001008014");
        assertTrue(sheet instanceof CallBottomSheetDialog && ((CallBottomSheetDialog) sheet).getDialog().isShowing());
        app.pick("contacts_list", "Carl O'Neil");
        // Picking a contact in the sheet's list puts that contact's stored, normalised number in
        // the number field.
        assertEquals("201001008014", ((TextView) app.view("number")).getText().toString());

        // the permission withdrawn: a new contact is neither synced on the change nor when the app
        // starts again, here from a /Contacts link, and the user refuses the permission again
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        AddressBook.put(7, "Dina", "01001008016");
        app.launch(SplashScreen.class, Uri.parse("https://mitevan.example/Contacts"));
        app.settle(3000);
        ShadowActivity.PermissionsRequest asked = shadowOf(app.activity()).getLastRequestedPermission();
        // Answers the app's own pending request with a refusal, reusing its request code so that
        // the app's result handler matches it.
        app.activity().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // Refusing brings up a toast with the permission dialog's message.
        assertEquals(app.activity().getString(R.string.contacts_permission_dialog_message), ShadowToast.getTextOfLatestToast());
        // The /Contacts link still lands on the contacts tab despite the refusal.
        assertEquals("Contacts", ((TextView) app.view("toolbar_title")).getText().toString());
        assertEquals(synced, rows());
    }

    /** The texts of the list's rows in order: names and section titles, not the numbers under names. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (TextView text : AppDriver.texts(app.view("contacts_list"))) {
            // Empty texts and the number line under each name are skipped, leaving names and
            // section titles.
            if (text.length() > 0 && text.getId() != R.id.contact_mobile_number) {
                rows.add(text.getText().toString());
            }
        }
        return rows;
    }
}
