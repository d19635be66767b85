/*
 * Lets the base controller build the view, then hides the spinner and decodes the file at the path
 * kept in its arguments straight into the image view.
 */
package com.mitevan.view

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import com.mitevan.R
import com.mitevan.view.common.base.BaseController

/**
 * Full-screen view of one image file on disk (e.g. an announcement's picture), reached with
 * newInstance(path).
 */
class PhotoViewerFragment(args: Bundle? = null) : BaseController(args) {

    override val layout = R.layout.photo_viewer

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        return super.onCreateView(inflater, container).also { view ->
            // The file is already local, so there is nothing to wait for.
            view.findViewById<ProgressBar>(R.id.progressBar1).visibility = View.GONE
            // BitmapFactory.decodeFile returns null for a missing or unreadable file, which leaves
            // the image view empty.
            view.findViewById<ImageView>(R.id.iv_photo).setImageBitmap(BitmapFactory.decodeFile(args.getString("path")))
        }
    }

    companion object {
        /**
         * Stores the path in the arguments bundle that the constructor hands to the base;
         * JvmStatic lets Java call newInstance on the class.
         */
        @JvmStatic
        fun newInstance(path: String) = PhotoViewerFragment(Bundle().apply { putString("path", path) })
    }
}
