/*
 * Keeps the app's single active call and drives it through its life as a singleton that also
 * receives call events: placing, ringing, starting, holding, ending and releasing audio. State
 * changes are queued on a LooperExecutor, while audio routing and screens run on the UI thread
 * through AndroidUtilities.runOnUIThread. A shared java.util.Timer ticks once a second during a
 * connected call to refresh duration, quality and cost. Most events update the stored Call record
 * and post a NotificationCenter message for screens to follow. endCall and onCallEnded run
 * callEnded before freeResources, because callEnded reads the duration and rate that freeResources
 * resets.
 */
package com.mitevan.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.os.Vibrator;
import android.widget.Toast;

import com.mitevan.R;
import com.mitevan.controller.WebRTCPackage.LooperExecutor;
import com.mitevan.data.api.ReactiveWebservice;
import com.mitevan.data.room.model.Call;
import com.mitevan.data.room.model.UserProfile;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.BlaBlaPreferences;
import com.mitevan.utilities.ConnectionDetector;
import com.mitevan.utilities.Log;
import com.mitevan.utilities.NotificationCenter;
import com.mitevan.utilities.PaidCallEventLogger;
import com.mitevan.view.AlertOkDialog;
import com.mitevan.view.BlaBlaApplication;
import com.mitevan.view.BlaBlaHome;
import com.mitevan.view.callscreens.InCallHostActivity;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class CallController implements CallListener {

    /**
     * The call in progress, or null when there is none; the executor, the UI thread and the timer
     * thread all read and replace it.
     */
    public Call currentCall;
    /**
     * Price per minute as a decimal string, parsed with Double.parseDouble whenever a cost is
     * computed; while it is null, no cost is set.
     */
    public String rate;
    /**
     * Base time for the duration, taken from SystemClock.elapsedRealtime, so changes to the wall
     * clock during a call do not skew the duration.
     */
    private long startedTimer;
    /**
     * Milliseconds since the call connected, refreshed every tick; freeResources sets it back to
     * zero.
     */
    private long currentCallDuration = 0;
    /**
     * One timer thread reused for every call; only the per-call task is cancelled, so the timer
     * can still schedule the next call's task.
     */
    private final Timer timer = new Timer();
    private DurationTimer durationTimer;
    public int previousCallState = -1;
    /**
     * While true, onIncomingCall turns away every incoming call.
     */
    public boolean nativePhoneCall = false;
    private boolean isTimerRunning = false;
    /**
     * Running sum of quality samples, one added per timer tick for callType 0 calls.
     */
    public Double totalCallQuality = 0.0;
    /**
     * Serializes call-state work; it is started in the constructor before any task can be queued.
     */
    public final LooperExecutor executor;
    public CallAudioManager audioManager;
    // Blocks new outgoing calls for two seconds after a call is started or ended
    private final CountDownTimer countDownTimer;


    /**
     * Holder class: INSTANCE is built on the first getInstance call, and JVM class initialization
     * makes that construction happen once.
     */
    private static class Loader {
        static final CallController INSTANCE = new CallController();
    }

    public static synchronized CallController getInstance() {
        return Loader.INSTANCE;
    }

    /**
     * Requires BlaBlaApplication.blablaApplication to be set already, since the audio manager and
     * the vibrator lookup read its context.
     */
    private CallController() {
        executor = new LooperExecutor();
        executor.requestStart();
        audioManager = CallAudioManager.create(BlaBlaApplication.blablaApplication.getApplicationContext());
        // Started as soon as it is built, so outgoing calls are also blocked for the first two
        // seconds after the controller is created.
        countDownTimer = new CountDownTimer(2000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                Log.normal("CallController :" + millisUntilFinished);
                // The flag is set by the first tick rather than by start(), so the block only
                // takes effect once that tick has been delivered.
                isTimerRunning = true;
            }

            @Override
            public void onFinish() {
                countDownTimer.cancel();
                isTimerRunning = false;
            }
        }.start();
    }

    /**
     * Checks the two-second block on the calling thread, then does the rest on the executor:
     * checking whether the call may go ahead, creating and storing the record, dialing over SIP,
     * and finally opening the in-call screen on the UI thread.
     */
    public void makeCall(final String number, final boolean isNative, Activity activity) {
        if (!isTimerRunning) {
            // Restarting here also blocks the next attempt for two seconds, even when canMakeCall
            // later turns this one down.
            countDownTimer.start();
        } else {
            return;
        }
        executor.execute(() -> {
            // This runs on the executor, so a rejection only returns from the task; makeCall
            // itself has already returned to its caller.
            if (!canMakeCall(isNative, false, number, activity)) {
                return;
            }
            currentCall = new Call();
            currentCall.contact = number;
            currentCall.direction = 1;
            currentCall.date = new Date();
            currentCall.status = 4;
            // Native calls get callType 1 and are not dialed here. Only callType 0 calls are
            // passed to the SIP engine, and only those are priced and sampled for quality later.
            if (isNative) {
                currentCall.callType = 1;
            } else {
                currentCall.callType = 0;
                SipCallController.getInstance().makeCall(number);
            }
            if (currentCall != null)
                currentCall.insert();
            AndroidUtilities.runOnUIThread(() -> {
                try {
                    // Failures in Bluetooth setup or the notification are logged so the in-call
                    // screen still opens.
                    initResources();
                } catch (Exception ex) {
                    Log.exception(ex);
                }
                Intent intent = new Intent(BlaBlaApplication.getInstance().getApplicationContext(), InCallHostActivity.class);
                // NEW_TASK is needed because the activity is started from the application context,
                // not from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BlaBlaApplication.getInstance().getApplicationContext().startActivity(intent);
            });
        });
    }

    /**
     * The missed-call notification is removed at once on the caller's thread. Dismissing the
     * incoming notification, announcing the answer and stopping the ring wait their turn on the
     * executor.
     */
    public void answerCall() {
        executor.execute(() -> {
            if (currentCall != null) {
                NotificationHandler.removeIncomingCallNotification();
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.onCallAnswered, currentCall);
                stopRing();
            }
        });
        NotificationHandler.removeMissedCallNotification();
    }

    /** Ends the current call as endCall does, then runs the callback once that is done. */
    public void endCallWithCallBack(EndCallCallback callback) {
        endCall();
        // Queued after the task endCall just queued on the same executor, so the callback's timing
        // depends on that executor running tasks one at a time in order.
        executor.execute(callback::onEndCallFinished);
    }

    public interface EndCallCallback {
        void onEndCallFinished();
    }

    /**
     * Restarts the two-second block, hangs up the SIP leg by its pjsip id, then records the end as
     * "senderEnded" and frees resources. With no current call, only the block restarts.
     */
    public void endCall() {
        executor.execute(() -> {
            countDownTimer.start();
            if (CallController.this.currentCall != null) {
                SipCallController.getInstance().endCall(currentCall.pjsipId);
                callEnded("senderEnded");
                freeResources(true);
            }
        });
    }

    /**
     * Sends one DTMF digit over SIP. It is dropped when there is no current call.
     */
    public void dialDTMF(final String charac) {
        executor.execute(() -> {
            if (CallController.this.currentCall != null) {
                SipCallController.getInstance().dialDTMF(charac);
            }
        });
    }

    /** Puts the current call on hold in the SIP engine and marks it held. */
    public void holdCall() {
        executor.execute(() -> {
            if (CallController.this.currentCall != null) {
                currentCall.isHolded = true;
                SipCallController.getInstance().holdCall(currentCall.pjsipId);
            }
        });
    }

    /** Takes the current call off hold in the SIP engine. */
    public void unHoldCall() {
        executor.execute(() -> {
            if (CallController.this.currentCall != null) {
                currentCall.isHolded = false;
                SipCallController.getInstance().unHoldCall(currentCall.pjsipId);
            }
        });
    }

    /**
     * Mute, unmute, speaker and Bluetooth changes all follow the same steps on the UI thread: set
     * the flag on the call, change the audio, rebuild the in-call notification so it shows the new
     * state, then post didCallOptionAction.
     */
    public void muteMic() {
        AndroidUtilities.runOnUIThread(() -> {
            if (CallController.this.currentCall != null) {
                currentCall.isMicMuted = true;
                audioManager.setMicrophoneMute(true);
                NotificationHandler.createInCallNotification(BlaBlaApplication.getInstance(), currentCall, ContactsController.getInstance().getContactFromLocalArray(currentCall != null ? currentCall.contact : null));
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.didCallOptionAction);
            }
        });
    }

    public void unMuteMic() {
        AndroidUtilities.runOnUIThread(() -> {
            if (CallController.this.currentCall != null) {
                currentCall.isMicMuted = false;
                audioManager.setMicrophoneMute(false);
                NotificationHandler.createInCallNotification(BlaBlaApplication.getInstance(), currentCall, ContactsController.getInstance().getContactFromLocalArray(currentCall != null ? currentCall.contact : null));
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.didCallOptionAction);
            }
        });
    }

    public void activateLoudSpeakers() {
        AndroidUtilities.runOnUIThread(() -> {
            if (CallController.this.currentCall != null) {
                currentCall.isSpeakerActivated = true;
                audioManager.setAudioDevice(CallAudioManager.AudioDevice.SPEAKER_PHONE);
                NotificationHandler.createInCallNotification(BlaBlaApplication.getInstance(), currentCall, ContactsController.getInstance().getContactFromLocalArray(currentCall != null ? currentCall.contact : null));
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.didCallOptionAction);
            }
        });
    }

    public void deactivateLoudSpeakers() {
        AndroidUtilities.runOnUIThread(() -> {
            if (CallController.this.currentCall != null) {
                currentCall.isSpeakerActivated = false;
                audioManager.setAudioDevice(CallAudioManager.AudioDevice.EARPIECE);
                NotificationHandler.createInCallNotification(BlaBlaApplication.getInstance(), currentCall, ContactsController.getInstance().getContactFromLocalArray(currentCall != null ? currentCall.contact : null));
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.didCallOptionAction);
            }
        });
    }

    /** Returns whether a Bluetooth headset can take the audio, that is whether it is turned on. */
    public boolean setBluetoothOn() {
        AndroidUtilities.runOnUIThread(() -> {
            if (CallController.this.currentCall != null) {
                // The speaker is switched off only when the Bluetooth switch succeeds, so the call
                // is never flagged as using both.
                if (audioManager.setBluetoothOn()) {
                    currentCall.isBluetoothActivated = true;
                    if (CallController.this.currentCall.isSpeakerActivated) {
                        deactivateLoudSpeakers();
                    }
                }
                NotificationHandler.createInCallNotification(BlaBlaApplication.getInstance(), currentCall, ContactsController.getInstance().getContactFromLocalArray(currentCall != null ? currentCall.contact : null));
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.didCallOptionAction);
            }
        });
        // This value is read right away from canBluetooth; it does not wait for the result of the
        // task posted above.
        return canBluetooth();
    }

    public void setBluetoothOff() {
        AndroidUtilities.runOnUIThread(() -> {
            if (CallController.this.currentCall != null) {
                currentCall.isBluetoothActivated = false;
                audioManager.setBluetoothOff();
                NotificationHandler.createInCallNotification(BlaBlaApplication.getInstance(), currentCall, ContactsController.getInstance().getContactFromLocalArray(currentCall != null ? currentCall.contact : null));
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.didCallOptionAction);
            }
        });
    }

    /**
     * Called on the UI thread from makeCall. It routes audio to Bluetooth when a headset is
     * available, then shows the in-call notification; currentCall may be null here.
     */
    public void initResources() {
        if (audioManager.canBluetooth()) {
            setBluetoothOn();
        }
        NotificationHandler.createInCallNotification(BlaBlaApplication.getInstance(), currentCall, ContactsController.getInstance().getContactFromLocalArray(currentCall != null ? currentCall.contact : null));
    }

    public boolean canBluetooth() {
        return audioManager != null && audioManager.canBluetooth();
    }

    /**
     * Pass false to keep the call record while still stopping the duration task and releasing
     * audio.
     */
    public void freeResources(boolean resetCurrentCall) {
        NotificationHandler.removeMissedCallNotification();
        NotificationHandler.removeInCallNotification();
        if (durationTimer != null) {
            // Cancelling only the task stops the ticks but leaves the shared timer usable; a
            // cancelled TimerTask cannot run again, so onCallStarted creates a new one for each
            // call.
            durationTimer.cancel();
        }
        if (resetCurrentCall) {
            currentCall = null;
        }
        // Clearing duration and rate means the next call starts with no cost and no leftover time.
        currentCallDuration = 0;
        rate = null;

        // The audio manager is torn down on the UI thread: Bluetooth is released first, the
        // earpiece is set as the route before closing, and both rings are stopped in case the call
        // ended while ringing.
        AndroidUtilities.runOnUIThread(() -> {
            if (audioManager != null) {
                if (audioManager.canBluetooth()) {
                    audioManager.setBluetoothOff();
                    audioManager.closeBluetooth();
                }
                audioManager.setAudioDevice(CallAudioManager.AudioDevice.EARPIECE);
                audioManager.close();
                audioManager.stopIncomingRing();
                audioManager.stopOutgoingRing();
            }
        });
    }

    /**
     * Runs once a second on the timer thread, not on the executor. It queues a quality sample,
     * updates the duration and cost, then posts the clock text and refreshes the notification.
     */
    private class DurationTimer extends TimerTask {

        @Override
        public void run() {
            // Everything is caught and logged because an exception escaping a java.util.Timer task
            // kills the timer thread, which would end ticking for all later calls. This includes
            // the null dereference when currentCall has been cleared between ticks.
            try {
                CallController.this.getCallQuality();
                CallController.this.currentCallDuration = SystemClock.elapsedRealtime() - startedTimer;
                CallController.this.currentCall.duration = CallController.this.currentCallDuration;
                // Formats the duration as HH:MM:SS by taking what is left after each larger unit.
                // Example: 3 725 000 ms gives 1 hour, 62 − 60 = 2 minutes and 3725 − 3720 = 5
                // seconds, so "01:02:05".
                String hms = String.format("%02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(CallController.this.currentCallDuration),
                        TimeUnit.MILLISECONDS.toMinutes(CallController.this.currentCallDuration) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(CallController.this.currentCallDuration)),
                        TimeUnit.MILLISECONDS.toSeconds(CallController.this.currentCallDuration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(CallController.this.currentCallDuration)));
                // Only outgoing calls of callType 0 (direction 1, the value makeCall sets) are
                // priced while running.
                if (CallController.this.currentCall != null && CallController.this.currentCall.callType == 0 && CallController.this.currentCall.direction == 1) {
                    long durationInMinutes = TimeUnit.MILLISECONDS.toMinutes(CallController.this.currentCallDuration);
                    long durationInSeconds = TimeUnit.MILLISECONDS.toSeconds(CallController.this.currentCallDuration);
                    if (CallController.this.rate != null) {
                        // Each started minute is charged in full. Under 60 s the cost is one rate;
                        // rate "0.05" gives "0.05".
                        if (durationInSeconds < 60L) {
                            CallController.this.currentCall.cost = "" + Double.parseDouble(CallController.this.rate);
                        } else {
                            DecimalFormat priceRounding = new DecimalFormat("#.####");
                            priceRounding.setRoundingMode(RoundingMode.CEILING);

                            // Example: 125 000 ms gives 2 whole minutes, so 3 × 0.05 = "0.15",
                            // rounded up at the fourth decimal. A call of exactly 120 000 ms is
                            // also charged for 3 minutes.
                            CallController.this.currentCall.cost = priceRounding.format((durationInMinutes + 1) * Double.parseDouble(CallController.this.rate));
                        }
                    }
                }
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.onDurationUpdate, hms, CallController.this.currentCall.cost);
                NotificationHandler.createInCallNotification(BlaBlaApplication.getInstance(), CallController.this.currentCall, ContactsController.getInstance().getContactFromLocalArray(CallController.this.currentCall.contact));
            } catch (Exception ex) {
                Log.exception(ex);
            }
        }
    }

    @Override
    public void onCallInitiated(final String callId) {
        executor.execute(() -> {
            if (currentCall != null) {
                // Throws NumberFormatException on a non-numeric id; this happens on the executor,
                // not at the caller. The same id names the call in onCallEnded and in its rating.
                currentCall.pjsipId = Integer.parseInt(callId);
                currentCall.callId = callId;
            }
        });
    }

    @Override
    public void onCallRinging(String callId) {
        onCallRinging();
    }

    /**
     * Marks the record as ringing (status 5), stores it and announces it. Ringback is played
     * locally only for calls other than callType 0.
     */
    public void onCallRinging() {
        executor.execute(() -> {
            if (CallController.this.currentCall != null) {
                CallController.this.currentCall.status = 5;
                CallController.this.currentCall.update();
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.onCallRinging, CallController.this.currentCall);
                AndroidUtilities.runOnUIThread(() -> {
                    if (currentCall != null && currentCall.callType != 0) {
                        audioManager.startOutgoingRing();
                    }
                });
            }
        });
    }

    @Override
    public void onCallStarted(String callId) {
        onCallStarted();
    }

    /**
     * The status-6 check makes repeated start events harmless, so a second duration task is never
     * scheduled for the same call.
     */
    public void onCallStarted() {
        executor.execute(() -> {
            if ((CallController.this.currentCall != null) && (CallController.this.currentCall.status != 6)) {
                // Wall-clock start time for the notification; the duration itself uses
                // startedTimer instead.
                NotificationHandler.callStartingTime = new Date().getTime();
                String balance = rate;
                if (CallController.this.currentCall.callType == 0 && balance != null) {
                    // On connect the cost is set to one full minute, matching the
                    // per-started-minute charge that the timer keeps up afterwards.
                    double minuteRate = 1D;
                    DecimalFormat priceRounding = new DecimalFormat("#.####");
                    priceRounding.setRoundingMode(RoundingMode.CEILING);

                    CallController.this.currentCall.cost = priceRounding.format(minuteRate * Double.parseDouble(balance));
                }
                NotificationHandler.createInCallNotification(BlaBlaApplication.getInstance(), CallController.this.currentCall, ContactsController.getInstance().getContactFromLocalArray(CallController.this.currentCall.contact));
                startedTimer = SystemClock.elapsedRealtime();
                CallController.this.durationTimer = new DurationTimer();
                // A delay of 0 makes the first tick run right away, so the screen gets 00:00:00
                // and a quality sample without waiting a second.
                CallController.this.timer.schedule(durationTimer, 0, 1000);
                CallController.this.currentCall.status = 6;
                CallController.this.currentCall.update();
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.onCallStarted, CallController.this.currentCall);
                AndroidUtilities.runOnUIThread(() -> {
                    Log.normal("Initializing the audio manager...");
                    // The audio manager is initialized only once the call connects; the short
                    // vibration that follows tells the user the call has connected. A failing
                    // vibration is logged and does not undo the audio setup.
                    audioManager.init();
                    try {
                        Vibrator vibrator = (Vibrator) BlaBlaApplication.blablaApplication.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator != null) {
                            vibrator.vibrate(200);
                        }
                    } catch (Exception ex) {
                        Log.exception(ex);
                    }
                });
            }
        });
    }

    /** The other side answered a call of the chat generation (a call over the chat server, or a conference). */
    @Override
    public void onCallAnswered(String callId) {
        executor.execute(() -> {
            if (currentCall != null) {
                NotificationHandler.removeIncomingCallNotification();
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.onCallAnswered, currentCall);
                // The local ringback started in onCallRinging is stopped on the UI thread, like
                // all other audio changes.
                AndroidUtilities.runOnUIThread(() -> audioManager.stopOutgoingRing());
            }
        });
    }

    /**
     * A call that comes in over the chat server: with no call going on it becomes the current
     * call, rings and opens the in-call screen, and the caller is told it rings; else the caller is
     * told the user is busy (false).
     */
    @Override
    public boolean onIncomingCall(String jid, String callId) {
        // This runs directly on the calling thread, not on the executor, because the
        // accept-or-busy answer has to be returned straight away. The caller is told busy when any
        // call exists or a native phone call is flagged.
        if (currentCall != null || nativePhoneCall)
            return false;
        currentCall = new Call();
        currentCall.contact = jid;
        currentCall.callId = callId;
        currentCall.direction = Call.DIRECTION.INCOMING;
        currentCall.callType = Call.TYPE.BLABLA_CALL;
        currentCall.date = new Date();
        currentCall.status = Call.STATUS.RINGING;
        currentCall.insert();
        startIncomingRinging();
        AndroidUtilities.runOnUIThread(() -> {
            Intent intent = new Intent(BlaBlaApplication.getInstance().getApplicationContext(), InCallHostActivity.class);
            // The extra tells the in-call screen to show the answer/decline view, not the
            // outgoing-call view.
            intent.putExtra("showIncomingScreen", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BlaBlaApplication.getInstance().getApplicationContext().startActivity(intent);
        });
        return true;
    }

    @Override
    public void onReceiveCallHold(String callId, boolean hold) {
        // Hold changes are passed on only for the current call; a null or different call id is
        // ignored.
        if (currentCall != null && callId != null && callId.equals(currentCall.callId))
            NotificationCenter.getInstance().postNotificationName(NotificationCenter.onReceiveHold, hold);
    }

    public void startIncomingRinging() {
        AndroidUtilities.runOnUIThread(() -> audioManager.startIncomingRing());
    }

    /** Tells the user a conference call can't have so many people. */
    public void showErrorLimitDialog(Activity activity) {
        AndroidUtilities.runOnUIThread(() -> {
            if (activity != null && !activity.isFinishing()) {
                new AlertOkDialog.Builder()
                        .context(activity)
                        .messageText(activity.getString(R.string.conference_limit))
                        .alertType(1)
                        .build().show();
            }
        });
    }

    /**
     * An end event is acted on only when it names the current call. It is also accepted while the
     * call has no id yet, for example before onCallInitiated has stored it.
     */
    public void onCallEnded(String callID, final String reason) {
        executor.execute(() -> {
            if (CallController.this.currentCall != null) {
                if (CallController.this.currentCall.callId == null || CallController.this.currentCall.callId.equals(callID)) {
                    callEnded(reason);
                    freeResources(true);
                }
            }

        });
    }

    /**
     * Works out the final cost, status and end text, then stores the record and announces it. It
     * must run before freeResources, which clears the duration, rate and call it reads.
     */
    private void callEnded(final String reason) {
        try {
            String endCallReason = BlaBlaApplication.getInstance().getString(R.string.ended);

            if (CallController.this.currentCall != null) {

                NotificationHandler.removeInCallNotification();
                NotificationHandler.removeIncomingCallNotification();
                // Final price for priced calls with nonzero duration, using the same rule as the
                // timer: whole minutes + 1, times the rate, rounded up at the fourth decimal.
                if (rate != null && CallController.this.currentCall.callType == 0) {
                    if (currentCallDuration != 0) {
                        long durationInMinutes = TimeUnit.MILLISECONDS.toMinutes(currentCallDuration);
                        DecimalFormat priceRounding = new DecimalFormat("#.####");
                        priceRounding.setRoundingMode(RoundingMode.CEILING);
                        CallController.this.currentCall.cost = priceRounding.format((durationInMinutes + 1) * Double.parseDouble(rate));
                    }
                }
                WebserviceController.getInstance().getBalance();
                ReactiveWebservice.Companion.getInstance().getAccountInfo(1);
                // Outcomes are checked in this order: direction 2 always ends as 7. The user
                // hanging up before connect gives 0 (cancelled). "no-answer" gives 13 and
                // "not-available" gives 14. Anything else gives 10 (declined) if the call never
                // reached 6, or 7 if it did. Example: "senderEnded" on a connected call skips the
                // second branch and ends as 7. A null reason throws at the first equals and is
                // logged, so the record is neither stored nor announced.
                if (CallController.this.currentCall.direction == 2) {
                    CallController.this.currentCall.status = 7;
                } else if (reason.equals("senderEnded") && CallController.this.currentCall.status != 6) {
                    endCallReason = BlaBlaApplication.getInstance().getString(R.string.cancelled);
                    CallController.this.currentCall.status = 0;
                } else if (reason.equals("no-answer")) {
                    endCallReason = BlaBlaApplication.getInstance().getString(R.string.no_answer);
                    CallController.this.currentCall.status = 13;
                } else if (reason.equals("not-available")) {
                    endCallReason = BlaBlaApplication.getInstance().getString(R.string.user_not_available);
                    CallController.this.currentCall.status = 14;
                } else {
                    if (CallController.this.currentCall.status != 6) {
                        endCallReason = BlaBlaApplication.getInstance().getString(R.string.declined);
                        CallController.this.currentCall.status = 10;
                    } else {
                        endCallReason = BlaBlaApplication.getInstance().getString(R.string.call_ended_rate);
                        CallController.this.currentCall.status = 7;
                    }
                }
                CallController.this.currentCall.duration = CallController.this.currentCallDuration;

                PaidCallEventLogger.getInstance().logEndPaidCallEvent(BundlesController.Companion.getInstance().getRemainingCallsOfActiveBundles(),
                        CallController.this.currentCall.contact, CallController.this.currentCall.status,
                        CallController.this.currentCall.duration);
                CallController.this.currentCall.update();
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.onCallEnded, endCallReason, CallController.this.currentCall.status);
                // Only status 7 gets the summary message with formatted duration and cost; other
                // outcomes post onCallEnded only.
                if (CallController.this.currentCall.status == 7) {
                    String hms = String.format("%02d:%02d:%02d",
                            TimeUnit.MILLISECONDS.toHours(CallController.this.currentCall.duration),
                            TimeUnit.MILLISECONDS.toMinutes(CallController.this.currentCall.duration) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(CallController.this.currentCall.duration)),
                            TimeUnit.MILLISECONDS.toSeconds(CallController.this.currentCall.duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(CallController.this.currentCall.duration)));
                    NotificationCenter.getInstance().postNotificationName(NotificationCenter.didCallEnded, CallController.this.currentCall.callType, CallController.this.currentCall.direction == 2, CallController.this.currentCall.callId, CallController.this.currentCall.contact, hms, CallController.this.currentCall.cost);
                }
            }
        } catch (Exception ex) {
            Log.exception(ex);
        }
    }

    @Override
    public void onCallBusy(String callId) {
        onCallBusy();
    }

    /**
     * Records status 9 with the busy text and logs it as a paid-call end. freeResources runs even
     * when there is no current call, so audio and notifications are reset either way.
     */
    public void onCallBusy() {
        executor.execute(() -> {
            String busyReason;
            if (CallController.this.currentCall != null) {
                busyReason = BlaBlaApplication.getInstance().getString(R.string.user_busy);
                CallController.this.currentCall.status = 9;
                PaidCallEventLogger.getInstance().logEndPaidCallEvent(BundlesController.Companion.getInstance().getRemainingCallsOfActiveBundles(),
                        CallController.this.currentCall.contact, CallController.this.currentCall.status,
                        CallController.this.currentCall.duration);
                CallController.this.currentCall.update();
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.onCallBusy, busyReason, CallController.this.currentCall.status);
            }
            freeResources(true);
        });
    }

    /**
     * Checks, in this order: network, then whether a call is already going on (skipped when
     * ignoreCurrentCall is true), then for native calls the write-settings permission and calling
     * one's own number. On failure it tells the user and returns false; every message falls back
     * to a toast when the activity is null or finishing.
     */
    public boolean canMakeCall(boolean isNative, boolean ignoreCurrentCall, final String number, final Activity activity) {
        if (!ConnectionDetector.checkNetworkAvailability()) {
            AndroidUtilities.runOnUIThread(() -> {
                if (activity == null || activity.isFinishing()) {
                    Toast.makeText(BlaBlaApplication.getInstance().
                            getApplicationContext(), BlaBlaApplication.getInstance().
                            getApplicationContext().getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                } else {
                    new AlertOkDialog.Builder()
                            .context(activity)
                            .titleText(BlaBlaApplication.getInstance().
                                    getApplicationContext().getString(R.string.no_internet_connection))
                            .alertType(4)
                            .build().show();
                }
            });
            return false;
        }
        if (CallController.this.currentCall == null || ignoreCurrentCall == true) {
            if (isNative && !BlaBlaPreferences.getInstance().getWriteSettingsPermission()) {

                if (activity != null) {
                    BlaBlaHome.askForWriteSettingsPermission(activity);
                }
                return false;
            }

            // Compares the number against the logged-in number with its first two characters
            // dropped. This needs loggedInAccount and a userNumber of at least two characters.
            if (isNative && number != null && number.equals(UserProfile.loggedInAccount.userNumber.substring(2))) {
                if (activity == null || activity.isFinishing()) {
                    Toast.makeText(BlaBlaApplication.getInstance().
                            getApplicationContext(), BlaBlaApplication.getInstance().
                            getApplicationContext().getString(R.string.call_youself), Toast.LENGTH_LONG).show();
                } else {
                    new AlertOkDialog.Builder()
                            .context(activity)
                            .titleText(activity.getString(R.string.error))
                            .messageText(activity.getString(R.string.call_youself))
                            .alertType(1)
                            .build().show();
                }

                return false;
            }
        } else {
            AndroidUtilities.runOnUIThread(() -> {
                if (activity != null && !activity.isFinishing()) {
                    new AlertOkDialog.Builder()
                            .context(activity)
                            .messageText(activity.getString(R.string.wait_for_current_call))
                            .alertType(3)
                            .build().show();
                } else {
                    Toast.makeText(BlaBlaApplication.getInstance().getApplicationContext(), BlaBlaApplication.getInstance().getString(R.string.wait_for_current_call), Toast.LENGTH_LONG).show();
                }
            });

            return false;
        }

        return true;
    }

    /**
     * Queued on the executor from the timer thread, so the SIP quality query and the update to the
     * running sum happen on the call-state thread.
     */
    private void getCallQuality() {
        executor.execute(() -> {
            if (CallController.this.currentCall != null) {
                if (CallController.this.currentCall.callType == 0) {
                    double callQuality = SipCallController.getInstance().getCallQuality();
                    totalCallQuality = totalCallQuality + callQuality;
                    NotificationCenter.getInstance().postNotificationName(NotificationCenter.onReceiveCallQuality, callQuality);
                }
            }
        });
    }

    /**
     * Stops only the incoming ring; outgoing ringback is stopped in onCallAnswered and
     * freeResources.
     */
    public void stopRing() {
        AndroidUtilities.runOnUIThread(() -> audioManager.stopIncomingRing());
    }
}
