/*
 * Gates loading announcements behind the external-storage read and write permissions. The check
 * loads right away when both are held and otherwise requests them. The result handler loads only
 * if every grant succeeded.
 */
@file:JvmName("AnnouncementsFragmentPermissionsDispatcher")

package com.mitevan.view.announcements

import android.Manifest

import permissions.dispatcher.PermissionUtils

private const val REQUEST_GETANNOUNCEMENTS = 1

private val PERMISSION_GETANNOUNCEMENTS = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

fun AnnouncementsFragment.getAnnouncementsWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this.getActivity(), *PERMISSION_GETANNOUNCEMENTS)) {
        getAnnouncements()
    } else {
        requestPermissions(PERMISSION_GETANNOUNCEMENTS, REQUEST_GETANNOUNCEMENTS)
    }
}

/**
 * Must be forwarded from the fragment's permission callback; other request codes are ignored.
 */
fun AnnouncementsFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_GETANNOUNCEMENTS -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                getAnnouncements()
            }
        }
    }
}
