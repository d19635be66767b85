/*
 * Receives Firebase Cloud Messaging callbacks: each incoming message is forwarded to
 * FirebaseMessaging.onMessageReceived with this service as context, and each refreshed token goes
 * to MoEngageGateway and to two UserController registrations.
 */
package com.mitevan;

import com.mitevan.controller.UserController;
import com.mitevan.controller.events.MoEngageGateway;
import com.mitevan.utilities.Log;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FCMIntentService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        FirebaseMessaging.onMessageReceived(remoteMessage, this);
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.normal("Refreshed token: " + s);
        // The same token string reaches all three consumers, in this order.
        MoEngageGateway.getInstance().setPushToken(s);
        UserController.getInstance().registerDeviceIdForNotification(s);
        UserController.getInstance().updateRegistrationId(s);
    }
}
