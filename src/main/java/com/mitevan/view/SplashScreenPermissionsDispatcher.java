/*
 * Gates `SplashScreen.init` behind three runtime permissions. If all are held, `init` runs at
 * once; otherwise the system dialog is shown. The answer must be forwarded by the activity to
 * `onRequestPermissionsResult`, which calls `init` only when every permission was granted.
 */
package com.mitevan.view;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class SplashScreenPermissionsDispatcher {
    private static final int REQUEST_INIT = 34;
    /**
     * All three permissions must be held; holding only some still triggers a request.
     */
    private static final String[] PERMISSION_INIT = new String[]{"android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private SplashScreenPermissionsDispatcher() {
    }

    static void initWithCheck(SplashScreen target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_INIT)) {
            target.init();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_INIT, REQUEST_INIT);
        }
    }

    static void onRequestPermissionsResult(SplashScreen target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_INIT: {
                // Apps targeting below API 23 get their grants at install rather than at run time.
                // If the permissions are still missing here, the method returns without calling
                // `init`.
                if (PermissionUtils.getTargetSdkVersion(target) < 23 &&
                        !PermissionUtils.hasSelfPermissions(target, PERMISSION_INIT)) {
                    break;
                }

                // Any denied entry leaves `init` uncalled, and nothing asks again.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.init();
                }
                break;
            }
            // Request codes other than `REQUEST_INIT` are ignored.
            default:
                break;
        }
    }
}
