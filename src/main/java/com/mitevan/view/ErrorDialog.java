/*
 * Builds the alert once, at construction, so the context must already be usable for getString;
 * show can be called later, when the failure is reported.
 */
package com.mitevan.view;

import android.content.Context;

import com.mitevan.R;

/**
 * Tells the user that a request failed: an OK alert titled "Error" with the server's message.
 */
public class ErrorDialog {

    private final AlertOkDialog dialog;

    public ErrorDialog(Context context, String message) {
        dialog = new AlertOkDialog.Builder().context(context).titleText(context.getString(R.string.error))
                .messageText(message).alertType(AlertOkDialog.error).build();
    }

    public void show() {
        dialog.show();
    }
}
