/*
 * Shows a bottom sheet of snooze lengths and, when one is tapped, computes an end time in epoch
 * milliseconds, reports the chosen option's label to the parent fragment, saves the end time as a
 * string through BlaBlaPreferences and closes. The parent fragment must implement SnoozeState by
 * the time onStart runs, or the sheet throws. Dragging the sheet to hidden or collapsed also
 * closes it, and nothing is saved.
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
import com.mitevan.utilities.Log;

import java.util.Calendar;
import java.util.Date;

public class SnoozeBottomSheet extends BottomSheetDialogFragment implements View.OnClickListener{

    /**
     * Option rows from settings_snooze_dialog; setupDialog finds them and wires their clicks, so
     * they are null before it runs.
     */
    TextView restOfTheDay, eightHours, fourHours, twoHours, oneHour, cancel;
    SnoozeState listener;
    /**
     * finishSnoozeTime is the end of the snooze in epoch milliseconds; currentTime is the click
     * time used by the fixed-length options and is not set by the rest-of-day option.
     */
    long finishSnoozeTime, currentTime;

    interface SnoozeState {
        void onSnoozeStateIsChanged(String state);
    }

    /**
     * Resolves the listener on every start, because onClick calls it without a null check; a
     * parent that is missing or does not implement SnoozeState fails here rather than on a tap.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getParentFragment() instanceof SnoozeState){
            listener = (SnoozeState) getParentFragment();
        } else {
            throw new ClassCastException("Not onSnoozeStateIsChanged listener.");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.settings_snooze_dialog, null);
        dialog.setContentView(contentView);

        // setContentView puts the view inside the sheet's container, whose CoordinatorLayout
        // params carry the BottomSheetBehavior, so the cast depends on that parent layout.
        CoordinatorLayout.LayoutParams layoutParams =
                (CoordinatorLayout.LayoutParams)((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        // If there is no BottomSheetBehavior, no state callback is installed, and swiping the
        // sheet away will not run the dismiss in mBottomSheetBehaviorCallback.
        if( behavior != null && behavior instanceof BottomSheetBehavior ) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }

        restOfTheDay = (TextView) contentView.findViewById(R.id.snooze_rest);
        eightHours = (TextView) contentView.findViewById(R.id.eight_hours);
        fourHours = (TextView) contentView.findViewById(R.id.four_hours);
        twoHours = (TextView) contentView.findViewById(R.id.two_hours);
        oneHour = (TextView) contentView.findViewById(R.id.one_hour);
        cancel = (TextView) contentView.findViewById(R.id.cancel);

        // All six rows share this fragment as click listener; onClick tells them apart by view id.
        restOfTheDay.setOnClickListener(this);
        eightHours.setOnClickListener(this);
        fourHours.setOnClickListener(this);
        twoHours.setOnClickListener(this);
        oneHour.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.snooze_rest:
                Calendar calender = Calendar.getInstance();
                calender.setTime(new Date());
                // The lenient Calendar rolls hour 24 over to midnight at the start of the next
                // day, so a tap at 15:42 gives 00:00:00 of the following day.
                calender.set(Calendar.HOUR_OF_DAY, 24);
                calender.set(Calendar.MINUTE, 0);
                calender.set(Calendar.SECOND, 0);

                finishSnoozeTime = calender.getTimeInMillis();
                // The listener receives the option's display string, not the time, and is called
                // before the preference is written.
                listener.onSnoozeStateIsChanged(getString(R.string.settings_snooze_rest));
                Log.normal("Snoozed Date: ", calender.getTime().toString());
                break;
            // The fixed lengths are added to the click time in milliseconds: 28800000 is 8 × 60 ×
            // 60 × 1000, so a tap at time T ends at T + 8 h. The cases below use 4, 2 and 1 hour
            // in the same way.
            case R.id.eight_hours:
                currentTime = new Date().getTime();
                finishSnoozeTime = currentTime + 28800000;
                listener.onSnoozeStateIsChanged(getString(R.string.eight_hours));
                break;
            case R.id.four_hours:
                currentTime = new Date().getTime();
                finishSnoozeTime = currentTime + 14400000;
                listener.onSnoozeStateIsChanged(getString(R.string.four_hours));
                break;
            case R.id.two_hours:
                currentTime = new Date().getTime();
                finishSnoozeTime = currentTime + 7200000;
                listener.onSnoozeStateIsChanged(getString(R.string.two_hours));
                break;
            case R.id.one_hour:
                currentTime = new Date().getTime();
                finishSnoozeTime = currentTime + 3600000;
                listener.onSnoozeStateIsChanged(getString(R.string.one_hour));
                break;
            // Cancel closes the sheet without calling the listener and without changing
            // finishSnoozeTime.
            case R.id.cancel:
                dismiss();
                return;
        }
        // Runs for every duration button; cancel returns above and leaves the stored snooze as it
        // is.
        BlaBlaPreferences.getInstance().setSnooze(String.valueOf(finishSnoozeTime));
        // After saving, the parent knows of the change only through the listener call made in the
        // matching case.
        dismiss();
    }

    /**
     * Closes the dialog when the user drags the sheet down to collapsed or off screen, so no
     * half-open sheet remains; sliding itself is ignored.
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
