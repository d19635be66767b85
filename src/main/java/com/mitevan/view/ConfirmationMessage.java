/*
 * Shows an OK/Cancel confirmation dialog asking whether to save changes, built through
 * AlertPositiveNegativeDialog's builder, and the button listeners record the user's choice in the
 * selected field. onCreateDialog builds the dialog, and onActivityCreated later gives its window
 * the animation style.
 */
package com.mitevan.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;

import com.mitevan.R;

public class ConfirmationMessage extends DialogFragment {

    /**
     * True after OK and false after Cancel. Before any click it holds Java's default false, the
     * same value Cancel sets.
     */
    boolean selected;
    Context currentcontext;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // By this point onCreateDialog has produced the dialog, so getDialog() refers to it here.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertPositiveNegativeDialog.Builder builder = new AlertPositiveNegativeDialog.Builder();
        builder.context(getActivity());
        builder.positive(getString(R.string.ok));
        builder.negative(getString(R.string.cancel));
        builder.titleText(getString(R.string.confirmation));
        // The message is a literal, while the title and button labels come from string resources.
        builder.messageText("Do you want to save changes ?");
        builder.positiveListener(new AlertPositiveNegativeDialog.PositiveListener() {
            @Override
            public void onPositiveButtonClicked() {
                selected = true;
            }
        });
        builder.negativeListener(new AlertPositiveNegativeDialog.NegativeListener() {
            @Override
            public void onNegativeButtonClicked() {
                selected = false;
            }
        });
        // create() turns the built object into the Dialog the framework shows. The listeners set
        // above only assign selected.
        return builder.build().create();

    }
}
