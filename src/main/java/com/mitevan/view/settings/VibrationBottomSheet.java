/*
 * Shows a bottom sheet for choosing a vibration mode (on, off or blablaIsClosed) for either calls
 * or notifications, chosen by the static vibrationType. A tap saves the option's numeric code
 * through BlaBlaPreferences, passes the option's display text and the target type to the parent
 * fragment, and closes the sheet. The parent fragment must implement VibrateState by the time
 * onStart runs, and hiding or collapsing the sheet closes it without a change.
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

public class VibrationBottomSheet extends BottomSheetDialogFragment implements View.OnClickListener{

    /**
     * Option rows from settings_vibration_dialog; setupDialog assigns them and gives each this
     * click listener.
     */
    TextView on, off, blablaIsClosed, cancel;
    VibrateState listener;
    /**
     * Static, so it is shared by every instance and must be set before a tap. onClick treats
     * NOTIFICATION as the notification setting and any other value, null included, as the call
     * setting.
     */
    public static VibrationType vibrationType;

    /**
     * Implemented by the parent fragment. It receives the display string together with the setting
     * that was changed, so one parent can update either its call row or its notification row.
     */
    interface VibrateState {
        void onVibrateStateIsChanged(String vibrationText, VibrationType vibrationType);
    }

    /**
     * Chooses which preference onClick writes: setVibration for NOTIFICATION and setCallVibration
     * for CALL.
     */
    public enum VibrationType {
        CALL,
        NOTIFICATION
    }

    /**
     * Fails early when the parent fragment cannot receive the result, because onClick calls
     * listener without a null check.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getParentFragment() instanceof VibrateState){
            listener = (VibrateState) getParentFragment();
        } else {
            throw new ClassCastException("Not VibrateState listener.");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.settings_vibration_dialog, null);
        dialog.setContentView(contentView);

        // The cast relies on setContentView having placed the view in the sheet's
        // CoordinatorLayout container, whose params hold the BottomSheetBehavior.
        CoordinatorLayout.LayoutParams layoutParams =
                (CoordinatorLayout.LayoutParams)((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        if( behavior != null && behavior instanceof BottomSheetBehavior ) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }

        on = (TextView) contentView.findViewById(R.id.on);
        off = (TextView) contentView.findViewById(R.id.off);
        blablaIsClosed = (TextView) contentView.findViewById(R.id.blabla_is_closed);
        cancel = (TextView) contentView.findViewById(R.id.cancelTitle);

        on.setOnClickListener(this);
        off.setOnClickListener(this);
        blablaIsClosed.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each option case writes the option's numeric code from
        // BlaBlaPreferences.vibrationNotificationType first and notifies the listener second,
        // passing the same type that chose the preference.
        switch(v.getId()) {
            case R.id.on:
                if (vibrationType == VibrationType.NOTIFICATION) {
                    BlaBlaPreferences.getInstance().setVibration(BlaBlaPreferences.vibrationNotificationType.on.getNumericType());
                    listener.onVibrateStateIsChanged(getString(R.string.text_on), VibrationType.NOTIFICATION);
                } else {
                    // This branch also runs when vibrationType is null, so a sheet opened with no
                    // type set changes the call vibration setting.
                    BlaBlaPreferences.getInstance().setCallVibration(BlaBlaPreferences.vibrationNotificationType.on.getNumericType());
                    listener.onVibrateStateIsChanged(getString(R.string.text_on), VibrationType.CALL);
                }
                break;
            case R.id.off:
                if (vibrationType == VibrationType.NOTIFICATION) {
                    BlaBlaPreferences.getInstance().setVibration(BlaBlaPreferences.vibrationNotificationType.off.getNumericType());
                    listener.onVibrateStateIsChanged(getString(R.string.text_off), VibrationType.NOTIFICATION);
                } else {
                    BlaBlaPreferences.getInstance().setCallVibration(BlaBlaPreferences.vibrationNotificationType.off.getNumericType());
                    listener.onVibrateStateIsChanged(getString(R.string.text_off), VibrationType.CALL);
                }
                break;
            case R.id.blabla_is_closed:
                if (vibrationType == VibrationType.NOTIFICATION) {
                    BlaBlaPreferences.getInstance().setVibration(BlaBlaPreferences.vibrationNotificationType.blablaIsClosed.getNumericType());
                    listener.onVibrateStateIsChanged(getString(R.string.settings_blabla_is_closed), VibrationType.NOTIFICATION);
                } else {
                    BlaBlaPreferences.getInstance().setCallVibration(BlaBlaPreferences.vibrationNotificationType.blablaIsClosed.getNumericType());
                    listener.onVibrateStateIsChanged(getString(R.string.settings_blabla_is_closed), VibrationType.CALL);
                }
                break;
            // Cancel writes no preference and skips the listener; the sheet is dismissed here and
            // again by the dismiss after the switch.
            case R.id.cancelTitle:
                dismiss();
                break;
        }

        // Closes the sheet after any option, so each opening applies at most one choice.
        dismiss();
    }

    /**
     * Treats a drag to hidden or collapsed as a cancel: the sheet closes and no preference
     * changes. Sliding is ignored.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback
            = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if(newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }else if (newState == BottomSheetBehavior.STATE_COLLAPSED){
                dismiss();
            }
        }
        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };
}
