/*
 * Runs the storage permission flow for ContactSettingsFragment: it opens the picker at once when
 * read and write storage are both held, and otherwise requests them with code 18 and finishes in
 * onRequestPermissionsResult.
 */
package com.mitevan.view;

import android.os.Build;
import androidx.annotation.NonNull;

import permissions.dispatcher.PermissionUtils;

final class ContactSettingsFragmentPermissionsDispatcher {

  private static final int REQUEST_CHECKSTORAGEPERMISSION = 18;

  private static final String[] PERMISSION_CHECKSTORAGEPERMISSION = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

  private ContactSettingsFragmentPermissionsDispatcher() {
  }

  static void checkStoragePermissionWithCheck(@NonNull ContactSettingsFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CHECKSTORAGEPERMISSION)) {
      target.checkStoragePermission();
    } else {
      target.requestPermissions(PERMISSION_CHECKSTORAGEPERMISSION, REQUEST_CHECKSTORAGEPERMISSION);
    }
  }

  static void onRequestPermissionsResult(@NonNull ContactSettingsFragment target, int requestCode,
      @NonNull int[] grantResults) {
    switch (requestCode) {
      case REQUEST_CHECKSTORAGEPERMISSION:
        // When the target SDK is below API 23 the grant array is not relied on; if the permissions
        // are still missing, nothing happens.
        if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CHECKSTORAGEPERMISSION)) {
          return;
        }
        // The picker opens only when every requested permission was granted; a denial does
        // nothing.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.checkStoragePermission();
        }
        break;
      default:
        break;
    }
  }
}
