/*
 * Logs in up to the PIN screen, types a six-digit PIN one more than the one the stub sent, and
 * checks that the app stays on the PIN screen with no account logged in.
 */
package com.mitevan.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mitevan.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A PIN other than the one the server sent is refused, and the user stays on the PIN screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WrongPinTest {

    @Test
    public void refusesAWrongPin() throws Exception {
        AppDriver app = new AppDriver();
        app.loginUpToPin("Egypt", "1007654321");
        String pin = AppDriver.lastPin("201007654321");
        assertNotNull("the stub sent no PIN", pin);
        // Adds one and wraps within six digits, so the wrong PIN always keeps six digits and
        // differs from the real one: 123456 gives 123457, and 999999 gives 1000000 % 1000000 = 0,
        // printed as 000000.
        String wrong = String.format("%06d", (Integer.parseInt(pin) + 1) % 1000000);
        app.type("pin_code", wrong);
        app.click("next");
        app.settle(2000);
        // The screen stays on VerifyPinCode after the server's answer has had time to arrive.
        assertTrue(app.describe(), app.describe().startsWith("LoginHostActivity > VerifyPinCode"));
        assertEquals(null, com.mitevan.data.room.model.UserProfile.loggedInAccount);
    }
}
