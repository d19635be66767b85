/*
 * Holds a pending request to load a profile image. proceed asks the fragment for the storage
 * permissions again with code 7, grant loads the file, and cancel does nothing. The fragment is
 * held weakly, so each method returns early once the fragment has been collected.
 */
package com.mitevan.view.callscreens.fragments

import com.mitevan.data.room.model.File

import java.lang.ref.WeakReference

import permissions.dispatcher.GrantableRequest

internal class InCallFragmentLoadProfileImagePermissionRequest(
    target: InCallFragment,
    private val file: File
) : GrantableRequest {
    private val weakTarget = WeakReference<InCallFragment>(target)

    override fun proceed() {
        val target = weakTarget.get() ?: return

        target.requestPermissions(PERMISSION_LOADPROFILEIMAGE, 7)
    }

    override fun grant() {
        val target = weakTarget.get() ?: return
        target.loadProfileImage(file)
    }

    override fun cancel() {

    }



}
