/*
 * Requests RECORD_AUDIO for InCallHostActivity and calls its checkAudioPermission once the
 * permission is held. onRequestPermissionsResult handles the answer when it is given the request
 * code and grant results.
 */
package com.mitevan.view.callscreens;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class InCallHostActivityPermissionsDispatcher {
    /**
     * Matches the answer in onRequestPermissionsResult; any other request code is ignored.
     */
    private static final int REQUEST_CHECKAUDIOPERMISSION = 8;
    private static final String[] PERMISSION_CHECKAUDIOPERMISSION = new String[]{"android.permission.RECORD_AUDIO"};

    private InCallHostActivityPermissionsDispatcher() {
    }

    static void checkAudioPermissionWithPermissionCheck(InCallHostActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CHECKAUDIOPERMISSION)) {
            target.checkAudioPermission();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_CHECKAUDIOPERMISSION, REQUEST_CHECKAUDIOPERMISSION);
        }
    }

    static void onRequestPermissionsResult(InCallHostActivity target, int requestCode, int[] grantResults) {
        if (requestCode == REQUEST_CHECKAUDIOPERMISSION) {
            // Calls the target only when the grant results pass verification; a denial does
            // nothing.
            if (PermissionUtils.verifyPermissions(grantResults)) {
                target.checkAudioPermission();
            }
        }
    }
}
