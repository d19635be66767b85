/*
 * Stores an active UserProfile before the app starts, then launches the splash screen against the
 * stub. After 3000 ms the current activity must be BlaBlaHome, meaning no login screen came in
 * between.
 */
package com.mitevan.view;

import static org.junit.Assert.assertTrue;

import com.mitevan.AppDriver;
import com.mitevan.data.room.model.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: an account that is still logged in goes from the splash screen straight home. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashScreenTest {

    @Test
    public void loggedInAccountGoesStraightHome() throws Exception {
        UserProfile account = new UserProfile();
        account.userNumber = "sf201001112223";
        account.userName = "Omar";
        account.password = "secret";
        account.countryCode = "20";
        account.active = true;
        // Inserted before the launch, so the account is already in the database when the splash
        // screen starts.
        account.insert();

        AppDriver app = new AppDriver();
        AppDriver.startStub();
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        app.launch(SplashScreen.class);
        app.settle(3000);
        assertTrue(app.describe(), app.activity() instanceof BlaBlaHome);
    }
}
