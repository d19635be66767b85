/*
 * Checks both external storage permissions before calling LoginHostActivity.generateKeys and asks
 * for them when missing. The answer comes back through the activity's onRequestPermissionsResult,
 * which forwards here.
 */
package com.mitevan.view.login;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class LoginHostActivityPermissionsDispatcher {
    private static final String[] PERMISSION_GENERATEKEYS = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}
;

    /**
     * This code pairs the request with its result; results for other codes are ignored.
     */
    private static final int REQUEST_GENERATEKEYS = 10;
    private LoginHostActivityPermissionsDispatcher() {
    }

    static void generateKeysWithPermissionCheck(LoginHostActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GENERATEKEYS)) {
            target.generateKeys();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_GENERATEKEYS, REQUEST_GENERATEKEYS);
        }
    }

    static void onRequestPermissionsResult(LoginHostActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_GENERATEKEYS:
                // generateKeys runs only when the grant results show every permission granted; a
                // refusal does nothing.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.generateKeys();
                }
                break;
            default:
                break;
        }
    }
}
