/*
 * Sets up the app's folder layout on external storage and inside the private files dir, and offers
 * helpers that save, copy, parse and delete chat media there. The singleton's constructor builds
 * both trees once, on the first getInstance call. The path constants name subfolders that are
 * joined onto either sdCardDirectory or absolutePath. Most methods return a path relative to one
 * of those roots, e.g. BLABLA_PATH + IMAGES_PATH + "/4711_55.jpg", so callers must prepend the
 * right root. It also holds shared transfer state: a progress map keyed by file id, and the list
 * of videos being compressed, which StartCompression checks to tell whether an upload was
 * cancelled meanwhile.
 */
package com.mitevan.controller;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.mitevan.R;
import com.mitevan.controller.ChatController.ChatController;
import com.mitevan.controller.WebRTCPackage.LooperExecutor;
import com.mitevan.data.room.model.UserProfile;
import com.mitevan.model.XmppMessage;
import com.mitevan.utilities.Log;
import com.mitevan.utilities.UtilitiesClass;
import com.mitevan.utilities.video.MediaController;
import com.mitevan.utilities.video.VideoEditedInfo;
import com.mitevan.view.BlaBlaApplication;

import a_vcard.android.syncml.pim.vcard.ContactStruct;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This controller creates internal and external directories which is used in whole application to fulfill data needs
 */


public class FilesController {

    /**
     * Top folder under both storage roots; every other path constant except NOTIFICATION_PATH is
     * appended after it.
     */
    public static final String BLABLA_PATH = File.separator + "BlaBla";
    public static final String MEDIA_PATH = File.separator + "Media";
    public static final String BLABLA_ROOT_PATH = File.separator + "blabla";
    public static final String PROFILE_PICTURES_PATH = File.separator + "Profile Pictures";
    /**
     * IMAGES_PATH and SAVED_IMAGES hold the same name, as do VIDEO_PICTURES_PATH and SAVED_VIDEOS;
     * the SAVED_ ones are used under MEDIA_PATH.
     */
    public static final String IMAGES_PATH = File.separator + "BlaBla Images";
    public static final String SAVED_IMAGES = File.separator + "BlaBla Images";
    public static final String SAVED_VIDEOS = File.separator + "BlaBla Videos";
    public static final String AUDIO_PICTURES_PATH = File.separator + "BlaBla Audios";
    public static final String VIDEO_PICTURES_PATH = File.separator + "BlaBla Videos";
    public static final String VCARD_PATH = File.separator + "V-Cards";
    public static final String VOICE_MESSAGES_PATH = File.separator + "Voice Messages";
    public static final String ANNOUNCEMENTS_PATH = File.separator + "Announcements";
    /**
     * Shared source of the random numbers used in generated file names.
     */
    public static final Random random = new Random();
    private static final String WALLPAPERS_PATH = File.separator + "BlaBla wallpapers";
    private static final String NOTIFICATION_PATH = File.separator + "notifications";
    private static final String OLD_NOTIFICATION_PATH = File.separator + "Notifications";
    private static final String OLD_NOTIFICATION_PATH_TWO = File.separator + "BlaBla Tone";
    /**
     * Both roots are read once when the class loads, so the application instance must already
     * exist before FilesController is first used.
     */
    public static final String sdCardDirectory = Environment.getExternalStorageDirectory().toString();
    public static final String absolutePath = BlaBlaApplication.getInstance().getFilesDir().getAbsolutePath();
    /** How far each file's transfer is, by the file's id. */
    public static final Map<Integer, ProgressStruct> progressFilesValues = new ConcurrentHashMap<>();
    /** The chat videos that are being compressed for upload; a cancelled one is taken out. */
    public final List<com.mitevan.model.File> uploadingVideos = Collections.synchronizedList(new ArrayList<>());

    /**
     * Runs both directory setups on first use; the LooperExecutor is started here and no reference
     * to it is kept.
     */
    private FilesController() {
        createExternalDirectories();
        createInternalDirectories();
        LooperExecutor looperExecutor = new LooperExecutor();
        looperExecutor.requestStart();
    }

    public static synchronized FilesController getInstance() {
        return Loader.INSTANCE;
    }

    /**
     * Deletes depth first, because File.delete only removes empty folders; a folder whose listing
     * comes back null is left in place.
     */
    private static void deleteDirectory(File file) {
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files == null) {
                return;
            }
            for (File file1 : files) {
                if (file1.isDirectory()) {
                    deleteDirectory(file1);
                } else {
                    file1.delete();
                }
            }

        }
        file.delete();
    }

    /**
     * Null when external storage is not mounted; the File points into the profile pictures folder
     * and is not created on disk.
     */
    public File createFile(String path) {
        if (isSDCARDMounted()) {
            return new File(sdCardDirectory + BLABLA_PATH + PROFILE_PICTURES_PATH, path);
        }
        return null;
    }

    public boolean isSDCARDMounted() {
        String status = Environment.getExternalStorageState();
        return status.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Each folder is made only if missing, so repeated calls keep existing files. The old
     * "profilePicures" tree is removed together with its contents. The two old tone folders are
     * removed only when empty, since File.delete does not recurse.
     */
    public void createExternalDirectories() {

        deleteDirectory(new File(sdCardDirectory + BLABLA_PATH + File.separator + "profilePicures"));

        File dir = new File(sdCardDirectory + BLABLA_PATH + PROFILE_PICTURES_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File notificationDirectory = new File(sdCardDirectory + BLABLA_PATH + OLD_NOTIFICATION_PATH);
        if (notificationDirectory.exists()) {
            notificationDirectory.delete();
        }

        File oldBlaBlaTones = new File(sdCardDirectory + BLABLA_PATH + OLD_NOTIFICATION_PATH_TWO);
        if (oldBlaBlaTones.exists()) {
            oldBlaBlaTones.delete();
        }

        // A .nomedia file keeps Android's media scanner from listing the folder in galleries;
        // createNewFile leaves an existing one untouched.
        File noMediaFile = new File(sdCardDirectory + BLABLA_PATH + PROFILE_PICTURES_PATH + File.separator + ".nomedia");
        try {
            noMediaFile.createNewFile();
        } catch (Exception e) {
            Log.exception(e);
        }

        dir = new File(sdCardDirectory + BLABLA_PATH + BLABLA_ROOT_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        dir = new File(sdCardDirectory + BLABLA_PATH + IMAGES_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        dir = new File(sdCardDirectory + BLABLA_PATH + IMAGES_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        noMediaFile = new File(sdCardDirectory + BLABLA_PATH + IMAGES_PATH + File.separator + ".nomedia");
        try {
            noMediaFile.createNewFile();
        } catch (Exception e) {
            Log.exception(e);
        }

        dir = new File(sdCardDirectory + BLABLA_PATH + ANNOUNCEMENTS_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // Sent subfolder of the images folder, which gets its own .nomedia below.
        File noMedia = new File(sdCardDirectory + BLABLA_PATH + IMAGES_PATH + File.separator + "Sent");
        if (!noMedia.exists()) {
            noMedia.mkdirs();
        }


        noMediaFile = new File(sdCardDirectory + BLABLA_PATH + IMAGES_PATH + File.separator + "Sent" + File.separator + ".nomedia");
        try {
            noMediaFile.createNewFile();
        } catch (Exception e) {
            Log.exception(e);
        }

        noMediaFile = new File(sdCardDirectory + BLABLA_PATH + ANNOUNCEMENTS_PATH + File.separator + ".nomedia");
        try {
            noMediaFile.createNewFile();
        } catch (Exception e) {
            Log.exception(e);
        }

        File wallpaperDirectory = new File(sdCardDirectory + BLABLA_PATH + WALLPAPERS_PATH);
        if (!wallpaperDirectory.exists()) {
            wallpaperDirectory.mkdirs();
        }

        File videoDirectory = new File(sdCardDirectory + BLABLA_PATH + VIDEO_PICTURES_PATH);
        if (!videoDirectory.exists()) {
            videoDirectory.mkdirs();
        }
        noMedia = new File(sdCardDirectory + BLABLA_PATH + VIDEO_PICTURES_PATH + File.separator + "Sent");
        if (!noMedia.exists()) {
            noMedia.mkdirs();
        }

        noMediaFile = new File(sdCardDirectory + BLABLA_PATH + VIDEO_PICTURES_PATH + File.separator + "Sent" + File.separator + ".nomedia");
        try {
            noMediaFile.createNewFile();
        } catch (Exception e) {
            Log.exception(e);
        }

        dir = new File(sdCardDirectory + BLABLA_PATH + AUDIO_PICTURES_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        dir = new File(sdCardDirectory + BLABLA_PATH + VCARD_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        dir = new File(sdCardDirectory + BLABLA_PATH + VOICE_MESSAGES_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // The tone folder sits directly under the storage root, not under BLABLA_PATH. Whether
        // setup is needed is judged by the tone file, and the default tone is written only when
        // that file is absent.
        File notification = new File(sdCardDirectory + NOTIFICATION_PATH, "BlaBla connect.mp3");
        if (!notification.exists()) {
            notification = new File(sdCardDirectory + NOTIFICATION_PATH);
            notification.mkdirs();
            setDefaultNotification();
        }

        dir = new File(sdCardDirectory + BLABLA_PATH + MEDIA_PATH + SAVED_IMAGES);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        dir = new File(sdCardDirectory + BLABLA_PATH + MEDIA_PATH + SAVED_VIDEOS);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        noMediaFile = new File(sdCardDirectory + BLABLA_PATH + VOICE_MESSAGES_PATH + File.separator + ".nomedia");
        try {
            noMediaFile.createNewFile();
        } catch (Exception e) {
            Log.exception(e);
        }
    }

    /**
     * Without both storage permissions nothing is written, so the tone file stays absent and the
     * next createExternalDirectories call tries again.
     */
    private void setDefaultNotification() {
        try {
            if (CheckPermissions.checkMyPermission(Manifest.permission.READ_EXTERNAL_STORAGE) && CheckPermissions.checkMyPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                File dir = new File(sdCardDirectory + NOTIFICATION_PATH);
                File noMediaFile = new File(sdCardDirectory + NOTIFICATION_PATH + File.separator + ".nomedia");
                try {
                    noMediaFile.createNewFile();
                } catch (Exception e) {
                    Log.exception(e);
                }
                // Copies the bundled raw tone into the folder in 1 KB chunks.
                FileOutputStream f = new FileOutputStream(dir + File.separator + "BlaBla connect.mp3");
                InputStream in = BlaBlaApplication.getInstance().getResources().openRawResource(R.raw.blabla);
                byte[] buffer = new byte[1024];
                int len1;
                while ((len1 = in.read(buffer)) > 0) {
                    f.write(buffer, 0, len1);
                }
                in.close();

                f.close();
            }
        } catch (Exception e) {
            Log.exception(e);
        }
    }

    /**
     * Mirrors four of the external folders inside the app's private files dir.
     */
    private void createInternalDirectories() {
        File dir = new File(absolutePath + BLABLA_PATH + PROFILE_PICTURES_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        dir = new File(absolutePath + BLABLA_PATH + IMAGES_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        dir = new File(absolutePath + BLABLA_PATH + VIDEO_PICTURES_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        dir = new File(absolutePath + BLABLA_PATH + AUDIO_PICTURES_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }

    }

    /**
     * type selects the sd-card folder: 3 images, 0 audio, 1 video. The result is relative to the
     * sd-card root, e.g. type 1 with "v.mp4" gives BLABLA_PATH + VIDEO_PICTURES_PATH + "/v.mp4".
     * For these types the catch falls back to dir, which equals pathForDatabase, so the result
     * does not show whether the copy happened.
     */
    public String copyFileUsingFileStreams(File source, int type, String fileName) {
        String pathForDatabase;
        String dir = null;
        File newFile = null;
        InputStream input;
        OutputStream output;
        try {
            if (type == 3) {
                pathForDatabase = BLABLA_PATH + IMAGES_PATH;
                dir = BLABLA_PATH + IMAGES_PATH;
            } else if (type == 0) {
                pathForDatabase = BLABLA_PATH + AUDIO_PICTURES_PATH;
                dir = BLABLA_PATH + AUDIO_PICTURES_PATH;
            } else if (type == 1) {
                pathForDatabase = BLABLA_PATH + VIDEO_PICTURES_PATH;
                dir = BLABLA_PATH + VIDEO_PICTURES_PATH;
            } else {
                pathForDatabase = null;
                dir = null;
                fileName = null;
            }
            // The folder is made first because FileOutputStream does not create missing parents.
            File file = new File(sdCardDirectory + dir);
            if (!file.isDirectory()) {
                file.mkdirs();
            }
            if (fileName != null) {
                newFile = new File(sdCardDirectory + dir, fileName);
            }


            input = new FileInputStream(source);
            output = new FileOutputStream(newFile);
            byte[] buf = new byte[1024];
            int len;
            while ((len = input.read(buf)) > 0) {


                output.write(buf, 0, len);
            }
            input.close();
            output.close();


        } catch (Exception e) {
            Log.exception(e);
            pathForDatabase = dir;

        }

        return pathForDatabase + File.separator + fileName;
    }

    /**
     * Only fileType 3 yields an image: it is compressed, written as JPEG quality 50 into the app's
     * files, and its path relative to absolutePath is returned. A user picture is named after the
     * account number minus its first two characters, e.g. "98123" gives "123.jpg", so each new one
     * replaces the last. Any other picture gets a random number and the id, e.g. "4711_55.jpg". An
     * outer failure returns "".
     */
    public String saveImageThumInInternalStorage(String imagePath, TransferReason transferReason, int fileType, Object id) {
        // for non-image types the given path is used as the directory
        String dir = imagePath;
        String imageName = null;
        try {
            Bitmap bitmap = null;
            if (fileType == 3) {
                bitmap = ImageController.ImageCompress(imagePath);
                if (transferReason == TransferReason.userPicture) {
                    imageName = UserProfile.loggedInAccount.userNumber.substring(2) + ".jpg";
                    dir = BLABLA_PATH + PROFILE_PICTURES_PATH;
                } else {
                    imageName = random.nextInt(100000) + "_" + id + ".jpg";
                    dir = BLABLA_PATH + IMAGES_PATH;
                }
            }
            File file = new File(absolutePath + dir);
            if (!file.isDirectory()) {
                file.mkdirs();
            }
            File image = new File(absolutePath + dir, imageName);

            // A failed write is only logged; the relative path is still returned.
            try {
                FileOutputStream out = new FileOutputStream(image);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
                out.flush();
                out.close();
                // The bitmap was made by this method, so it is recycled here once written.
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            } catch (Exception e) {
                Log.exception(e);

            }

            return dir + File.separator + imageName;
        } catch (Exception e) {
            Log.exception(e);
        }
        return "";
    }

    /** Saves a video's thumbnail in the app's files and gives its path there. */
    public String saveVideoThumInInternalStorage(Bitmap thumb) {
        // Named with a random number 0–99999 plus "_thumb.jpg", e.g. "4711_thumb.jpg", and stored
        // with the chat images.
        return saveBitmap(thumb, BLABLA_PATH + IMAGES_PATH, random.nextInt(100000) + "_thumb.jpg");
    }

    /**
     * Saves an image given as bytes in the app's files (a contact's picture with the profile
     * pictures) and gives its path there; compress saves it as a smaller JPEG.
     */
    public String saveFileInInternalStorage(byte[] bytes, int id, boolean compress, TransferReason transferReason, String name) {
        // Only contact pictures go to the profile pictures folder; every other reason, userPicture
        // included, goes to the images folder.
        String dir = BLABLA_PATH + (transferReason == TransferReason.contactPicture ? PROFILE_PICTURES_PATH : IMAGES_PATH);
        // Named name_id.jpg, so saving the same name and id again replaces the earlier file.
        String imageName = name + "_" + id + ".jpg";
        // Decodes and re-encodes at JPEG quality 50; bytes that cannot be decoded give a null
        // bitmap and so an empty path.
        if (compress)
            return saveBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length), dir, imageName);
        // Without compression the bytes are written unchanged, whatever their format, under a .jpg
        // name.
        new File(absolutePath + dir).mkdirs();
        try (OutputStream out = new FileOutputStream(new File(absolutePath + dir, imageName))) {
            out.write(bytes);
            return dir + File.separator + imageName;
        } catch (Exception e) {
            Log.exception(e);
            return "";
        }
    }

    /**
     * Shared writer for thumbnails and compressed saves. It returns a path relative to
     * absolutePath, or "" for a null bitmap or a failed write. The bitmap is not recycled here.
     */
    private String saveBitmap(Bitmap bitmap, String dir, String imageName) {
        if (bitmap == null)
            return "";
        new File(absolutePath + dir).mkdirs();
        try (OutputStream out = new FileOutputStream(new File(absolutePath + dir, imageName))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
            return dir + File.separator + imageName;
        } catch (Exception e) {
            Log.exception(e);
            return "";
        }
    }

    /**
     * Copies the vCard at the URI (a contact's, or a file) to the V-Cards folder on the sd card,
     * points the file at the copy and gives the card's contact.
     */
    public ContactStruct initFileFromVCardURI(com.mitevan.model.File file, Uri contactURI) {
        // Named VC_<current millis>_<0–99998>.vcf, so repeated imports get separate files.
        String path = BLABLA_PATH + VCARD_PATH + File.separator + "VC_" + System.currentTimeMillis() + "_" + random.nextInt(99999) + ".vcf";
        new File(sdCardDirectory + BLABLA_PATH + VCARD_PATH).mkdirs();
        // A failed copy is only logged. The file still gets the path, parsing then returns null,
        // and an empty ContactStruct is returned.
        try {
            UtilitiesClass.copyFile(BlaBlaApplication.getInstance().getContentResolver().openInputStream(contactURI), new File(sdCardDirectory + path));
        } catch (Exception e) {
            Log.exception(e);
        }
        // Stored relative to the sd-card root, which is what getContactStructFromPath expects.
        file.firstLocalLocation = path;
        ContactStruct contact = getContactStructFromPath(path);
        return contact != null ? contact : new ContactStruct();
    }

    /**
     * The contact of the vCard at the path (under the sd card): its name, company, phones and
     * photo; null if it can't be read.
     */
    public ContactStruct getContactStructFromPath(String path) {
        try {
            // java.nio.file.Files is available on Android from API level 26.
            byte[] data = java.nio.file.Files.readAllBytes(new File(sdCardDirectory + path).toPath());
            // Folded lines go on with a leading space or tab.
            String[] lines = new String(data, "UTF-8").replace("\r\n ", "").replace("\r\n\t", "").replace("\n ", "").split("\r?\n");
            ContactStruct contact = new ContactStruct();
            contact.phoneList = new ArrayList<>();
            for (String line : lines) {
                int colon = line.indexOf(':');
                if (colon < 0)
                    continue;
                // Parameters such as TYPE=CELL follow the key after ';'. The value is everything
                // after the first colon, so colons inside it survive.
                String[] property = line.substring(0, colon).split(";");
                String value = line.substring(colon + 1).trim();
                String key = property[0].toUpperCase();
                // FN always sets the name. N is used only while no name is set yet, with its ';'
                // parts joined by spaces, e.g. "Doe;John;;;" becomes "Doe John".
                if (key.equals("FN") || (key.equals("N") && contact.name == null)) {
                    contact.name = key.equals("FN") ? value : value.replace(';', ' ').trim();
                } else if (key.equals("ORG")) {
                    contact.company = value.replace(';', ' ').trim();
                } else if (key.equals("TEL")) {
                    ContactStruct.PhoneData phone = new ContactStruct.PhoneData();
                    // The whole line is searched, and the tests run in order: CELL gives 2, WORK
                    // 3, HOME 1, anything else 7.
                    phone.type = line.toUpperCase().contains("CELL") ? 2 : line.toUpperCase().contains("WORK") ? 3 : line.toUpperCase().contains("HOME") ? 1 : 7;
                    phone.data = value;
                    contact.phoneList.add(phone);
                } else if (key.equals("PHOTO") && !value.startsWith("http")) {
                    contact.photoBytes = android.util.Base64.decode(value, android.util.Base64.DEFAULT);
                }
            }
            // A card with no TEL lines gets null rather than an empty list.
            if (contact.phoneList.isEmpty())
                contact.phoneList = null;
            return contact;
        } catch (Exception e) {
            Log.exception(e);
            return null;
        }
    }

    /**
     * A file shared by several messages only has its counter lowered and saved; the record and the
     * local file go when the last reference is deleted.
     */
    public void deleteFile(com.mitevan.data.room.model.File file) {
        try {
            if (file.forwardCounter > 1) {
                --file.forwardCounter;
                file.update();
                return;
            }
            // The database record is removed before the local file is touched.
            com.mitevan.data.room.model.File.deleteFile(file.id);

            File newFile = null;
            boolean isMediaFile = true;
            // For types 0 and 1, firstLocalLocation is used as an absolute path; other types store
            // it relative to the sd-card root.
            if (file.type == 0 || file.type == 1) {
                if (file.firstLocalLocation == null) {
                    return;
                }
                newFile = new File(file.firstLocalLocation);
                // Of types 0 and 1, only files inside a videos folder are deleted from disk.
                if (!file.firstLocalLocation.contains(VIDEO_PICTURES_PATH)) {
                    isMediaFile = false;
                }
            } else {

                newFile = new File(sdCardDirectory + file.firstLocalLocation);
            }
            // Type 0 with direction 1 keeps its local file, although the record is already gone.
            if (file.type == 0 && file.direction == 1) {
                return;
            }
            if (newFile.exists() && isMediaFile) {
                newFile.delete();
            }

        } catch (Exception e) {
            Log.exception(e);
        }
    }

    /** As above, for a file of the chat's own store. */
    public void deleteFile(com.mitevan.model.File file) {
        try {
            if (file.forwardCounter > 1) {
                --file.forwardCounter;
                file.update();
                return;
            }
            com.mitevan.model.File.deleteFile(file.id);
            // Same rules as the overload above in one condition; && binds tighter than ||, so it
            // means (type 0 or 1 with no location) or (type 0 with direction 1).
            if ((file.type == 0 || file.type == 1) && file.firstLocalLocation == null || file.type == 0 && file.direction == 1)
                return;
            File localFile = new File(file.type == 0 || file.type == 1 ? file.firstLocalLocation : sdCardDirectory + file.firstLocalLocation);
            // Deleted when it exists and is either not type 0 or 1, or a type 0 or 1 file whose
            // path contains the videos folder.
            if (localFile.exists() && (file.type != 0 && file.type != 1 || file.firstLocalLocation.contains(VIDEO_PICTURES_PATH)))
                localFile.delete();
        } catch (Exception e) {
            Log.exception(e);
        }
    }

    /**
     * Among these reasons, only userPicture and contactPicture change the folder or naming used in
     * this class.
     */
    public enum TransferReason implements Serializable {
        userPicture, contactPicture, groupPicture, sendBroadcastFile
    }

    /** How many bytes of a file have been sent or received, of how many. */
    public static class ProgressStruct {
        public final long fileSize;
        public final long bytesSendOrReceived;

        public ProgressStruct(long fileSize, long bytesSendOrReceived) {
            this.fileSize = fileSize;
            this.bytesSendOrReceived = bytesSendOrReceived;
        }
    }

    /**
     * Compresses a chat video off the main thread and then uploads it; a video that can't be
     * compressed is sent as it was, and one whose upload was cancelled meanwhile is not sent.
     */
    public static class StartCompression extends AsyncTask<Void, Void, Boolean> {
        private final XmppMessage message;
        private final VideoEditedInfo videoEditedInfo;
        private final NewFileController.UploadResponse uploadResponse;

        /**
         * The video is registered as uploading at construction, before execute, so a cancel that
         * arrives during compression can remove it.
         */
        public StartCompression(XmppMessage message, VideoEditedInfo videoEditedInfo, NewFileController.UploadResponse uploadResponse) {
            this.message = message;
            this.videoEditedInfo = videoEditedInfo;
            this.uploadResponse = uploadResponse;
            getInstance().uploadingVideos.add(message.mediaContent);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // After a successful compression the output replaces the local path; if compression
            // fails, the original path is used. With no edit info the path is left as it was, but
            // the record is still saved.
            if (videoEditedInfo != null && new MediaController().convertVideo(videoEditedInfo, videoEditedInfo.compress, new File(videoEditedInfo.outputFilePath))) {
                message.mediaContent.firstLocalLocation = videoEditedInfo.outputFilePath;
            } else if (videoEditedInfo != null) {
                message.mediaContent.firstLocalLocation = videoEditedInfo.originalPath;
            }
            message.mediaContent.update();
            // remove returns false when the video was taken out meanwhile, which is how a
            // cancellation is detected; it also clears the entry.
            return getInstance().uploadingVideos.remove(message.mediaContent);
        }

        @Override
        protected void onPostExecute(Boolean stillWanted) {
            // Runs on the main thread; a cancelled video is neither uploaded nor reported to
            // uploadResponse.
            if (stillWanted)
                ChatController.getInstance().compressAndUploadVideoFile(message, uploadResponse);
        }
    }

    /**
     * Holder class: the instance, and with it the directory setup, is created on the first
     * getInstance call.
     */
    private static class Loader {
        static final FilesController INSTANCE = new FilesController();
    }

}
