/*
 * Runs video sends as a foreground service: each start command describes one video, which is
 * queued in uploadingVideos, optionally compressed on a background task, encrypted, and handed to
 * NewFileController for upload. StartCompression calls back into uploadVideo once conversion ends,
 * and the upload callbacks feed progress, completion and failure into the queue and into
 * NotificationCenter events. One notification with id 4 is shared by every queued video. It shows
 * the video's name and a progress bar when one video is queued, and a count with an indeterminate
 * bar otherwise. The service stops itself once completions, failures or didReceivedCancelUpload
 * events leave the queue empty.
 */
package com.mitevan.view;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.mitevan.R;
import com.mitevan.controller.ChatController.ChatController;
import com.mitevan.controller.ContactsController;
import com.mitevan.controller.FilesController;
import com.mitevan.controller.NewFileController;
import com.mitevan.controller.security.EncryptionController;
import com.mitevan.model.BroadCastMember;
import com.mitevan.model.MediaFile;
import com.mitevan.data.api.model.FileResponse;
import com.mitevan.model.XmppMessage;
import com.mitevan.utilities.Log;
import com.mitevan.utilities.NotificationCenter;
import com.mitevan.utilities.video.MediaController;
import com.mitevan.utilities.video.VideoEditedInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class NewUploadingVideoService extends Service implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Shared notification builder, created by the first queued video in onStartCommand and
     * rewritten by every later status change; the other methods assume it has already been set.
     */
    private NotificationCompat.Builder builder = null;
    /**
     * Videos now being compressed or uploaded, matched by fileToSend.id; its size decides whether
     * the notification shows one video's details or a count.
     */
    ArrayList<UploadVideoInfo> uploadingVideos = new ArrayList<>();
    Handler handler;

    /**
     * Holder class: INSTANCE is built by plain construction the first time getInstance touches
     * Loader, so it is a separate object from any instance the system creates to run
     * onStartCommand.
     */
    private static class Loader{
        static NewUploadingVideoService INSTANCE = new NewUploadingVideoService();
    }

    public static NewUploadingVideoService getInstance() {
        return Loader.INSTANCE;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; callers start the service with an Intent carrying the extras
        // read in onStartCommand.
        return null;
    }

    /**
     * Queues one video per start command. It reads the extras, drops repeats by file id, resolves
     * the display name and refreshes the foreground notification, then either compresses first or
     * uploads directly. Every path returns START_NOT_STICKY, so the system does not recreate the
     * service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            final UploadVideoInfo uploadVideoInfo = new UploadVideoInfo();
            uploadVideoInfo.videoEditedInfo = intent.getParcelableExtra("videoEditedInfo");
            uploadVideoInfo.fileToSend = (MediaFile) intent.getSerializableExtra("file");
            uploadVideoInfo.uploadOnly = intent.getBooleanExtra("uploadOnly",false);
            // messageType defaults to 1 and broadcast to 0 when those extras are absent.
            uploadVideoInfo.type = intent.getIntExtra("messageType",1);
            uploadVideoInfo.broadcast = intent.getIntExtra("broadcast",0);
            uploadVideoInfo.participantJid = intent.getStringExtra("participantJid");
            uploadVideoInfo.pathFileToUpload = intent.getStringExtra("pathFileToUpload");
            uploadVideoInfo.xmppId = intent.getStringExtra("xmppId");

            // A second start for a file id already in the queue is ignored, so the same queued
            // video is not compressed or uploaded twice at once.
            for(int i=0; i<uploadingVideos.size(); i++) {
                if(uploadVideoInfo.fileToSend.id == (uploadingVideos.get(i).fileToSend.id)) {
                    return Service.START_NOT_STICKY;
                }
            }

            // broadcast == 3 marks a broadcast send; each member gets its own message
            if(uploadVideoInfo.broadcast == 3) {
                uploadVideoInfo.members = ContactsController.getInstance()
                        .getBroadcastMembersAsParticipants(uploadVideoInfo.participantJid);
                // One message per broadcast member is created under the file id and the given
                // xmppId, and all of them are inserted in one batch before any upload starts.
                ArrayList<XmppMessage> membersMessages = ChatController.getInstance()
                        .createXmppMessagesForBroadCast(String.valueOf(uploadVideoInfo.fileToSend.id)
                                , uploadVideoInfo.members, 7,uploadVideoInfo.xmppId);
                XmppMessage.insertMultiple(membersMessages);
            }

            // Display name for the notification: the broadcast name, the group name for type 2, or
            // the contact name for type 1; any other type leaves participantName null.
            if(uploadVideoInfo.broadcast == 3) {
                uploadVideoInfo.participantName = ContactsController.getInstance().broadCasts
                        .get(uploadVideoInfo.participantJid).name;
            } else if(uploadVideoInfo.type == 2) {
                uploadVideoInfo.participantName = ContactsController.getInstance().getGroup(uploadVideoInfo
                        .participantJid).name;
            } else if(uploadVideoInfo.type == 1) {
                uploadVideoInfo.participantName = ContactsController.getInstance().getContactFromLocalArray(
                        uploadVideoInfo.participantJid).name;
            }

            // With nothing to compress and no upload-only flag, a first video is rejected and the
            // service stops. If other videos are already queued, the same request is accepted and
            // goes straight to uploadVideo below.
            if(!uploadVideoInfo.uploadOnly && uploadVideoInfo.videoEditedInfo == null
                    && uploadingVideos.size() == 0 ) {
                stopSelf();
                return START_NOT_STICKY;
            }
            uploadingVideos.add(uploadVideoInfo);
            Log.normal("start video service");

            // The first queued video sets up the builder with its own name and phase, uploading
            // when uploadOnly and compressing otherwise; later videos only switch the text to the
            // queue count, for example 2 videos.
            if(builder == null) {
                builder = new NotificationCompat.Builder(BlaBlaApplication.getInstance());
                builder.setSmallIcon(android.R.drawable.stat_sys_upload);
                builder.setWhen(System.currentTimeMillis());
                builder.setContentTitle("BlaBla Connect");
                builder.setTicker("BlaBla Connect");
                String participantName;
                if(uploadVideoInfo.broadcast == 3
                        || uploadVideoInfo.broadcast == 3) {
                    participantName = getString(R.string.notification_send_broadcast);
                } else {
                    participantName = uploadVideoInfo.participantName;
                }
                if(uploadVideoInfo.uploadOnly) {
                    builder.setContentText(getString(R.string.notification_send_video_to) + " " +
                            participantName + " (" + getString(R.string.notification_uploading) + ")");
                } else {
                    builder.setContentText(getString(R.string.notification_send_video_to) + " " +
                            participantName + " (" + getString(R.string.notification_compressing) + ")");
                }
            } else {
                builder.setContentText(getString(R.string.notification_send_nu_videos, ""+uploadingVideos
                        .size()));
            }
            // Each new video starts at 0, so the bar stays indeterminate until progress arrives.
            uploadVideoInfo.currentProgress = 0;
            builder.setProgress(100, 0, true);
            PendingIntent pendingIntent;
            // A single video opens its chat from the notification, with chatType 2 or 3 copied
            // from message type 2 or 3 and 1 otherwise; with several videos the home activity gets
            // only the messageNotification flag. Request code 4 with FLAG_UPDATE_CURRENT means
            // each call replaces the extras of the previous pending intent.
            if(uploadingVideos.size() == 1) {
                int chatType = 1;
                if (uploadVideoInfo.type == 2) {
                    chatType = 2;
                }
                if (uploadVideoInfo.type == 3) {
                    chatType = 3;
                }
                Intent intent1 = new Intent(this, BlaBlaHome.class);
                intent1.putExtra("sendMessage", true);
                intent1.putExtra("chatType", chatType);
                intent1.putExtra("messageType", uploadVideoInfo.type);
                intent1.putExtra("participant", uploadVideoInfo.participantJid);
                pendingIntent = PendingIntent.getActivity(this, 4, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                Intent intent1 = new Intent(this, BlaBlaHome.class);
                intent1.putExtra("messageNotification", true);
                pendingIntent = PendingIntent.getActivity(this, 4, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            builder.setContentIntent(pendingIntent);
            // startForeground and notify share id 4, so every later notify(4, ...) call updates
            // the foreground notification itself.
            startForeground(4, builder.build());
            NotificationManagerCompat.from(BlaBlaApplication.getInstance()).notify(4, builder.build());

            // StartCompression calls uploadVideo when compression is done; upload-only requests
            // and requests without edit info upload at once.
            if(!uploadVideoInfo.uploadOnly && uploadVideoInfo.videoEditedInfo != null) {
                StartCompression startCompression = new StartCompression(this,uploadVideoInfo);
                startCompression.execute();
            } else {
                uploadVideo(uploadVideoInfo);
            }
        } catch (Exception e) {
            stopSelf();
            Log.exception(e);
        }
        return Service.START_NOT_STICKY;
    }


    /**
     * Marks the file as status 3, encrypts it with its fileKey and uploads the result. encrypted
     * is true when encryptFile returned a different path, which means a separate encrypted file
     * exists; both callbacks delete that file.
     */
    public void uploadVideo(final UploadVideoInfo uploadVideoInfo) {
        uploadVideoInfo.fileToSend.status = 3;
        final String pathToUploadFrom = EncryptionController.getInstance().encryptFile(uploadVideoInfo
                .fileToSend.firstLocalLocation ,uploadVideoInfo.fileToSend.fileKey);
        final boolean encrypted = !pathToUploadFrom.equals(uploadVideoInfo.fileToSend
                .firstLocalLocation);
        NewFileController.getInstance().uploadFile(pathToUploadFrom,
                "", uploadVideoInfo.fileToSend.firstLocalLocation,
                new NewFileController.UploadResponse() {
        @Override
        public void onSuccess(FileResponse response) {
            if(encrypted) {
                new File(pathToUploadFrom).delete();
            }
            // On success the server location and size are stored and status 1 is set. The file is
            // saved before listeners are told, and updateNotification then removes the entry by
            // id.
            uploadVideoInfo.fileToSend.remoteLocation = response.location;
            uploadVideoInfo.fileToSend.status = 1;
            uploadVideoInfo.fileToSend.fileSize = response.fileSize;
            // remoteImageId joins a random number from 0 to 9999 with the current epoch
            // milliseconds as text; for example 42 and 1234567890123 give "421234567890123".
            uploadVideoInfo.fileToSend.remoteImageId = "" + (new Random().nextInt(10000)) + new Date().getTime();
            // duration is held as milliseconds in text and turned into whole seconds, so "90500"
            // becomes "90".
            if (uploadVideoInfo.fileToSend.duration != null) {
                uploadVideoInfo.fileToSend.duration = "" + (Integer.parseInt(uploadVideoInfo.fileToSend.duration) / 1000);
            }
            uploadVideoInfo.fileToSend.update();
            NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedUploadComplete,
                    true,uploadVideoInfo.participantJid, uploadVideoInfo.fileToSend);
            updateNotification(uploadVideoInfo.fileToSend.id);
        }

        @Override
        public void onFailed(String errorString) {
            if(encrypted) {
                new File(pathToUploadFrom).delete();
            }
            // On failure the entry is removed through cancelUpload, which also refreshes or stops
            // the notification. Then status 6 is saved and false is reported to listeners.
            cancelUpload(uploadVideoInfo.fileToSend.id);
            uploadVideoInfo.fileToSend.status = 6;
            uploadVideoInfo.fileToSend.update();
            NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedUploadComplete,
                    false, uploadVideoInfo.participantJid, uploadVideoInfo.fileToSend);
        }
    },new NewFileController.OnProgress() {
        @Override
        public void onProgress(int progress,long bytes,long totalBytes) {
            // Each progress report goes to the notification, to the shared byte counts in
            // FilesController.progressFilesValues keyed by file id, and to listeners as a
            // didReceivedProgress event.
            onUploadProgressUpdated(progress,uploadVideoInfo.fileToSend.id);
            FilesController.progressFilesValues.put(uploadVideoInfo.fileToSend.id, new FilesController
                    .ProgressStruct(bytes, totalBytes));
            NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedProgress,
                    uploadVideoInfo.participantJid, uploadVideoInfo.fileToSend.id, 3);
        }
    });
}

    /**
     * Only didReceivedCancelUpload is registered; its first argument is the file id to drop from
     * the queue.
     */
    @Override
    public void didReceivedNotification(int id, Object... args) {
        if(id == NotificationCenter.didReceivedCancelUpload) {
           cancelUpload((int) args[0]);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering here and removing in onDestroy ties the observer to the service's lifetime.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didReceivedCancelUpload);
        Log.normal("onCreate Upload File service");
        handler = new Handler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didReceivedCancelUpload);
        stopForeground(true);
    }

    /**
     * Called after a successful upload. It removes the first entry with this id, then stops the
     * service when the queue is empty, or else redraws the shared notification for the videos that
     * remain.
     */
    public void updateNotification(int fileId) {
        int size = uploadingVideos.size();
        for(int i=0; i<size; i++) {
            if(uploadingVideos.get(i).fileToSend.id == fileId) {
                uploadingVideos.remove(i);
                break;
            }
        }
        if(uploadingVideos.isEmpty()) {
            stopSelf();
            stopForeground(true);
        } else {
            // With one video left, its name, phase and own progress are shown; for example
            // currentProgress 0 gives an indeterminate bar and 60 gives a bar at 60 of 100.
            if(uploadingVideos.size() == 1) {
                String status;
                // status 4 means the video is still being compressed
                if(uploadingVideos.get(0).fileToSend.status == 4) {
                    status = getString(R.string.notification_compressing);
                } else {
                    status = getString(R.string.notification_uploading);
                }
                String participantName;
                if(uploadingVideos.get(0).broadcast == 3) {
                    participantName = getString(R.string.notification_send_broadcast);
                } else {
                    participantName = uploadingVideos.get(0).participantName;
                }
                builder.setContentText(getString(R.string.notification_send_video_to) + " " + participantName + " ("
                        + status + ")");
                builder.setProgress(100, uploadingVideos.get(0).currentProgress,
                        uploadingVideos.get(0).currentProgress == 0);
                NotificationManagerCompat.from(BlaBlaApplication.getInstance()).notify(4, builder.build());
            }else {
                builder.setContentText(getString(R.string.notification_send_nu_videos, ""+uploadingVideos
                        .size()));
                builder.setProgress(100, 0, true);
                NotificationManagerCompat.from(BlaBlaApplication.getInstance()).notify(4, builder.build());
            }
        }
    }

    /**
     * Stores the percent on the matching entry. The bar is redrawn only when that entry is the
     * only queued video, because several videos show a count with an indeterminate bar. An unknown
     * id changes nothing.
     */
    public void onUploadProgressUpdated(int progress, int fileId) {
        int size = uploadingVideos.size();
        for(int i=0;i<size; i++) {
            if(uploadingVideos.get(i).fileToSend.id != fileId) {
                continue;
            }
            uploadingVideos.get(i).currentProgress = progress;
            if(size == 1) {
                builder.setProgress(100, uploadingVideos.get(i).currentProgress,
                        uploadingVideos.get(i).currentProgress == 0);
                NotificationManagerCompat.from(BlaBlaApplication.getInstance()).notify(4, builder.build());
            }
            break;
        }
    }

    /**
     * Removes the entry with this id and redraws the notification the same way updateNotification
     * does, but only when something was removed, so a cancel for an unknown or finished id has no
     * effect. StartCompression checks the queue afterwards and skips uploading a removed video.
     */
    public void cancelUpload(int fileId) {
        boolean deleted = false;
        int size = uploadingVideos.size();
        for(int i=0; i<size; i++) {
            if(uploadingVideos.get(i).fileToSend.id == fileId) {
                uploadingVideos.remove(i);
                deleted = true;
                break;
            }
        }
        if(deleted) {
            if (uploadingVideos.isEmpty()) {
                stopSelf();
                stopForeground(true);
            } else {
                if (uploadingVideos.size() == 1) {
                    String status;
                    if (uploadingVideos.get(0).fileToSend.status == 4) {
                        status = getString(R.string.notification_compressing);
                    } else {
                        status = getString(R.string.notification_uploading);
                    }
                    String participantName;
                    if (uploadingVideos.get(0).broadcast == 3) {
                        participantName = getString(R.string.notification_send_broadcast);
                    } else {
                        participantName = uploadingVideos.get(0).participantName;
                    }
                    builder.setContentText(getString(R.string.notification_send_video_to) + " " + participantName + " ("
                            + status + ")");
                    builder.setProgress(100, uploadingVideos.get(0).currentProgress,
                            uploadingVideos.get(0).currentProgress == 0);
                    NotificationManagerCompat.from(BlaBlaApplication.getInstance()).notify(4, builder.build());
                } else {
                    builder.setContentText(getString(R.string.notification_send_nu_videos, "" + uploadingVideos
                            .size()));
                    builder.setProgress(100, 0, true);
                    NotificationManagerCompat.from(BlaBlaApplication.getInstance()).notify(4, builder.build());
                }
            }
        }
    }


    /**
     * Per-video state kept in the queue from the start command through compression and upload. It
     * does not override equals, so contains in StartCompression matches the exact object; members
     * is filled only for broadcasts.
     */
    public static final class UploadVideoInfo {
        VideoEditedInfo videoEditedInfo;
        com.mitevan.model.File fileToSend;
        public String participantName, participantJid;
        int type;
        boolean uploadOnly;
        /**
         * Last reported upload progress, drawn by setProgress against a maximum of 100.
         */
        private int currentProgress = 0;
        String pathFileToUpload;
        int broadcast;
        ArrayList<BroadCastMember> members;
        String xmppId;
    }

    /**
     * Background compression for one video: doInBackground converts it off the main thread, and
     * onPostExecute, back on the main thread, either uploads the result or finishes cleanup after
     * a cancel.
     */
    public static class StartCompression extends AsyncTask<Void, Void, Void> {
        final MediaController mediaController = new MediaController();
        UploadVideoInfo uploadVideoInfo;
        NewUploadingVideoService uploadingVideoService;

        public StartCompression(NewUploadingVideoService uploadingVideoService
                , UploadVideoInfo uploadVideoInfo) {
            this.uploadingVideoService = uploadingVideoService;
            this.uploadVideoInfo = uploadVideoInfo;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // When conversion fails, the original file becomes the saved upload source, so the
            // video is still sent uncompressed.
            boolean encoded = mediaController.convertVideo(uploadVideoInfo.videoEditedInfo,
                    uploadVideoInfo.videoEditedInfo.compress,
                    new File(uploadVideoInfo.videoEditedInfo.outputFilePath));
            if (!encoded) {
                uploadVideoInfo.fileToSend.firstLocalLocation = uploadVideoInfo.videoEditedInfo.originalPath;
                uploadVideoInfo.fileToSend.update();
            }
            // nothing left to upload, so the compressed output is not needed
            if (uploadingVideoService.uploadingVideos.size() == 0) {
                File file = new File(uploadVideoInfo.videoEditedInfo.outputFilePath);
                file.delete();
            }
            uploadVideoInfo.videoEditedInfo.delete();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // A video no longer queued was cancelled during compression, so it is not
                // uploaded; with an empty queue the service stops.
                if (!uploadingVideoService.uploadingVideos.contains(uploadVideoInfo)) {
                    if (uploadingVideoService.uploadingVideos.size() == 0) {
                        uploadingVideoService.stopSelf();
                        uploadingVideoService.stopForeground(true);
                    }
                } else {
                    String participantName;
                    // Notification text for the phase change: a count when several videos are
                    // queued, otherwise this video's name with the uploading phase.
                    if (uploadingVideoService.uploadingVideos.size() > 1) {
                        uploadingVideoService.builder.setContentText
                                (uploadingVideoService.getString(R.string.notification_send_nu_videos
                                        , "" + uploadingVideoService.uploadingVideos.size()));
                        uploadingVideoService.builder.setProgress(100, 0, true);
                    } else {
                        if(uploadVideoInfo.broadcast == 3) {
                            participantName = uploadingVideoService.getString(R.string.notification_send_broadcast);
                        } else {
                            participantName = uploadVideoInfo.participantName;
                        }

                        uploadingVideoService.builder.setContentText(uploadingVideoService
                                .getString(R.string.notification_send_video_to) + " " + participantName + " ("
                                + uploadingVideoService.getString(R.string.notification_uploading) + ")");

                    }
                    NotificationManagerCompat.from(BlaBlaApplication.getInstance())
                            .notify(4, uploadingVideoService.builder.build());

                    Log.normal("Compression has finished, start upload file");
                    uploadingVideoService.uploadVideo(uploadVideoInfo);
                }
            } catch (Exception e) {
                Log.exception(e);
            }
        }
    }
}
