/*
 * Runs ContactDetailsFragment.checkStoragePermission behind a runtime check for both storage
 * permissions. checkStoragePermissionWithCheck calls the method at once when they are held;
 * otherwise it asks for them under one request code. The fragment forwards its permission result
 * to onRequestPermissionsResult, which calls the method only if every permission was granted.
 */
package com.mitevan.view;

import permissions.dispatcher.PermissionUtils;

final class ContactDetailsFragmentPermissionsDispatcher {
    /**
     * Identifies this request in onRequestPermissionsResult; results with any other code are
     * ignored.
     */
    private static final int REQUEST_CHECKSTORAGEPERMISSION = 16;

    /**
     * Both permissions must be held; a single missing one triggers a request for both.
     */
    private static final String[] PERMISSION_CHECKSTORAGEPERMISSION = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    private ContactDetailsFragmentPermissionsDispatcher() {
    }

    static void checkStoragePermissionWithCheck(ContactDetailsFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CHECKSTORAGEPERMISSION)) {
            target.checkStoragePermission();
        } else {
            // The request's answer arrives in the fragment's onRequestPermissionsResult under code
            // 16.
            target.requestPermissions(PERMISSION_CHECKSTORAGEPERMISSION, REQUEST_CHECKSTORAGEPERMISSION);
        }
    }

    static void onRequestPermissionsResult(ContactDetailsFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CHECKSTORAGEPERMISSION:
                // With a target SDK below 23, the permissions actually held decide, and the method
                // is skipped if they are missing.
                if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CHECKSTORAGEPERMISSION)) {
                    break;
                }
                // Requires every result to be granted; on denial nothing runs and the placeholder
                // images stay.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.checkStoragePermission();
                }
                break;
            default:
                break;
        }
    }
}
