/*
 * Gates the fragment's two key actions behind runtime permissions. Each WithCheck method runs the
 * action at once when every permission in its set is already held, and otherwise requests that set
 * under its own request code. onRequestPermissionsResult maps the code back to the action and runs
 * it only when all results are granted. Nothing is run when a request is denied.
 */
package com.mitevan.view.LoginEncryption;

import permissions.dispatcher.PermissionUtils;

final class ManageEncryptionFragmentPermissionsDispatcher {

    /**
     * The two codes tell the result callback which action to resume, so each must differ from the
     * other and from any other code this fragment requests.
     */
    private static final int REQUEST_GENERATEKEYS = 23;
    private static final int REQUEST_IMPORTKEYS = 24;

    private static final String[] PERMISSION_GENERATEKEYS = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    private static final String[] PERMISSION_IMPORTKEYS = new String[] {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    private ManageEncryptionFragmentPermissionsDispatcher() {
    }

    static void generateKeysWithCheck(ManageEncryptionFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_GENERATEKEYS)) {
            target.generateKeys();
        } else {
            target.requestPermissions(PERMISSION_GENERATEKEYS, REQUEST_GENERATEKEYS);
        }
    }

    static void importKeysWithCheck(ManageEncryptionFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_IMPORTKEYS)) {
            target.importKeys();
        } else {
            target.requestPermissions(PERMISSION_IMPORTKEYS, REQUEST_IMPORTKEYS);
        }
    }

    static void onRequestPermissionsResult(ManageEncryptionFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_GENERATEKEYS:
                // For an app targeting SDK below 23, the permissions are checked again instead of
                // relying on the results alone. For example, with target 22 and a permission still
                // missing, generateKeys is skipped whatever grantResults holds. Otherwise every
                // entry in grantResults must be granted.
                if (!(PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_GENERATEKEYS)) && PermissionUtils.verifyPermissions(grantResults)) {
                    target.generateKeys();
                }
                break;
            case REQUEST_IMPORTKEYS:
                if (!(PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_IMPORTKEYS)) && PermissionUtils.verifyPermissions(grantResults)) {
                    target.importKeys();
                }
                break;
            // Codes not issued by this class are ignored.
            default:
                break;
        }
    }
}
