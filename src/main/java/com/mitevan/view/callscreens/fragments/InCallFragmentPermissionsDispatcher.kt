/*
 * Checks permission before the caller's profile image is loaded. The check loads the image at once
 * when both storage permissions are held; otherwise it saves a pending request and asks for them
 * with code 7. The fragment forwards the result here, and the pending request is granted only if
 * every permission was granted. It is then cleared either way.
 */
@file:JvmName("InCallFragmentPermissionsDispatcher")

package com.mitevan.view.callscreens.fragments

import com.mitevan.data.room.model.File

import permissions.dispatcher.GrantableRequest
import permissions.dispatcher.PermissionUtils

private const val REQUEST_LOADPROFILEIMAGE = 7

internal val PERMISSION_LOADPROFILEIMAGE = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")

// Field for storing a (single) pending permission request to support GrantableRequest
private var PENDING_LOADPROFILEIMAGE: GrantableRequest? = null

fun InCallFragment.loadProfileImageWithPermissionCheck(file: File) {
    if (PermissionUtils.hasSelfPermissions(activity, *PERMISSION_LOADPROFILEIMAGE)) {
        loadProfileImage(file)
    } else {
        // There is one top-level slot, so a second call before the result arrives replaces the
        // first file.
        PENDING_LOADPROFILEIMAGE = InCallFragmentLoadProfileImagePermissionRequest(this, file)
        requestPermissions(PERMISSION_LOADPROFILEIMAGE, REQUEST_LOADPROFILEIMAGE)
    }
}
fun InCallFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_LOADPROFILEIMAGE -> {
            // If grantResults is empty or any permission is denied, nothing is loaded.
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                PENDING_LOADPROFILEIMAGE?.grant()
            }
            PENDING_LOADPROFILEIMAGE = null
        }

    }
}
