/*
 * Runs the profile image load for IncomingCallFragment only when both external storage permissions
 * are held; otherwise it asks for them and keeps the load pending until the fragment forwards the
 * permission result. The pending request lives in one static field, so a newer check replaces an
 * older unanswered one. The target is held through a weak reference, so a pending request does not
 * keep the fragment reachable.
 */
package com.mitevan.view.callscreens.fragments;

import com.mitevan.data.room.model.File;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class IncomingCallFragmentPermissionsDispatcher {

    private static final String[] PERMISSION_LOADPROFILEIMAGE = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};


    /**
     * Request code 9 ties a permission result back to this dispatcher; onRequestPermissionsResult
     * ignores every other code.
     */
    private static final int REQUEST_LOADPROFILEIMAGE = 9;

    private static GrantableRequest PENDING_LOADPROFILEIMAGE;

    private IncomingCallFragmentPermissionsDispatcher() { }

    static void loadProfileImageWithPermissionCheck(IncomingCallFragment target, File file) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_LOADPROFILEIMAGE)) {
            target.loadProfileImage(file);
        } else {
            PENDING_LOADPROFILEIMAGE = new IncomingCallFragmentLoadProfileImagePermissionRequest(target, file);
            target.requestPermissions(PERMISSION_LOADPROFILEIMAGE, REQUEST_LOADPROFILEIMAGE);
        }
    }

    static void onRequestPermissionsResult(IncomingCallFragment target, int requestCode, int[] grantResults) {
        switch(requestCode) {
            case REQUEST_LOADPROFILEIMAGE:
            // verifyPermissions is true only when every entry in grantResults is granted.
            if (PermissionUtils.verifyPermissions(grantResults)) {
                if (PENDING_LOADPROFILEIMAGE != null) {
                    PENDING_LOADPROFILEIMAGE.grant();
                }
            }
            // Cleared whether the permissions were granted or denied, so a denied load is dropped
            // rather than retried.
            PENDING_LOADPROFILEIMAGE = null;
            break;
            default:
            break;
        }
    }

    /**
     * Keeps the fragment and the file so the load can be replayed later: proceed asks again,
     * cancel does nothing and grant performs the load.
     */
    private static final class IncomingCallFragmentLoadProfileImagePermissionRequest implements GrantableRequest {

        private final WeakReference<IncomingCallFragment> weakTarget;

        private final File file;

        private IncomingCallFragmentLoadProfileImagePermissionRequest(IncomingCallFragment target, File file) {
            this.weakTarget = new WeakReference<IncomingCallFragment>(target);
            this.file = file;
        }

        @Override
        public void proceed() {
            IncomingCallFragment target = weakTarget.get();
            // The fragment may have been collected while the permission dialog was open; in that
            // case nothing happens.
            if (target == null) return;
            target.requestPermissions(PERMISSION_LOADPROFILEIMAGE, REQUEST_LOADPROFILEIMAGE);
        }

        @Override
        public void cancel() {
        }

        @Override
        public void grant() {
            IncomingCallFragment target = weakTarget.get();
            // As in proceed, a collected fragment makes the grant a no-op.
            if (target == null) return;
            target.loadProfileImage(file);
        }
    }
}
