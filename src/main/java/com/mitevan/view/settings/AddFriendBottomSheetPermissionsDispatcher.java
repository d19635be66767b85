/*
 * Routes the READ_CONTACTS request for AddFriendBottomSheet. readContactsWithPermissionCheck calls
 * readContacts directly when the permission is held, otherwise asks the system with request code
 * 0. onRequestPermissionsResult then maps the answer to readContacts, readContactsDenied or
 * readContactsNeverAskAgain.
 */
package com.mitevan.view.settings;

import androidx.fragment.app.FragmentActivity;

import permissions.dispatcher.PermissionUtils;

final class AddFriendBottomSheetPermissionsDispatcher {
  private static final int REQUEST_READCONTACTS = 0;

  private static final String[] PERMISSION_READCONTACTS = new String[] {"android.permission.READ_CONTACTS"};

  private AddFriendBottomSheetPermissionsDispatcher() {
  }

  static void readContactsWithPermissionCheck(AddFriendBottomSheet target) {
    FragmentActivity targetActivity = target.requireActivity();
    if (PermissionUtils.hasSelfPermissions(targetActivity, PERMISSION_READCONTACTS)) {
      target.readContacts();
    } else {
      target.requestPermissions(PERMISSION_READCONTACTS, REQUEST_READCONTACTS);
    }
  }

  static void onRequestPermissionsResult(AddFriendBottomSheet target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_READCONTACTS:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.readContacts();
      } else {
          // After a denial, having no rationale to show means the user chose never ask again;
          // otherwise it is a plain denial.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_READCONTACTS)) {
            target.readContactsNeverAskAgain();
          } else {
            target.readContactsDenied();
          }
      }
      break;
      default:
      break;
    }
  }
}
