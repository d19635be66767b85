package com.mitevan.controller.ChatController;

import a_vcard.android.syncml.pim.vcard.ContactStruct;
import android.content.Intent;
import android.util.Base64;
import com.mitevan.controller.FilesController;
import com.mitevan.controller.NewFileController;
import com.mitevan.controller.security.EncryptionController;
import com.mitevan.model.VcardFile;
import com.mitevan.model.WebservicesModel.FileResponse;
import com.mitevan.model.XmppMessage;
import com.mitevan.utilities.BlaBlaPreferences;
import com.mitevan.utilities.NotificationCenter;
import com.mitevan.utilities.video.MediaController;
import com.mitevan.utilities.video.VideoEditedInfo;
import com.mitevan.view.BlaBlaApplication;
import com.mitevan.view.NewUploadingVideoService;
import java.util.Date;
import java.util.Random;

public class ChatController implements ChatListener {

    public void downloadVoiceMessage(final XmppMessage downloadedMessage) {
        // Status 2 is stored before the transfer starts, and the progress callback forwards
        // whatever status is current.
        downloadedMessage.mediaContent.status = 2;
        downloadedMessage.mediaContent.update();

        EncryptionController.EncryptionContent encryptionContent = EncryptionController.getInstance().getMessageKeyFromGid(downloadedMessage.generatedId, downloadedMessage.participant);
        // The name is the current time plus a random suffix below 99999, for example
        // 1700000000000_4821. The encrypted and final files share it and differ only in the Enc_
        // or VM_ prefix.
        String imageName = System.currentTimeMillis() + "_" + new Random().nextInt(99999);
        String localEncryptedLocation = FilesController.BLABLA_PATH + FilesController.VOICE_MESSAGES_PATH + java.io.File.separator + "Enc_" + imageName + ".3GP";
        String localCompletePath = FilesController.BLABLA_PATH + FilesController.VOICE_MESSAGES_PATH + java.io.File.separator + "VM_" + imageName + ".3GP";

        // encrypted downloads go to a temporary file and are decrypted into the final path
        java.io.File file;
        // Whether the file needs decryption is decided by the generated ID stored with the message
        // key. The download target is chosen here, before the transfer starts.
        if (ChatUtilities.fileNeedsDecryption(encryptionContent.generatedID)) {
            file = new java.io.File(FilesController.sdCardDirectory + localEncryptedLocation);
        } else {
            file = new java.io.File(FilesController.sdCardDirectory + localCompletePath);
        }

        // The anonymous callback needs an effectively final reference, and file is assigned in two
        // branches.
        final java.io.File finalFile = file;
        NewFileController.getInstance().downloadFile("files.mitevan.com", downloadedMessage.mediaContent.remoteLocation, file, downloadedMessage.mediaContent.fileSize, new NewFileController.DownloadResponse() {
            @Override
            public void onSuccess(String filePath) {
                if (filePath == null) {
                    downloadedMessage.mediaContent.status = 6;
                } else {
                    // The download landed in the temporary Enc_ file when decryption was needed,
                    // and this writes the playable VM_ file at localCompletePath.
                    EncryptionController.getInstance().decryptFile(finalFile.getAbsolutePath(), FilesController.sdCardDirectory + localCompletePath, encryptionContent.messageKey);

                    // For voice messages the stored local path includes sdCardDirectory. Image,
                    // thumbnail and vCard downloads store only the relative part.
                    downloadedMessage.mediaContent.firstLocalLocation = FilesController.sdCardDirectory + localCompletePath;
                    downloadedMessage.mediaContent.status = 1;
                    // Called after firstLocalLocation is set, so it reads the file that was just
                    // decrypted.
                    downloadedMessage.mediaContent.getWaveBytes();

                }
                downloadedMessage.mediaContent.update();
                // Success and failure both post didReceiveDownloadComplete. Listeners tell them
                // apart by mediaContent.status, which is 1 or 6.
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceiveDownloadComplete, downloadedMessage);

            }

            @Override
            public void onFailed(String errorMessage) {
                downloadedMessage.mediaContent.status = 6;
                downloadedMessage.mediaContent.update();
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceiveDownloadComplete, downloadedMessage);
            }
        }, new NewFileController.OnProgress() {
            @Override
            public void onProgress(int status, long totalBytes, long uploadBytes) {
                NewFileController.publishProgress(downloadedMessage.mediaContent.id, totalBytes, downloadedMessage.participant, downloadedMessage.mediaContent.status, uploadBytes);
            }
        });
    }

    /**
     * Downloads the image thumbnail into internal storage under absolutePath. When it succeeds and
     * auto-download is on, it goes on to download the full image.
     */
    private void downloadThumbFileImage(final XmppMessage message) {
        // The preference is read once, before the download, so a change made during the transfer
        // does not affect this chain.
        boolean autoDownload = BlaBlaPreferences.getInstance().checkForAutoDownload();

        String imageName = System.currentTimeMillis() + "_" + new Random().nextInt(99999);
        String localEncryptedLocation = FilesController.BLABLA_PATH + FilesController.IMAGES_PATH + java.io.File.separator + "Enc_" + imageName + ".jpg";
        String localCompletePath = FilesController.BLABLA_PATH + FilesController.IMAGES_PATH + java.io.File.separator + "IMG_" + imageName + ".jpg";

        final EncryptionController.EncryptionContent encryptionContent = EncryptionController.getInstance().getMessageKeyFromGid(message.generatedId, message.participant);
        final java.io.File file;
        if (ChatUtilities.fileNeedsDecryption(encryptionContent.generatedID)) {
            file = new java.io.File(FilesController.absolutePath + localEncryptedLocation);
        } else {
            file = new java.io.File(FilesController.absolutePath + localCompletePath);
        }

        NewFileController.getInstance().downloadFile("files.mitevan.com", message.mediaContent.secondRemoteLocation, file, message.mediaContent.fileSize, new NewFileController.DownloadResponse() {
            @Override
            public void onSuccess(String photoPath) {
                if (photoPath == null) {
                    message.mediaContent.status = 6;
                    message.mediaContent.update();
                } else {
                    EncryptionController.getInstance().decryptFile(file.getAbsolutePath(), FilesController.absolutePath + localCompletePath, encryptionContent.messageKey);
                    // Only the relative path is stored. Readers prepend
                    // FilesController.absolutePath.
                    message.mediaContent.secondLocalLocation = localCompletePath;
                    NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceiveDownloadComplete, message);
                    message.mediaContent.update();
                    if (autoDownload) {
                        downloadImageFile(message);
                    }
                }
            }

            // A failed thumbnail download leaves status and stored paths unchanged and posts no
            // notification.
            @Override
            public void onFailed(String errorMessage) {

            }
        }, null);
    }

    /**
     * Downloads the video thumbnail and, if auto-download is on when it finishes, the video
     * itself. The return value is always false, so callers cannot use it to detect success.
     */
    private boolean downloadThumbFileVideo(final XmppMessage message) {
        String imageName = System.currentTimeMillis() + "_" + new Random().nextInt(99999);
        String localEncryptedLocation = FilesController.BLABLA_PATH + FilesController.VIDEO_PICTURES_PATH + java.io.File.separator + "Enc_thum" + imageName + ".jpg";
        String localCompletePath = FilesController.BLABLA_PATH + FilesController.VIDEO_PICTURES_PATH + java.io.File.separator + "VID_thum" + imageName + ".jpg";

        final EncryptionController.EncryptionContent encryptionContent = EncryptionController.getInstance().getMessageKeyFromGid(message.generatedId, message.participant);
        final java.io.File file;

        if (ChatUtilities.fileNeedsDecryption(encryptionContent.generatedID)) {
            file = new java.io.File(FilesController.absolutePath + localEncryptedLocation);
        } else {
            file = new java.io.File(FilesController.absolutePath + localCompletePath);
        }
        // The key is kept on the media content because the success callback reads it from there
        // when it decrypts.
        message.mediaContent.fileKey = encryptionContent.messageKey;
        NewFileController.getInstance().downloadFile("files.mitevan.com", message.mediaContent.secondRemoteLocation, file, message.mediaContent.fileSize, new NewFileController.DownloadResponse() {
            @Override
            public void onSuccess(String photoPath) {
                if (photoPath == null) {
                    message.mediaContent.status = 6;
                    message.mediaContent.update();
                } else {
                    EncryptionController.getInstance().decryptFile(file.getAbsolutePath(), FilesController.absolutePath + localCompletePath, message.mediaContent.fileKey);
                    message.mediaContent.secondLocalLocation = localCompletePath;
                    message.mediaContent.update();
                    NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceiveDownloadComplete, message);
                    // Unlike the image thumbnail path, the auto-download preference is read when
                    // the download finishes, not when it starts.
                    if (BlaBlaPreferences.getInstance().checkForAutoDownload()) {
                        downloadVideoFile(message);
                    }
                }
            }

            @Override
            public void onFailed(String errorMessage) {
            }
        }, null);

        return false;
    }

    /**
     * Downloads a shared contact card, decrypts it and fills message.vcardFile from it. The
     * embedded photo, if any, is saved as the second local file.
     */
    private void downloadVcardFile(final XmppMessage message) {
        message.mediaContent.status = 2;
        message.mediaContent.update();
        String imageName = System.currentTimeMillis() + "_" + new Random().nextInt(99999);
        String localEncryptedLocation = FilesController.BLABLA_PATH + FilesController.VCARD_PATH + java.io.File.separator + "Enc_" + imageName + ".vcf";
        String localCompletePath = FilesController.BLABLA_PATH + FilesController.VCARD_PATH + java.io.File.separator + "VC_" + imageName + ".vcf";


        final EncryptionController.EncryptionContent encryptionContent = EncryptionController.getInstance().getMessageKeyFromGid(message.generatedId, message.participant);

        final java.io.File file;
        if (ChatUtilities.fileNeedsDecryption(encryptionContent.generatedID)) {
            file = new java.io.File(FilesController.sdCardDirectory + localEncryptedLocation);
        } else {
            file = new java.io.File(FilesController.sdCardDirectory + localCompletePath);
        }

        NewFileController.getInstance().downloadFile("files.mitevan.com", message.mediaContent.remoteLocation, file, message.mediaContent.fileSize, new NewFileController.DownloadResponse() {
            @Override
            public void onSuccess(String photoPath) {
                if (photoPath == null) {
                    message.mediaContent.status = 6;
                } else {
                    EncryptionController.getInstance().decryptFile(file.getAbsolutePath(), FilesController.sdCardDirectory + localCompletePath, encryptionContent.messageKey);
                    message.mediaContent.firstLocalLocation = localCompletePath;
                    message.mediaContent.status = 1;
                    // Parsing uses the relative path stored above, while decryption wrote to
                    // sdCardDirectory plus that path.
                    ContactStruct contactStruct = FilesController.getInstance().getContactStructFromPath(localCompletePath);
                    message.vcardFile = new VcardFile();
                    // A null or empty name is left unset in the VcardFile.
                    if (contactStruct.name != null && !contactStruct.name.equals("")) {
                        message.vcardFile.contactName = contactStruct.name;
                    }
                    if (contactStruct.phoneList != null && contactStruct.phoneList.get(0).data != null) {
                        message.vcardFile.contactNumber = contactStruct.phoneList.get(0).data;
                    }
                    if (contactStruct.photoBytes != null) {
                        // Vcard photos arrive Base64 encoded and are decoded to raw bytes before
                        // they are saved.
                        byte[] bytes = Base64.decode(contactStruct.photoBytes, Base64.DEFAULT);
                        // The trimmed contact name is passed as part of the save call, so the name
                        // must have been set above whenever the card holds a photo.
                        message.mediaContent.secondLocalLocation = FilesController.getInstance().saveFileInInternalStorage(bytes, message.mediaContent.id, false, FilesController.TransferReason.contactPicture, message.vcardFile.contactName.trim());
                    }
                }
                message.mediaContent.update();
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceiveDownloadComplete, message);

            }

            @Override
            public void onFailed(String errorMessage) {
                message.mediaContent.status = 6;
                message.mediaContent.update();
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceiveDownloadComplete, message);
            }
        }, new NewFileController.OnProgress() {
            @Override
            public void onProgress(int status, long totalBytes, long uploadBytes) {
                NewFileController.publishProgress(message.mediaContent.id, totalBytes, message.participant, message.mediaContent.status, uploadBytes);
            }
        });
    }

    /**
     * Uploads the thumbnail and then the full image, one after the other. remoteLocation, status 1
     * and fileSize are stored only after both succeed. uploadResponse may be null.
     */
    public void uploadImageFile(final XmppMessage uploadedMessage, final NewFileController.UploadResponse uploadResponse) {
        // encrypt the thumb first
        final String thumbPathToUploadFrom =
                EncryptionController.getInstance().encryptFile(FilesController.absolutePath + uploadedMessage.mediaContent.secondLocalLocation, uploadedMessage.mediaContent.fileKey);
        // encryptFile returns a path different from its input only when it wrote a separate
        // encrypted copy, so a changed path means there is a temporary file to delete once the
        // upload ends either way.
        final boolean thumbEncrypted = !thumbPathToUploadFrom.equals(FilesController.absolutePath + uploadedMessage.mediaContent.secondLocalLocation);
		NewFileController.getInstance().uploadFile(
                thumbPathToUploadFrom,
				"image",
                uploadedMessage.mediaContent.secondLocalLocation,
                new NewFileController.UploadResponse() {

					@Override
					public void onSuccess(FileResponse response) {

                        // The thumbnail's remote location is kept even if the full image upload
                        // later fails.
                        uploadedMessage.mediaContent.secondRemoteLocation = response.location;
                        if (thumbEncrypted) {
                            new java.io.File(thumbPathToUploadFrom).delete();
                        }

                        final String pathToUploadFrom = EncryptionController.getInstance().encryptFile(FilesController.sdCardDirectory + uploadedMessage.mediaContent.firstLocalLocation, uploadedMessage.mediaContent.fileKey);
                        // The full image is encrypted only after the thumbnail upload succeeds, so
                        // a thumbnail failure never leaves a second temporary file behind.
                        final boolean encrypted = !pathToUploadFrom.equals(FilesController.sdCardDirectory + uploadedMessage.mediaContent.firstLocalLocation);

                        NewFileController.getInstance().uploadFile(
                                pathToUploadFrom,
                                "image",
                                uploadedMessage.mediaContent.firstLocalLocation,
                                new NewFileController.UploadResponse() {

                                    @Override
                                    public void onSuccess(FileResponse response) {

                                        uploadedMessage.mediaContent.remoteLocation = response.location;
                                        uploadedMessage.mediaContent.status = 1;
                                        // The size stored is the one the server reports, which for
                                        // an encrypted upload may differ from the size of the
                                        // local original.
                                        uploadedMessage.mediaContent.fileSize = response.fileSize;
                                        uploadedMessage.mediaContent.update();
                                        if (encrypted) {
                                            new java.io.File(pathToUploadFrom).delete();
                                        }
                                        // The caller's listener runs before the global upload
                                        // notification is posted.
                                        if (uploadResponse != null) {
                                            uploadResponse.onSuccess(response);
                                        }
                                        NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedUploadComplete, true, uploadedMessage.participant, uploadedMessage.mediaContent);


									}

									@Override
									public void onFailed(String errorMessage) {

                                        uploadedMessage.mediaContent.status = 6;
                                        uploadedMessage.mediaContent.update();
                                        if (encrypted) {
                                            new java.io.File(pathToUploadFrom).delete();
                                        }
                                        if (uploadResponse != null) {
                                            uploadResponse.onFailed(errorMessage);
                                        }
                                        NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedUploadComplete, false, uploadedMessage.participant, uploadedMessage.mediaContent);
                                    }
                                }, new NewFileController.OnProgress() {
                                    @Override
                                    public void onProgress(int status, long totalBytes, long uploadBytes) {
                                        // Progress is recorded per media id so that views can read
                                        // the latest byte counts when they get the notification.
                                        FilesController.progressFilesValues.put(uploadedMessage.mediaContent.id, new FilesController.ProgressStruct(totalBytes, uploadBytes));
                                        NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedProgress, uploadedMessage.participant, uploadedMessage.mediaContent.id, uploadedMessage.mediaContent.status);
                                    }
                                });
                    }

                    @Override
                    public void onFailed(String errorMessage) {

                        uploadedMessage.mediaContent.status = 6;
                        uploadedMessage.mediaContent.update();
                        if (thumbEncrypted) {
                            new java.io.File(thumbPathToUploadFrom).delete();
                        }
                        if (uploadResponse != null) {
                            uploadResponse.onFailed(errorMessage);
                        }
                        NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedUploadComplete, false, uploadedMessage.participant, uploadedMessage.mediaContent);
                    }
                }, null);
    }

    /**
     * Hands the upload to NewUploadingVideoService through an Intent. In the same call it also
     * uploads the thumbnail here, and compression starts only after the thumbnail upload succeeds.
     */
    public void uploadVideoFile(final XmppMessage uploadedMessage,
                                final VideoEditedInfo videoEditedInfo,
                                int messageType, boolean uploadOnly,
                                final NewFileController.UploadResponse upLoadListener) {

        Intent serviceIntent = new Intent(BlaBlaApplication.getInstance(), NewUploadingVideoService.class);
        serviceIntent.putExtra("uploadOnly", uploadOnly);
        serviceIntent.putExtra("messageType", messageType);
        // The broadcast extra carries the same value as messageType.
        serviceIntent.putExtra("broadcast", messageType);
        serviceIntent.putExtra("participantJid", uploadedMessage.participant);
        serviceIntent.putExtra("file", uploadedMessage.mediaContent);
        serviceIntent.putExtra("xmppId", uploadedMessage.xmppId);
        serviceIntent.putExtra("videoEditedInfo", videoEditedInfo);

        // When addToDatabase is set, the edit info is stored against the media id and a new
        // thumbnail is taken from the original video at startTime. This happens before the
        // thumbnail is encrypted, so the fresh thumbnail is the one uploaded.
        if (videoEditedInfo != null && videoEditedInfo.addToDatabase) {
            videoEditedInfo.fileId = uploadedMessage.mediaContent.id;
            videoEditedInfo.insert();
            uploadedMessage.mediaContent.secondLocalLocation =
                    FilesController.getInstance().saveVideoThumInInternalStorage(
                            MediaController.getVideoThumFromVideoPath(
                                    videoEditedInfo.originalPath, videoEditedInfo.startTime));
        }

        // encrypt the thumb first
        final String thumbPathToUploadFrom = EncryptionController.getInstance().encryptFile(
                FilesController.absolutePath + uploadedMessage.mediaContent.secondLocalLocation,
                uploadedMessage.mediaContent.fileKey);

        // A different path back from encryptFile marks a temporary encrypted thumbnail, which both
        // callbacks below delete.
        final boolean thumbEncrypted = !thumbPathToUploadFrom.equals(FilesController.absolutePath + uploadedMessage.mediaContent.secondLocalLocation);

        NewFileController.getInstance().uploadFile(
                thumbPathToUploadFrom,
                "image",
                uploadedMessage.mediaContent.secondLocalLocation,
                new NewFileController.UploadResponse() {
                    @Override
                    public void onSuccess(FileResponse response) {
                        uploadedMessage.mediaContent.secondRemoteLocation = response.location;
                        if (thumbEncrypted) {
                            new java.io.File(thumbPathToUploadFrom).delete();
                        }
                        // Compression is chained here so the video upload always follows a stored
                        // secondRemoteLocation.
                        FilesController.StartCompression startCompression = new FilesController.StartCompression(uploadedMessage, videoEditedInfo, upLoadListener);
                        startCompression.execute();
                    }

                    @Override
                    public void onFailed(String errorMessage) {
                        // A thumbnail failure only posts a failed notification. Status is not set
                        // to 6 and the listener is not called.
                        if (thumbEncrypted) {
                            new java.io.File(thumbPathToUploadFrom).delete();
                        }
                        NotificationCenter.getInstance().postNotificationName(
                                NotificationCenter.didReceivedUploadComplete,
                                false,
                                uploadedMessage.participant,
                                uploadedMessage.mediaContent);
                    }
                }, null);
    }

    /**
     * Uploads a video file that has already been prepared. On success it assigns a random
     * remoteImageId and converts the duration for sending.
     */
    public void compressAndUploadVideoFile(final XmppMessage uploadedMessage, final NewFileController.UploadResponse upLoadListener) {
        final String pathToUploadFrom = EncryptionController.getInstance().encryptFile(uploadedMessage.mediaContent.firstLocalLocation, uploadedMessage.mediaContent.fileKey);
        // Unlike the other uploads, firstLocalLocation is used here as a full path with no
        // directory prefix, and the comparison must use exactly the string passed to encryptFile.
        final boolean encrypted = !pathToUploadFrom.equals(uploadedMessage.mediaContent.firstLocalLocation);

        NewFileController.getInstance().uploadFile(
                pathToUploadFrom,
                "",
                uploadedMessage.mediaContent.firstLocalLocation,
                new NewFileController.UploadResponse() {
                    @Override
                    public void onSuccess(FileResponse response) {
                        if (encrypted) {
                            new java.io.File(pathToUploadFrom).delete();
                        }
                        uploadedMessage.mediaContent.remoteLocation = response.location;
                        uploadedMessage.mediaContent.status = 1;
                        uploadedMessage.mediaContent.fileSize = response.fileSize;
                        // The ID is a random number below 10000 followed by the epoch time in
                        // milliseconds as digits, for example 4821 and 1700000000000 give
                        // "48211700000000000".
                        uploadedMessage.mediaContent.remoteImageId = "" + new Random().nextInt(10000) + new Date().getTime();

                        // duration is stored in milliseconds, sent in seconds
                        if (uploadedMessage.mediaContent.duration != null) {
                            // Integer division truncates, so 65432 ms becomes "65". A non-numeric
                            // duration throws NumberFormatException.
                            uploadedMessage.mediaContent.duration = String.valueOf((Integer.parseInt(uploadedMessage.mediaContent.duration) / 1000));
                        }
                        uploadedMessage.mediaContent.update();

                        if (upLoadListener != null) {
                            upLoadListener.onSuccess(response);
                        }
                        NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedUploadComplete, true, uploadedMessage.participant, uploadedMessage.mediaContent);
                    }

                    @Override
                    public void onFailed(String errorMessage) {
                        if (encrypted) {
                            new java.io.File(pathToUploadFrom).delete();
                        }
                        // The upload is cancelled before status 6 is stored and listeners are
                        // notified.
                        cancelUpload(uploadedMessage.mediaContent);
                        uploadedMessage.mediaContent.status = 6;
                        uploadedMessage.mediaContent.update();

                        if (upLoadListener != null) {
                            upLoadListener.onFailed(errorMessage);
                        }
                        NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedUploadComplete, false, uploadedMessage.participant, uploadedMessage.mediaContent);
                    }
                }, new NewFileController.OnProgress() {
                    @Override
                    public void onProgress(int status, long totalBytes, long uploadBytes) {
                        FilesController.progressFilesValues.put(uploadedMessage.mediaContent.id, new FilesController.ProgressStruct(totalBytes, uploadBytes));
                        // Progress is always reported with status 3 here, whatever the stored
                        // media status is.
                        NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedProgress, uploadedMessage.participant, uploadedMessage.mediaContent.id, 3);
                    }
                });
    }

    /**
     * Uploads a contact card file. The local path is relative to sdCardDirectory, with a separator
     * added between the two.
     */
    public void uploadVCardFile(final XmppMessage uploadedMessage, final NewFileController.UploadResponse uploadResponse) {

        final String pathToUploadFrom = EncryptionController.getInstance().encryptFile(FilesController.sdCardDirectory + java.io.File.separator + uploadedMessage.mediaContent.firstLocalLocation, uploadedMessage.mediaContent.fileKey);
        // The comparison must repeat the exact input path given to encryptFile, separator
        // included, or an unencrypted original could be taken for a temporary copy and deleted.
        final boolean encrypted = !pathToUploadFrom.equals(FilesController.sdCardDirectory + java.io.File.separator + uploadedMessage.mediaContent.firstLocalLocation);

        NewFileController.getInstance().uploadFile(
                pathToUploadFrom,
                "vCard",
                uploadedMessage.mediaContent.firstLocalLocation,
                new NewFileController.UploadResponse() {
                    @Override
                    public void onSuccess(FileResponse response) {
                        uploadedMessage.mediaContent.remoteLocation = response.location;
                        uploadedMessage.mediaContent.status = 1;
                        uploadedMessage.mediaContent.fileSize = response.fileSize;
                        // The record is saved before the temporary encrypted copy is deleted and
                        // before listeners run.
                        uploadedMessage.mediaContent.update();
                        if (encrypted) {
                            new java.io.File(pathToUploadFrom).delete();
                        }
                        if (uploadResponse != null) {
                            uploadResponse.onSuccess(response);
                        }
                        NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedUploadComplete, true, uploadedMessage.participant, uploadedMessage.mediaContent);

                    }

                    @Override
                    public void onFailed(String errorMessage) {
                        uploadedMessage.mediaContent.status = 6;
                        uploadedMessage.mediaContent.update();
                        if (encrypted) {
                            new java.io.File(pathToUploadFrom).delete();
                        }
                        if (uploadResponse != null) {
                            uploadResponse.onFailed(errorMessage);
                        }
                        NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedUploadComplete, false, uploadedMessage.participant, uploadedMessage.mediaContent);

                    }
                }, null);
    }

}
