/*
 * Logs in a new number through the PIN that the stub reports sending, then the name and email
 * screens and the consents screen, and checks the account that ends up logged in.
 */
package com.mitevan.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mitevan.AppDriver;
import com.mitevan.data.room.model.UserProfile;
import com.mitevan.view.BlaBlaHome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The login job, from the launcher, through the stub backend's PIN login. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest {
    private final AppDriver app = new AppDriver();

    @Test
    public void logsInWithThePinThatTheServerSent() throws Exception {
        app.loginUpToPin("Egypt", "1001234567");
        // The PIN is read back for the number in its normalised form, 20 followed by the typed
        // digits.
        String pin = AppDriver.lastPin("201001234567");
        assertNotNull("the stub sent no PIN", pin);
        app.type("pin_code", pin);
        app.click("next");
        app.type("nickName", "Mona");
        app.type("email", "mona@example.com");
        app.click("next_button");
        // After the email, the consents screen must come before home.
        assertTrue(app.describe(), app.describe().startsWith("LoginHostActivity > MarketingAndConsentsFragment"));
        app.click("finish_button");
        app.settle(3000);
        assertTrue(app.describe(), app.activity() instanceof BlaBlaHome);
        // The stored user number is the normalised number with an "sf" prefix.
        assertEquals("sf201001234567", UserProfile.loggedInAccount.userNumber);
        assertEquals("Mona", UserProfile.loggedInAccount.userName);
    }
}
