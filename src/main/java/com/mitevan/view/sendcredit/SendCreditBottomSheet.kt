/*
 * A bottom sheet that shows one contact's avatar, name and number, with resend, delete and cancel
 * actions. setContact must be called before the dialog is set up, because setUpView reads the
 * contact only once. The two callbacks are read from their fields when a button is clicked, so
 * setting them later still takes effect.
 */
package com.mitevan.view.sendcredit

import android.annotation.SuppressLint
import android.app.Dialog
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.mitevan.R
import com.mitevan.controller.ImageLoader
import com.mitevan.data.room.model.Contact
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import de.hdodenhof.circleimageview.CircleImageView

class SendCreditBottomSheet : BottomSheetDialogFragment() {
    private var contact: Contact? = null
    /**
     * Both callbacks default to doing nothing. Before one is set, redo only dismisses the sheet
     * and delete does nothing.
     */
    private var sendCredit: () -> Unit = {}
    private var deleteRecord: () -> Unit = {}

    @SuppressLint("RestrictedApi")
    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        val contentView = View.inflate(context, R.layout.send_credit_bottom_sheet, null)
        dialog.setContentView(contentView)
        setUpView(contentView)
    }

    fun setContact(contact: Contact?) {
        this.contact = contact
    }

    fun setSendCredit(onResendClicked: () -> Unit) {
        sendCredit = onResendClicked
    }

    fun setDeleteClicked(onDeleteClicked: () -> Unit) {
        deleteRecord = onDeleteClicked
    }

    private fun setUpView(view: View) {
        contact?.let {
            val drawable = ContextCompat.getDrawable(
                view.context,
                R.drawable.avatar
            )

            // With no file, the placeholder avatar is set directly. Otherwise ImageLoader receives
            // the same drawable along with the file.
            it.file?.let { file ->
                ImageLoader.loadImage(
                    file.secondLocalLocation,
                    file,
                    view.findViewById(R.id.contact_item_image),
                    drawable,
                    true,
                    0,
                    view.context
                )
            } ?: view.findViewById<CircleImageView>(R.id.contact_item_image).setImageDrawable(drawable)

            // A null or blank name puts the phone in the title and hides the number row. Otherwise
            // the number row shows the jid prefixed with "+".
            if (it.name.isNullOrBlank()) {
                view.findViewById<TextView>(R.id.contact_name).text = it.phone
                view.findViewById<TextView>(R.id.contact_number).visibility = View.GONE
            } else {
                view.findViewById<TextView>(R.id.contact_name).text = it.name
                view.findViewById<TextView>(R.id.contact_number).text = "+${it.jid}"
            }
        }

        view.findViewById<TextView>(R.id.redo).setOnClickListener {
            sendCredit.invoke()
            dismiss()
        }

        // Unlike redo and cancel, delete leaves the sheet open, so closing it is up to the
        // callback.
        view.findViewById<TextView>(R.id.delete).setOnClickListener {
            deleteRecord.invoke()
        }

        view.findViewById<TextView>(R.id.cancel).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Applies the BaseBottomSheetDialog style to this dialog.
     */
    override fun getTheme(): Int {
        return R.style.BaseBottomSheetDialog
    }
}
