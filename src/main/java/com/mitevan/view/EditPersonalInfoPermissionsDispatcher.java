/*
 * Runs the camera and storage actions of an EditPersonalInfo fragment only after the needed
 * Android runtime permissions are held. Each WithCheck method runs the action at once if every
 * permission in its array is already granted. Otherwise it asks the fragment to request them under
 * a request code. onRequestPermissionsResult must be given the results so that it can route them
 * by that code and run the matching action once the grant arrives.
 */
package com.mitevan.view;

import permissions.dispatcher.PermissionUtils;

final class EditPersonalInfoPermissionsDispatcher {
  /**
   * Request code that onRequestPermissionsResult uses to route a camera result to
   * checkCameraPermission; it must differ from the storage code.
   */
  private static final int REQUEST_CHECKCAMERAPERMISSION = 19;

  private static final String[] PERMISSION_CHECKCAMERAPERMISSION = new String[]{"android.permission.CAMERA"};

  private static final int REQUEST_CHECKSTORAGEPERMISSION = 20;

  /**
   * Both storage permissions must be held; hasSelfPermissions and verifyPermissions treat the
   * array as all-or-nothing.
   */
  private static final String[] PERMISSION_CHECKSTORAGEPERMISSION = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE","android.permission.READ_EXTERNAL_STORAGE"};

  private EditPersonalInfoPermissionsDispatcher() {
  }

  static void checkCameraPermissionWithCheck(EditPersonalInfo target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CHECKCAMERAPERMISSION)) {
      target.checkCameraPermission();
    } else {
      target.requestPermissions(PERMISSION_CHECKCAMERAPERMISSION, REQUEST_CHECKCAMERAPERMISSION);
    }
  }

  static void checkStoragePermissionWithCheck(EditPersonalInfo target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CHECKSTORAGEPERMISSION)) {
      target.checkStoragePermission();
    } else {
      target.requestPermissions(PERMISSION_CHECKSTORAGEPERMISSION, REQUEST_CHECKSTORAGEPERMISSION);
    }
  }

  static void onRequestPermissionsResult(EditPersonalInfo target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_CHECKCAMERAPERMISSION:
      // For apps targeting below API 23, the grant results are not relied on: the permission is
      // checked again directly, and if it is missing the action is skipped.
      if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CHECKCAMERAPERMISSION)) {
          return;
        }
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.checkCameraPermission();
      }
      break;
      case REQUEST_CHECKSTORAGEPERMISSION:
      if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CHECKSTORAGEPERMISSION)) {
          return;
        }
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.checkStoragePermission();
      }
      break;
      default:
      break;
    }
  }
}
