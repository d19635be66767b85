/*
 * Builds the AlertOkDialog once, in the constructor, from the context's strings and the success
 * type; show can then be called any number of times on that same dialog.
 */
package com.mitevan.view;

import android.content.Context;

import com.mitevan.R;

/**
 * Tells the user that the credit was sent: an OK alert with the texts the send-credit screen shows.
 */
public class transferSuccess {

    private final AlertOkDialog dialog;

    public transferSuccess(Context context) {
        dialog = new AlertOkDialog.Builder().context(context).titleText(context.getString(R.string.transaction_successful))
                .messageText(context.getString(R.string.transaction_successful_hint)).alertType(AlertOkDialog.success).build();
    }

    public void show() {
        dialog.show();
    }
}
