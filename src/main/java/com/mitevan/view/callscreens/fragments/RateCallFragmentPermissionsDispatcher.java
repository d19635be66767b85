/*
 * Guards RateCallFragment's picture load behind the write and read external storage permissions.
 * checkStoragePermissionWithPermissionCheck loads at once when both are held; otherwise it stores
 * the file in a static pending request and has the fragment request permissions with code 15. When
 * the fragment forwards the result, a full grant runs the pending request, which calls
 * checkStoragePermission if the fragment still exists. The pending request is cleared whatever the
 * outcome.
 */
package com.mitevan.view.callscreens.fragments;

import com.mitevan.data.room.model.File;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class RateCallFragmentPermissionsDispatcher {
    private static final int REQUEST_CHECKSTORAGEPERMISSION = 15;

    private static final String[] PERMISSION_CHECKSTORAGEPERMISSION = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    /**
     * Only one request is held at a time, so a second file arriving before the result replaces the
     * first, and only the latest file loads on grant.
     */
    private static GrantableRequest PENDING_CHECKSTORAGEPERMISSION;

    private RateCallFragmentPermissionsDispatcher() {
    }

    static void checkStoragePermissionWithPermissionCheck(RateCallFragment target, File file) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CHECKSTORAGEPERMISSION)) {
            target.checkStoragePermission(file);
        } else {
            PENDING_CHECKSTORAGEPERMISSION = new RateCallFragmentCheckStoragePermissionPermissionRequest(target, file);
            target.requestPermissions(PERMISSION_CHECKSTORAGEPERMISSION, REQUEST_CHECKSTORAGEPERMISSION);
        }
    }

    static void onRequestPermissionsResult(RateCallFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CHECKSTORAGEPERMISSION:
                // verifyPermissions needs every entry to be granted; an empty result array, as
                // after an interrupted request, counts as not granted.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (PENDING_CHECKSTORAGEPERMISSION != null) {
                        PENDING_CHECKSTORAGEPERMISSION.grant();
                    }
                }
                // Cleared whether or not permission was granted, so a denied request never loads
                // later.
                PENDING_CHECKSTORAGEPERMISSION = null;
                break;
            default:
                break;
        }
    }

    private static final class RateCallFragmentCheckStoragePermissionPermissionRequest implements GrantableRequest {
        /**
         * Held weakly so the static pending request does not keep a destroyed fragment alive;
         * grant and proceed do nothing once the fragment has been collected.
         */
        private final WeakReference<RateCallFragment> weakTarget;

        private final File profilePicFile;

        private RateCallFragmentCheckStoragePermissionPermissionRequest(RateCallFragment target, File file) {
            this.weakTarget = new WeakReference<>(target);
            this.profilePicFile = file;
        }

        /**
         * Asks again with the same request code, so the result comes back through
         * onRequestPermissionsResult.
         */
        @Override
        public void proceed() {
            final RateCallFragment target = weakTarget.get();
            if (target == null) return;
            target.requestPermissions(PERMISSION_CHECKSTORAGEPERMISSION, REQUEST_CHECKSTORAGEPERMISSION);
        }

        @Override
        public void cancel() {
        }

        @Override
        public void grant() {
            final RateCallFragment target = weakTarget.get();
            if (target == null) return;
            target.checkStoragePermission(profilePicFile);
        }
    }
}
