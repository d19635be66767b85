/*
 * Contract that a date picker's views call back through: year and day picks, the selected day,
 * year bounds, first weekday and vibration.
 */
package com.mitevan.utilities.DateTimePicker.date;

interface DatePickerController {

    void onYearSelected(int year);

    void onDayOfMonthSelected(int year, int month, int day);

    void registerOnDateChangedListener(DatePickerDialog.OnDateChangedListener listener);

    SimpleMonthAdapter.CalendarDay getSelectedDay();

    int getMinYear();

    int getMaxYear();

    int getFirstDayOfWeek();

    void tryVibrate();
}
