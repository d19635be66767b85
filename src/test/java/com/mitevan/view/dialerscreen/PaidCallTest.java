/*
 * Runs a logged-in user through the keypad and two paid outgoing calls. Each step of the test
 * relies on the state the one before left in CallController, the Room call table and the
 * notification manager. The first call is ended from the in-call screen and rated, and the stub's
 * log is then searched for the rating. The second call is redialled from the last call's number
 * and muted and ended through the notification's pending intents, as notificationAction sends
 * them.
 */
package com.mitevan.view.dialerscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.TextView;

import com.mitevan.AppDriver;
import com.mitevan.controller.CallController;
import com.mitevan.data.room.model.Call;
import com.mitevan.data.room.model.UserProfile;
import com.mitevan.view.BlaBlaHome;
import com.mitevan.view.InCallBroadCastReceiver;
import com.mitevan.view.callscreens.InCallHostActivity;
import com.mitevan.view.callscreens.fragments.InCallFragment;
import com.mitevan.view.callscreens.fragments.RateCallFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The keypad and paid calls, from the launcher: a typed number's rate, the dial key on an empty
 * number, a paid call through the SIP engine to the in-call and rate screens, and the in-call
 * notification's actions.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaidCallTest {
    private static final int IN_CALL_NOTIFICATION = 16;
    private final AppDriver app = new AppDriver();
    /**
     * The application context, shared by the notification, audio and pending-intent lookups.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void dialsRatesEndsAndRatesPaidCalls() throws Exception {
        app.logIn("1001009001", "Sami");
        // The calls in this test run with the microphone permission already granted.
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO);
        app.click("keyPad");

        // An empty number is not dialled: the dial key fills in the last call's number, and there is none yet.
        app.click("dial");
        assertTrue(app.describe(), app.activity() instanceof BlaBlaHome);
        assertEquals("", text("number"));
        // No call was set up: the controller still holds none.
        assertNull(CallController.getInstance().currentCall);

        // Each digit is clicked on its own key, whose id is "num" followed by the digit.
        for (char digit : "01001009010".toCharArray()) {
            app.view("num" + digit).performClick();
        }
        app.settle(2000);
        // The typed 01001009010 is shown with its leading 0 replaced by +20.
        assertEquals("+201001009010", text("number"));
        // The rate for this number is 12 followed by the logged-in account's per-minute currency
        // label; the settle above gives the rate lookup time.
        assertEquals("12" + UserProfile.loggedInAccount.currencyMin, text("rate"));

        app.click("dial");
        app.settle(3000);
        assertTrue(app.describe(), app.activity() instanceof InCallHostActivity);
        InCallHostActivity inCall = (InCallHostActivity) app.activity();
        assertTrue(inCall.getSelectedFragment() instanceof InCallFragment);
        assertEquals(Call.STATUS.STARTED, CallController.getInstance().currentCall.status);
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(notifications).getNotification(IN_CALL_NOTIFICATION);
        assertNotNull("no in-call notification", notification);
        // The notification's channel must be registered with the manager, not just named on the
        // notification.
        assertNotNull(notifications.getNotificationChannel(notification.getChannelId()));

        app.click("end");
        assertTrue(inCall.getSelectedFragment() instanceof RateCallFragment);
        Call stored = Call.getLastCall();
        assertEquals("201001009010", stored.contact);
        assertEquals(Call.DIRECTION.OUTGOING, stored.direction);
        assertEquals(Call.STATUS.ENDED, stored.status);
        // Duration must be positive, so the call was counted as really connected before it ended.
        assertTrue("duration " + stored.duration, stored.duration > 0);
        app.click("rate5");
        assertTrue(app.describe(), app.activity() instanceof BlaBlaHome);
        // Exactly one stub log line records this rating, so the rating was sent once.
        assertEquals(1, AppDriver.stubLines("call " + stored.callId + " rated 5 by 201001009001"));

        // The first press on an empty number fills in the last call's number; the second press
        // dials it.
        app.click("dial");
        assertEquals("201001009010", text("number"));
        app.click("dial");
        app.settle(3000);
        assertTrue(app.describe(), app.activity() instanceof InCallHostActivity);
        notificationAction(InCallBroadCastReceiver.MUTE);
        assertTrue(CallController.getInstance().currentCall.isMicMuted);
        // Muting from the notification changes both the call's flag and the system microphone
        // mute.
        assertTrue(context.getSystemService(AudioManager.class).isMicrophoneMute());
        notificationAction(InCallBroadCastReceiver.END_CALL);
        assertNull(CallController.getInstance().currentCall);
        assertNull(shadowOf(notifications).getNotification(IN_CALL_NOTIFICATION));
        assertTrue(((InCallHostActivity) app.activity()).getSelectedFragment() instanceof RateCallFragment);
        // Both calls are stored: the one rated above and the one just ended.
        assertEquals(2, Call.getAllCalls().size());
    }

    private String text(String idName) {
        return ((TextView) app.view(idName)).getText().toString();
    }

    /** Sends the in-call notification's action, as tapping its button does. */
    private void notificationAction(String action) throws Exception {
        Intent intent = new Intent(context, InCallBroadCastReceiver.class).setAction(action);
        PendingIntent sent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        assertNotNull("the in-call notification offers no " + action, sent);
        sent.send();
        // Lets the broadcast's handling and the resulting screen change finish before the caller
        // asserts.
        app.settle(1500);
    }
}
