/*
 * Gates the fragment's play and record actions behind runtime permissions. Each
 * WithPermissionCheck method runs its action at once when every listed permission is already held;
 * otherwise it asks the system, tagging the request with that action's code.
 * onRequestPermissionsResult routes the answer back by that code and runs the action only when all
 * results are granted.
 */
package com.mitevan.view;

import android.Manifest;

import androidx.annotation.NonNull;

import permissions.dispatcher.PermissionUtils;

final class MiniCallsFragmentPermissionsDispatcher {

  /**
   * Must differ from REQUEST_RECORD, because the result switch tells the two requests apart by
   * code alone.
   */
  private static final int REQUEST_PLAY = 11;

  private static final String[] PERMISSION_PLAY = new String[]{
      Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
  };

  private static final int REQUEST_RECORD = 12;

  private static final String[] PERMISSION_RECORD = new String[]{
      Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
  };

  private MiniCallsFragmentPermissionsDispatcher() {
  }

  static void recordWithPermissionCheck(@NonNull MiniCallsFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_RECORD)) {
      target.record();
    } else {
      target.requestPermissions(PERMISSION_RECORD, REQUEST_RECORD);
    }
  }

  static void playWithPermissionCheck(@NonNull MiniCallsFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_PLAY)) {
      target.play();
    } else {
      target.requestPermissions(PERMISSION_PLAY, REQUEST_PLAY);
    }
  }

  static void onRequestPermissionsResult(@NonNull MiniCallsFragment target, int requestCode,
                                         @NonNull int[] grantResults) {
    // A denial, or an unknown code, does nothing: no action runs and no other callback is made.
    switch (requestCode) {
      case REQUEST_PLAY:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.play();
        }
        break;
      case REQUEST_RECORD:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.record();
        }
        break;
      default:
        break;
    }
  }
}
