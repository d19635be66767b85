package com.mitevan.view;

import static org.junit.Assert.assertEquals;

import com.mitevan.AppDriver;
import com.mitevan.R;
import com.mitevan.data.room.model.UserProfile;
import com.mitevan.utilities.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The profile, opened from the avatar in the home screen's drawer, and its edit through the stub backend. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {
    private final AppDriver app = new AppDriver();

    @Test
    public void showsTheAccountAndKeepsAnEditedNameButRefusesAnEmptyOne() throws Exception {
        app.logIn("1001012003", "Nour");
        openProfile();
        assertEquals("Nour", app.text("name"));
        assertEquals("+201001012003", app.text("phoneNumber"));
        assertEquals("nour@example.com", app.text("email"));

        app.click("edit");
        app.type("name", "");
        app.click("done");
        assertEquals(app.activity().getString(R.string.empty_name), app.text("md_content"));
        app.click("md_buttonDefaultPositive");
        assertEquals("Nour", fullNameInTheStub());

        app.type("name", "Nour Adel");
        app.click("done");
        app.settle(2000);
        assertEquals("Nour Adel", fullNameInTheStub());
        assertEquals("Nour Adel", app.text("name")); // back on the profile, with its details once
        assertEquals(1, AppDriver.texts(app.activity().getWindow().getDecorView()).stream().filter(t -> t.getId() == R.id.phoneNumber).count());
        app.click("back");
        openProfile();
        assertEquals("Nour Adel", app.text("name"));
    }

    private void openProfile() {
        app.click("open_menu");
        app.touch("contact_image");
    }

    private static String fullNameInTheStub() throws Exception {
        return AppDriver.stub("getAccountInfo", "username=" + UserProfile.loggedInAccount.userNumber + "&nonce=n&hashedPassword="
                + Utils.sha1("n:" + UserProfile.loggedInAccount.password)).getJSONObject("value").getString("fullName");
    }
}
