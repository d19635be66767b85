/*
 * Keeps the signed-in user's session state in one process-wide instance. It runs the sign-up and
 * login web calls on background threads and posts each result through NotificationCenter; when
 * there is no network it posts a locally built response with id "-2" instead. As the chat
 * connection's LoginListener, it tracks CONNECTION_STATUS from the connect, wait, success and
 * failure callbacks, and it routes login data to the privacy and chat controllers. It also saves
 * the account record, keeps the group and roster versions, registers the push token, uploads and
 * downloads the profile picture, and closes the registered screens a minute after
 * startCloseAppTask unless that is cancelled.
 */
package com.mitevan.controller;

import android.content.Context;

import com.mitevan.R;
import com.mitevan.controller.ChatController.ChatController;
import com.mitevan.controller.events.MoEngageGateway;
import com.mitevan.data.api.model.FileResponse;
import com.mitevan.data.api.model.LoginVerifyResponse;
import com.mitevan.data.api.model.WebservicesResponse;
import com.mitevan.data.room.model.UserProfile;
import com.mitevan.utilities.BlaBlaPreferences;
import com.mitevan.utilities.ConnectionDetector;
import com.mitevan.utilities.DeviceIdGenerator;
import com.mitevan.utilities.NotificationCenter;
import com.mitevan.utilities.ServerConfig;
import com.mitevan.view.BlaBlaApplication;
import com.google.firebase.messaging.FirebaseMessaging;

import org.jivesoftware.smackx.LoginData.LoginDataEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Use the User Controller class to maintain the current user login process.
 */
public class UserController implements LoginListener {

    /**
     * Status codes passed to fireOnLoginFailed: 0 when there is no network, and 401 when the
     * network check itself throws.
     */
    static final int NO_INTERNET_CONNECTION = 0;
    static final int UnAUTHORIZED = 401;
    /**
     * A failure with this code leaves CONNECTION_STATUS as it is; every other code sets it to
     * disconnected.
     */
    public static final int ALREADY_CONNECTED = 201;
    public static final int CONNECTION_STATUS_DISCONNECTED = 0;
    public static final int CONNECTION_STATUS_CONNECTING = 1;
    public static final int CONNECTION_STATUS_CONNECTED = 3;
    /**
     * Shared across the app and written by the listener callbacks and fireOnLoginFailed; the code
     * only ever assigns 0, 1 or 3 to it.
     */
    public static int CONNECTION_STATUS = CONNECTION_STATUS_DISCONNECTED;
    public static boolean sipConnected = false;
    /**
     * Screens that closeNow tells to close; the screens add and remove themselves, and the list is
     * emptied after each close.
     */
    private final ArrayList<ActivityStatus> activities = new ArrayList<>();
    /**
     * Set while a login started from the main screen is running, so a second login call returns at
     * once; it is cleared when login fails or when an already saved account is found.
     */
    public boolean firstLogin = false;
    /**
     * One minute, the wait before the timer set by startCloseAppTask calls closeNow.
     */
    private static final long CLOSE_APP_DELAY_MILLIS = 60_000;
    /**
     * Replaced on each start, because a cancelled Timer can't schedule again.
     */
    private Timer timer;

    private UserController() {
        timer = new Timer();
    }

    public static synchronized UserController getInstance() {
        return Loader.INSTANCE;
    }

    public void addMainActivities(ActivityStatus mainActivity) {

        activities.add(mainActivity);
    }

    public void removeMainActivities(ActivityStatus mainActivity) {

        activities.remove(mainActivity);
    }

    /**
     * Runs the Google sign-in check on a new thread and posts the response as verifyGoogleLogin;
     * without network the posted response is one built here with id "-2", so receivers tell the
     * offline case apart by that id.
     */
    public void fireBaseLogin(String accessToken, String email, String name) {
        new Thread(() -> {
            LoginVerifyResponse loginVerifyResponse;
            if (ConnectionDetector.checkNetworkAvailability())
                loginVerifyResponse = WebserviceController.getInstance().fireBaseLogin(accessToken, email, name);
            else {
                loginVerifyResponse = new LoginVerifyResponse();
                loginVerifyResponse.id = "-2";
            }
            NotificationCenter.getInstance().postNotificationName(NotificationCenter.verifyGoogleLogin,
                    loginVerifyResponse);
        }).start();
    }

    /**
     * use this method to verify the user by code
     * @param code -> verification code
     */
    public void loginVerify(final String email, final String name, final String code) {

        // Same pattern as fireBaseLogin: the call runs on a background thread, an id "-2" response
        // is used offline, and the result is posted as loginVerified.
        new Thread(() -> {
            LoginVerifyResponse loginVerifyResponse;
            if (ConnectionDetector.checkNetworkAvailability())
                loginVerifyResponse = WebserviceController.getInstance().LoginVerify(email, name, code);
            else {
                loginVerifyResponse = new LoginVerifyResponse();
                loginVerifyResponse.id = "-2";
            }
            NotificationCenter.getInstance().postNotificationName(NotificationCenter.loginVerified,
                    loginVerifyResponse);
        }).start();

    }

    /**
     * Only the email goes to the server; userName and firstScreen are posted back unchanged with
     * the response in the registered notification, so the receiver can continue with them.
     */
    public void register(final String userName, final String email, final boolean firstScreen) {

        new Thread(() -> {
            WebservicesResponse registerResponse;
            if (ConnectionDetector.checkNetworkAvailability())
                registerResponse = WebserviceController.getInstance().newLogin(email);
            else {
                registerResponse = new WebservicesResponse();
                registerResponse.id = "-2";
            }
            NotificationCenter.getInstance().postNotificationName(NotificationCenter.registered, registerResponse, userName, email, firstScreen);
        }).start();
    }

    /**
     * Posts checkedLoginMethod with the server's answer, or with an id "-2" response when offline.
     */
    public void checkLoginMethod() {
        new Thread(() -> {
            WebservicesResponse response;
            if (ConnectionDetector.checkNetworkAvailability())
                response = WebserviceController.getInstance().CheckLoginMethodWebservice();
            else {
                response = new WebservicesResponse();
                response.id = "-2";
            }
            NotificationCenter.getInstance().postNotificationName(NotificationCenter.checkedLoginMethod, response);
        }).start();
    }

    /**
     * Fills in the account's currency symbols only when none is stored yet (null or the text
     * "null"). For example, currency "EUR" gives the eur and eur_cents strings, and any currency
     * other than GBP or EUR keeps the dollar ones.
     */
    public void getCurrencySign() {

        if (UserProfile.loggedInAccount != null &&
                (UserProfile.loggedInAccount.currencySign == null ||
                        UserProfile.loggedInAccount.currencySign.equals("null"))) {

            Context context = BlaBlaApplication.getInstance().getApplicationContext();
            String signDollar = context.getString(R.string.dollar);
            String signDollarCents = context.getString(R.string.dollar_cents);
            if (UserProfile.loggedInAccount.currency.equals("GBP")) {
                signDollar = context.getString(R.string.gbp);
                signDollarCents = context.getString(R.string.gbp_penny);
            } else if (UserProfile.loggedInAccount.currency.equals("EUR")) {
                signDollar = context.getString(R.string.eur);
                signDollarCents = context.getString(R.string.eur_cents);
            }

            UserProfile.loggedInAccount.currencySign = signDollar;
            UserProfile.loggedInAccount.currencyMin = signDollarCents;
        }
    }

    /**
     * Returns early while a main-screen login is in progress; when the app is flagged as outdated,
     * it only repeats that notice to the web controller. Otherwise the background thread checks
     * the network and reports failure code 0 if it is down, or 401 if the check throws.
     */
    public void login(final boolean fromMainActivity) {

        if (firstLogin) return;

        if (BlaBlaPreferences.getInstance().getOldVersion()) {
            if (WebserviceController.getInstance() != null)
                WebserviceController.getInstance().onReceiveOldVersion(true);

            return;
        }

        // Only a call from the main screen arms the guard; other callers leave it false.
        firstLogin = fromMainActivity;

        new Thread(() -> {
            try {
                if (!ConnectionDetector.checkNetworkAvailability())
                    fireOnLoginFailed(NO_INTERNET_CONNECTION);
            } catch (Exception e) {

                com.mitevan.utilities.Log.exception(e);
                fireOnLoginFailed(UnAUTHORIZED);
            }
        }).start();
    }

    /**
     * get token from firebase to send to server push notification
     */
    public void registerDeviceIdForNotification() {

        // The token arrives asynchronously: a failed task is logged and nothing is sent, and a
        // null result makes requireNonNull throw inside the listener.
        try {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> {
                        if (!task.isSuccessful()) {
                            com.mitevan.utilities.Log.exception(task.getException());
                            return;
                        }
                        // Get new FCM registration token
                        String token = task.getResult();
                        registerDeviceIdForNotification(Objects.requireNonNull(token));
                    });
        } catch (Exception e) {
            com.mitevan.utilities.Log.exception(e);
        }
    }

    /**
     * send token to the server and MoEngage
     *
     * @param token -> push id
     */
    public void registerDeviceIdForNotification(String token) {

        // Marks the token as added, then sends it to the server and to MoEngage on a background
        // thread; any exception skips the remaining steps and is logged.
        new Thread(() -> {
            try {
                BlaBlaPreferences.getInstance().setPushTokenAdded();
                WebserviceController.getInstance().registerPushDeviceId(token);

                //update token to moengage
                new MoEngageGateway().setPushToken(token);

            } catch (Exception e) {
                com.mitevan.utilities.Log.exception(e);
            }
        }).start();
    }

    /**
     * Looks up a saved profile under "sf" plus the user number (number 123 gives "sf123"). A new
     * account gets default fields, is inserted and takes the returned row id. A found one takes
     * the new password and number, is marked active and updated, and clears firstLogin. Either way
     * the chosen profile becomes UserProfile.loggedInAccount and its id is returned.
     */
    int updateAccountOrAddIfNotFound(UserProfile loggedInAccount) {

        // Check if Already Saved
        UserProfile userProfile = UserProfile.getLastLoggedInAccountWithFile("sf" + loggedInAccount.userNumber, true);
        if (userProfile == null) {

            loggedInAccount.userName = loggedInAccount.userName;
            loggedInAccount.userNumber = loggedInAccount.userNumber;
            loggedInAccount.password = loggedInAccount.password;
            loggedInAccount.active = true;
            loggedInAccount.readContact = 0;
            loggedInAccount.statusMessage = "Let's BlaBla";

            loggedInAccount.id = (int) loggedInAccount.insert();

            UserProfile.loggedInAccount = loggedInAccount;
        } else {

            firstLogin = false;
            userProfile.password = loggedInAccount.password;
            userProfile.userNumber = loggedInAccount.userNumber;
            userProfile.active = true;
            UserProfile.loggedInAccount = userProfile;
            userProfile.updateUserProfile();

            loggedInAccount = userProfile;

        }
        return loggedInAccount.id;
    }

    /**
     * Stores the registration id on the current account from a background thread; does nothing
     * when no account is signed in.
     */
    public void updateRegistrationId(String regId) {
        new Thread(() -> {

            try {
                if (UserProfile.loggedInAccount == null) return;

                UserProfile.loggedInAccount.gcm_registration_id = regId;
                UserProfile.loggedInAccount.updateUserProfile();
            } catch (Exception e) {
                com.mitevan.utilities.Log.exception(e);
            }
        }).start();
    }

    String getDeviceSerialNumber() {
        return DeviceIdGenerator.INSTANCE.getDeviceId();
    }

    /**
     * Closes the app's screens (closeNow) a minute after one of them went to the background,
     * unless a screen comes back first and calls cancelCloseAppTask.
     */
    public void startCloseAppTask() {
        // Cancelling first drops any earlier pending close, so repeated calls restart the full
        // minute instead of stacking closes.
        timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                closeNow();
            }
        }, CLOSE_APP_DELAY_MILLIS);
    }

    public void cancelCloseAppTask() {

        // The old Timer stays cancelled; the next startCloseAppTask creates a fresh one.
        timer.cancel();
    }

    /**
     * When scheduled, this runs on the Timer's thread. Each registered screen gets onAppClosed,
     * then the list is emptied so a later close doesn't reach them again.
     */
    public void closeNow() {

        if (!activities.isEmpty()) {

            for (ActivityStatus activityStatus : activities) activityStatus.onAppClosed();

            activities.clear();
        }
    }

    @Override
    public void onConnecting() {
        CONNECTION_STATUS = CONNECTION_STATUS_CONNECTING;
    }

    /** The chat server is slow to answer; the connection is still being made. */
    @Override
    public void onWaiting() {
        CONNECTION_STATUS = CONNECTION_STATUS_CONNECTING;
    }

    @Override
    public void onLoginSuccess() {
        CONNECTION_STATUS = CONNECTION_STATUS_CONNECTED;
    }

    /**
     * Delegates to fireOnLoginFailed, which resets firstLogin and, unless the code is 201, marks
     * the connection disconnected.
     */
    @Override
    public void onLoginFailed(int errorCode) {
        fireOnLoginFailed(errorCode);
    }

    /**
     * What the chat server hands over at login goes to its controllers: the privacy settings, the
     * joined groups (and those no longer joined) and the messages that arrived while offline.
     */
    @Override
    public void onReceiveLoginData(LoginDataEvent event) {
        // Runs in this order: the privacy version, the joined groups, the deleted-groups check
        // against the joined list and group version, and then the offline messages.
        PrivacyController.getInstance().updatePrivacyVersion(event);
        ChatController.getInstance().onReceiveJoinedGroups(event);
        ChatController.getInstance().checkForDeletedGroups(event.joinedGroups, event.groupVersion);
        ChatController.getInstance().onReceiveOfflineMessages(event.offlineMessages);
    }

    /**
     * The versions of the user's groups and roster on the chat server, kept with the chat
     * profile. The version from login replaces the kept one; an event's only moves it forward.
     */
    public void updateGroupVersion(String groupVersion, boolean fromLogin) {
        // Uses the chat profile type from com.mitevan.model, not the imported room UserProfile;
        // nothing is saved while no account is signed in.
        com.mitevan.model.UserProfile account = com.mitevan.model.UserProfile.loggedInAccount;
        if (account != null && isNewVersion(groupVersion, account.groupVersion, fromLogin)) {
            account.groupVersion = Long.parseLong(groupVersion);
            account.updateUserProfile();
        }
    }

    public void updateRosterVersion(String rosterVersion, boolean fromLogin) {
        com.mitevan.model.UserProfile account = com.mitevan.model.UserProfile.loggedInAccount;
        if (account != null && isNewVersion(rosterVersion, account.rosterVersion, fromLogin)) {
            account.rosterVersion = Long.parseLong(rosterVersion);
            account.updateUserProfile();
        }
    }

    /**
     * Null or empty is never new. A value from login always counts; otherwise it must be greater
     * than the kept one, so with 5 kept, "7" is accepted and "5" or "4" are rejected. A
     * non-numeric value throws NumberFormatException from parseLong, here or in the caller.
     */
    private static boolean isNewVersion(String version, long keptVersion, boolean fromLogin) {
        return version != null && !version.isEmpty() && (fromLogin || Long.parseLong(version) > keptVersion);
    }

    private void fireOnLoginFailed(final int status) {

        // Clearing firstLogin lets the next login call run.
        firstLogin = false;
        if (status != UserController.ALREADY_CONNECTED) CONNECTION_STATUS = CONNECTION_STATUS_DISCONNECTED;
    }

    /**
     * Uploads the picture at photoPath (the profile picture's file under sdCardDirectory) to the file
     * server and keeps it as the user's picture: the stored file, with its remote location and a
     * thumbnail, is linked to the account. didUploadUserPhoto tells whether it worked.
     */
    public void UploadUserImage(final String photoPath) {
        // Uploads as type "image". On success the callback fills the account's existing file
        // record, or a new one when it has none, and posts didUploadUserPhoto true; a failure
        // posts false.
        FileController.getInstance().uploadFile(photoPath, "image", new FileController.UploadResponse() {
            @Override
            public void onSuccess(FileResponse response) {
                com.mitevan.data.room.model.File file = UserProfile.loggedInAccount.file != null
                        ? UserProfile.loggedInAccount.file : new com.mitevan.data.room.model.File();
                file.type = com.mitevan.data.room.model.File.FILE_TYPE.IMAGE;
                file.direction = com.mitevan.data.room.model.File.FILE_DIRECTION.UPLOAD;
                file.status = com.mitevan.data.room.model.File.FILE_STATUS.SUCCESS;
                file.remoteLocation = response.location;
                // Each upload has a location of its own, so a picture cached under the last one isn't shown again.
                file.remoteImageId = response.location;
                file.fileSize = response.fileSize;
                // Keeps the path relative to sdCardDirectory by cutting that many characters off
                // the front, so photoPath must start with it: "/sd" and "/sd/p/a.jpg" give
                // "/p/a.jpg".
                file.firstLocalLocation = photoPath.substring(FilesController.sdCardDirectory.length());
                // The thumbnail is written to internal storage, and the location returned for it
                // is kept as the second local location.
                file.secondLocalLocation = FilesController.getInstance().saveImageThumInInternalStorage(photoPath,
                        FilesController.TransferReason.userPicture, com.mitevan.data.room.model.File.FILE_TYPE.IMAGE, null);
                // An id of 0 means the record has not been stored yet, so it is inserted;
                // otherwise the existing row is updated.
                if (file.id == 0) {
                    file.insert();
                } else {
                    file.update();
                }
                UserProfile.loggedInAccount.file = file;
                // The account refers to the picture by the file's id as text, and is then saved.
                UserProfile.loggedInAccount.imageFileId = String.valueOf(file.id);
                UserProfile.loggedInAccount.updateUserProfile();
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.didUploadUserPhoto, true);
            }

            @Override
            public void onFailed(String error) {
                super.onFailed(error);
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.didUploadUserPhoto, false);
            }
        }, null);
    }

    /**
     * Needs a signed-in account with a file record. The local name is the user number without its
     * first two characters plus ".jpg". With thumb set, it uses internal storage and the second
     * remote location; otherwise it uses the sd card and the main remote location. The main file's
     * size is passed in both cases.
     */
    public void downloadUserImage(final boolean thumb) {
        final String photoPath = FilesController.BLABLA_PATH + FilesController.PROFILE_PICTURES_PATH + File.separator + UserProfile.loggedInAccount.userNumber.substring(2)
                + ".jpg";

        File imageFile = new File((thumb ? FilesController.absolutePath : FilesController.sdCardDirectory) + photoPath);

        FileController.getInstance().downloadFile(ServerConfig.FILE_SERVER,
                thumb ? UserProfile.loggedInAccount.file.secondRemoteLocation : UserProfile.loggedInAccount.file.remoteLocation,
                imageFile, UserProfile.loggedInAccount.file.fileSize, new FileController.DownloadResponse() {


                    @Override
                    public void onSuccess(String filePath) {

                        // The relative path, not the full one, is stored, matching how
                        // UploadUserImage keeps its local locations.
                        if (thumb)
                            UserProfile.loggedInAccount.file.secondLocalLocation = photoPath;
                        else
                            UserProfile.loggedInAccount.file.firstLocalLocation = photoPath;

                        UserProfile.loggedInAccount.file.status = 1;
                        UserProfile.loggedInAccount.file.update();
                        NotificationCenter.getInstance().postNotificationName(NotificationCenter.didDownloadUserPhoto, thumb);
                    }

                    @Override
                    public void onFailed(String error) {

                    }
                }, null);

    }

    /**
     * Holds the single instance; the JVM creates it when Loader is first used, which gives lazy,
     * thread-safe creation.
     */
    private static class Loader {
        static final UserController INSTANCE = new UserController();
    }
}
