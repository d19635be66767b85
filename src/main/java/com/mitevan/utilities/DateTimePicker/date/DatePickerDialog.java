/*
 * Wraps the platform date picker in a DialogFragment so the choice outlives rotation. newInstance
 * stores the listener and start date, onCreateDialog builds the platform dialog from the stored
 * date or the one saved in the Bundle, and each date set is kept in the fields and passed on.
 * onSaveInstanceState writes the fields back under the same three keys that onCreateDialog reads.
 */
package com.mitevan.utilities.DateTimePicker.date;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * Lets the user pick a day. The chosen year, month (0-based, as in Calendar) and day go to the
 * OnDateSetListener given to {@link #newInstance}; nothing is reported when the dialog is
 * cancelled.
 */
public class DatePickerDialog extends DialogFragment {

    private static final String KEY_SELECTED_YEAR = "year";
    private static final String KEY_SELECTED_MONTH = "month";
    private static final String KEY_SELECTED_DAY = "day";

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day);
    }

    /**
     * Kept only in memory, not in the Bundle; a dialog the system recreates through the empty
     * constructor has null here, and the guard then reports nothing.
     */
    private OnDateSetListener mCallBack;
    private int mYear;
    private int mMonth;
    private int mDay;

    public DatePickerDialog() {
        // Empty constructor required for a DialogFragment
    }

    public static DatePickerDialog newInstance(OnDateSetListener onDateSetListener, int year, int month, int day) {
        DatePickerDialog datePickerDialog = new DatePickerDialog();
        datePickerDialog.initialize(onDateSetListener, year, month, day);
        return datePickerDialog;
    }

    private void initialize(OnDateSetListener onDateSetListener, int year, int month, int day) {
        mCallBack = onDateSetListener;
        mYear = year;
        mMonth = month;
        mDay = day;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Saved values win over those from newInstance, so a recreated dialog reopens on the date
        // last set.
        if (savedInstanceState != null) {
            mYear = savedInstanceState.getInt(KEY_SELECTED_YEAR);
            mMonth = savedInstanceState.getInt(KEY_SELECTED_MONTH);
            mDay = savedInstanceState.getInt(KEY_SELECTED_DAY);
        }
        // The month passes through unchanged: the platform dialog also counts months from 0, so
        // March is 2 both here and in the callback.
        return new android.app.DatePickerDialog(requireActivity(), (view, year, month, dayOfMonth) -> {
            // Stored before the listener runs, so a save that follows holds the date just chosen.
            mYear = year;
            mMonth = month;
            mDay = dayOfMonth;
            if (mCallBack != null) {
                mCallBack.onDateSet(DatePickerDialog.this, year, month, dayOfMonth);
            }
        }, mYear, mMonth, mDay);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_SELECTED_YEAR, mYear);
        outState.putInt(KEY_SELECTED_MONTH, mMonth);
        outState.putInt(KEY_SELECTED_DAY, mDay);
    }
}
