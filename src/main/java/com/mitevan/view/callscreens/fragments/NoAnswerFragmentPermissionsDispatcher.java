/*
 * Runs NoAnswerFragment's profile picture load only when both external storage permissions are
 * held; otherwise it asks for them and keeps the load pending until the fragment forwards the
 * permission result. The pending load lives in one static field, and the fragment is held through
 * a weak reference, so a pending request does not keep it reachable.
 */
package com.mitevan.view.callscreens.fragments;

import com.mitevan.data.room.model.File;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class NoAnswerFragmentPermissionsDispatcher {

    private static final String[] PERMISSION_CHECKSTORAGEPERMISSION = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};


    /**
     * Request code 13 ties a permission result back to this dispatcher; any other code is ignored
     * in onRequestPermissionsResult.
     */
    private static final int REQUEST_CHECKSTORAGEPERMISSION = 13;

    private static GrantableRequest PENDING_CHECKSTORAGEPERMISSION;

    private NoAnswerFragmentPermissionsDispatcher() { }

    /**
     * Both file observers call this method. If permission is missing for both, the second call
     * overwrites the first pending request, so after a grant only the file from the later call
     * loads.
     */
    static void checkStoragePermissionWithPermissionCheck(NoAnswerFragment target, File profilePicFile) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CHECKSTORAGEPERMISSION)) {
            target.checkStoragePermission(profilePicFile);
        } else {
            PENDING_CHECKSTORAGEPERMISSION = new NoAnswerFragmentCheckStoragePermissionPermissionRequest(target, profilePicFile);
            target.requestPermissions(PERMISSION_CHECKSTORAGEPERMISSION, REQUEST_CHECKSTORAGEPERMISSION);
        }
    }

    static void onRequestPermissionsResult(NoAnswerFragment target, int requestCode, int[] grantResults) {
        switch(requestCode) {
            case REQUEST_CHECKSTORAGEPERMISSION:
            // True only when every entry in grantResults is granted; on a denial the pending load
            // is simply discarded below.
            if (PermissionUtils.verifyPermissions(grantResults)) {
                if (PENDING_CHECKSTORAGEPERMISSION != null) {
                    PENDING_CHECKSTORAGEPERMISSION.grant();
                }
            }
            // Reset on every result for this code, so a load never runs twice from one grant.
            PENDING_CHECKSTORAGEPERMISSION = null;
            break;
            default:
            break;
        }
    }

    /**
     * Stores the fragment and the file so the load can run after the grant: proceed asks again,
     * cancel does nothing and grant performs the load.
     */
    private static final class NoAnswerFragmentCheckStoragePermissionPermissionRequest implements GrantableRequest {

        private final WeakReference<NoAnswerFragment> weakTarget;

        private final File profilePicFile;

        private NoAnswerFragmentCheckStoragePermissionPermissionRequest(NoAnswerFragment target, File profilePicFile) {
            this.weakTarget = new WeakReference<NoAnswerFragment>(target);
            this.profilePicFile = profilePicFile;
        }

        @Override
        public void proceed() {
            NoAnswerFragment target = weakTarget.get();
            // A fragment collected while the permission dialog was open turns this into a no-op.
            if (target == null) return;
            target.requestPermissions(PERMISSION_CHECKSTORAGEPERMISSION, REQUEST_CHECKSTORAGEPERMISSION);
        }

        @Override
        public void cancel() {
        }

        @Override
        public void grant() {
            NoAnswerFragment target = weakTarget.get();
            // The same weak-reference check guards the delayed load.
            if (target == null) return;
            target.checkStoragePermission(profilePicFile);
        }
    }
}
