/*
 * Runs VerifyPinCode's permission-gated methods. Each WithCheck method calls the target method
 * directly if the permission is already held; otherwise it requests the permission under its own
 * request code. onRequestPermissionsResult matches that code and invokes the method only when the
 * grant results succeeded.
 */
package com.mitevan.view;

import permissions.dispatcher.PermissionUtils;

final class VerifyPinCodePermissionsDispatcher {
  /**
   * Request codes 35 and 36 must differ so that each result is routed to the right method.
   */
  private static final int REQUEST_REGISTERSMS = 35;

  private static final String[] PERMISSION_REGISTERSMS = new String[] {"android.permission.RECEIVE_SMS"};

  private VerifyPinCodePermissionsDispatcher() {
  }

  static void registerSmsWithCheck(VerifyPinCode target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_REGISTERSMS)) {
      target.registerSms();
    } else {
      target.requestPermissions(PERMISSION_REGISTERSMS, REQUEST_REGISTERSMS);
    }
  }

  private static final int REQUEST_ASKFORSTORAGEPERMISSION = 36;

  private static final String[] PERMISSION_ASKFORSTORAGEPERMISSION = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};

  static void askForStoragePermissionWithCheck(VerifyPinCode target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_ASKFORSTORAGEPERMISSION)) {
      target.askForStoragePermission();
    } else {
      target.requestPermissions(PERMISSION_ASKFORSTORAGEPERMISSION, REQUEST_ASKFORSTORAGEPERMISSION);
    }
  }

  static void onRequestPermissionsResult(VerifyPinCode target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_REGISTERSMS:
        // Below target SDK 23, the permission is also checked as actually held before registerSms
        // runs. All grant results must succeed.
        if (!(PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_REGISTERSMS)) && PermissionUtils.verifyPermissions(grantResults)) {
          target.registerSms();
        }
        break;
      case REQUEST_ASKFORSTORAGEPERMISSION:
        // Applies the same grant rule as the SMS case. The target method itself does nothing.
        if (!(PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_ASKFORSTORAGEPERMISSION)) && PermissionUtils.verifyPermissions(grantResults)) {
          target.askForStoragePermission();
        }
        break;
      default:
        break;
    }
  }
}
