/*
 * Routes the READ_CONTACTS request for TopUpEnterNumberFragment. readContactsWithPermissionCheck
 * calls readContacts at once if the permission is held, or else requests it under code 16.
 * onRequestPermissionsResult then calls readContacts on a grant, and otherwise
 * readContactsNeverAskAgain or readContactsDenied.
 */
package com.mitevan.view.wallet.topup;

import permissions.dispatcher.PermissionUtils;

final class TopUpEnterNumberFragmentPermissionsDispatcher {

  private static final int REQUEST_READCONTACTS = 16;

  private static final String[] PERMISSION_READCONTACTS = new String[] {"android.permission.READ_CONTACTS"};

  private TopUpEnterNumberFragmentPermissionsDispatcher() {
  }

  static void readContactsWithPermissionCheck(TopUpEnterNumberFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_READCONTACTS)) {
      target.readContacts();
    } else {
      target.requestPermissions(PERMISSION_READCONTACTS, REQUEST_READCONTACTS);
    }
  }

  static void onRequestPermissionsResult(TopUpEnterNumberFragment target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_READCONTACTS:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.readContacts();
        } else {
          // After a denial, Android reports no rationale when the user chose not to be asked
          // again, so that case counts as permanent.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), PERMISSION_READCONTACTS)) {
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
