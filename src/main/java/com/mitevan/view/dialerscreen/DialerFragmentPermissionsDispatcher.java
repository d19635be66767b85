/*
 * Runs DialerFragment.readContacts only when READ_CONTACTS is held, otherwise requests it with
 * code 5 and routes the result to one of three fragment callbacks.
 */
package com.mitevan.view.dialerscreen;

import permissions.dispatcher.PermissionUtils;

final class DialerFragmentPermissionsDispatcher {
    private static final int REQUEST_READCONTACTS = 5;

    private static final String[] PERMISSION_READCONTACTS = new String[]{"android.permission.READ_CONTACTS"};

    private DialerFragmentPermissionsDispatcher() {
    }

    static void readContactsWithPermissionCheck(DialerFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_READCONTACTS)) {
            target.readContacts();
        } else {
            target.requestPermissions(PERMISSION_READCONTACTS, REQUEST_READCONTACTS);
        }
    }

    static void onRequestPermissionsResult(DialerFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_READCONTACTS:
                // A full grant reads contacts; a denial with no rationale to show, which Android
                // reports after the user chose not to be asked again, calls
                // readContactsNeverAskAgain; any other denial calls readContactsDenied.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.readContacts();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), PERMISSION_READCONTACTS)) {
                    target.readContactsNeverAskAgain();
                } else {
                    target.readContactsDenied();
                }
                break;
            default:
                break;
        }
    }
}
