/*
 * Runs ProfileFragment.checkStoragePermission only once both storage permissions are held. When
 * they are not, it asks for them first and resumes the call from the fragment's permission result.
 */
package com.mitevan.view;

import android.Manifest;

import androidx.annotation.NonNull;

import permissions.dispatcher.PermissionUtils;

 final class ProfileFragmentPermissionsDispatcher {

  private static final int REQUEST_CHECKSTORAGEPERMISSION = 14;

  private static final String[] PERMISSION_CHECKSTORAGEPERMISSION = new String[]{
      Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
  };

  private ProfileFragmentPermissionsDispatcher() {
  }

  static void checkStoragePermissionWithPermissionCheck(@NonNull ProfileFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CHECKSTORAGEPERMISSION)) {
      target.checkStoragePermission();
    } else {
      target.requestPermissions(PERMISSION_CHECKSTORAGEPERMISSION, REQUEST_CHECKSTORAGEPERMISSION);
    }
  }

  static void onRequestPermissionsResult(@NonNull ProfileFragment target, int requestCode,
                                         @NonNull int[] grantResults) {

    // Results for other codes are ignored, and a denial makes no call at all.
    if (requestCode == REQUEST_CHECKSTORAGEPERMISSION) {
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.checkStoragePermission();
      }
    }
  }
}
