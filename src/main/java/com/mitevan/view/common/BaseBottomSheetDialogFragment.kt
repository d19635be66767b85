/*
 * Base for bottom-sheet dialogs that applies the BaseBottomSheetDialog theme and hands dialog
 * setup to the subclass after the framework's own setupDialog has run. Subclasses can call
 * initBottomSheetHeight on their content view to set the sheet's peek height to the activity's
 * display height, or to 600 pixels when no activity is attached.
 */
package com.mitevan.view.common

import android.app.Dialog
import android.view.View
import com.mitevan.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

abstract class BaseBottomSheetDialogFragment : BottomSheetDialogFragment() {

    private val displayHeight: Int = 600

    abstract val viewModel: BaseViewModel

    abstract fun setupSubDialog(dialog: Dialog, style: Int)

    fun View.initBottomSheetHeight() {
        // The content view's parent is the sheet container that carries the BottomSheetBehavior,
        // so this must run once the view is attached; before that, parent is null and the cast
        // throws.
        val bottomSheet = parent as View
        BottomSheetBehavior.from(bottomSheet)
                .peekHeight = activity?.displayHeight ?: displayHeight
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        // Runs after super, so subclass changes are applied on top of the framework's setup.
        setupSubDialog(dialog, style)
    }

    override fun getTheme(): Int {
        return R.style.BaseBottomSheetDialog
    }
}
