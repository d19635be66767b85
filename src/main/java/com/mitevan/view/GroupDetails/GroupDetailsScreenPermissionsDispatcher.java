/*
 * Runs GroupDetailsScreen.checkStoragePermission only when write and read external storage are
 * both held: it calls it at once or requests both, then on the matching result calls it only if
 * the grant succeeded.
 */
package com.mitevan.view.GroupDetails;

import permissions.dispatcher.PermissionUtils;

final class GroupDetailsScreenPermissionsDispatcher {
    /**
     * Request code that ties the permission request to its result in onRequestPermissionsResult.
     */
    private static final int REQUEST_CHECKSTORAGEPERMISSION = 21;
    private static final String[] PERMISSION_CHECKSTORAGEPERMISSION = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    private GroupDetailsScreenPermissionsDispatcher() {
    }

    static void checkStoragePermissionWithCheck(GroupDetailsScreen target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CHECKSTORAGEPERMISSION)) {
            target.checkStoragePermission();
        } else {
            target.requestPermissions(PERMISSION_CHECKSTORAGEPERMISSION, REQUEST_CHECKSTORAGEPERMISSION);
        }
    }

    static void onRequestPermissionsResult(GroupDetailsScreen target, int requestCode, int[] grantResults) {
        switch(requestCode) {
            case REQUEST_CHECKSTORAGEPERMISSION:
                // When the target SDK is below 23, both permissions must also already be held; in
                // every case all entries in grantResults must be grants.
                if(!(PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CHECKSTORAGEPERMISSION)) && PermissionUtils.verifyPermissions(grantResults)) {
                    target.checkStoragePermission();
                }
                break;
            default:
                break;
        }
    }
}
