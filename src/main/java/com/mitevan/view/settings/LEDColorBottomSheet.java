/*
 * A bottom sheet lets the user pick an LED colour or turn the LED off. Each choice is stored as a
 * numeric code in the preferences singleton and sent as a display label to the parent fragment,
 * which must implement the nested listener interface. setupDialog inflates the layout and hooks
 * the sheet's behaviour callback, so dragging the sheet hidden or collapsed closes it. It also
 * routes every option to the one click handler. onStart looks up the listener on the parent
 * fragment and throws if the parent does not implement it.
 */
package com.mitevan.view.Settings;

import android.app.Dialog;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import android.view.View;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.utilities.BlaBlaPreferences;

public class LEDColorBottomSheet extends BottomSheetDialogFragment implements View.OnClickListener {


    /**
     * The seven option rows; setupDialog makes this fragment the click listener of each one.
     */
    TextView off, white, pink, yellow, green, blue, cancel;
    /**
     * Set in onStart from the parent fragment; onClick calls it for every colour option.
     */
    LEDcolorListener listener;

    /**
     * Dismisses as soon as the user drags the sheet down to collapsed or hidden, so it never rests
     * in a partly open state.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // When there is no parent fragment, getParentFragment returns null and instanceof is
        // false, so that case also throws.
        if (getParentFragment() instanceof LEDcolorListener) {
            listener = (LEDcolorListener) getParentFragment();
        } else {
            throw new ClassCastException("Not LEDcolorListener listener.");
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // Inflated without a parent because the dialog's setContentView attaches it.
        View contentView = View.inflate(getContext(), R.layout.settings_led_color_dialog, null);
        dialog.setContentView(contentView);
        // After setContentView the content's parent is the sheet container inside the dialog's
        // CoordinatorLayout; its layout params carry the behaviour that drives dragging.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        // Only a BottomSheetBehavior gets the callback; any other behaviour is left as it is.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
        off = (TextView) contentView.findViewById(R.id.off);
        white = (TextView) contentView.findViewById(R.id.white);
        pink = (TextView) contentView.findViewById(R.id.pink);
        yellow = (TextView) contentView.findViewById(R.id.yellow);
        green = (TextView) contentView.findViewById(R.id.green);
        blue = (TextView) contentView.findViewById(R.id.blue);
        cancel = (TextView) contentView.findViewById(R.id.cancel);

        off.setOnClickListener(this);
        white.setOnClickListener(this);
        pink.setOnClickListener(this);
        yellow.setOnClickListener(this);
        green.setOnClickListener(this);
        blue.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each colour case stores the enum's numeric code and then passes the localized label to
        // the listener. The pink row stores the Red value. For example, tapping white saves
        // LedColour.white's code and sends the "white" string.
        switch (v.getId()) {
            case R.id.pink:
                BlaBlaPreferences.getInstance().setLedColor(BlaBlaPreferences.LedColour.Red.getNumericType());
                listener.onLEDcolorStateChanged(getString(R.string.settings_led_color_pink));
                break;
            case R.id.blue:
                BlaBlaPreferences.getInstance().setLedColor(BlaBlaPreferences.LedColour.Blue.getNumericType());
                listener.onLEDcolorStateChanged(getString(R.string.blue));
                break;
            case R.id.green:
                BlaBlaPreferences.getInstance().setLedColor(BlaBlaPreferences.LedColour.Green.getNumericType());
                listener.onLEDcolorStateChanged(getString(R.string.green));
                break;
            case R.id.white:
                BlaBlaPreferences.getInstance().setLedColor(BlaBlaPreferences.LedColour.white.getNumericType());
                listener.onLEDcolorStateChanged(getString(R.string.white));
                break;
            case R.id.yellow:
                BlaBlaPreferences.getInstance().setLedColor(BlaBlaPreferences.LedColour.Yellow.getNumericType());
                listener.onLEDcolorStateChanged(getString(R.string.yellow));
                break;
            case R.id.off:
                BlaBlaPreferences.getInstance().setLedColor(BlaBlaPreferences.LedColour.None.getNumericType());
                listener.onLEDcolorStateChanged(getString(R.string.text_off));
                break;
            // Cancel stores nothing and does not call the listener.
            case R.id.cancel:
                dismiss();
                break;
        }
        // Every tap, cancel included, reaches this line, so any choice closes the sheet.
        dismiss();
    }

    /**
     * The parent receives the label shown to the user, not the numeric code that was saved.
     */
    interface LEDcolorListener {
        void onLEDcolorStateChanged(String colorSelected);
    }

}
