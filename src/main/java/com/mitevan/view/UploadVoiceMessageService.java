/*
 * Runs voice-message uploads as a foreground service with a single progress notification. Each
 * start command carries a GSMVoiceMessage; the service records it in voiceMessageInfoList, ignores
 * a repeated id, updates the shared notification, marks the record with status 6 and starts its
 * upload through GSMVoiceMessageManager. The service listens to GSMVoiceMessageController from
 * onCreate to onDestroy, and each finished-message callback removes that entry. The notification
 * then switches between the single-recipient text and a count text, and the service stops itself
 * when the list is empty.
 */
package com.mitevan.view;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.mitevan.R;
import com.mitevan.controller.GSMVoiceMessageController;
import com.mitevan.controller.GSMVoiceMessageListener;
import com.mitevan.controller.GSMVoiceMessageManager;
import com.mitevan.controller.NotificationHandler;
import com.mitevan.data.api.model.FileResponse;
import com.mitevan.data.room.model.GSMVoiceMessage;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.Log;

import java.util.ArrayList;

public class UploadVoiceMessageService extends Service implements GSMVoiceMessageListener {
    /**
     * Created on the first accepted start and reused afterwards, so all uploads share one
     * notification, id 6.
     */
    private NotificationCompat.Builder builder = null;

    /**
     * Uploads currently in progress, added in onStartCommand and removed by id in
     * onReceiveGSMVoiceMessageResponse.
     */
    private final ArrayList<UploadVoiceMessageInfo> voiceMessageInfoList = new ArrayList<>();

    @Override
    public IBinder onBind(Intent intent) {
        // Returns no binder, so the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Pairs with removeFileListener in onDestroy, so the controller only reports to a live
        // service.
        GSMVoiceMessageController.getInstance().addFileListener(this);
    }

    @Override
    public void onDestroy() {
        // Passing true also removes the upload notification.
        stopForeground(true);
        GSMVoiceMessageController.getInstance().removeFileListener(this);
        Log.normal("destroy video service");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            final UploadVoiceMessageInfo v = new UploadVoiceMessageInfo();
            v.gsmVoiceMessage = (GSMVoiceMessage) intent.getSerializableExtra("GSMVoiceMessage");
            v.participantName = intent.getStringExtra("participantName");

            // For Arabic, the "+" is taken out of the name and placed after it in the notification
            // text instead.
            if (AndroidUtilities.isArabic()) {
                v.participantName = v.participantName.replace("+", "");
            }

            // A start whose message id is already tracked returns at once, without touching the
            // list or the notification.
            for (int i = 0; i < voiceMessageInfoList.size(); i++) {
                if (v.gsmVoiceMessage.id == voiceMessageInfoList.get(i).gsmVoiceMessage.id) {
                    return START_NOT_STICKY;
                }
            }

            if (v.gsmVoiceMessage == null) {
                stopSelf();
                return START_NOT_STICKY;
            }
            voiceMessageInfoList.add(v);

            Log.normal("start video service");

            // The first upload shows the recipient's name; each later start switches to the count
            // text, for example "2" after a second upload is accepted.
            if (builder == null) {
                builder = new NotificationCompat.Builder(BlaBlaApplication.getInstance());
                builder.setSmallIcon(android.R.drawable.stat_sys_upload);
                builder.setWhen(System.currentTimeMillis());
                builder.setContentTitle("BlaBla Connect");
                builder.setTicker("BlaBla Connect");
                if (AndroidUtilities.isArabic()) {
                    builder.setContentText(getString(R.string.notification_send_voice_record) + v.participantName + "+");
                } else {
                    builder.setContentText(getString(R.string.notification_send_voice_record) + " " + v.participantName);
                }
            } else {
                builder.setContentText(getString(R.string.notification_send_nu_voice_records, "" + voiceMessageInfoList.size()));
            }

            v.currentProgress = 0;
            // The maximum is 360; the bar is indeterminate because no progress has been reported
            // yet.
            builder.setProgress(360, 0, true);

            // FLAG_IMMUTABLE is added from API 23 (M) onward, alongside FLAG_UPDATE_CURRENT.
            int flag = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                flag = flag | PendingIntent.FLAG_IMMUTABLE;
            Intent intent1 = new Intent(this, BlaBlaHome.class);
            // Tapping the notification opens home with the missedCall extra set to true, using
            // request code 6.
            intent1.putExtra("missedCall", true);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 6, intent1, flag);
            builder.setContentIntent(pendingIntent);
            builder.setChannelId(NotificationHandler.CHATTING_CHANNEL_ID);
            // Uses the same id 6 as the later notify calls, so each update replaces this one
            // notification.
            startForeground(6, builder.build());

            // Mark the record as waiting for upload
            v.gsmVoiceMessage.status = 6;
            // The record's update runs on a new thread rather than on the thread calling
            // onStartCommand.
            new Thread(v.gsmVoiceMessage::update).start();

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(BlaBlaApplication.getInstance());
            notificationManager.notify(6, builder.build());

            // Starts the upload from the record's id and local file location; completion comes
            // back through onReceiveGSMVoiceMessageResponse.
            GSMVoiceMessageManager messageManager = new GSMVoiceMessageManager(GSMVoiceMessageController.getInstance(), v.gsmVoiceMessage.id, v.gsmVoiceMessage.localLocation);
            messageManager.uploadGSMVoiceMessage();
        } catch (Exception e) {
            // Any failure stops the whole service, including uploads already being tracked.
            stopSelf();
            Log.exception(e);
        }

        // START_NOT_STICKY: if the system kills the service, it is not recreated.
        return START_NOT_STICKY;
    }

    @Override
    public void onReceiveGSMVoiceMessageUploadResponse(FileResponse fileResponse, int actionType) { /* ignored */ }

    @Override
    public void onUploadProgressUpdatedMiniCall(int progress, int id) { /* ignored */ }

    /**
     * Removes the finished message by id, then stops the service or rewrites the notification for
     * the uploads still tracked.
     */
    @Override
    public void onReceiveGSMVoiceMessageResponse(GSMVoiceMessage voiceMessage) {
        final int length = voiceMessageInfoList.size();
        for (int i = 0; i < length; i++) {
            if (voiceMessageInfoList.get(i).gsmVoiceMessage.id == voiceMessage.id) {
                voiceMessageInfoList.remove(i);
                // The loop stops right after removal, so its fixed length bound never indexes past
                // the shrunken list.
                break;
            }
        }

        // stopSelf leads to onDestroy, which removes the notification.
        if (voiceMessageInfoList.isEmpty()) {
            stopSelf();
        } else if (voiceMessageInfoList.size() == 1) {
            builder.setContentText(getString(R.string.notification_send_voice_record) + " " + voiceMessageInfoList.get(0).participantName);
            builder.setProgress(360, voiceMessageInfoList.get(0).currentProgress, voiceMessageInfoList.get(0).currentProgress == 0);
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(BlaBlaApplication.getInstance());
            notificationManager.notify(6, builder.build());
        } else {
            // With two or more uploads left, the text shows the remaining count and the bar is
            // indeterminate.
            builder.setContentText(getString(R.string.notification_send_nu_voice_records, "" + voiceMessageInfoList.size()));
            builder.setProgress(360, 0 , true);
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(BlaBlaApplication.getInstance());
            notificationManager.notify(6, builder.build());
        }
    }

    /**
     * Holds the per-upload state that the service keeps while a message is being sent.
     */
    public static final class UploadVoiceMessageInfo {
        private int currentProgress = 0;
        GSMVoiceMessage gsmVoiceMessage;
        String participantName;
    }
}
