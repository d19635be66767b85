/*
 * Handles actions from call notifications, chosen by the intent's action string. Call-back and
 * end-call run first because they do not need a live call: call-back redials the participant extra
 * when settings can be written and then clears the missed-call notification, and end-call ends the
 * call and clears its notification. After that, if CallController has no current call, every
 * notification is cancelled and nothing more runs. Otherwise, speaker, Bluetooth and mute toggle
 * from the current call's flags, and maximize reopens InCallHostActivity.
 */
package com.mitevan.view;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.mitevan.controller.CallController;
import com.mitevan.controller.NotificationHandler;
import com.mitevan.view.callscreens.InCallHostActivity;

public class InCallBroadCastReceiver extends BroadcastReceiver {

    /**
     * Matched against intent.getAction(); an action matching no case still reaches the
     * no-current-call check below and can clear all notifications.
     */
    public static final String BLUETOOTH = "Bluetooth";
    public static final String MUTE = "Mute";
    public static final String SPEAKER = "Speaker";
    public static final String END_CALL = "EndCall";
    public static final String CALL_BACK = "CallBack";
    public static final String MAXIMIZE = "Maximize";

    @Override public void onReceive(Context context, Intent intent) {
        // A null intent or a null action does nothing.
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case CALL_BACK:
                    // Returning here skips both the call and the removal of the missed-call
                    // notification.
                    if (intent.getExtras() == null) {
                        return;
                    }
                    String participant = intent.getExtras().getString("participant");
                    boolean canWrite = true;
                    // From API 23, writing settings is a special access checked with
                    // Settings.System.canWrite; older versions fall back to an ordinary permission
                    // check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        canWrite = Settings.System.canWrite(context);
                    } else {
                        canWrite = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED;
                    }

                    // Without write access or a participant, no call is placed, but the
                    // missed-call notification is still removed.
                    if (canWrite && participant != null) {
                        CallController.getInstance().makeCall(participant, true, null);
                    }
                    NotificationHandler.removeMissedCallNotification();
                    break;
                case END_CALL:
                    CallController.getInstance().endCall();
                    NotificationHandler.removeInCallNotification();
                    break;
            }
            // Every action reaches this check, including call-back and end-call. With no call, it
            // clears all notifications and stops, so the toggles below never read a null
            // currentCall.
            if(CallController.getInstance().currentCall == null)
            {
                NotificationHandler.removeInCallNotification();
                NotificationHandler.cancelAll();
                return;
            }
            switch (intent.getAction()) {
                case SPEAKER:
                    // Turning the speaker on also turns Bluetooth off when it was active; turning
                    // the speaker off leaves Bluetooth unchanged.
                    if(CallController.getInstance().currentCall.isSpeakerActivated)
                        CallController.getInstance().deactivateLoudSpeakers();
                    else {
                        CallController.getInstance().activateLoudSpeakers();
                        if (CallController.getInstance().currentCall.isBluetoothActivated)
                            CallController.getInstance().setBluetoothOff();
                    }
                    break;
                case BLUETOOTH:
                    if(CallController.getInstance().currentCall.isBluetoothActivated)
                        CallController.getInstance().setBluetoothOff();
                    else
                        CallController.getInstance().setBluetoothOn();
                    break;
                case InCallBroadCastReceiver.MUTE:
                    if(CallController.getInstance().currentCall.isMicMuted)
                        CallController.getInstance().unMuteMic();
                    else
                        CallController.getInstance().muteMic();
                    break;
                case MAXIMIZE:
                    // An intent without extras does not reopen the screen.
                    if(intent.getExtras() == null)
                        return;
                    Intent mIntent = new Intent(context, InCallHostActivity.class);
                    // NEW_TASK is needed to start an activity from a receiver's context;
                    // SINGLE_TOP reuses the call screen if it is already on top.
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(mIntent);
                    break;

            }
        }
    }
}
