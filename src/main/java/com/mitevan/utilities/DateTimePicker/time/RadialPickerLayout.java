/*
 * Wraps a platform TimePicker, centred in a frame, so the dialog can set its start time through
 * initialize and read the chosen time through getHours and getMinutes.
 */
package com.mitevan.utilities.DateTimePicker.time;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TimePicker;

/**
 * The clock of the TimePickerDialog: holds the hour (0-23) and minute the user has set.
 */
public class RadialPickerLayout extends FrameLayout {

    private final TimePicker timePicker;

    public RadialPickerLayout(Context context) {
        this(context, null);
    }

    public RadialPickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The picker is built in code rather than from XML, so both constructors end with the same
        // single child.
        timePicker = new TimePicker(context);
        addView(timePicker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * The hour is always given as 0-23; in 12-hour view the picker shows 15 as 3 PM and getHours
     * still reports 15.
     */
    public void initialize(int initialHoursOfDay, int initialMinutes, boolean is24HourMode) {
        timePicker.setIs24HourView(is24HourMode);
        timePicker.setCurrentHour(initialHoursOfDay);
        timePicker.setCurrentMinute(initialMinutes);
    }

    public int getHours() {
        return timePicker.getCurrentHour();
    }

    public int getMinutes() {
        return timePicker.getCurrentMinute();
    }
}
