/*
 * Gates downloadUserImage behind the write-external-storage permission. If the permission is
 * already held, the method runs at once; otherwise the permission is requested with code 6.
 * onRequestPermissionsResult calls the method only for that code and only when the grant results
 * verify, so it runs only if the host forwards its permission results here.
 */
package com.mitevan.view.homescreen;

import android.Manifest;

import androidx.annotation.NonNull;

import permissions.dispatcher.PermissionUtils;

final class HomeScreenPermissionsDispatcher {
    private static final int REQUEST_DOWNLOADUSERIMAGE = 6;
    private static final String[] PERMISSION_DOWNLOADUSERIMAGE = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private HomeScreenPermissionsDispatcher() {
    }

    static void downloadUserImageWithPermissionCheck(@NonNull HomeScreen target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_DOWNLOADUSERIMAGE)) {
            target.downloadUserImage();
        } else {
            target.requestPermissions(PERMISSION_DOWNLOADUSERIMAGE, REQUEST_DOWNLOADUSERIMAGE);
        }
    }

    static void onRequestPermissionsResult(@NonNull HomeScreen target, int requestCode, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_DOWNLOADUSERIMAGE) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                target.downloadUserImage();
            }
        }
    }
}
