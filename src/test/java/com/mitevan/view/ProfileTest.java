/*
 * Works through the profile screen with AppDriver after a login: it reads the account shown, then
 * edits the name (an empty one is refused, then a real one is kept), the status and the picture,
 * checking each change against the stub or the screen. fullNameInTheStub asks the stub's
 * getAccountInfo for the name, signing with a nonce and a SHA-1 of the nonce and password, so it
 * reads the server's copy rather than the screen's. centre draws a view into a bitmap so that its
 * middle pixel can be compared with the colour of the chooser's picture.
 */
package com.mitevan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.mitevan.AppDriver;
import com.mitevan.R;
import com.mitevan.data.room.model.UserProfile;
import com.mitevan.utilities.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The profile, opened from the avatar in the home screen's drawer, its edit through the stub backend, and its picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {
    /**
     * The opaque colour that fills the image chooser's picture; the profile views must show it at
     * their centres.
     */
    private static final int PICTURE = 0xFF00FF00;
    private final AppDriver app = new AppDriver();

    @Test
    public void showsTheAccountKeepsAnEditedNameStatusAndPictureButRefusesAnEmptyName() throws Exception {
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
        // The stub still holds the old name, so the refused edit sent nothing.
        assertEquals("Nour", fullNameInTheStub());

        app.type("name", "Nour Adel");
        app.click("done");
        app.settle(2000);
        assertEquals("Nour Adel", fullNameInTheStub());
        assertEquals("Nour Adel", app.text("name")); // back on the profile, with its details once
        // Exactly one phoneNumber view in the window shows that the profile was not added a second
        // time on top of itself.
        assertEquals(1, AppDriver.texts(app.activity().getWindow().getDecorView()).stream().filter(t -> t.getId() == R.id.phoneNumber).count());
        app.click("back");
        openProfile();
        assertEquals("Nour Adel", app.text("name"));

        // the status alone: kept on the device, though only the name and the email go to the server
        app.click("edit");
        app.type("status", "Busy");
        app.click("done");
        // Opening the editor again shows the status as the device kept it.
        app.click("edit");
        assertEquals("Busy", app.text("status"));
        app.click("back");

        // a picture from the change-photo sheet's gallery: uploaded to the file server, shown, and opened in the viewer
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // playPicker returns the picture's file, and its length must appear in the stub's upload
        // log.
        long bytes = app.playPicker(PICTURE).length();
        app.click("edit");
        app.click("photo");
        app.click("linearFromGallery");
        app.settle(2000);
        // The stub logs the uploaded file name, which ends with the account's number, together
        // with its size and kind.
        assertTrue(AppDriver.stubLogged("_201001012003.jpg (" + bytes + " bytes, image)"));
        app.click("back");
        assertEquals(PICTURE, centre(app.view("cropped_profile_pic")));
        app.click("cropped_profile_pic");
        assertEquals(PICTURE, centre(app.view("iv_photo")));
    }

    /** The colour that a view shows at its centre. */
    private static int centre(View view) {
        // The view must already be laid out: createBitmap throws on a zero width or height.
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        // Integer division picks the middle pixel; on an even size, such as a width of 100, it
        // takes index 50, the second of the two middle ones.
        return shown.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    private void openProfile() {
        app.click("open_menu");
        app.touch("contact_image");
    }

    private static String fullNameInTheStub() throws Exception {
        // The hash is SHA-1 of "n:" followed by the password, with the same nonce n sent in the
        // query.
        return AppDriver.stub("getAccountInfo", "username=" + UserProfile.loggedInAccount.userNumber + "&nonce=n&hashedPassword="
                + Utils.sha1("n:" + UserProfile.loggedInAccount.password)).getJSONObject("value").getString("fullName");
    }
}
