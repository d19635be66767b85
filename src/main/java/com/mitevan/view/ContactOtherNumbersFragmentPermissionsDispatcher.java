/*
 * Routes the fragment's need for read and write access to external storage.
 * checkStoragePermissionWithCheck runs checkStoragePermission at once when both permissions are
 * already held, and otherwise asks for them under its request code. onRequestPermissionsResult
 * re-runs it only for that code and only when every grant came back.
 */
package com.mitevan.view;

import permissions.dispatcher.PermissionUtils;

final class ContactOtherNumbersFragmentPermissionsDispatcher {

  /**
   * Used to match the permission result to this request, so it must differ from any other request
   * code the fragment issues.
   */
  private static final int REQUEST_CHECKSTORAGEPERMISSION = 17;

  private static final String[] PERMISSION_CHECKSTORAGEPERMISSION = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

  private ContactOtherNumbersFragmentPermissionsDispatcher() {
  }

  static void checkStoragePermissionWithCheck(ContactOtherNumbersFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CHECKSTORAGEPERMISSION)) {
      target.checkStoragePermission();
    } else {
      target.requestPermissions(PERMISSION_CHECKSTORAGEPERMISSION, REQUEST_CHECKSTORAGEPERMISSION);
    }
  }

  static void onRequestPermissionsResult(ContactOtherNumbersFragment target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_CHECKSTORAGEPERMISSION:
        // For a target SDK below 23, a missing permission at this point cannot be granted at
        // runtime, so the grant array is not consulted.
        if ((PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CHECKSTORAGEPERMISSION))) {
          // Pre-M target without the permissions: nothing to do
        } else if (PermissionUtils.verifyPermissions(grantResults)) {
          target.checkStoragePermission();
        }
        break;
      default:
        break;
    }
  }
}
