/*
 * A bottom-sheet confirmation dialog with a title, a message and two buttons, configured by
 * chained setters. The text setters and setLayoutId write into one bundle, which showDialog sets
 * as the fragment's arguments before showing it. onCreate copies those arguments into fields, and
 * setupSubDialog later inflates the layout and binds the texts and button callbacks. Callbacks are
 * kept only in fields. All setters must therefore be called before showDialog.
 */
package com.mitevan.utilities

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.mitevan.R
import com.mitevan.view.common.BaseViewModel

class ConfirmationDialog : BaseBottomSheetDialogFragment() {

    override val viewModel: BaseViewModel? = null

    /**
     * Filled by the setters and handed over as the arguments when showDialog runs.
     */
    private val bundle = Bundle()
    private var titleString: String? = null
    private var messageString: String? = null
    private var positiveString: String? = null
    private var negativeString: String? = null
    /**
     * Callbacks live only in fields: the fragment is retained when its activity is recreated, and
     * one restored after the process was recreated has none, so it closes.
     */
    private var onPositiveMethod: () -> Unit = {}
    /**
     * The default only dismisses. A callback passed to setOnNegative replaces it, so that callback
     * must dismiss if the dialog should close. The positive default does nothing.
     */
    private var onNegativeMethod: () -> Unit = { dismiss() }
    /**
     * Holds -1 until onCreate reads the value from the arguments.
     */
    private var layoutId = -1

    override fun setupSubDialog(dialog: Dialog, style: Int) {
        val contentView = View.inflate(context, layoutId, null)
        dialog.setContentView(contentView)
        // Back press or a tap outside closes the sheet without calling either callback.
        isCancelable = true
        contentView.initBottomSheetHeight()
        initView(contentView)
    }

    fun <T : AppCompatActivity>showDialog(parent: T) {
        arguments = bundle
        // The fragment tag is always "ConfirmationDialog".
        show(parent.supportFragmentManager, this::class.java.simpleName)
    }

    fun setTitleText(title: String) = apply { bundle.putString("title", title) }
    fun setMessageText(message: String) = apply { bundle.putString("message", message) }
    fun setPositiveText(positive: String) = apply { bundle.putString("positive", positive) }
    fun setNegativeText(negative: String) = apply { bundle.putString("negative", negative) }
    fun setOnPositive(onPositive: () -> Unit) = apply { onPositiveMethod = onPositive }
    fun setOnNegative(onNegative: () -> Unit) = apply { onNegativeMethod = onNegative }
    fun setLayoutId(layoutId: Int) = apply { bundle.putInt("layoutId", layoutId) }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true
        if (savedInstanceState != null) dismiss()
        arguments?.let {
            titleString = it.getString("title")
            messageString = it.getString("message")
            positiveString = it.getString("positive")
            negativeString = it.getString("negative")
            layoutId = it.getInt("layoutId")
        }
    }

    /**
     * The layout must contain views with the ids confirmation_title, text, ok and cancel, or the
     * calls below throw.
     */
    private fun initView(contentView: View) {
        contentView.findViewById<TextView>(R.id.confirmation_title).text = titleString
        contentView.findViewById<TextView>(R.id.text).text = messageString
        contentView.findViewById<Button>(R.id.ok).text = positiveString
        contentView.findViewById<Button>(R.id.cancel).text = negativeString
        contentView.findViewById<Button>(R.id.ok).setOnClickListener { onPositiveMethod() }
        contentView.findViewById<Button>(R.id.cancel).setOnClickListener { onNegativeMethod() }
    }
}
