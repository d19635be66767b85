/*
 * Gates NewChatDetailsFragment.checkStoragePermission behind both external storage permissions.
 * checkStoragePermissionWithCheck calls it at once when both are held, and otherwise requests them
 * under REQUEST_CHECKSTORAGEPERMISSION. onRequestPermissionsResult calls it later only when that
 * code comes back granted.
 */
package com.mitevan.view;

import permissions.dispatcher.PermissionUtils;

final class NewChatDetailsFragmentPermissionsDispatcher {
    private static final int REQUEST_CHECKSTORAGEPERMISSION = 29;

    private static final String[] PERMISSION_CHECKSTORAGEPERMISSION = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    private NewChatDetailsFragmentPermissionsDispatcher() {
    }

    static void checkStoragePermissionWithCheck(NewChatDetailsFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CHECKSTORAGEPERMISSION)) {
            target.checkStoragePermission();
        } else {
            target.requestPermissions(PERMISSION_CHECKSTORAGEPERMISSION, REQUEST_CHECKSTORAGEPERMISSION);
        }
    }

    static void onRequestPermissionsResult(NewChatDetailsFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CHECKSTORAGEPERMISSION:
                // Below target SDK 23 the held permissions are checked again; in any case every
                // entry in grantResults must be granted, so denying either permission drops the
                // call without notice.
                if ((PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23
                        && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CHECKSTORAGEPERMISSION))
                        || !PermissionUtils.verifyPermissions(grantResults)) {
                    break;
                }
                target.checkStoragePermission();
                break;
            default:
                break;
        }
    }
}
