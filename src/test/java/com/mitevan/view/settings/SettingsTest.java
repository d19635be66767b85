package com.mitevan.view.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.mitevan.AppDriver;
import com.mitevan.R;
import com.mitevan.data.room.AppDatabase;
import com.mitevan.data.room.model.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Settings from the drawer: a marketing consent goes to the stub and is shown again, and an unsaved
 * one is dropped when leaving is confirmed, even after the phone turned; a friend is
 * added by a number that the stub knows, and refused when the app or the stub refuses the number;
 * logout without saving the account wipes it and lands on the login screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    private final AppDriver app = new AppDriver();

    @Test
    public void changesConsentsAddsAFriendAndLogsOut() throws Exception {
        AppDriver.stubAccount("201001013022");
        app.logIn("1001013021", "Omar");
        app.click("open_menu");
        app.pick("menu_list", "Settings");
        app.click("privacyTitle");
        app.click("receiveUpdates");
        app.click("passToUpdatesToggle");
        app.click("emailCheckBox");
        app.click("update");
        String consents = AppDriver.lastStubLine("consents of 201001013021");
        assertTrue(consents, consents.contains("connectNotification=true") && consents.contains("emailNotification=true")
                && consents.contains("textNotification=false"));
        app.click("receiveUpdates");
        assertTrue(app.describe(), checked("passToUpdatesToggle") && checked("emailCheckBox") && !checked("textCheckBox"));
        // a change left unsaved: back asks first, and its confirmation still leaves after the phone turns
        app.click("textCheckBox");
        app.click("back");
        app.rotate();
        app.click("ok");
        assertTrue(app.describe(), !app.describe().contains("passToUpdatesToggle") && !app.describe().contains("(dialog)"));
        app.click("back");

        app.click("friends");
        app.click("add_friend");
        app.type("number", "2010");
        app.click("add");
        assertEquals(app.activity().getString(R.string.webservice_invalid_number), text("md_content"));
        app.click("md_buttonDefaultPositive");
        app.type("number", "201001013098");
        app.click("add");
        app.click("md_buttonDefaultPositive");
        assertEquals(app.activity().getString(R.string.add_friend_fail), text("md_content"));
        app.click("md_buttonDefaultPositive");
        app.type("number", "201001013022");
        app.click("add");
        app.click("md_buttonDefaultPositive");
        assertEquals(app.activity().getString(R.string.add_friend_success), text("md_content"));
        app.click("md_buttonDefaultPositive");
        assertTrue(app.describe(), app.describe().contains("+201001013022"));
        int account = UserProfile.loggedInAccount.id;
        assertEquals(1, AppDatabase.getInstance().AddressBookContactDAO().getAllAddressBookContacts(account).size());
        app.click("friendscreen_backbutton");

        Activity home = app.activity();
        app.click("logoutTitle");
        app.click("md_buttonDefaultNegative");
        app.settle(3000);
        assertTrue(app.describe(), app.describe().startsWith("LoginHostActivity > WelcomeFragment"));
        assertTrue("the home closes", home.isFinishing());
        assertFalse(UserProfile.loggedInAccount.active);
        assertNull(AppDatabase.getInstance().UserProfileDAO().getLastLoginAccount());
        assertTrue(AppDatabase.getInstance().AddressBookContactDAO().getAllAddressBookContacts(account).isEmpty());
    }

    private boolean checked(String idName) {
        return ((CompoundButton) app.view(idName)).isChecked();
    }

    private String text(String idName) {
        return ((TextView) app.view(idName)).getText().toString();
    }
}
