/*
 * Builds, posts and cancels the app's Android status-bar notifications for chats, calls,
 * conferences, voice messages, balance changes, announcements and rewards, and raises or clears
 * the launcher badge alongside them. Every post goes through one lazily fetched system
 * NotificationManager under a fixed numeric id, with chats also tagged by the chat's jid, and each
 * remove method cancels the id its generator posts under. On API 26 and later the static
 * initializer creates a high-importance chatting channel and a low-importance general channel from
 * the stored tone, vibration and LED preferences. Each builder is routed to one of these channels
 * by setChannelId. Most generators start from getNotificationBuilder and open BlaBlaHome through a
 * PendingIntent whose extras say what to show.
 */
package com.mitevan.controller;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.mitevan.R;
import com.mitevan.data.room.model.Announcement;
import com.mitevan.data.room.model.Call;
import com.mitevan.data.room.model.Contact;
import com.mitevan.data.room.model.Transaction;
import com.mitevan.data.room.model.UserProfile;
import com.mitevan.model.XmppMessage;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.BadgeControls.Badges;
import com.mitevan.utilities.BlaBlaPreferences;
import com.mitevan.utilities.Log;
import com.mitevan.utilities.NotificationCenter;
import com.mitevan.view.BlaBlaActivity;
import com.mitevan.view.BlaBlaApplication;
import com.mitevan.view.BlaBlaHome;
import com.mitevan.view.InCallBroadCastReceiver;
import com.mitevan.view.callscreens.InCallHostActivity;

import java.util.concurrent.TimeUnit;

/**
 * Static helpers create throwaway NotificationHandler instances only to reach the instance-only
 * builder and flag helpers. Instances hold no state beyond tonePathUri and ledColor, which each
 * generator overwrites before reading them.
 */
public class NotificationHandler {

    /**
     * Used as the when time of the in-call notification, so its chronometer counts from this
     * moment. removeInCallNotification resets it to 0.
     */
    public static long callStartingTime = 0;
    private static final String GENERAL_CHANNEL_ID = "com.mitevan.general";
    private static final String GENERAL_CHANNEL_NAME = "General Notifications";
    /**
     * The channel id embeds the current message tone URI because a channel's sound cannot be
     * changed once the channel exists. A different tone gives a different id, so createChannels
     * makes a new channel instead of reusing the old one. Posts read this field at the time they
     * are built.
     */
    public static String CHATTING_CHANNEL_ID = "com.mitevan." + BlaBlaPreferences.getInstance().getMessageTone().toneURI;
    private static final String CHATTING_CHANNEL_NAME = "Chatting Notifications";

    /**
     * Lazily assigned by getManager on first use and then shared by every static and instance
     * method.
     */
    private static NotificationManager mManager;
    /**
     * Scratch values that each generator overwrites before reading them; nothing is carried from
     * one call to the next.
     */
    private Uri tonePathUri = null;
    private int ledColor;

    public static void createChannels() {

        // Recomputed here, not only at class load, so a call made after the tone changes registers
        // the channel under the new id and later posts use it.
        CHATTING_CHANNEL_ID = "com.mitevan." + BlaBlaPreferences.getInstance().getMessageTone().toneURI;
        // IMPORTANCE_HIGH lets chat notifications play their sound and appear as heads-up banners.
        NotificationChannel mChannel = new NotificationChannel(CHATTING_CHANNEL_ID, CHATTING_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        mChannel.enableLights(true);

        // Vibration is fixed when the channel is created, because Android keeps a channel's
        // vibration settings from creation. With the closed-app option, the result depends on
        // whether BlaBlaActivity was running at that moment.
        if (isVibrationAllow()) {
            mChannel.enableVibration(true);
            // The pattern is wait, vibrate, pause, vibrate, in milliseconds. With the constants
            // below it is {0, 350, 0, 0}, a single 350 ms buzz.
            mChannel.setVibrationPattern(new long[]{waitBeforeVib, firstVibrateDuration, sleepDuration, secondVibrateDuration});
        } else {
            mChannel.enableVibration(false);
        }

        mChannel.setShowBadge(true);
        mChannel.setDescription("Get notification when you receive a new message");

        // The channel sound is played with notification usage.
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();

        // Uses the same preference that built CHATTING_CHANNEL_ID, so the channel id and the
        // channel's sound agree.
        mChannel.setSound(Uri.parse(BlaBlaPreferences.getInstance().getMessageTone().toneURI), audioAttributes);

        // A result of -1 from getLedColorSettings falls back to MAGENTA, on this channel and on
        // the general one below.
        int ledColor = getLedColorSettings();
        if (ledColor != -1) {
            mChannel.setLightColor(ledColor);
        } else {
            mChannel.setLightColor(Color.MAGENTA);
        }
        // VISIBILITY_PUBLIC shows the full notification content on a secure lock screen.
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        getManager().createNotificationChannel(mChannel);


        // Low importance means general notifications post without sound. Vibration is off here
        // whatever the vibration preference says.
        mChannel = new NotificationChannel(GENERAL_CHANNEL_ID, GENERAL_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
        mChannel.enableLights(true);
        mChannel.enableVibration(false);
        mChannel.setShowBadge(true);

        if (ledColor != -1) {
            mChannel.setLightColor(ledColor);
        } else {
            mChannel.setLightColor(Color.MAGENTA);
        }
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        getManager().createNotificationChannel(mChannel);
    }

    /**
     * Deletes a notification channel (API 26 or later), so that createChannels can make it again
     * with new settings.
     */
    public static void removeChannel(String channelId) {
        getManager().deleteNotificationChannel(channelId);
    }

    /**
     * Maps the stored vibration option to yes or no. The on option always vibrates, blablaIsClosed
     * vibrates only while BlaBlaActivity.isRunning is false, and any other value does not vibrate.
     */
    private static boolean isVibrationAllow() {
        int vibrationType = BlaBlaPreferences.getInstance().getVibration();

        if (vibrationType == BlaBlaPreferences.vibrationNotificationType.on.getNumericType()) {
            return true;
        } else if (vibrationType == BlaBlaPreferences.vibrationNotificationType.blablaIsClosed.getNumericType()) {
            return !BlaBlaActivity.isRunning;
        } else {
            return false;
        }
    }

    /**
     * Maps the stored LED option to an android.graphics.Color int. It returns -1 for None and for
     * any value not matched below.
     */
    private static int getLedColorSettings() {
        int ledColor = BlaBlaPreferences.getInstance().getLedColor();
        if (ledColor == BlaBlaPreferences.LedColour.None.getNumericType()) {
            return -1;
        } else if (ledColor == BlaBlaPreferences.LedColour.Blue.getNumericType()) {
            return Color.BLUE;
        } else if (ledColor == BlaBlaPreferences.LedColour.Green.getNumericType()) {
            return Color.GREEN;
        } else if (ledColor == BlaBlaPreferences.LedColour.Red.getNumericType()) {
            return Color.MAGENTA;
        } else if (ledColor == BlaBlaPreferences.LedColour.white.getNumericType()) {
            return Color.WHITE;
        } else if (ledColor == BlaBlaPreferences.LedColour.Yellow.getNumericType()) {
            return Color.YELLOW;
        } else {
            return -1;
        }
    }

    static {

        // NotificationChannel exists only from API 26, so older devices skip this and rely on the
        // per-notification lights and sound the generators set. The block runs when the class is
        // first used, so the channels exist before the first notify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannels();
        }
    }

    /**
     * Vibration timings in milliseconds used by createChannels. As compile-time constants they are
     * already usable in the static initializer, even though they are declared below it.
     */
    private static final int waitBeforeVib = 0;
    private static final int sleepDuration = 0;
    private static final int firstVibrateDuration = 350;
    private static final int secondVibrateDuration = 0;
    /**
     * Both the notification id and the request code of the offer reward notification.
     */
    private static final int TORO_NOTIFICATIO_ID = 77;


    /**
     * Fetched from the application context on the first call and then cached, so the stored
     * manager holds no shorter-lived context.
     */
    private static NotificationManager getManager() {
        if (mManager == null) {
            mManager = (NotificationManager) (BlaBlaApplication.getInstance().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE));
        }
        return mManager;
    }


    /**
     * Adds one to the stored badge counter and shows the new total; for example, a stored 2
     * becomes 3 and the badge shows 3. Badge library failures are logged so the notification
     * itself still posts.
     */
    private static void showBadgeCounter(Context context) {

        try {
            int badgeCount = BlaBlaPreferences.getInstance().getBadgeCounter() + 1;
            BlaBlaPreferences.getInstance().setBadgeCounter(badgeCount);

            Badges.setBadge(context, badgeCount);

        } catch (Exception e) {
            Log.exception(e);
        }
    }

    /**
     * Clears the launcher badge on a new background thread so the caller does not wait on the
     * badge library. Exceptions are logged there.
     */
    private static void removeBadgeCounter(Context context) {


        new Thread(() -> {
            try {
                Badges.removeBadge(context);
            } catch (Exception e) {
                Log.exception(e);
            }
        }).start();
    }

    /**
     * Runs on the UI thread: clears the badge and cancels id 23.
     */
    public static void removeMissedCallNotification() {
        AndroidUtilities.runOnUIThread(() -> {
            removeBadgeCounter(BlaBlaApplication.getInstance());
            getManager().cancel(23);
        });
    }

    /**
     * Cancels id 22, which generateIncomingConferenceCallNotification posts under, so this also
     * dismisses a conference invitation.
     */
    public static void removeIncomingCallNotification() {
        removeBadgeCounter(BlaBlaApplication.getInstance());
        getManager().cancel(22);
    }

    public static void removeGroupEventNotification() {
        removeBadgeCounter(BlaBlaApplication.getInstance());
        getManager().cancel(15);
    }

    /**
     * Cancels id 14, which generateVoiceMessageNotification and generateNewBalanceReceived also
     * post under, so this removes whichever of those is showing.
     */
    public static void removeNewUserJoinedNotification() {
        removeBadgeCounter(BlaBlaApplication.getInstance());
        getManager().cancel(14);
    }

    /**
     * Pairs with notifyAcitveConferences, which posts under id 370. Runs on the UI thread.
     */
    public static void removeNotifyActiveConferences() {
        AndroidUtilities.runOnUIThread(() -> {
            removeBadgeCounter(BlaBlaApplication.getInstance());
            getManager().cancel(370);
        });
    }

    /** An incoming conference call is shown as an incoming call. */
    public static void removeConferenceCallNotification() {
        removeIncomingCallNotification();
    }

    /**
     * Delegates to removeInCallNotification, so it also resets callStartingTime.
     */
    public static void removeInCallNotificationNew() {
        removeInCallNotification();
    }

    /** Each chat has its own notification, tagged with the chat's jid. */
    private static final int CHAT_NOTIFICATION_ID = 13;

    /**
     * Cancelling by tag and id removes only this chat's notification; other chats keep theirs.
     */
    public static void removeChatNotification(String jid) {
        removeBadgeCounter(BlaBlaApplication.getInstance());
        getManager().cancel(jid, CHAT_NOTIFICATION_ID);
    }

    /** Removes the notifications of every chat. */
    public static void removeChatNotification() {
        removeBadgeCounter(BlaBlaApplication.getInstance());
        // getActiveNotifications (API 23 and later) lists only this app's notifications that are
        // still showing. Each one with id 13 is cancelled under its own tag, whichever chat it
        // belongs to.
        for (android.service.notification.StatusBarNotification notification : getManager().getActiveNotifications()) {
            if (notification.getId() == CHAT_NOTIFICATION_ID)
                getManager().cancel(notification.getTag(), CHAT_NOTIFICATION_ID);
        }
    }

    /** The conferences that became active while the user was away, by their number; id 370. */
    public static void notifyAcitveConferences(String count) {
        // The count is inserted into the active_conferences string. The general channel keeps this
        // post silent.
        Context context = BlaBlaApplication.getInstance();
        NotificationCompat.Builder notifyBuilder = new NotificationHandler().getNotificationBuilder(context);
        notifyBuilder.setContentTitle(context.getString(R.string.app_name));
        notifyBuilder.setContentText(context.getString(R.string.active_conferences, count));
        notifyBuilder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, BlaBlaHome.class), new NotificationHandler().getPendingIntentFlag()));
        notifyBuilder.setChannelId(GENERAL_CHANNEL_ID);
        getManager().notify(370, notifyBuilder.build());
    }

    /** An incoming conference call from its owner, posted as an incoming call (id 22). */
    public static void generateIncomingConferenceCallNotification(Context context, String callId, String ownerJid, String ownerName) {
        // Posts under id 22 on the chatting channel. The title falls back to a contacts lookup by
        // ownerJid when ownerName is null.
        showBadgeCounter(context);
        NotificationCompat.Builder notifyBuilder = new NotificationHandler().getNotificationBuilder(context);
        notifyBuilder.setContentTitle(ownerName != null ? ownerName : ContactsController.getInstance().getContactName(ownerJid));
        notifyBuilder.setContentText(context.getString(R.string.incoming_conference_call));
        notifyBuilder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, BlaBlaHome.class), new NotificationHandler().getPendingIntentFlag()));
        notifyBuilder.setCategory(NotificationCompat.CATEGORY_CALL);
        notifyBuilder.setChannelId(CHATTING_CHANNEL_ID);
        getManager().notify(22, notifyBuilder.build());
    }

    /**
     * A received chat message, in its chat's notification with the message tone; nothing for a
     * muted chat. A message that is no text shows as a new message.
     */
    public void generateChatNotificationNew(Context context, XmppMessage message) {
        try {
            // A muted chat returns before the badge is raised, so muted messages are neither shown
            // nor counted.
            if (message.ParticipantObject != null && message.ParticipantObject.muteNotification == 1)
                return;
            showBadgeCounter(context);
            NotificationCompat.Builder notifyBuilder = getNotificationBuilder(context);
            // The title prefers the participant's stored name and falls back to a contact lookup
            // by the participant jid.
            notifyBuilder.setContentTitle(message.ParticipantObject != null && message.ParticipantObject.name != null
                    ? message.ParticipantObject.name : ContactsController.getInstance().getContactName(message.participant));
            // Only plain messages and link previews show their body. Any other content type shows
            // the generic new-message string.
            String text = message.contentType == XmppMessage.MESSAGE_CONTENT_MESSAGE || message.contentType == XmppMessage.MESSAGE_CONTENT_LINK_PREVIEW
                    ? message.body : context.getString(R.string.chat_new_message);
            // In group chats the sender is prefixed; for example, sender "Ann" and body "hi" give
            // "Ann: hi".
            if (message.isGroup == XmppMessage.GROUP_MESSAGE && message.senderName != null)
                text = message.senderName + ": " + text;
            notifyBuilder.setContentText(text);
            // BigTextStyle lets the expanded view show the whole text, while the collapsed view
            // shows a single line.
            notifyBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
            // setSound takes effect only below API 26. On newer devices the chatting channel's
            // sound plays instead.
            notifyBuilder.setSound(Uri.parse(BlaBlaPreferences.getInstance().getMessageTone().toneURI));
            notifyBuilder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, BlaBlaHome.class), getPendingIntentFlag()));
            notifyBuilder.setChannelId(CHATTING_CHANNEL_ID);
            // The participant is the tag, so a new message replaces its chat's earlier
            // notification and removeChatNotification(jid) can cancel it.
            getManager().notify(message.participant, CHAT_NOTIFICATION_ID, notifyBuilder.build());
        } catch (Exception e) {
            Log.exception(e);
        }
    }

    /**
     * Runs on the UI thread and cancels id 16, the in-call notification. It also resets
     * callStartingTime so the next call's chronometer does not start from an old time.
     */
    public static void removeInCallNotification() {
        AndroidUtilities.runOnUIThread(() -> {
            removeBadgeCounter(BlaBlaApplication.getInstance());
            getManager().cancel(16);
            callStartingTime = 0;//set call starting time to zero
        });
    }

    public void generateVoiceMessageNotification(Context context, String fromUserName) {

        try {
            // Nothing is posted, and the badge is not raised, unless an account is logged in and
            // its number is not the text "null".
            if ((UserProfile.loggedInAccount != null) && (!UserProfile.loggedInAccount.userNumber.equals("null"))) {

                showBadgeCounter(context);

                NotificationCompat.Builder notifyBuilder = getNotificationBuilder(context);

                notifyBuilder.setContentTitle(context.getString(R.string.blabla_voice_record));
                notifyBuilder.setContentText(fromUserName);

                // Builder lights and sound apply only below API 26; newer devices use the chatting
                // channel's light and tone. Values not matched here, None included, fall back to
                // blue.
                ledColor = BlaBlaPreferences.getInstance().getLedColor();
                if (ledColor == BlaBlaPreferences.LedColour.Blue.getNumericType()) {
                    notifyBuilder.setLights(Color.BLUE, 1000, 1000);
                } else if (ledColor == BlaBlaPreferences.LedColour.Green.getNumericType()) {
                    notifyBuilder.setLights(Color.GREEN, 1000, 1000);
                } else if (ledColor == BlaBlaPreferences.LedColour.Red.getNumericType()) {
                    notifyBuilder.setLights(Color.RED, 1000, 1000);
                } else if (ledColor == BlaBlaPreferences.LedColour.white.getNumericType()) {
                    notifyBuilder.setLights(Color.WHITE, 1000, 1000);
                } else if (ledColor == BlaBlaPreferences.LedColour.Yellow.getNumericType()) {
                    notifyBuilder.setLights(Color.YELLOW, 1000, 1000);
                } else {
                    notifyBuilder.setLights(Color.BLUE, 1000, 1000);
                }

                tonePathUri = Uri.parse(BlaBlaPreferences.getInstance().getMessageTone().toneURI);
                notifyBuilder.setSound(tonePathUri);

                Intent intent = new Intent(context, BlaBlaHome.class);
                // This extra reaches BlaBlaHome when the notification is tapped.
                intent.putExtra("missedCall", true);

                // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 14 for
                // BlaBlaHome, so the extras from this notification are the ones delivered.
                notifyBuilder.setContentIntent(PendingIntent.getActivity(context, 14, intent,
                        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_CANCEL_CURRENT));

                notifyBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(fromUserName));

                notifyBuilder.setChannelId(CHATTING_CHANNEL_ID);
                // Shares id 14 with generateNewBalanceReceived, so posting either one replaces the
                // other.
                getManager().notify(14, notifyBuilder.build());
            }
        } catch (Exception e) {
            Log.exception(e);
        }

    }


    public void generateNewBalanceReceived(Context context, Transaction transaction) {

        try {
            String name;

            if ((UserProfile.loggedInAccount != null) && !(UserProfile.loggedInAccount.userNumber.equals("null"))) {
                showBadgeCounter(context);

                // The beneficiary jid is turned into a display name through the contacts lookup.
                name = ContactsController.getInstance().getContactName(transaction.beneficiary);

                NotificationCompat.Builder notifyBuilder = getNotificationBuilder(context);

                // Type 8 is shown with the received-balance strings and every other type with the
                // recharge strings. "USD" is stripped from the amount, so "5.00USD" becomes
                // "5.00".
                if (transaction.type == 8) {
                    notifyBuilder.setTicker(name);
                    notifyBuilder.setContentTitle(context.getString(R.string.notification_receive_balance));
                    notifyBuilder.setContentText(context.getString(R.string.received, name, transaction.amount.replace("USD", "")));
                } else {
                    notifyBuilder.setTicker(transaction.beneficiary);
                    notifyBuilder.setContentTitle(context.getString(R.string.new_recharge));
                    notifyBuilder.setContentText(context.getString(R.string.recharged, transaction.amount.replace("USD", "")));
                }

                ledColor = BlaBlaPreferences.getInstance().getLedColor();
                if (ledColor == BlaBlaPreferences.LedColour.Blue.getNumericType()) {
                    notifyBuilder.setLights(Color.BLUE, 1000, 1000);
                } else if (ledColor == BlaBlaPreferences.LedColour.Green.getNumericType()) {
                    notifyBuilder.setLights(Color.GREEN, 1000, 1000);
                } else if (ledColor == BlaBlaPreferences.LedColour.Red.getNumericType()) {
                    notifyBuilder.setLights(Color.RED, 1000, 1000);
                } else if (ledColor == BlaBlaPreferences.LedColour.white.getNumericType()) {
                    notifyBuilder.setLights(Color.WHITE, 1000, 1000);
                } else if (ledColor == BlaBlaPreferences.LedColour.Yellow.getNumericType()) {
                    notifyBuilder.setLights(Color.YELLOW, 1000, 1000);
                } else {
                    notifyBuilder.setLights(Color.BLUE, 1000, 1000);
                }
                tonePathUri = Uri.parse(BlaBlaPreferences.getInstance().getMessageTone().toneURI);
                notifyBuilder.setSound(tonePathUri);

                Intent intent = new Intent(context, BlaBlaHome.class);
                intent.putExtra("opentransaction", true);
                // Uses request code 14 and the same BlaBlaHome target as the voice-message intent.
                // With FLAG_UPDATE_CURRENT, an existing matching PendingIntent is reused and its
                // extras are replaced by opentransaction.
                notifyBuilder.setContentIntent(PendingIntent.getActivity(context, 14, intent, getPendingIntentFlag()));

                if (transaction.type == 8) {
                    notifyBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText("BlaBla topup"));
                } else {
                    notifyBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText("Recharge"));
                }
                notifyBuilder.setChannelId(CHATTING_CHANNEL_ID);
                getManager().notify(14, notifyBuilder.build());
            }
        } catch (Exception e) {
            Log.exception(e);
        }
    }


    void generateNewAnnouncementNotification(Context context, Announcement announcement, String filePath, int iconId) {

        try {
            if ((UserProfile.loggedInAccount != null) && !(UserProfile.loggedInAccount.userNumber.equals("null"))) {

                NotificationCompat.Builder notifyBuilder = getNotificationBuilder(context);

                notifyBuilder.setTicker("New Announcement");

                // The bitmap for iconId replaces the logo large icon set by
                // getNotificationBuilder.
                notifyBuilder.setLargeIcon(BlaBlaHome.getImageManager().getBitmap(iconId));

                // Title and subtitle are set only when they are present; a null leaves that line
                // empty.
                if (announcement.title != null) notifyBuilder.setContentTitle(announcement.title);
                if (announcement.subTitle != null) notifyBuilder.setContentText(announcement.subTitle);

                if (filePath != null) {
                    // Only fileType 0 with a non-null file path gets the expanded picture; every
                    // other case shows text only.
                    if (announcement.fileType == 0) {
                        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                        style.bigPicture(BitmapFactory.decodeFile(filePath));
                        notifyBuilder.setStyle(style);
                    }
                }

                ledColor = BlaBlaPreferences.getInstance().getLedColor();
                if (ledColor == BlaBlaPreferences.LedColour.Blue.getNumericType()) {
                    notifyBuilder.setLights(Color.BLUE, 1000, 1000);
                } else if (ledColor == BlaBlaPreferences.LedColour.Green.getNumericType()) {
                    notifyBuilder.setLights(Color.GREEN, 1000, 1000);
                } else if (ledColor == BlaBlaPreferences.LedColour.Red.getNumericType()) {
                    notifyBuilder.setLights(Color.RED, 1000, 1000);
                } else if (ledColor == BlaBlaPreferences.LedColour.white.getNumericType()) {
                    notifyBuilder.setLights(Color.WHITE, 1000, 1000);
                } else if (ledColor == BlaBlaPreferences.LedColour.Yellow.getNumericType()) {
                    notifyBuilder.setLights(Color.YELLOW, 1000, 1000);
                } else {
                    notifyBuilder.setLights(Color.BLUE, 1000, 1000);
                }
                tonePathUri = Uri.parse(BlaBlaPreferences.getInstance().getMessageTone().toneURI);
                notifyBuilder.setSound(tonePathUri);

                Intent intent = new Intent(context, BlaBlaHome.class);
                intent.putExtra("newAnnouncement", true);

                // Both the request code and the notification id are 42 plus the announcement id;
                // for example, id "5" gives 47. So each announcement keeps its own notification
                // and tap intent. A non-numeric id throws NumberFormatException, which the catch
                // logs, and nothing is posted.
                notifyBuilder.setContentIntent(PendingIntent.getActivity(context, 42 + Integer.parseInt(announcement.announcementId), intent, getPendingIntentFlag()));
                // Top priority ranks the notification highest below API 26; on newer devices the
                // channel importance decides instead.
                notifyBuilder.setPriority(PRIORITY_MAX);

                notifyBuilder.setChannelId(CHATTING_CHANNEL_ID);
                getManager().notify(42 + Integer.parseInt(announcement.announcementId), notifyBuilder.build());
            }
        } catch (Exception e) {
            Log.exception(e);
        }
    }

    /**
     * Same value as NotificationCompat.PRIORITY_MAX.
     */
    static private final int PRIORITY_MAX = 2;

    @SuppressWarnings("deprecation")
    static void createInCallNotification(Context context, Call call, Contact contact) {

        // Posts only while CallController has a current call. The speaker, bluetooth and mute
        // states are read from that current call, not from the call argument.
        if (UserProfile.loggedInAccount != null && !(UserProfile.loggedInAccount.userNumber.equals("null")) && CallController.getInstance().currentCall != null) {

            // Built without the shared defaults, so there is no auto-cancel and no logo. The
            // ongoing flag set below keeps it on screen until removeInCallNotification.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            NotificationCompat.BigTextStyle bigtextsyle = new NotificationCompat.BigTextStyle(builder);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.custom_notification);
            builder.setSmallIcon(R.drawable.notification);

            Contact notifyContact = contact;
            // Without a stored contact, a placeholder shows the raw number with a leading plus;
            // for example, contact "123" shows "+123".
            if(contact==null) {
                notifyContact = new Contact();
                notifyContact.name=  "+"+call.contact;
                notifyContact.jid = call.contact;
            }

            String name = notifyContact.name;


            boolean isSpeakerActivated = CallController.getInstance().currentCall.isSpeakerActivated;
            boolean isBluetoothActivated = CallController.getInstance().currentCall.isBluetoothActivated;
            boolean isMicMuted = CallController.getInstance().currentCall.isMicMuted;

            final int speakerIcon = R.id.icon;
            final int bluetoothIcon = R.id.blutooth;
            final int muteIcon = R.id.mutecall;
            final int minimizeIcon = R.id.minimize;
            final int endCallIcon = R.id.end;

            // Each icon's drawable follows the current call state, so the expanded view matches
            // the call when this method runs. Calling the method again refreshes it.
            if (isSpeakerActivated)
                views.setImageViewResource(speakerIcon, R.drawable.speaker_off);
            else
                views.setImageViewResource(speakerIcon, R.drawable.speaker_inactive);

            if (isBluetoothActivated) {
                views.setImageViewResource(bluetoothIcon, R.drawable.bluetooth_off);
            } else {
                views.setImageViewResource(bluetoothIcon, R.drawable.bluetooth_inactive);
            }

            if (isMicMuted) {
                views.setImageViewResource(muteIcon, R.drawable.notification_mute);
            } else {
                views.setImageViewResource(muteIcon, R.drawable.mute_inactive);
            }

            views.setImageViewResource(R.id.end, R.drawable.close_call);
            views.setImageViewResource(R.id.minimize, R.drawable.in_screen);

            //intents
            Intent speaker = new Intent(context, InCallBroadCastReceiver.class);
            // All five broadcasts go to InCallBroadCastReceiver and are told apart only by their
            // action. Maximize also carries the call type.
            speaker.setAction("Speaker");

            Intent bluetooth = new Intent(context, InCallBroadCastReceiver.class);
            bluetooth.setAction("Bluetooth");

            Intent endcall = new Intent(context, InCallBroadCastReceiver.class);
            endcall.setAction("EndCall");

            Intent mute = new Intent(context, InCallBroadCastReceiver.class);
            mute.setAction("Mute");

            Intent maximize = new Intent(context, InCallBroadCastReceiver.class);
            maximize.setAction("Maximize");
            maximize.putExtra("callType", call.callType);

            int flag;
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            }else{
                flag = PendingIntent.FLAG_UPDATE_CURRENT;
            }

            // All five use request code 0, but PendingIntent matching compares the action, so they
            // stay separate. FLAG_UPDATE_CURRENT refreshes the maximize intent's callType extra on
            // each rebuild.
            PendingIntent speakerIntent = PendingIntent.getBroadcast(context, 0, speaker, flag);
            PendingIntent bluetoothIntent = PendingIntent.getBroadcast(context, 0, bluetooth, flag);
            PendingIntent endCallIntent = PendingIntent.getBroadcast(context, 0, endcall, flag);
            PendingIntent muteIntent = PendingIntent.getBroadcast(context, 0, mute, flag);
            PendingIntent maximizeIntent = PendingIntent.getBroadcast(context, 0, maximize, flag);

            // Tapping the notification body opens InCallHostActivity. Request code 1 keeps this
            // intent apart from the broadcasts.
            builder.setContentIntent(PendingIntent.getActivity(context, 1, new Intent(context, InCallHostActivity.class), flag));

            if (Build.VERSION.SDK_INT < 31) {
                builder.setContentIntent(speakerIntent);
                builder.setContentIntent(bluetoothIntent);
                builder.setContentIntent(endCallIntent);
                builder.setContentIntent(muteIntent);
                builder.setContentIntent(maximizeIntent);
            }


            // Splits call.duration, in milliseconds, into hours, leftover minutes and leftover
            // seconds. For example, 3725000 ms gives 1 h, 62 − 60 = 2 min and 3725 − 3720 = 5 s,
            // so "01:02:05".
            String callDurationString = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(call.duration),
                    TimeUnit.MILLISECONDS.toMinutes(call.duration) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(call.duration)),
                    TimeUnit.MILLISECONDS.toSeconds(call.duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(call.duration)));

            views.setOnClickPendingIntent(speakerIcon, speakerIntent);
            views.setOnClickPendingIntent(bluetoothIcon, bluetoothIntent);
            views.setOnClickPendingIntent(muteIcon, muteIntent);
            views.setOnClickPendingIntent(minimizeIcon, maximizeIntent);
            views.setOnClickPendingIntent(endCallIcon, endCallIntent);

            // A zero duration hides the duration, the state text and the state icon, so a call
            // that has not started counting shows no active-call row.
            if (callDurationString.equals("00:00:00")) {

                views.setViewVisibility(R.id.duration, View.GONE);
                views.setViewVisibility(R.id.state, View.GONE);
                views.setViewVisibility(R.id.stateIcon, View.GONE);
            } else {

                views.setViewVisibility(R.id.duration, View.VISIBLE);
                views.setViewVisibility(R.id.state, View.VISIBLE);
                views.setViewVisibility(R.id.stateIcon, View.VISIBLE);
            }
            views.setTextViewText(R.id.duration, callDurationString);

            views.setTextViewText(R.id.state, context.getText(R.string.active_call));

            builder.setPriority(PRIORITY_MAX);

            if (AndroidUtilities.isArabic()) {
                builder.setTicker(name + " " + context.getText(R.string.in_call_with));
            } else {
                builder.setTicker(context.getText(R.string.in_call_with) + " " + name);
            }

            // With setUsesChronometer, the collapsed view counts elapsed time from
            // callStartingTime instead of showing a clock time. setOnlyAlertOnce keeps repeated
            // rebuilds under id 16 from alerting again.
            builder.setWhen(callStartingTime);
            builder.setOnlyAlertOnce(true);
            builder.setOngoing(true);
            builder.setStyle(bigtextsyle);
            builder.setCustomBigContentView(views);
            builder.setUsesChronometer(true);

            // The general channel is low importance, so the ongoing call notification shows
            // without sound.
            builder.setChannelId(GENERAL_CHANNEL_ID);
            getManager().notify(16, builder.build());
        }
    }

    /**
     * showGift picks id 75 with the reward extras, or id 76 with referralAdded. The request code
     * matches the id, so the two tap intents do not overwrite each other's extras.
     */
    public void generateReferralNotification(Context context, String referralBonus, boolean showGift) {


        NotificationCompat.Builder notifyBuilder = getNotificationBuilder(context);

        int NOTIFICATION_ID;
        Intent intent = new Intent(context, BlaBlaHome.class);

        if (showGift) {
            NOTIFICATION_ID = 75;
            intent.putExtra("openReferralReward", true);
            intent.putExtra("rewardValue", referralBonus);
            notifyBuilder.setContentTitle("BlaBla Connect");
            notifyBuilder.setContentText("Redeem your reward now");
        } else {
            NOTIFICATION_ID = 76;
            intent.putExtra("referralAdded", true);
            notifyBuilder.setContentTitle("BlaBla Connect");
            notifyBuilder.setContentText("Referral added");
        }

        notifyBuilder.setContentIntent(PendingIntent.getActivity(context, NOTIFICATION_ID, intent, getPendingIntentFlag()));
        notifyBuilder.setChannelId(GENERAL_CHANNEL_ID);
        getManager().notify(NOTIFICATION_ID, notifyBuilder.build());
    }

    /**
     * Posts under the fixed id 77, so a later reward replaces an earlier one. The intent carries
     * the same referralAdded extra as the non-gift referral notification.
     */
    public void generateToroNotification(Context context, String toroReward) {
        NotificationCompat.Builder notifyBuilder = getNotificationBuilder(context);
        Intent intent = new Intent(context, BlaBlaHome.class);

        intent.putExtra("referralAdded", true);
        notifyBuilder.setContentTitle("Offer Completed :ok_hand::skin-tone-2:");
        notifyBuilder.setContentText("Congratulations! You received $" + toroReward + " for completing offers on BlaBla Connect. :sunglasses:");

        notifyBuilder.setContentIntent(PendingIntent.getActivity(context, TORO_NOTIFICATIO_ID, intent, getPendingIntentFlag()));
        notifyBuilder.setChannelId(GENERAL_CHANNEL_ID);
        getManager().notify(TORO_NOTIFICATIO_ID, notifyBuilder.build());
    }

    /**
     * The amount string becomes the body text as it is, and the fixed id 201 replaces any earlier
     * balance notice.
     */
    public void generateBalanceUpdatedNotification(Context context, String amount) {
        int NOTIFICATION_ID = 201;
        NotificationCompat.Builder notifyBuilder = getNotificationBuilder(context);
        Intent intent = new Intent(context, BlaBlaHome.class);
        notifyBuilder.setContentTitle("BlaBla Connect");
        notifyBuilder.setContentText(amount);

        notifyBuilder.setContentIntent(PendingIntent.getActivity(context, 0, intent, getPendingIntentFlag()));
        notifyBuilder.setChannelId(GENERAL_CHANNEL_ID);
        // The balanceUpdated event goes to in-app observers before the notification is posted,
        // whether or not the user taps it.
        NotificationCenter.getInstance().postNotificationName(NotificationCenter.balanceUpdated);
        getManager().notify(NOTIFICATION_ID, notifyBuilder.build());
    }

    /**
     * With the fixed id 221, each new general message replaces the previous one instead of
     * stacking.
     */
    public void generateGeneralMessageNotification(Context context, String name, String message) {
        int NOTIFICATION_ID = 221;
        NotificationCompat.Builder notifyBuilder = getNotificationBuilder(context);
        Intent intent = new Intent(context, BlaBlaHome.class);
        notifyBuilder.setContentTitle(name);
        notifyBuilder.setContentText(message);
        notifyBuilder.setContentIntent(PendingIntent.getActivity(context, 0, intent, getPendingIntentFlag()));
        notifyBuilder.setChannelId(GENERAL_CHANNEL_ID);
        getManager().notify(NOTIFICATION_ID, notifyBuilder.build());
    }

    /**
     * FLAG_IMMUTABLE exists from API 23, and from API 31 a mutability flag is required, so newer
     * devices get UPDATE_CURRENT plus IMMUTABLE. UPDATE_CURRENT makes a matching existing
     * PendingIntent take the new extras.
     */
    private int getPendingIntentFlag() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE :
                PendingIntent.FLAG_UPDATE_CURRENT;
    }

    /**
     * Sets the shared defaults: notification icon, current time, logo as large icon, an alert on
     * every post, and removal when tapped. Callers still set the title, text, intent and channel.
     * The channel is left unset because the Builder(Context) form takes none.
     */
    private NotificationCompat.Builder getNotificationBuilder(Context context) {
        NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(context);
        notifyBuilder.setSmallIcon(R.drawable.notification);
        notifyBuilder.setWhen(System.currentTimeMillis());
        notifyBuilder.setOnlyAlertOnce(false);
        notifyBuilder.setAutoCancel(true);
        notifyBuilder.setLargeIcon(BlaBlaHome.getImageManager().getBitmap(R.drawable.logo_4));
        return notifyBuilder;
    }

    /**
     * Cancels every notification this app has posted, including the ongoing in-call one. The
     * launcher badge and callStartingTime are not touched here.
     */
    public static void cancelAll() {
        getManager().cancelAll();
    }

}
