/*
 * Runs a foreground service that takes videos to send from start intents, compresses them on a
 * background task when needed, and uploads them while keeping one progress notification up to
 * date. Each start request becomes an UploadVideoInfo in uploadingVideos, a list shared by every
 * path below. The size of that list decides the notification text and when the service stops. A
 * video already marked upload-only goes straight to uploadVideoFile; any other video goes through
 * StartCompression, whose onPostExecute then calls uploadVideoFile. Upload callbacks feed
 * handleVideoProgress and handleVideoResponse, and handleVideoResponse removes the finished or
 * failed entry.
 */
package com.mitevan.view;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.mitevan.R;
import com.mitevan.controller.ContactsController;
import com.mitevan.controller.FilesController;
import com.mitevan.controller.NewFileController;
import com.mitevan.model.File;
import com.mitevan.data.api.model.FileResponse;
import com.mitevan.utilities.Log;
import com.mitevan.utilities.NotificationCenter;
import com.mitevan.utilities.video.MediaController;
import com.mitevan.utilities.video.VideoEditedInfo;

import java.util.ArrayList;

public class UploadingVideoService extends Service {
    /**
     * Created on the first accepted request and reused while the service lives, so each later
     * notify edits the same notification, always posted under id 4.
     */
    private NotificationCompat.Builder builder = null;
    Handler handler;
    /**
     * Videos accepted and not yet finished, in arrival order. Entries are matched by fileToSend.id
     * and leave the list only through handleVideoResponse.
     */
    ArrayList<UploadVideoInfo> uploadingVideos = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding gets no interface.
        return null;
    }

    @Override
    public void onDestroy() {
        // Passing true drops the foreground state and removes the upload notification with it.
        stopForeground(true);
        Log.normal("destroy video service");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any exception thrown while reading extras, looking up the participant or starting work
        // is caught below, where the service stops itself and logs it.
        try {
            UploadVideoInfo uploadVideoInfo = new UploadVideoInfo();
            uploadVideoInfo.videoEditedInfo = (VideoEditedInfo) intent.getSerializableExtra("videoEditedInfo");
            uploadVideoInfo.fileToSend = (File) intent.getSerializableExtra("file");
            uploadVideoInfo.uploadOnly = intent.getBooleanExtra("uploadOnly", false);
            uploadVideoInfo.isGroup = intent.getBooleanExtra("isGroup", false);
            uploadVideoInfo.broadcast = intent.getBooleanExtra("broadcast", false);
            uploadVideoInfo.participantJid = intent.getStringExtra("participantJid");
            // A request whose file id is already in the list is ignored, so this service never
            // compresses or uploads the same file twice at once.
            for (int i = 0; i < uploadingVideos.size(); i++) {
                if (uploadVideoInfo.fileToSend.id == uploadingVideos.get(i).fileToSend.id) return START_NOT_STICKY;
            }
            // Group jids are resolved through the group list and all others through the local
            // contact list; the name is used only in notification text.
            if (uploadVideoInfo.isGroup) uploadVideoInfo.participantName = ContactsController.getInstance().getGroup(uploadVideoInfo.participantJid).name;
            else uploadVideoInfo.participantName = ContactsController.getInstance().getContactFromLocalArray(uploadVideoInfo.participantJid).name;
            // A video that needs compression but came without edit info cannot go on. The service
            // stops only when nothing else is in progress, so running uploads keep their
            // notification.
            if (!uploadVideoInfo.uploadOnly && uploadVideoInfo.videoEditedInfo == null) {
                if (uploadingVideos.size() == 0) stopSelf();
                return START_NOT_STICKY;
            }
            uploadingVideos.add(uploadVideoInfo);
            Log.normal("start video service");
            String formattedText = "";
            // Only the first video since the service was created builds the per-video text. Any
            // later request, even after the list has shrunk back to one, shows the count instead;
            // with two entries the string is formatted with "2".
            if (builder == null) {
                builder = new NotificationCompat.Builder(BlaBlaApplication.getInstance());
                builder.setSmallIcon(android.R.drawable.stat_sys_upload);
                builder.setWhen(System.currentTimeMillis());
                builder.setContentTitle("BlaBla Connect");
                builder.setTicker("BlaBla Connect");
                String participantName;
                if (uploadVideoInfo.broadcast) participantName = getString(R.string.notification_send_broadcast);
                else participantName = uploadVideoInfo.participantName;
                if (uploadVideoInfo.uploadOnly)
                    formattedText = getString(R.string.notification_send_video_to) + " " + participantName + " (" + getString(R.string.notification_uploading) + ")";
                else
                    formattedText = getString(R.string.notification_send_video_to) + " " + participantName + " (" + getString(R.string.notification_compressing) + ")";
                builder.setContentText(formattedText);
            } else {
                formattedText = getString(R.string.notification_send_nu_videos, "" + uploadingVideos.size());
                builder.setContentText(formattedText);
            }
            uploadVideoInfo.currentProgress = 0;
            // The bar starts indeterminate because progress is 0. handleVideoProgress later turns
            // it into a percentage once bytes are reported.
            builder.setProgress(100, uploadVideoInfo.currentProgress, true);

            PendingIntent pendingIntent;
            // With one video, a tap opens that chat. With several, the tap opens the general
            // message view. Request code 4, the notification's id, and FLAG_UPDATE_CURRENT mean
            // each call replaces the extras of this notification's own PendingIntent.
            if (uploadingVideos.size() == 1) {
                Intent intentRed = new Intent(this, BlaBlaHome.class);
                intentRed.putExtra("sendMessage", true);
                intentRed.putExtra("isGroup", uploadVideoInfo.isGroup);
                intentRed.putExtra("participant", uploadVideoInfo.participantJid);
                pendingIntent = PendingIntent.getActivity(this, 4, intentRed, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                Intent intentRed = new Intent(this, BlaBlaHome.class);
                intentRed.putExtra("messageNotification", true);
                pendingIntent = PendingIntent.getActivity(this, 4, intentRed, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            builder.setContentIntent(pendingIntent);
            Notification notification = builder.build();
            // startForeground and notify share id 4, so they show a single notification, not two.
            startForeground(4, notification);
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(BlaBlaApplication.getInstance());
            notificationManager.notify(4, builder.build());
            // An upload-only file is sent at once. Any other file is compressed off the main
            // thread first, and its upload starts from StartCompression.onPostExecute.
            if (uploadVideoInfo.uploadOnly) uploadVideoFile(uploadVideoInfo);
            else new StartCompression(this, uploadVideoInfo).execute();
            return START_NOT_STICKY;
        } catch (Exception e) {
            stopSelf();
            Log.exception(e);
        }
        return START_NOT_STICKY;
    }

    /**
     * Uploads whatever firstLocalLocation points to, which is the original video if compression
     * failed, and passes that path in both path arguments of uploadFile. The callbacks keep
     * uploadVideoInfo, not a list index, because the list can change while the upload runs.
     */
    public void uploadVideoFile(final UploadVideoInfo uploadVideoInfo) {
        NewFileController.getInstance().uploadFile(uploadVideoInfo.fileToSend.firstLocalLocation, "video", uploadVideoInfo.fileToSend.firstLocalLocation, new NewFileController.UploadResponse() {
            @Override
            public void onSuccess(FileResponse webservicesResponse) {
                // The entry is removed first, so the notification already shows the remaining
                // videos when listeners get the completion event with true.
                handleVideoResponse(uploadVideoInfo.fileToSend.id);
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedUploadComplete, true, uploadVideoInfo.participantJid, uploadVideoInfo.fileToSend);
            }

            @Override
            public void onFailed(String errorMsg) {
                // A failed upload removes the entry from uploadingVideos, like a finished one, and
                // posts the event.
                handleVideoResponse(uploadVideoInfo.fileToSend.id);
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedUploadComplete, false, uploadVideoInfo.participantJid, uploadVideoInfo.fileToSend);
            }
        }, new NewFileController.OnProgress() {
            @Override
            public void onProgress(int progress, long fileSize, long totalBytesUploaded) {
                // The callback's own arguments go unused; handleVideoProgress reads the byte
                // counts back from FilesController.progressFilesValues by file id.
                handleVideoProgress(uploadVideoInfo.fileToSend.id);
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedProgress, uploadVideoInfo.participantJid, uploadVideoInfo.fileToSend.id, uploadVideoInfo.fileToSend.status);
            }
        });
    }

    /**
     * Removes the first entry with the given id, then rebuilds the notification from what is left.
     * No entries stops the service, one restores the per-video text and that video's progress, and
     * several show the count with an indeterminate bar. An unknown id removes nothing but still
     * refreshes the notification.
     */
    public void handleVideoResponse(int fileId) {
        int arraySize = uploadingVideos.size();
        for (int i = 0; i < arraySize; i++) {
            if (uploadingVideos.get(i).fileToSend.id == fileId) {
                // Breaking right after the removal keeps the loop from reading past the shrunken
                // list, since arraySize was taken before the removal.
                uploadingVideos.remove(i);
                break;
            }
        }
        if (uploadingVideos.isEmpty()) {
            stopSelf();
            stopForeground(true);
        } else if (uploadingVideos.size() == 1) {
            String formattedText;
            // status 4: the file is still being compressed
            if (uploadingVideos.get(0).fileToSend.status == 4)
                formattedText = getString(R.string.notification_compressing);
            else formattedText = getString(R.string.notification_uploading);
            String participantName;
            if (uploadingVideos.get(0).broadcast) participantName = getString(R.string.notification_send_broadcast);
            else participantName = uploadingVideos.get(0).participantName;
            formattedText = getString(R.string.notification_send_video_to) + " " + participantName + " (" + formattedText + ")";
            builder.setContentText(formattedText);
            // A remaining video with no progress yet gets an indeterminate bar instead of an empty
            // one.
            builder.setProgress(100, uploadingVideos.get(0).currentProgress, uploadingVideos.get(0).currentProgress == 0);
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(BlaBlaApplication.getInstance());
            notificationManager.notify(4, builder.build());
        } else {
            String formattedText = getString(R.string.notification_send_nu_videos, "" + uploadingVideos.size());
            builder.setContentText(formattedText);
            builder.setProgress(100, 0, true);
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(BlaBlaApplication.getInstance());
            notificationManager.notify(4, builder.build());
        }
    }

    /**
     * Stores the latest percentage for the matching entry and redraws the bar only when that entry
     * is the only video. With several videos the notification keeps its count text, but
     * percentages are still recorded for when one is left.
     */
    public void handleVideoProgress(int fileId) {
        int arraySize = uploadingVideos.size();
        for (int i = 0; i < arraySize; i++) {
            if (uploadingVideos.get(i).fileToSend.id == fileId) {
                FilesController.ProgressStruct progress = FilesController.progressFilesValues.get(fileId);
                if (progress != null)
                    uploadingVideos.get(i).currentProgress = progress.fileSize > 0 ? (int) (progress.bytesSendOrReceived * 100L / progress.fileSize) : 0;
                if (arraySize == 1) {
                    builder.setProgress(100, uploadingVideos.get(i).currentProgress, uploadingVideos.get(i).currentProgress == 0);
                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(BlaBlaApplication.getInstance());
                    notificationManager.notify(4, builder.build());
                }
                break;
            }
        }
    }

    /**
     * Per-request state copied from the start intent, plus the participant's display name and
     * currentProgress, a whole percentage written by handleVideoProgress.
     */
    public static final class UploadVideoInfo {
        public String participantName;
        public String participantJid;
        VideoEditedInfo videoEditedInfo;
        File fileToSend;
        boolean uploadOnly;
        boolean isGroup;
        boolean broadcast;
        private int currentProgress = 0;
    }

    /**
     * Converts one video to its output path on a background thread, then hands it to the service's
     * upload path on the main thread. It holds a reference to the service for the whole
     * conversion.
     */
    public static class StartCompression extends AsyncTask<Void, Void, Void> {
        UploadingVideoService uploadingVideoService;
        UploadVideoInfo uploadVideoInfo;
        final MediaController mediaController = new MediaController();

        public StartCompression(UploadingVideoService uploadingVideoService, UploadVideoInfo uploadVideoInfo) {
            this.uploadingVideoService = uploadingVideoService;
            this.uploadVideoInfo = uploadVideoInfo;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The compress flag and the output path both come from the edit info. The result only
            // decides which file is uploaded, since a failed conversion does not stop the upload.
            boolean hasSucceeded = mediaController.convertVideo(uploadVideoInfo.videoEditedInfo, uploadVideoInfo.videoEditedInfo.compress, new java.io.File(uploadVideoInfo.videoEditedInfo.outputFilePath));
            if (!hasSucceeded) {
                // On failure the file record is pointed back at the original video and update() is
                // called on it, so uploadVideoFile sends the unconverted file.
                uploadVideoInfo.fileToSend.firstLocalLocation = uploadVideoInfo.videoEditedInfo.originalPath;
                uploadVideoInfo.fileToSend.update();
            }
            // The original of a video recorded in the app is deleted only when conversion
            // succeeded, since otherwise it is the file to upload.
            if (hasSucceeded && uploadVideoInfo.videoEditedInfo.videoRecordedInBlaBla) {
                java.io.File file = new java.io.File(uploadVideoInfo.videoEditedInfo.originalPath);
                file.delete();
            }
            // An empty list here means the service has no pending videos, so the converted output
            // is deleted instead of being left on disk.
            if (uploadingVideoService.uploadingVideos.size() == 0) {
                java.io.File file = new java.io.File(uploadVideoInfo.videoEditedInfo.outputFilePath);
                file.delete();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // Runs on the main thread after doInBackground. The edit info's delete() is called
                // whether or not conversion succeeded.
                uploadVideoInfo.videoEditedInfo.delete();
                // This entry is still in the list, because only handleVideoResponse removes
                // entries, so an empty list means it was dropped and no upload follows.
                if (uploadingVideoService.uploadingVideos.size() == 0) {
                    uploadingVideoService.stopSelf();
                    uploadingVideoService.stopForeground(true);
                } else {
                    String formattedText;
                    // With several videos the text shows the count. With only this one it names
                    // the recipient and changes the label from compressing to uploading.
                    if (uploadingVideoService.uploadingVideos.size() > 1) {
                        formattedText = uploadingVideoService.getString(R.string.notification_send_nu_videos, "" + uploadingVideoService.uploadingVideos.size());
                        uploadingVideoService.builder.setContentText(formattedText);
                        uploadingVideoService.builder.setProgress(100, 0, true);
                    } else {
                        String participantName;
                        if (uploadVideoInfo.broadcast) participantName = uploadingVideoService.getString(R.string.notification_send_broadcast);
                        else participantName = uploadVideoInfo.participantName;
                        formattedText = uploadingVideoService.getString(R.string.notification_send_video_to) + " " + participantName + " (" + uploadingVideoService.getString(R.string.notification_uploading) + ")";
                        uploadingVideoService.builder.setContentText(formattedText);
                    }
                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(BlaBlaApplication.getInstance());
                    notificationManager.notify(4, uploadingVideoService.builder.build());
                    Log.normal("Compression has finished, start upload file");
                    uploadingVideoService.uploadVideoFile(uploadVideoInfo);
                }
            } catch (Exception e) {
                Log.exception(e);
            }
        }
    }
}
