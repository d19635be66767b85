/*
 * Receives system broadcasts for data-state changes, connectivity changes and boot completion, and
 * turns each into a start of BlaBlaService. On boot the service is simply started. On a network
 * change, the active network is read from ConnectivityManager and the service is started with an
 * isConnection extra of true or false. The same result is pushed to the shared replay subject,
 * written to UserController's status fields and posted through NotificationCenter. Any exception
 * in the handler is logged and dropped.
 */
package com.mitevan.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mitevan.utilities.Log;
import com.mitevan.utilities.NotificationCenter;
import com.mitevan.view.BlaBlaService;

import io.reactivex.subjects.ReplaySubject;
import io.reactivex.subjects.Subject;

/**
 * This class is used to listen data state or wifi state changes, in case of
 * change it sends the info to main service and keep socket connected
 */

public class ConnectionChangingListener extends BroadcastReceiver {
    /**
     * Matched literally in onReceive, together with the connectivity and boot actions.
     */
    private static final String ACTION_DATA_STATE_CHANGED = "android.intent.action.ANY_DATA_STATE";
    /**
     * Static and shared by every instance; a ReplaySubject hands a late subscriber every
     * true/false value emitted so far, then the live ones.
     */
    public static Subject<Boolean> subject = ReplaySubject.create();
    private static ConnectionChangingListener connectionChangingListener;

    /**
     * Lazily creates one shared instance; the check and assignment are not synchronized.
     */
    public static ConnectionChangingListener getInstance() {
        if (connectionChangingListener == null) {
            connectionChangingListener = new ConnectionChangingListener();
        }
        return connectionChangingListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            if (intent != null && intent.getAction() != null && (intent.getAction().equals(ACTION_DATA_STATE_CHANGED) || intent.getAction().equals(
                "android.net.conn.CONNECTIVITY_CHANGE") || intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED))) {

                ConnectivityManager cm;
                NetworkInfo activeNetInfo;
                cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                activeNetInfo = null;
                if (cm != null) {
                    activeNetInfo = cm.getActiveNetworkInfo();
                }

                // Boot only starts the service: no isConnection extra, no subject value and no
                // status change.
                if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
                    context.startService(new Intent(context, BlaBlaService.class));
                } else {
                    // Only a CONNECTED state counts as online; a null active network or any other
                    // state takes the disconnected branch.
                    if (activeNetInfo != null && activeNetInfo.getState() == NetworkInfo.State.CONNECTED) {
                        Intent intent1 = new Intent(context, BlaBlaService.class);
                        intent1.putExtra("isConnection", true);
                        context.startService(intent1);
                        subject.onNext(true);
                        UserController.CONNECTION_STATUS = 3;
                        NotificationCenter.getInstance().postNotificationName(NotificationCenter.didNetworkConnected);
                    } else {
                        // Cleared only on loss; the connected branch leaves sipConnected
                        // unchanged.
                        UserController.sipConnected = false;
                        Intent intent1 = new Intent(context, BlaBlaService.class);
                        intent1.putExtra("isConnection", false);
                        context.startService(intent1);
                        subject.onNext(false);
                        UserController.CONNECTION_STATUS = 0;
                        NotificationCenter.getInstance().postNotificationName(NotificationCenter.didNetworkDisConnected);
                    }
                }
            }
        } catch (Exception e) {
            Log.exception(e);
        }
    }
}
