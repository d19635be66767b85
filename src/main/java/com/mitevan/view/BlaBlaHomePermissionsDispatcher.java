/*
 * Requests READ_CONTACTS for BlaBlaHome and runs its readContacts only once the permission is
 * held, either at once or after the system dialog answers. readContactsWithPermissionCheck stores
 * a pending request in a static field before asking. The activity must forward its
 * onRequestPermissionsResult here, which grants, reports never-ask-again or reports denial, then
 * clears the pending request.
 */
package com.mitevan.view;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class BlaBlaHomePermissionsDispatcher {



    private static final int REQUEST_READCONTACTS = 2;

    private static final String[] PERMISSION_READCONTACTS = new String[] {"android.permission.READ_CONTACTS"};

    /**
     * Holds one pending request; a second request before the answer replaces the first, so the
     * earlier isSignUp value is lost.
     */
    private static GrantableRequest PENDING_READCONTACTS;

    private BlaBlaHomePermissionsDispatcher() { }

    static void readContactsWithPermissionCheck(@NonNull BlaBlaHome target,boolean isSignUp) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_READCONTACTS)) {
            target.readContacts(isSignUp);
        } else {
            PENDING_READCONTACTS = new BlaBlaHomeReadContactsPermissionRequest(target,isSignUp);
            ActivityCompat.requestPermissions(target, PERMISSION_READCONTACTS, REQUEST_READCONTACTS);
        }
    }


    static void onRequestPermissionsResult(@NonNull BlaBlaHome target, int requestCode, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Only request code 2, the code passed to requestPermissions above, is handled; other
            // codes fall to default and leave the pending request in place.
            case REQUEST_READCONTACTS:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (PENDING_READCONTACTS != null) {
                        PENDING_READCONTACTS.grant();
                    }
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_READCONTACTS)) {
                    target.readContactsNeverAskAgain();
                } else {
                    target.readContactsDenied();
                }
                // Cleared in every branch so a later result cannot replay this grant.
                PENDING_READCONTACTS = null;
                break;
            default:
                break;
        }
    }

    private static final class BlaBlaHomeReadContactsPermissionRequest implements GrantableRequest {

        /**
         * Weak, so a pending request does not keep a destroyed activity alive; each callback
         * returns quietly once the activity has been collected.
         */
        private final WeakReference<BlaBlaHome> weakTarget;
        private final boolean isSignUp;

        private BlaBlaHomeReadContactsPermissionRequest(BlaBlaHome target,boolean isSignUp) {
            this.weakTarget = new WeakReference<>(target);
            this.isSignUp = isSignUp;
        }

        @Override
        public void proceed() {
            BlaBlaHome target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_READCONTACTS, REQUEST_READCONTACTS);
        }

        @Override
        public void cancel() {
            BlaBlaHome target = weakTarget.get();
            if (target == null) return;
            target.readContactsDenied();
        }

        @Override
        public void grant() {
            BlaBlaHome target = weakTarget.get();
            if (target == null) return;
            target.readContacts(isSignUp);
        }
    }
}
