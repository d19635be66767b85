/*
 * Shows the caller-set name as the title and the number as the message; the call button asks
 * CallController to call the number with the hosting activity, and cancel only closes the dialog.
 */
package com.mitevan.view;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.mitevan.R;
import com.mitevan.controller.CallController;

/** What to do with one of a contact's numbers: call it through the app, or nothing. */
public class MobileNumberActionDialog extends DialogFragment {

    public String mobileNumber;
    public String name;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // mobileNumber is read when the button is tapped, so the call uses the value held at that
        // moment.
        return new AlertDialog.Builder(requireContext())
                .setTitle(name)
                .setMessage(mobileNumber)
                .setPositiveButton(R.string.call_message, (dialog, which) -> CallController.getInstance().makeCall(mobileNumber, false, getActivity()))
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
