/*
 * Shows the time picker in an AlertDialog with OK and Cancel and reports the time only on OK.
 * newInstance stores the listener and start time, and onCreateDialog builds a RadialPickerLayout
 * from them or from the Bundle and wires OK to read it. onSaveInstanceState saves what the picker
 * shows at that moment.
 */
package com.mitevan.utilities.DateTimePicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * Lets the user pick a time of day. On OK the hour (0-23) and minute go to the OnTimeSetListener
 * given to {@link #newInstance}; nothing is reported when the dialog is cancelled.
 */
public class TimePickerDialog extends DialogFragment {

    private static final String KEY_HOUR_OF_DAY = "hour_of_day";
    private static final String KEY_MINUTE = "minute";
    private static final String KEY_IS_24_HOUR_VIEW = "is_24_hour_view";

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }

    /**
     * Kept only in memory; after the system recreates the dialog it is null, and OK then reports
     * nothing.
     */
    private OnTimeSetListener mCallback;
    /**
     * Set in onCreateDialog and null before it runs, which onSaveInstanceState checks.
     */
    private RadialPickerLayout mTimePicker;
    private int mInitialHourOfDay;
    private int mInitialMinute;
    private boolean mIs24HourMode;

    public TimePickerDialog() {
        // Empty constructor required for a DialogFragment
    }

    public static TimePickerDialog newInstance(OnTimeSetListener callback, int hourOfDay, int minute, boolean is24HourMode) {
        TimePickerDialog timePickerDialog = new TimePickerDialog();
        timePickerDialog.initialize(callback, hourOfDay, minute, is24HourMode);
        return timePickerDialog;
    }

    private void initialize(OnTimeSetListener callback, int hourOfDay, int minute, boolean is24HourMode) {
        mCallback = callback;
        mInitialHourOfDay = hourOfDay;
        mInitialMinute = minute;
        mIs24HourMode = is24HourMode;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Saved values replace the ones from newInstance, so a rotated dialog keeps the time the
        // user had turned to, not the start time.
        if (savedInstanceState != null) {
            mInitialHourOfDay = savedInstanceState.getInt(KEY_HOUR_OF_DAY);
            mInitialMinute = savedInstanceState.getInt(KEY_MINUTE);
            mIs24HourMode = savedInstanceState.getBoolean(KEY_IS_24_HOUR_VIEW);
        }
        mTimePicker = new RadialPickerLayout(requireActivity());
        mTimePicker.initialize(mInitialHourOfDay, mInitialMinute, mIs24HourMode);
        // Cancel gets no listener: it only closes the dialog, so no time is reported.
        return new AlertDialog.Builder(requireActivity())
                .setView(mTimePicker)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (mCallback != null) {
                        // The picker is read at the moment of the tap, so the values are the ones
                        // shown, e.g. 15 and 30 for 3:30 PM in 12-hour view.
                        mCallback.onTimeSet(mTimePicker, mTimePicker.getHours(), mTimePicker.getMinutes());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reads the live picker rather than the initial fields, which hold only the start time;
        // before any dialog is built nothing is written.
        if (mTimePicker != null) {
            outState.putInt(KEY_HOUR_OF_DAY, mTimePicker.getHours());
            outState.putInt(KEY_MINUTE, mTimePicker.getMinutes());
            outState.putBoolean(KEY_IS_24_HOUR_VIEW, mIs24HourMode);
        }
    }
}
