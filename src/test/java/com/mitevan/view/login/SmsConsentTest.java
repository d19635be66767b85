/*
 * Reaches the PIN screen, then delivers an SMS Retriever success broadcast carrying a consent
 * intent. It checks that the screen starts that intent for a result, and feeds back a message
 * containing the stub's PIN. The order matters: the broadcast must reach the receiver the screen
 * registered before the prompt can open, and the result can only be delivered to the intent that
 * was started.
 */
package com.mitevan.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.mitevan.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The PIN screen reads the PIN from the SMS that the user lets it read: Google Play services'
 * SMS_RETRIEVED broadcast, sent with the permission that only Play services holds, reaches the
 * receiver that the screen registered for that sender, the screen opens the
 * consent prompt, and the message that the prompt returns fills in the PIN and verifies it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmsConsentTest {

    @Test
    public void fillsThePinFromTheConsentedSms() throws Exception {
        AppDriver app = new AppDriver();
        app.loginUpToPin("Egypt", "1001016002");
        // Any intent with the consent-prompt action serves as the prompt; the test only checks
        // that the screen starts it.
        Intent prompt = new Intent("com.google.android.gms.auth.api.phone.USER_CONSENT_PROMPT");
        // The receiver requires SmsRetriever.SEND_PERMISSION from the sender; granting it lets
        // this broadcast get through.
        shadowOf(app.activity().getApplication()).grantPermissions(SmsRetriever.SEND_PERMISSION);
        app.activity().sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, prompt));
        // Runs the queued broadcast delivery on the main looper so the receiver and the prompt
        // launch happen now.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app.activity()).getNextStartedActivityForResult().intent;
        assertEquals(prompt.getAction(), opened.getAction());

        // The PIN is embedded in surrounding text, so the screen must pull it out of the message.
        String sms = "your verification code is " + AppDriver.lastPin("201001016002");
        shadowOf(app.activity()).receiveResult(opened, Activity.RESULT_OK, new Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, sms));
        app.settle(3000);
        // Reaching the name screen shows that the extracted PIN was verified.
        assertTrue(app.describe(), app.describe().startsWith("LoginHostActivity > NameFragment"));
    }
}
