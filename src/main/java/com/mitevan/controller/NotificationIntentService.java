/*
 * Handles taps and inline replies from message notifications on the IntentService worker thread. A
 * done action opens the home screen flagged for a message notification and cancels that
 * notification. An intent carrying RemoteInput results only shows a toast, picked by whether the
 * participant's thread is locked. Any other intent opens the home screen asking it to send a
 * message to the participant.
 */
package com.mitevan.controller;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.RemoteInput;

import com.mitevan.R;
import com.mitevan.data.room.model.LockedThread;
import com.mitevan.utilities.Log;
import com.mitevan.view.BlaBlaHome;
import com.mitevan.view.fingerprint.LockerController;

public class NotificationIntentService extends IntentService {
    public static final String ACTION_DONE = "action_done";
    /**
     * Android builds services on the main thread, so this Handler is bound to the main looper. The
     * toasts are posted through it because onHandleIntent runs on a worker thread.
     */
    Handler handle = new Handler();

    public NotificationIntentService() {
        super("NotificationIntentService");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(this);
        // Defaults to 1 when the extra is absent. A null intent gives 0, but then the done branch
        // below cannot run.
        int notificationId = intent != null ? intent.getIntExtra("notificationId", 1) : 0;
        if (intent != null && ACTION_DONE.equals(intent.getAction())) {
            Intent openIntent = new Intent(this, BlaBlaHome.class);
            openIntent.putExtra("messageNotification", true);
            openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(openIntent);
            // Cancelled only after the activity is started, so the done action both opens the app
            // and dismisses its notification.
            manager.cancel(notificationId);
            return;
        }

        String participant = null;
        if (intent != null) {
            participant = intent.getStringExtra("participant");
        }

        //Get the input value set in RemoteInput Builder.
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);

        // Looked up before the branch, although only the RemoteInput path reads it.
        LockedThread lockedThread = LockerController.getLockedThread(participant);

        if (remoteInput != null) {
            try {
                if (lockedThread != null) {
                    // The typed reply in remoteInput is not read here; the user only sees a toast
                    // for a locked or an unlocked thread.
                    handle.post(() -> Toast.makeText(NotificationIntentService.this, getString(R.string.locked_thread_toast), Toast.LENGTH_LONG).show());
                } else {
                    handle.post(() -> Toast.makeText(NotificationIntentService.this, getString(R.string.empty_message), Toast.LENGTH_LONG).show());
                }
            } catch (Exception e) {
                Log.exception(e);
            }
        } else {
            // Without reply results the home screen gets sendMessage and the participant, plus
            // isGroup (default false) when an intent exists.
            Intent openIntent = new Intent(this, BlaBlaHome.class);
            openIntent.putExtra("sendMessage", true);
            openIntent.putExtra("participant", participant);
            if (intent != null) {
                openIntent.putExtra("isGroup", intent.getBooleanExtra("isGroup", false));
            }
            openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(openIntent);
        }
    }
}
