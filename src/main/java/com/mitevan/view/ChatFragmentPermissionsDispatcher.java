/*
 * Gates each chat-screen action behind Android runtime permissions. A static ...WithCheck method
 * runs the fragment's action at once when every permission in its array is held; otherwise it asks
 * the fragment to request them under a request code of its own. onRequestPermissionsResult takes
 * the fragment's result, matches the code, decides between grant and denial, and then either
 * reruns the action or calls a denial callback on the fragment. Actions that take an argument park
 * it in a static GrantableRequest field before requesting, so the grant branch can replay the call
 * with the same flag or message. That field is cleared once its result has been handled.
 */
package com.mitevan.view;

import com.mitevan.model.XmppMessage;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Has only static members and a private constructor, so no instance is created outside it. All
 * state lives in the PENDING_ fields, which every ChatFragment instance shares.
 */
final class ChatFragmentPermissionsDispatcher {

    /**
     * Request codes 3 to 15 are each used once, and that is what lets onRequestPermissionsResult
     * route a result back to the right action. Reusing a value would send one action's result into
     * another action's case.
     */
    private static final int REQUEST_CHECKVIDEORECORDINGPERMISSION = 3;

    /**
     * hasSelfPermissions checks the whole array, so holding only the camera permission still
     * triggers a request for all four.
     */
    private static final String[] PERMISSION_CHECKVIDEORECORDINGPERMISSION = new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    /**
     * Holds the flag-carrying request from the moment storage access is asked for until its result
     * arrives. Because the field is static, a second call made before that result replaces the
     * first, and only the latest flag is replayed.
     */
    private static GrantableRequest PENDING_CHECKEXTERNALSTORAGEACCESS;

    private static final int REQUEST_CHECKEXTERNALSTORAGEACCESS = 4;

    private static final String[] PERMISSION_CHECKEXTERNALSTORAGEACCESS = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    private static final int REQUEST_CHECKLOCATIONPERMISSION = 5;

    private static final String[] PERMISSION_CHECKLOCATIONPERMISSION = new String[]{"android.permission.ACCESS_FINE_LOCATION"};

    private static final int REQUEST_CHECKREADCONTACTSPERMISSION = 6;

    private static final String[] PERMISSION_CHECKREADCONTACTSPERMISSION = new String[]{"android.permission.READ_CONTACTS"};

    private static final int REQUEST_CHECKWRITECONTACTSPERMISSION = 7;

    private static final String[] PERMISSION_CHECKWRITECONTACTSPERMISSION = new String[]{"android.permission.WRITE_CONTACTS"};

    private static final int REQUEST_CHECKSTORAGEWITHLOCATIONPERMISSION = 8;

    /**
     * The entries are in a different order from the other storage arrays, which does not change
     * the outcome, since both the held check and verifyPermissions require every entry.
     */
    private static final String[] PERMISSION_CHECKSTORAGEWITHLOCATIONPERMISSION = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION"};

    private static final int REQUEST_SELECTCONTACTTOSEND = 9;

    /**
     * Contact selection needs storage as well as contacts read access. Its result case returns
     * without any callback when access is refused.
     */
    private static final String[] PERMISSION_SELECTCONTACTTOSEND = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.READ_CONTACTS"};

    /**
     * Keeps the message to show from the moment of the request until the storage result arrives.
     */
    private static GrantableRequest PENDING_VIEWPHOTO;

    private static final int REQUEST_VIEWPHOTO = 10;

    private static final String[] PERMISSION_VIEWPHOTO = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    private static GrantableRequest PENDING_SUBACTIONVIDEO;

    private static final int REQUEST_SUBACTIONVIDEO = 11;

    private static final String[] PERMISSION_SUBACTIONVIDEO = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    /**
     * The music and image actions take no argument, so unlike video they have no pending field. On
     * a grant, the result handler simply calls the action again.
     */
    private static final int REQUEST_SUBACTIONMUSIC = 12;

    private static final String[] PERMISSION_SUBACTIONMUSIC = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    private static final int REQUEST_SUBACTIONIMAGE = 13;

    private static final String[] PERMISSION_SUBACTIONIMAGE = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    /**
     * Holds the message to download while the permission dialog is open. A later download request
     * replaces it.
     */
    private static GrantableRequest PENDING_DOWNLOADFILE;

    private static final int REQUEST_DOWNLOADFILE = 14;

    private static final String[] PERMISSION_DOWNLOADFILE = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    private static GrantableRequest PENDING_UPLOADFILE;

    private static final int REQUEST_UPLOADFILE = 15;

    private static final String[] PERMISSION_UPLOADFILE = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    private ChatFragmentPermissionsDispatcher() {
    }

    /**
     * If every camera, audio and storage permission is already held, the action runs
     * synchronously. Otherwise nothing runs now, and the action is retried from
     * onRequestPermissionsResult under code 3. The check uses the fragment's host activity.
     */
    static void checkVideoRecordingPermissionWithCheck(ChatFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CHECKVIDEORECORDINGPERMISSION)) {
            target.checkVideoRecordingPermission();
        } else {
            target.requestPermissions(PERMISSION_CHECKVIDEORECORDINGPERMISSION, REQUEST_CHECKVIDEORECORDINGPERMISSION);
        }
    }

    /**
     * The flag is not needed to request permissions, but it must reach checkExternalStorageAccess
     * later, so it is captured in a CheckExternalStorageAccessPermissionRequest. For example, flag
     * 2 passed here while storage is missing is stored, and once the user grants both permissions
     * the handler calls checkExternalStorageAccess(2).
     */
    static void checkExternalStorageAccessWithCheck(ChatFragment target, int flag) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CHECKEXTERNALSTORAGEACCESS)) {
            target.checkExternalStorageAccess(flag);
        } else {
            // The field is set before requestPermissions, so the pending request is already in
            // place whenever the result comes back.
            PENDING_CHECKEXTERNALSTORAGEACCESS = new CheckExternalStorageAccessPermissionRequest(target, flag);
            target.requestPermissions(PERMISSION_CHECKEXTERNALSTORAGEACCESS, REQUEST_CHECKEXTERNALSTORAGEACCESS);
        }
    }

    /**
     * A single-permission variant: only fine location is checked, and a grant reruns
     * checkLocationPermission itself.
     */
    static void checkLocationPermissionWithCheck(ChatFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CHECKLOCATIONPERMISSION)) {
            target.checkLocationPermission();
        } else {
            target.requestPermissions(PERMISSION_CHECKLOCATIONPERMISSION, REQUEST_CHECKLOCATIONPERMISSION);
        }
    }

    static void checkReadContactsPermissionWithCheck(ChatFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CHECKREADCONTACTSPERMISSION)) {
            target.checkReadContactsPermission();
        } else {
            target.requestPermissions(PERMISSION_CHECKREADCONTACTSPERMISSION, REQUEST_CHECKREADCONTACTSPERMISSION);
        }
    }

    static void checkWriteContactsPermissionWithCheck(ChatFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CHECKWRITECONTACTSPERMISSION)) {
            target.checkWriteContactsPermission();
        } else {
            target.requestPermissions(PERMISSION_CHECKWRITECONTACTSPERMISSION, REQUEST_CHECKWRITECONTACTSPERMISSION);
        }
    }

    static void checkStorageWithLocationPermissionWithCheck(ChatFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CHECKSTORAGEWITHLOCATIONPERMISSION)) {
            target.checkStorageWithLocationPermission();
        } else {
            target.requestPermissions(PERMISSION_CHECKSTORAGEWITHLOCATIONPERMISSION, REQUEST_CHECKSTORAGEWITHLOCATIONPERMISSION);
        }
    }

    /**
     * Requests storage and contacts together. If any of them is refused, the result case ends
     * without calling into the fragment.
     */
    static void selectContactToSendWithCheck(ChatFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_SELECTCONTACTTOSEND)) {
            target.selectContactToSend();
        } else {
            target.requestPermissions(PERMISSION_SELECTCONTACTTOSEND, REQUEST_SELECTCONTACTTOSEND);
        }
    }

    /**
     * The message must survive the permission round trip, so it is wrapped together with a weak
     * fragment reference in PENDING_VIEWPHOTO. The direct branch passes it straight to viewPhoto.
     */
    static void viewPhotoWithCheck(ChatFragment target, XmppMessage message) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_VIEWPHOTO)) {
            target.viewPhoto(message);
        } else {
            PENDING_VIEWPHOTO = new ViewPhotoPermissionRequest(target, message);
            target.requestPermissions(PERMISSION_VIEWPHOTO, REQUEST_VIEWPHOTO);
        }
    }

    /**
     * Uses the same replay pattern as viewPhotoWithCheck, with code 11 and PENDING_SUBACTIONVIDEO
     * holding the message.
     */
    static void subActionVideoWithCheck(ChatFragment target, XmppMessage message) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_SUBACTIONVIDEO)) {
            target.subActionVideo(message);
        } else {
            PENDING_SUBACTIONVIDEO = new SubActionVideoPermissionRequest(target, message);
            target.requestPermissions(PERMISSION_SUBACTIONVIDEO, REQUEST_SUBACTIONVIDEO);
        }
    }

    static void subActionMusicWithCheck(ChatFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_SUBACTIONMUSIC)) {
            target.subActionMusic();
        } else {
            target.requestPermissions(PERMISSION_SUBACTIONMUSIC, REQUEST_SUBACTIONMUSIC);
        }
    }

    static void subActionImageWithCheck(ChatFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_SUBACTIONIMAGE)) {
            target.subActionImage();
        } else {
            target.requestPermissions(PERMISSION_SUBACTIONIMAGE, REQUEST_SUBACTIONIMAGE);
        }
    }

    /**
     * Uses the same replay pattern with code 14. Calling this twice before the result keeps only
     * the second message.
     */
    static void downloadFileWithCheck(ChatFragment target, XmppMessage xmppMessage) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_DOWNLOADFILE)) {
            target.downloadFile(xmppMessage);
        } else {
            PENDING_DOWNLOADFILE = new DownloadFilePermissionRequest(target, xmppMessage);
            target.requestPermissions(PERMISSION_DOWNLOADFILE, REQUEST_DOWNLOADFILE);
        }
    }

    /**
     * Upload also asks for both storage permissions, and a refusal is reported through
     * onDownloadPermisionsDenied.
     */
    static void uploadFileWithCheck(ChatFragment target, XmppMessage xmppMessage) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_UPLOADFILE)) {
            target.uploadFile(xmppMessage);
        } else {
            PENDING_UPLOADFILE = new UploadFilePermissionRequest(target, xmppMessage);
            target.requestPermissions(PERMISSION_UPLOADFILE, REQUEST_UPLOADFILE);
        }
    }

    /**
     * Every case follows the same order. When the app targets an SDK below 23, it rechecks the
     * held permissions and treats any missing one as a denial. Otherwise every entry in
     * grantResults must be granted for the action to run. Cases with a pending request clear it
     * after every outcome, grant or denial, so a later result cannot replay an old argument.
     */
    static void onRequestPermissionsResult(ChatFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CHECKVIDEORECORDINGPERMISSION:
                // Below target SDK 23, the live permission state decides rather than grantResults.
                // A missing camera permission counts as a denial here whatever grantResults
                // contains.
                if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CHECKVIDEORECORDINGPERMISSION)) {
                    target.onVideoRecordingPermisionsDenied();
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    // This action has no argument to restore, so on a grant the fragment method is
                    // invoked directly.
                    target.checkVideoRecordingPermission();
                } else {
                    target.onVideoRecordingPermisionsDenied();
                }
                break;

            case REQUEST_CHECKEXTERNALSTORAGEACCESS:
                if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CHECKEXTERNALSTORAGEACCESS)) {
                    // A storage refusal under this code goes to the download-denied callback. The
                    // photo, video, music, image, download and upload cases use the same callback.
                    target.onDownloadPermisionsDenied();
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    // The null check covers a result arriving with no pending request stored. In
                    // that case a grant runs nothing.
                    if (PENDING_CHECKEXTERNALSTORAGEACCESS != null) {
                        PENDING_CHECKEXTERNALSTORAGEACCESS.grant();
                    }
                } else {
                    target.onDownloadPermisionsDenied();
                }
                // The field is cleared on every path, so the pending object and its flag serve at
                // most one result.
                PENDING_CHECKEXTERNALSTORAGEACCESS = null;
                break;

            case REQUEST_CHECKLOCATIONPERMISSION:
                if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CHECKLOCATIONPERMISSION)) {
                    target.onLocationPermisionsDenied();
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.checkLocationPermission();
                } else {
                    target.onLocationPermisionsDenied();
                }
                break;

            case REQUEST_CHECKREADCONTACTSPERMISSION:
                if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CHECKREADCONTACTSPERMISSION)) {
                    target.onReadContactsPermisionsDenied();
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.checkReadContactsPermission();
                } else {
                    target.onReadContactsPermisionsDenied();
                }
                break;

            case REQUEST_CHECKWRITECONTACTSPERMISSION:
                if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CHECKWRITECONTACTSPERMISSION)) {
                    target.onWriteContactsPermisionsDenied();
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.checkWriteContactsPermission();
                } else {
                    target.onWriteContactsPermisionsDenied();
                }
                break;

            case REQUEST_CHECKSTORAGEWITHLOCATIONPERMISSION:
                if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CHECKSTORAGEWITHLOCATIONPERMISSION)) {
                    target.onStorageWithLocationPermisionsDenied();
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.checkStorageWithLocationPermission();
                } else {
                    target.onStorageWithLocationPermisionsDenied();
                }
                break;

            case REQUEST_SELECTCONTACTTOSEND:
                // Refusal and the below-23 missing-permission case share one early return, so no
                // denial callback runs. Only a full grant reaches selectContactToSend.
                if ((PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_SELECTCONTACTTOSEND)) || !PermissionUtils.verifyPermissions(grantResults)) {
                    return;
                }
                target.selectContactToSend();
                break;

            case REQUEST_VIEWPHOTO:
                if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_VIEWPHOTO)) {
                    target.onDownloadPermisionsDenied();
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    // grant() resolves the weak fragment reference and calls viewPhoto with the
                    // stored message. If the fragment has been collected meanwhile, nothing
                    // happens.
                    if (PENDING_VIEWPHOTO != null) {
                        PENDING_VIEWPHOTO.grant();
                    }
                } else {
                    target.onDownloadPermisionsDenied();
                }
                // Cleared whether or not the grant ran, so a repeated result with code 10 finds no
                // message to show.
                PENDING_VIEWPHOTO = null;
                break;

            case REQUEST_SUBACTIONVIDEO:
                if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_SUBACTIONVIDEO)) {
                    target.onDownloadPermisionsDenied();
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (PENDING_SUBACTIONVIDEO != null) {
                        PENDING_SUBACTIONVIDEO.grant();
                    }
                } else {
                    target.onDownloadPermisionsDenied();
                }
                PENDING_SUBACTIONVIDEO = null;
                break;

            case REQUEST_SUBACTIONMUSIC:
                if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_SUBACTIONMUSIC)) {
                    target.onDownloadPermisionsDenied();
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    // Music has no stored argument, so a grant reruns subActionMusic directly.
                    target.subActionMusic();
                } else {
                    target.onDownloadPermisionsDenied();
                }
                break;

            case REQUEST_SUBACTIONIMAGE:
                if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_SUBACTIONIMAGE)) {
                    target.onDownloadPermisionsDenied();
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.subActionImage();
                } else {
                    target.onDownloadPermisionsDenied();
                }
                break;

            case REQUEST_DOWNLOADFILE:
                if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_DOWNLOADFILE)) {
                    target.onDownloadPermisionsDenied();
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (PENDING_DOWNLOADFILE != null) {
                        // Replays downloadFile with the message saved by downloadFileWithCheck.
                        PENDING_DOWNLOADFILE.grant();
                    }
                } else {
                    target.onDownloadPermisionsDenied();
                }
                PENDING_DOWNLOADFILE = null;
                break;

            case REQUEST_UPLOADFILE:
                if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_UPLOADFILE)) {
                    target.onDownloadPermisionsDenied();
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (PENDING_UPLOADFILE != null) {
                        // Replays uploadFile with the message saved by uploadFileWithCheck.
                        PENDING_UPLOADFILE.grant();
                    }
                } else {
                    target.onDownloadPermisionsDenied();
                }
                PENDING_UPLOADFILE = null;
                break;

            // Any other request code is left untouched, so results for other requests pass through
            // without effect.
            default:
                break;
        }
    }

    /**
     * Captures the flag and a weak fragment reference so that checkExternalStorageAccess can be
     * replayed after the permission result. The weak reference stops the static PENDING field from
     * keeping the fragment reachable. Each method first resolves the reference and does nothing
     * once it has been cleared.
     */
    private static final class CheckExternalStorageAccessPermissionRequest implements GrantableRequest {
        private final int flag;

        private CheckExternalStorageAccessPermissionRequest(ChatFragment target, int flag) {
            this.weakTarget = new WeakReference<>(target);
            this.flag = flag;
        }

        private final WeakReference<ChatFragment> weakTarget;

        /**
         * Issues the same permission request again under the same code, so its result comes back
         * through the storage-access case.
         */
        public void proceed() {
            ChatFragment target = weakTarget.get();
            if (target != null) {
                target.requestPermissions(PERMISSION_CHECKEXTERNALSTORAGEACCESS, REQUEST_CHECKEXTERNALSTORAGEACCESS);
            }
        }

        /**
         * Reports the refusal through the same download-denied callback the storage cases use.
         */
        public void cancel() {
            ChatFragment target = weakTarget.get();
            if (target != null) {
                target.onDownloadPermisionsDenied();
            }
        }

        /**
         * Runs the deferred action with the saved flag. onRequestPermissionsResult calls this on a
         * full grant.
         */
        public void grant() {
            ChatFragment target = weakTarget.get();
            if (target != null) {
                target.checkExternalStorageAccess(flag);
            }
        }
    }

    /**
     * Carries the message to show, so that viewPhoto can run with it once storage is granted.
     */
    private static final class ViewPhotoPermissionRequest implements GrantableRequest {
        private final XmppMessage message;
        /**
         * Weak, so that storing this object in a static field does not keep the fragment
         * reachable.
         */
        private final WeakReference<ChatFragment> weakTarget;

        private ViewPhotoPermissionRequest(ChatFragment target, XmppMessage message) {
            this.weakTarget = new WeakReference<>(target);
            this.message = message;
        }

        public void proceed() {
            ChatFragment target = weakTarget.get();
            if (target != null) {
                target.requestPermissions(PERMISSION_VIEWPHOTO, REQUEST_VIEWPHOTO);
            }
        }

        public void cancel() {
            ChatFragment target = weakTarget.get();
            if (target != null) {
                target.onDownloadPermisionsDenied();
            }
        }

        public void grant() {
            ChatFragment target = weakTarget.get();
            if (target != null) {
                target.viewPhoto(message);
            }
        }
    }

    /**
     * Carries the message for subActionVideo across the storage permission request, under code 11.
     */
    private static final class SubActionVideoPermissionRequest implements GrantableRequest {
        private final XmppMessage message;
        private final WeakReference<ChatFragment> weakTarget;

        private SubActionVideoPermissionRequest(ChatFragment target, XmppMessage message) {
            this.weakTarget = new WeakReference<>(target);
            this.message = message;
        }

        public void proceed() {
            ChatFragment target = weakTarget.get();
            if (target != null) {
                target.requestPermissions(PERMISSION_SUBACTIONVIDEO, REQUEST_SUBACTIONVIDEO);
            }
        }

        public void cancel() {
            ChatFragment target = weakTarget.get();
            if (target != null) {
                target.onDownloadPermisionsDenied();
            }
        }

        public void grant() {
            ChatFragment target = weakTarget.get();
            if (target != null) {
                target.subActionVideo(message);
            }
        }
    }

    /**
     * Carries the message to download across the storage permission request, under code 14.
     */
    private static final class DownloadFilePermissionRequest implements GrantableRequest {
        private final XmppMessage xmppMessage;
        private final WeakReference<ChatFragment> weakTarget;

        private DownloadFilePermissionRequest(ChatFragment target, XmppMessage xmppMessage) {
            this.weakTarget = new WeakReference<>(target);
            this.xmppMessage = xmppMessage;
        }

        public void proceed() {
            ChatFragment target = weakTarget.get();
            if (target != null) {
                target.requestPermissions(PERMISSION_DOWNLOADFILE, REQUEST_DOWNLOADFILE);
            }
        }

        public void cancel() {
            ChatFragment target = weakTarget.get();
            if (target != null) {
                target.onDownloadPermisionsDenied();
            }
        }

        public void grant() {
            ChatFragment target = weakTarget.get();
            if (target != null) {
                target.downloadFile(xmppMessage);
            }
        }
    }

    /**
     * Carries the message to upload across the storage permission request, under code 15.
     */
    private static final class UploadFilePermissionRequest implements GrantableRequest {
        private final XmppMessage xmppMessage;
        private final WeakReference<ChatFragment> weakTarget;

        private UploadFilePermissionRequest(ChatFragment target, XmppMessage xmppMessage) {
            this.weakTarget = new WeakReference<>(target);
            this.xmppMessage = xmppMessage;
        }

        public void proceed() {
            ChatFragment target = weakTarget.get();
            if (target != null) {
                target.requestPermissions(PERMISSION_UPLOADFILE, REQUEST_UPLOADFILE);
            }
        }

        public void cancel() {
            ChatFragment target = weakTarget.get();
            if (target != null) {
                target.onDownloadPermisionsDenied();
            }
        }

        public void grant() {
            ChatFragment target = weakTarget.get();
            if (target != null) {
                target.uploadFile(xmppMessage);
            }
        }
    }
}
