/*
 * Gates two NewCreateGroup methods behind runtime permissions: checkStoragePermission needs both
 * external storage permissions, and checkCameraPermission needs the camera permission. Each
 * WithCheck method calls its target at once when its permissions are held, and otherwise requests
 * them under its own request code. onRequestPermissionsResult must receive the target's permission
 * results; it picks the branch by request code and runs the matching method only when the grant
 * passes, while denials and unknown codes do nothing.
 */
package com.mitevan.view;

import permissions.dispatcher.PermissionUtils;

final class NewCreateGroupPermissionsDispatcher {
    /**
     * The two codes must differ, because onRequestPermissionsResult tells the pending requests
     * apart only by this value.
     */
    private static final int REQUEST_CHECKSTORAGEPERMISSION = 30;

    private static final int REQUEST_CHECKCAMERAPERMISSION = 31;

    private static final String[] PERMISSION_CHECKSTORAGEPERMISSION = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    private static final String[] PERMISSION_CHECKCAMERAPERMISSION = new String[]{"android.permission.CAMERA"};

    private NewCreateGroupPermissionsDispatcher() {
    }

    static void checkStoragePermissionWithCheck(NewCreateGroup target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CHECKSTORAGEPERMISSION)) {
            target.checkStoragePermission();
        } else {
            target.requestPermissions(PERMISSION_CHECKSTORAGEPERMISSION, REQUEST_CHECKSTORAGEPERMISSION);
        }
    }

    static void onRequestPermissionsResult(NewCreateGroup target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CHECKSTORAGEPERMISSION:
                // Below target SDK 23 the held permissions are checked again; otherwise every
                // entry in grantResults must be granted.
                if ((PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23
                        && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CHECKSTORAGEPERMISSION))
                        || !PermissionUtils.verifyPermissions(grantResults)) {
                    break;
                }
                target.checkStoragePermission();
                break;
            // Same test as the storage branch, but against the camera permission, so a storage
            // result can never start checkCameraPermission.
            case REQUEST_CHECKCAMERAPERMISSION:
                if ((PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23
                        && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CHECKCAMERAPERMISSION))
                        || !PermissionUtils.verifyPermissions(grantResults)) {
                    break;
                }
                target.checkCameraPermission();
                break;
            default:
                break;
        }
    }

    static void checkCameraPermissionWithCheck(NewCreateGroup target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CHECKCAMERAPERMISSION)) {
            target.checkCameraPermission();
        } else {
            target.requestPermissions(PERMISSION_CHECKCAMERAPERMISSION, REQUEST_CHECKCAMERAPERMISSION);
        }
    }


}
