/*
 * Wraps a MaterialDialog into a one-button alert that only its OK button or dismiss() can close. A
 * mutable Builder collects context, listener, title and message and hands them to the private
 * constructor through build(). Each show() call builds a fresh MaterialDialog and keeps it, so
 * dismiss() closes the one shown last.
 */
package com.mitevan.view;

import android.app.Activity;
import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mitevan.R;

public class AlertOkDialog {

    public static final int warning = 0;
    public static final int error = 1;
    public static final int success = 2;
    public static final int note = 3;
    public static final int noInternetConnection = 4;

    public interface PositiveListener {
        public void onPositiveButtonClicked();
    }

    private final Context context;
    /**
     * Null until show() runs; afterwards holds the most recently shown dialog.
     */
    private MaterialDialog dialog;
    private final PositiveListener positiveListener;
    private final String titleText;
    private final String messageText;

    private AlertOkDialog(Context context, PositiveListener positiveListener, String titleText, String messageText) {
        this.context = context;
        this.positiveListener = positiveListener;
        this.titleText = titleText;
        this.messageText = messageText;
    }

    public static class Builder {
        public Context context;
        public PositiveListener positiveListener;
        public String titleText;
        public String messageText;
        public int alertType;

        public Builder() {
        }

        public AlertOkDialog build() {
            return new AlertOkDialog(context, positiveListener, titleText, messageText);
        }

        public Builder context(Activity context) {
            this.context = context;
            return this;
        }

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder positiveListener(PositiveListener positiveListener) {
            this.positiveListener = positiveListener;
            return this;
        }

        public Builder titleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder messageText(String messageText) {
            this.messageText = messageText;
            return this;
        }

        public Builder alertType(int alertType) {
            this.alertType = alertType;
            return this;
        }
    }

    public void show() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        // A non-empty message shows under the title; with a null or empty message the title text
        // becomes the body. Example: title "Saved", message "" shows only "Saved" as content, with
        // no title bar.
        if (messageText != null && !messageText.isEmpty()) {
            builder.title(titleText);
            builder.content(messageText);
        } else {
            builder.content(titleText);
        }
        builder.positiveText(R.string.ok);
        // OK closes the dialog first and then calls the listener, which may be null.
        builder.onPositive((dialog, which) -> {
            dismiss();
            if (positiveListener != null) {
                positiveListener.onPositiveButtonClicked();
            }
        });
        dialog = builder.build();
        // Neither back press nor a tap outside closes it, leaving OK or dismiss() as the only ways
        // out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Does nothing before show() has stored a dialog.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
