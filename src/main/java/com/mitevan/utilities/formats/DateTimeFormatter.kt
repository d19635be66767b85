/*
 * Turns a Date into display text relative to a "now" captured once when the formatter is built, so
 * a long-lived instance keeps comparing against that moment rather than the live clock. Each
 * public method checks the calendar year first and then the day of year, and picks one of four
 * outputs: the localized today or yesterday label, a 12-hour time, a day-month-year-time pattern,
 * or the locale's default date format. A fresh Calendar is built for the input date on every
 * comparison, and the SimpleDateFormat patterns use the default locale.
 */
package com.mitevan.utilities.formats

import android.content.Context
import android.util.Log
import com.mitevan.R
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class DateTimeFormatter(private val context: Context) {
    // Calendar field used to compare days within the same year
    private val yearCalender = Calendar.DAY_OF_YEAR
    /**
     * 12-hour clock with an AM/PM marker, for example 3:05 PM, with no zero padding on the hour.
     */
    private val timeFormat = "h:mm a"

    /**
     * Fixed at construction, so "today" and "yesterday" stay relative to that instant.
     */
    private val nowCalender = Calendar.getInstance().apply {
        time = Date()
    }

    private fun getCalender(date: Date): Calendar {
        return Calendar.getInstance().apply {
            time = date
        }
    }


    /**
     * Only the year is compared: a date in the current year gives just the time, and any other
     * year gives the full day, month, year and time.
     */
    fun formatHumanTime(date: Date): String {
        return when {
            nowCalender[Calendar.YEAR] == getCalender(date)[Calendar.YEAR] ->
                dateTime(date)

            else -> weekdayDateTime(date)
        }
    }


    fun formatHumanDate(date: Date): String {
        return when {
            nowCalender[Calendar.YEAR] == getCalender(date)[Calendar.YEAR] ->
                when {
                    nowCalender[yearCalender] == getCalender(date)[yearCalender] ->
                        today()
                    // The yesterday check runs only inside the same year, so with now on day 45 a
                    // date on day 44 gives yesterday. The last day of the previous year fails the
                    // year check and takes the outer else, and a future day gives a negative
                    // difference and takes the inner else.
                    nowCalender[yearCalender] - getCalender(date)[yearCalender] == 1 ->
                        yesterday()
                    else -> anyDayDateTime(date)
                }
            else -> anyDayDateTime(date)
        }
    }

    fun formatHumanDateTime(date: Date): String {
        return when {
            nowCalender[Calendar.YEAR] == getCalender(date)[Calendar.YEAR] ->
                when {
                    nowCalender[yearCalender] == getCalender(date)[yearCalender] ->
                    {
                        today()
                        formatHumanTime(date)
                        // Builds the label, a dash and the time, for example the today label
                        // followed by " - 3:05 PM".
                        val dateTimeText = today() + " - " + formatHumanTime(date)
                        Log.d("test", dateTimeText)
                        dateTimeText
                    }
                    // Other days this year fall through to the full day-month-year-time pattern.
                    nowCalender[yearCalender] - getCalender(date)[yearCalender] == 1 ->
                        yesterday() + " - " + formatHumanTime(date)
                    else -> weekdayDateTime(date)
                }
            else -> anyDayDateTime(date)
        }
    }

    private fun yesterday(): String {
        return context.getString(R.string.yesterday)
    }

    private fun dateTime(date: Date): String {
        return SimpleDateFormat(timeFormat).format(date)
    }

    private fun today(): String {
        return context.getString(R.string.today)
    }


    private fun weekdayDateTime(date: Date): String {
        // Two-digit day, abbreviated month name and four-digit year, followed by the 12-hour time.
        val sdf = SimpleDateFormat("dd MMM yyyy $timeFormat")
        return sdf.format(date)
    }


    private fun anyDayDateTime(date: Date): String {
        // Default style in the default locale, with no time part.
        val dateFormat = DateFormat.getDateInstance()
        return dateFormat.format(date)
    }
}
