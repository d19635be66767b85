/*
 * Reconciles announcements from the web service with those in local storage. Matching local ones
 * are updated, local ones the server no longer lists are deleted, and the remaining local ones
 * followed by brand-new ones are passed through onReceivedAnnouncement. That method makes sure
 * each announcement's media file is on disk, inserts new announcements, and either posts an in-app
 * notification or builds a system notification. Storage inserts and updates from these paths are
 * handed to a shared LooperExecutor, which is started once when the class loads.
 */
package com.mitevan.controller;

import com.mitevan.R;
import com.mitevan.controller.WebRTCPackage.LooperExecutor;
import com.mitevan.data.room.model.Announcement;
import com.mitevan.utilities.Log;
import com.mitevan.utilities.NotificationCenter;
import com.mitevan.view.BlaBlaActivity;
import com.mitevan.view.BlaBlaApplication;

import java.io.File;
import java.util.ArrayList;

public class AnnouncementController {

    /**
     * requestStart runs in the static block, so the executor is started before any method of this
     * class can hand it work.
     */
    private static final LooperExecutor databaseExecutor = new LooperExecutor();

    static {
        databaseExecutor.requestStart();
    }

    public static ArrayList<Announcement> getRemoteAnnouncements() {

        ArrayList<Announcement> newAnnouncements = new ArrayList<>();

        // This runs before the local list is read, so whatever it removes never appears in
        // localAnnouncements.
        Announcement.deleteUpdateAnnouncements();

        ArrayList<Announcement> announcementsResult = new ArrayList<>();

        ArrayList<Announcement> localAnnouncements = Announcement.getAllAnnouncement();
        ArrayList<Announcement> remoteAnnouncements = WebserviceController.getInstance().getAllAnnouncements();

        boolean exist;
        // Remote and local entries are matched by announcementId. A match gets the server's text,
        // call-to-action, file name and domain and is saved; its fileType, fileStatus, type and
        // secondFileName stay as stored locally.
        for (Announcement remoteAnnouncement : remoteAnnouncements) {
            exist = false;
            for (Announcement localAnnouncement : localAnnouncements) {
                if (localAnnouncement.announcementId.equals(remoteAnnouncement.announcementId)) {
                    exist = true;
                    localAnnouncement.body = remoteAnnouncement.body;
                    localAnnouncement.callToActionName = remoteAnnouncement.callToActionName;
                    localAnnouncement.callToActionUrl = remoteAnnouncement.callToActionUrl;
                    localAnnouncement.title = remoteAnnouncement.title;
                    localAnnouncement.subTitle = remoteAnnouncement.subTitle;
                    localAnnouncement.fileName = remoteAnnouncement.fileName;
                    localAnnouncement.domain = remoteAnnouncement.domain;
                    localAnnouncement.update();
                    break;
                }
            }

            if (!exist)
                newAnnouncements.add(remoteAnnouncement);

        }


        ArrayList<Announcement> removedAnnouncements = new ArrayList<>();

        // Second pass in the other direction: any local announcement the server no longer returns
        // is deleted.
        for (Announcement localAnnouncement : localAnnouncements) {

            boolean existServer = false;

            for (Announcement remoteAnnouncement : remoteAnnouncements) {

                if (localAnnouncement.announcementId.equals(remoteAnnouncement.announcementId)) {
                    existServer = true;
                    break;
                }

            }

            // Deleted from storage and left out of the announcements passed on below.
            if (!existServer) {
                localAnnouncement.delete();
                removedAnnouncements.add(localAnnouncement);
            }
        }

        // The deleted entries are dropped so they are not passed on below.
        localAnnouncements.removeAll(removedAnnouncements);

        for (Announcement localAnnouncement : localAnnouncements) {
            // Known announcements use showNotification false, so they are neither inserted again
            // nor announced.
            Announcement announcement = onReceivedAnnouncement(localAnnouncement, false);
            if (announcement != null)
                announcementsResult.add(announcement);
        }

        for (int i = 0; i < newAnnouncements.size(); i++) {
            // New announcements come after the known ones in the result; showNotification true
            // makes onReceivedAnnouncement insert them and notify.
            Announcement announcement = onReceivedAnnouncement(newAnnouncements.get(i), true);
            if (announcement != null)
                announcementsResult.add(announcement);
        }

        return announcementsResult;
    }

    /**
     * Offline path: every stored announcement is passed through onReceivedAnnouncement without
     * notifying, and only those ready for display are returned.
     */
    public static ArrayList<Announcement> getLocalAnnouncements() {

        ArrayList<Announcement> localAnnouncements = Announcement.getAllAnnouncement();
        Announcement announcement;
        ArrayList<Announcement> newAnnouncements = new ArrayList<>();

        for (int i = 0; i < localAnnouncements.size(); i++) {
            announcement = onReceivedAnnouncement(localAnnouncements.get(i), false);
            if (announcement != null)
                newAnnouncements.add(announcement);
        }

        return newAnnouncements;
    }

    /**
     * Returns the announcement when it is ready to show: its media file is already on disk, or
     * fileType 2 needs no file. Returns null while a download is pending and for any other
     * fileType. A pending download reports completion later through didDownloadAnnouncement. With
     * showNotification true the announcement is inserted in every handled branch.
     */
    public static Announcement onReceivedAnnouncement(final Announcement announcement, final boolean showNotification) {

        final NotificationHandler notificationHandler = new NotificationHandler();

        if (announcement.fileType == 0) {

            // The local name is the part after the last "/", e.g. "media/promo.jpg" gives
            // "promo.jpg"; a name without "/" is used whole because lastIndexOf returns -1.
            final File file = new File(FilesController.sdCardDirectory + FilesController.BLABLA_PATH + FilesController.ANNOUNCEMENTS_PATH +
                    File.separator + announcement.fileName.substring(announcement.fileName.lastIndexOf("/") + 1));

            // fileStatus 0 with the file present means it is complete. Anything else is marked 2
            // before the insert, so a new row is saved as pending and onSuccess later updates it
            // to 0.
            if (announcement.fileStatus == 0 && file.exists()) {
                announcement.fileStatus = 0;
                if (showNotification)
                    databaseExecutor.execute(announcement::insert);
                return announcement;
            } else
                announcement.fileStatus = 2;

            if (showNotification)
                databaseExecutor.execute(announcement::insert);

            FileController.getInstance().downloadFile(announcement.domain, announcement.fileName, file, null, new FileController.DownloadResponse() {
                @Override
                public void onSuccess(String downloadedFile) {
                    announcement.fileStatus = 0;
                    databaseExecutor.execute(announcement::update);
                    NotificationCenter.getInstance().postNotificationName(NotificationCenter.didDownloadAnnouncement, announcement);

                    if (showNotification) {
                        // While the activity is running, the announcement goes to in-app
                        // listeners; otherwise a system notification is built using the downloaded
                        // file as its image.
                        if (BlaBlaActivity.isRunning)
                            NotificationCenter.getInstance().postNotificationName(NotificationCenter.didPushAnnouncement, announcement);
                        else {
                            notificationHandler.generateNewAnnouncementNotification(BlaBlaApplication.getInstance().getApplicationContext(), announcement,
                                    file.getPath(), getServiceTypeIcon(announcement.type));
                        }

                    }

                }

                @Override
                public void onFailed(String error) {

                    // The partial file is deleted, so a later call finds it missing and starts the
                    // download again.
                    file.delete();
                    Log.normal("ANNOUNCEMENT ", announcement.domain + File.separator + announcement.fileName + " " + error);
                    Log.normal("Failed Download File", file.getAbsolutePath());

                }
            }, null);
        } else if (announcement.fileType == 1) {

            // fileName names the video, whose status controls readiness; secondFileName names the
            // image used for the notification.
            final File imageFile = new File(FilesController.sdCardDirectory + FilesController.BLABLA_PATH + FilesController.ANNOUNCEMENTS_PATH +
                    File.separator + announcement.secondFileName.substring(announcement.secondFileName.lastIndexOf("/") + 1));

            final File videoFile = new File(FilesController.sdCardDirectory + FilesController.BLABLA_PATH + FilesController.ANNOUNCEMENTS_PATH +
                    File.separator + announcement.fileName.substring(announcement.fileName.lastIndexOf("/") + 1));

            if (announcement.fileStatus == 0 && videoFile.exists()) {
                announcement.fileStatus = 0;
                if (showNotification)
                    databaseExecutor.execute(announcement::insert);

                return announcement;
            } else
                announcement.fileStatus = 2;

            if (showNotification)
                databaseExecutor.execute(announcement::insert);

            FileController.getInstance().downloadFile(announcement.domain, announcement.fileName, videoFile, null, new FileController.DownloadResponse() {
                @Override
                public void onSuccess(String downloadedFile) {

                    announcement.fileStatus = 0;
                    databaseExecutor.execute(announcement::update);
                    NotificationCenter.getInstance().postNotificationName(NotificationCenter.didDownloadAnnouncement, announcement);

                    if (showNotification) {
                        if (BlaBlaActivity.isRunning)
                            NotificationCenter.getInstance().postNotificationName(NotificationCenter.didPushAnnouncement, announcement);
                        else {
                            notificationHandler.generateNewAnnouncementNotification(BlaBlaApplication.getInstance().getApplicationContext(), announcement,
                                    imageFile.getPath(), getServiceTypeIcon(announcement.type));
                        }
                    }

                }

                @Override
                public void onFailed(String error) {
                    videoFile.delete();
                    Log.normal(announcement.domain + File.separator + announcement.fileName);
                    Log.normal("Failed Download File", videoFile.getAbsolutePath());
                }
            }, null);

            // The image is fetched without callbacks only when it is missing, so its result never
            // changes fileStatus.
            if (!imageFile.exists()) {
                FileController.getInstance().downloadFile(announcement.domain, announcement.secondFileName, imageFile,
                        null, null, null);
            }


        } else if (announcement.fileType == 2) {


            // Announcements with fileType 2 carry no media, so they are returned at once, after
            // inserting and notifying when showNotification is true.
            if (showNotification) {
                databaseExecutor.execute(announcement::insert);
                if (BlaBlaActivity.isRunning)
                    NotificationCenter.getInstance().postNotificationName(NotificationCenter.didPushAnnouncement, announcement);
                else {
                    notificationHandler.generateNewAnnouncementNotification(BlaBlaApplication.getInstance().getApplicationContext(), announcement,
                            null, getServiceTypeIcon(announcement.type));
                }
            }

            return announcement;
        }

        return null;
    }


    /**
     * The storage call is queued on the executor instead of running on the caller's thread.
     */
    public static void updateSeen() {
        databaseExecutor.execute(Announcement::updateSeen);
    }

    /**
     * Service type 3 maps to the service-up icon, 4 to service-down and 2 to news; any other value
     * falls back to the offers icon.
     */
    public static int getServiceTypeIcon(int serviceType) {
        if (serviceType == 3) {
            return R.drawable.ic_announcements_service_up_white;
        } else if (serviceType == 4) {
            return R.drawable.ic_announcements_service_down_white;
        } else if (serviceType == 2) {
            return R.drawable.ic_announcements_news_white;
        } else {
            return R.drawable.announcements_offers;
        }
    }


}
