/*
 * Checks Firebase message handling end to end for one logged-in account, in a single test whose
 * steps depend on each other. The balance that each push stores is where the next assertion
 * starts, and notifications posted earlier stay in the shadow manager for later lookups by id. A
 * token refresh goes in through FcmBroadcastProcessor, data messages through AppDriver.push, and
 * phone and network changes through Robolectric's telephony and connectivity shadows. Results are
 * read back from UserProfile, Transaction, the notification manager, the stub's log and the home
 * screen's views.
 */
package com.mitevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.google.firebase.messaging.FcmBroadcastProcessor;
import com.mitevan.controller.CallController;
import com.mitevan.data.room.model.Transaction;
import com.mitevan.data.room.model.UserProfile;
import com.mitevan.view.BlaBlaService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Firebase Cloud Messaging and the background service from the launcher: a new token goes to the
 * backend; a TransferBalance push updates the stored balance and shows its notification, as each
 * other handled type does with its own; a push of a type that the app doesn't know changes
 * nothing; an IncomingCall push starts the background service that watches the phone's calls and
 * the network; the reward notification opens its screen; a reboot starts the service.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushNotificationsTest {
    /**
     * The notification id that the TransferBalance push is looked up under; the table further down
     * gives the other types' ids as strings.
     */
    private static final int BALANCE_NOTIFICATION = 14;
    private final AppDriver app = new AppDriver();
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void pushesActOnTheRunningApp() throws Exception {
        AddressBook.install();
        // This contact's number is the sender's number in local form, with a leading 0 where the
        // pushes have the country code 20 (0100 101 6002 against 201001016002), so the
        // notification can name the contact instead of showing the number.
        AddressBook.put(1, "Omar", "0100 101 6002");
        // The number is given here without its country code; the stub log below shows it with 20
        // in front, as 201001016001.
        app.logIn("1001016001", "Yara");

        // Firebase hands a refreshed token to the app's messaging service (started, as Robolectric
        // binds no service), which sends it to the backend
        new FcmBroadcastProcessor(context).process(new Intent("com.google.firebase.messaging.NEW_TOKEN")
                .putExtra("token", "token-16").addFlags(Intent.FLAG_RECEIVER_FOREGROUND));
        // Gives the messaging service time to send the token before the stub's log is read.
        app.settle(2000);
        assertTrue(AppDriver.stubLogged("push id token-16 for 201001016001"));

        app.push("{\"pushType\":\"TransferBalance\",\"fromUserMobileNumber\":\"201001016002\",\"balance\":\"7.5\","
                + "\"amount\":\"2.5\",\"timeStamp\":\"2024-05-01T10:00:00\",\"creditId\":\"c16\"}");
        // The stored balance becomes the push's balance field, 7.5; it is not the old balance
        // raised by the amount of 2.5.
        assertEquals("7.5", UserProfile.getLastLoggedInAccountWithFile(null, false).balance);
        // Index 0 is read as the transaction this push recorded, and its fields are joined into
        // one string so that a single assertion shows all of them.
        Transaction received = Transaction.getAllTransactions().get(0);
        assertEquals("c16 8 $2.5 201001016002", received.transactionID + " " + received.type + " " + received.amount + " " + received.beneficiary);
        ShadowNotificationManager notifications = shadowOf(context.getSystemService(NotificationManager.class));
        Notification shown = notifications.getNotification(BALANCE_NOTIFICATION);
        assertNotNull("no balance notification", shown);
        assertEquals("You received balance: You received $2.5 from Omar", shown.extras.getCharSequence(Notification.EXTRA_TITLE)
                + ": " + shown.extras.getCharSequence(Notification.EXTRA_TEXT));

        // types that the app doesn't handle, and a push without a type, are dropped
        int shownBefore = notifications.size();
        app.push("{\"pushType\":\"NewFeature\",\"balance\":\"100\",\"body\":\"b\",\"title\":\"t\"}");
        app.push("{\"balance\":\"100\"}");
        assertEquals(shownBefore, notifications.size());
        // Both pushes carried a balance of 100, so a balance still at 7.5 shows that neither was
        // applied.
        assertEquals("7.5", UserProfile.getLastLoggedInAccountWithFile(null, false).balance);

        // each other type that the app handles stores the balance that it carries and shows its notification
        String[][] others = {
                {"RechargeBalance\",\"paymentGateway\":\"Visa\",\"paymentStatus\":\"Succeded\",\"balance\":\"9\",\"amount\":\"1.5\","
                        + "\"timeStamp\":\"2024-05-01T11:00:00\",\"transactionId\":\"t16", "9", "14", "New recharge: Your account was recharged with $1.5"},
                {"CashInSuccess\",\"amount\":\"3\",\"balance\":\"12", "12", "201", "BlaBla Connect: $3 was added to your balance"},
                {"CashInFail\",\"amount\":\"1\",\"balance\":\"11", "11", "201", "BlaBla Connect: Adding $1 to your balance failed"},
                {"seldaraRewardCompleted\",\"rewardValue\":\"1\",\"balance\":\"13", "13", "77", "Offer Completed :ok_hand::skin-tone-2:: "
                        + "Congratulations! You received $1 for completing offers on BlaBla Connect. :sunglasses:"},
                {"NewReferralAdded\",\"rewardValue\":\"2", "13", "76", "BlaBla Connect: Referral added"},
                {"GeneralAnnouncement\",\"title\":\"News\",\"body\":\"Calls to Egypt are cheaper", "13", "221", "News: Calls to Egypt are cheaper"},
                {"VoiceMessageStatus\",\"voiceMessageId\":\"v16\",\"receiverNumber\":\"201001016002\",\"orderDate\":\"1714557600\",\"status\":\"success",
                        "13", "14", "Voice message: Your voice message to Omar was sent"},
                {"ReferralRewardCompleted\",\"referee\":\"sf201001016004@example\",\"rewardValue\":\"5\",\"balance\":\"18", "18", "75",
                        "BlaBla Connect: Redeem your reward now"},
        };
        // Each row holds the type followed by its own JSON fields, written so that the quotes
        // added around it in the push below complete the object; then come the expected balance,
        // the notification id, and the expected "title: text". Rows run in order: a type without a
        // balance keeps the one before it, so NewReferralAdded expects the 13 left by the row
        // above.
        for (String[] push : others) {
            // For the first row this builds
            // {"pushType":"RechargeBalance","paymentGateway":"Visa",...,"transactionId":"t16"}.
            app.push("{\"pushType\":\"" + push[0] + "\"}");
            // The type is passed as the assertion message, so a failure names the push that caused
            // it.
            assertEquals(push[0], push[1], UserProfile.getLastLoggedInAccountWithFile(null, false).balance);
            // Types that share an id (14, 201) replace the notification posted before them under
            // that id, so the lookup reads the one just posted.
            shown = notifications.getNotification(Integer.parseInt(push[2]));
            assertEquals(push[0], push[3], shown.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + shown.extras.getCharSequence(Notification.EXTRA_TEXT));
        }

        // an incoming call wakes the app: its service runs, a native call now stops VoIP calls, and
        // a lost network shows on the home screen
        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        // Before any IncomingCall push, a ringing phone must leave nativePhoneCall false.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "201001016003");
        assertFalse(CallController.getInstance().nativePhoneCall);
        // Set back to idle, so that the ringing after the push is a new change of state.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        app.push("{\"pushType\":\"IncomingCall\"}");
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "201001016003");
        assertTrue(CallController.getInstance().nativePhoneCall);
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network is read as no connection; the broadcast makes the app's receiver
        // check again.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.settle(1000);
        assertEquals("No internet", ((TextView) app.view("connectionStatus")).getText().toString());
        // The network saved earlier is restored, so the steps after this run online.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.settle(0);
        assertEquals("Connected", ((TextView) app.view("connectionStatus")).getText().toString());

        // the reward notification opens the reward screen with its value
        notifications.getNotification(75).contentIntent.send();
        // settleUntil returns the screen description once it holds the text or the 5000 ms have
        // run out, so a failed assertion prints the screen.
        String screen = app.settleUntil("You got a gift of 5", 5000);
        assertTrue(screen, screen.contains("You got a gift of 5"));

        // after a reboot the connectivity receiver starts the service again
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the boot broadcast to its receiver before the started
        // service is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BlaBlaService.class.getName(), shadowOf(context).peekNextStartedService().getComponent().getClassName());
    }
}
