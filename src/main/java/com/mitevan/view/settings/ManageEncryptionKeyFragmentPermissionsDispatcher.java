/*
 * Runs importKeys only when camera and both storage permissions are held, asking for them first
 * otherwise; request code 33 links the system's answer back to that call.
 */
package com.mitevan.view.Settings;

import permissions.dispatcher.PermissionUtils;

final class ManageEncryptionKeyFragmentPermissionsDispatcher {
    private static final int REQUEST_IMPORTKEYS = 33;

    private static final String[] PERMISSION_IMPORTKEYS = new String[] {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    private ManageEncryptionKeyFragmentPermissionsDispatcher() {
    }

    /**
     * If all three permissions are held the action runs at once; otherwise the answer comes back
     * through onRequestPermissionsResult.
     */
    static void importKeysWithCheck(ManageEncryptionKeyFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_IMPORTKEYS)) {
            target.importKeys();
        } else {
            target.requestPermissions(PERMISSION_IMPORTKEYS, REQUEST_IMPORTKEYS);
        }
    }

    static void onRequestPermissionsResult(ManageEncryptionKeyFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_IMPORTKEYS:
            // Runs importKeys only when every grant result is granted and, for a target SDK below
            // 23, the permissions are actually held; a denial does nothing.
            if (!(PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_IMPORTKEYS)) && PermissionUtils.verifyPermissions(grantResults)) {
                target.importKeys();
            } 
            break;
            default:
            break;
        }
    }
}
