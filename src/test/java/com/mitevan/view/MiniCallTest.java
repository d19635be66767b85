/*
 * Takes one mini call through the UI with AppDriver. It opens the screen from the menu, records
 * for 1.5 s, and sets tomorrow's date in the date picker. It then tries to send with no number,
 * which must store nothing, and again with a number. The stored GSMVoiceMessage is checked against
 * the stub's log of the upload and of the queued send. A VoiceMessageStatus push is then handed to
 * FCMIntentService directly, and its status, delivery time and notification are checked before the
 * test goes back to the home list.
 */
package com.mitevan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.mitevan.AppDriver;
import com.mitevan.FCMIntentService;
import com.mitevan.R;
import com.mitevan.data.room.model.GSMVoiceMessage;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Instant;
import java.util.Calendar;
import java.util.List;

/** Mini calls: a recorded voice message, scheduled for a number, is uploaded and sent through the stub; Room keeps its status. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MiniCallTest {
    private final AppDriver app = new AppDriver();

    @Test
    public void recordsSchedulesAndSendsAMiniCall() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.logIn("1001010001", "Omar");
        app.click("open_menu");
        app.pick("menu_list", app.activity().getString(R.string.mini_call));
        app.click("play_image_view"); // records
        app.settle(1500);
        app.click("play_image_view"); // stops
        // Tomorrow is computed from the device clock with Calendar.add, so the day check below
        // still holds at month and year ends; updateDate takes the calendar's 0-based month as it
        // is.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        app.click("set_time_layout");
        ((android.app.DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(tomorrow.get(Calendar.YEAR),
                tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        // android:id/button1 is the date picker dialog's positive button.
        app.click("android:id/button1");
        app.click("nextButton");

        // no number yet: the keypad refuses to send
        app.click("send_mini_calls");
        assertTrue(app.describe(), app.describe().contains(app.activity().getString(R.string.no_selected_contacts)));
        app.click("md_buttonDefaultPositive");
        // A refused send must leave no voice message stored.
        assertTrue(GSMVoiceMessage.getAllGSMVoiceMessages().isEmpty());

        app.type("number", "+44123456789"); // a number in another country first: its rate isn't the Egyptian one's
        app.settle(1000);
        app.type("number", "+20100101000"); // as typed digit by digit: the rate is asked at twelve characters
        app.type("number", "+201001010002");
        app.click("send_mini_calls");
        assertTrue(app.describe(), app.describe().contains(app.activity().getString(R.string.minicall_send_des)));
        app.click("md_buttonDefaultPositive");
        // Gives the upload and the send to the stub 4000 ms to finish before Room is read.
        app.settle(4000);
        List<GSMVoiceMessage> stored = GSMVoiceMessage.getAllGSMVoiceMessages();
        assertEquals(1, stored.size());
        GSMVoiceMessage sent = stored.get(0);
        assertEquals("201001010002", sent.participantNumber);
        assertEquals("Egypt's rate, not the first number's", "0.10", sent.cost);
        assertEquals("the stub accepted it", 3, sent.status);
        // The file length is read once and used twice: as the check that the recording holds data,
        // and in the upload log line, so an upload of only part of the file fails the match.
        long size = new File(sent.localLocation).length();
        assertTrue("the recorder wrote " + size + " bytes", size > 44);
        assertTrue("uploaded whole", AppDriver.stubLogged("upload " + sent.fileURL + " (" + size + " bytes"));
        Calendar scheduled = Calendar.getInstance();
        scheduled.setTime(sent.scheduledTime);
        // Only the day of the year is compared, since the picker set the date but not the time of
        // day.
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), scheduled.get(Calendar.DAY_OF_YEAR));
        // The stub logs the scheduled time as an Instant of whole seconds, so the stored
        // milliseconds are divided by 1000 before formatting.
        assertTrue("sent for its time", AppDriver.stubLogged("voice message " + sent.remoteID + " from 201001010001 to 201001010002 ("
                + sent.duration + " s) queued for " + Instant.ofEpochSecond(sent.scheduledTime.getTime() / 1000)));

        // the delivery report comes back as a push
        JSONObject status = new JSONObject().put("pushType", "VoiceMessageStatus").put("voiceMessageId", sent.remoteID)
                .put("receiverNumber", "201001010002").put("orderDate", "1800000000").put("status", "success");
        // The service is built through Robolectric and called directly, with the status JSON
        // passed as the message's "message" data field.
        Robolectric.buildService(FCMIntentService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("stub@fcm.googleapis.com").addData("message", status.toString()).build());
        app.settle(1000);
        GSMVoiceMessage delivered = GSMVoiceMessage.getGSMVoiceMessageById(sent.id);
        // After the success report the status moves from the 3 checked above to 5.
        assertEquals(5, delivered.status);
        // orderDate is in seconds and the stored delivery time is in milliseconds: 1800000000 s
        // becomes 1800000000000 ms.
        assertEquals(1800000000000L, delivered.deliveryTime.getTime());

        // Id 14 is the same one PushNotificationsTest reads for the balance and voice-message
        // notifications.
        Notification shown = shadowOf((NotificationManager) app.activity().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(14);
        // The text shows the number with its plus sign as typed, not in the form stored in
        // participantNumber.
        assertEquals(app.activity().getString(R.string.voice_message_push_successfully, "+201001010002"),
                shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // leaving the screen without keeping the recording: the home screen lists the mini call
        app.click("back_button");
        // The negative button leaves the screen without keeping the recording.
        app.click("md_buttonDefaultNegative");
        assertTrue(app.describe(), app.describe().contains("[contact_name] +201001010002"));
    }
}
