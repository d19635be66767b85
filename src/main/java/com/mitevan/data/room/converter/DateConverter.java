/*
 * Lets Room store Date fields as epoch-millisecond Long values and read them back, passing null
 * through unchanged both ways.
 */
package com.mitevan.data.room.converter;

import androidx.room.TypeConverter;

import java.util.Date;

public class DateConverter {

    @TypeConverter
    public static Date fromTimestamp(Long value) {
        return value == null ? null : new Date(value);
    }

    @TypeConverter
    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
