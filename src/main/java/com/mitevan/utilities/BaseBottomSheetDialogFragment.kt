/*
 * Base for the app's bottom-sheet dialogs, built as a BottomSheetDialog using the
 * BaseBottomSheetDialog style. When setupDialog runs, the superclass setup happens first and then
 * the subclass's setupSubDialog fills in the dialog's content. Subclasses can call
 * initBottomSheetHeight on their content view to set how far the sheet opens.
 */
package com.mitevan.utilities

import android.app.Dialog
import android.os.Bundle
import android.view.View
import com.mitevan.R
import com.mitevan.view.BlaBlaHome
import com.mitevan.view.common.BaseViewModel
import com.mitevan.view.common.displayHeight
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

abstract class BaseBottomSheetDialogFragment : BottomSheetDialogFragment() {
    abstract fun setupSubDialog(dialog: Dialog, style: Int)
    private val displayHeight = 600
    abstract val viewModel: BaseViewModel?
    protected var onSuccess: () -> Unit = {}

    /**
     * Call only after the view is set as the dialog's content, because it reads the view's parent;
     * a null parent makes the cast throw. Peek height comes from the activity, or is 600 when the
     * fragment has no activity.
     */
    fun View.initBottomSheetHeight() {
        val parent = this.parent as View
        BottomSheetBehavior.from(parent).peekHeight = activity?.displayHeight ?: displayHeight
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), theme)
    }

    /**
     * Throws if the fragment is detached or hosted by any other activity type.
     */
    fun getHomeActivity(): BlaBlaHome {
        return activity as BlaBlaHome
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        setupSubDialog(dialog, style)
    }

    override fun getTheme(): Int = R.style.BaseBottomSheetDialog
}
