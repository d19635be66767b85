/*
 * Wraps a MaterialDialog into a two-button alert whose button labels the caller supplies. A
 * mutable Builder gathers context, both listeners, labels, title, message and a cancelable flag
 * that starts false, and build() copies them into final fields. create() assembles the
 * MaterialDialog from those values; show() calls it, keeps the result for dismiss() and displays
 * it. Either button closes the kept dialog before running its optional listener.
 */
package com.mitevan.view;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

public class AlertPositiveNegativeDialog {

    public static final int warning = 0;
    public static final int error = 1;
    public static final int success = 2;
    public static final int note = 3;
    public static final int noInternetConnection = 4;

    public interface PositiveListener {
        public void onPositiveButtonClicked();
    }

    public interface NegativeListener {
        public void onNegativeButtonClicked();
    }

    private final Context context;
    /**
     * Set only by show(); for a dialog obtained from create() alone this stays null, so dismiss()
     * does nothing for it.
     */
    private MaterialDialog dialog;
    private final PositiveListener positiveListener;
    private final NegativeListener negativeListener;
    private final String positive;
    private final String negative;
    private final String titleText;
    private final String messageText;
    private final boolean cancelable;

    private AlertPositiveNegativeDialog(Context context, PositiveListener positiveListener, NegativeListener negativeListener,
                                        String positive, String negative, String titleText, String messageText,boolean cancelable) {
        this.context = context;
        this.positiveListener = positiveListener;
        this.negativeListener = negativeListener;
        this.titleText = titleText;
        this.messageText = messageText;
        this.positive = positive;
        this.negative = negative;
        this.cancelable=cancelable;
    }

    public static class Builder {
        public Context context;
        public PositiveListener positiveListener;
        public NegativeListener negativeListener;
        public String positive;
        public String negative;
        public String titleText;
        public String messageText;
        public int alertType;
        /**
         * Starts false; only cancelable() changes it, and only to true.
         */
        boolean cancelable=false;

        public Builder() {
        }

        public AlertPositiveNegativeDialog build() {
            return new AlertPositiveNegativeDialog(context, positiveListener, negativeListener,
                    positive, negative, titleText, messageText,cancelable);
        }

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder positiveListener(PositiveListener positiveListener) {
            this.positiveListener = positiveListener;
            return this;
        }

        public Builder negativeListener(NegativeListener negativeListener) {
            this.negativeListener = negativeListener;
            return this;
        }

        public Builder positive(String positive) {
            this.positive = positive;
            return this;
        }

        public Builder negative(String negative) {
            this.negative = negative;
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
        /**
         * Returns void unlike the other setters, so it cannot be chained and must be called as its
         * own statement before build().
         */
        public void cancelable(){
            this.cancelable=true;
        }
    }

    public void show() {
        dialog = create();
        dialog.show();
    }

    /** The dialog that show() shows, built without showing it, for a caller that shows it itself. */
    public MaterialDialog create() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        // Decides whether the dialog can be cancelled without pressing either button.
        builder.cancelable(cancelable);
        // With a non-empty message, title and message both show; otherwise the title text becomes
        // the body. Example: title "Delete?", message null shows "Delete?" as content with no
        // title bar.
        if (messageText != null && !messageText.isEmpty()) {
            builder.title(titleText);
            builder.content(messageText);
        } else {
            builder.content(titleText);
        }
        // Labels are plain strings from the Builder, not a fixed resource as in AlertOkDialog.
        builder.positiveText(positive);
        builder.onPositive((dialog, which) -> {
            dismiss();
            if (positiveListener != null) {
                positiveListener.onPositiveButtonClicked();
            }
        });
        builder.negativeText(negative);
        // The negative button follows the same order: close first, then the listener if one is
        // set.
        builder.onNegative((dialog, which) -> {
            dismiss();
            if (negativeListener != null) {
                negativeListener.onNegativeButtonClicked();
            }
        });
        return builder.build();
    }

    /**
     * No effect until show() has stored a dialog.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
