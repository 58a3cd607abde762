/*
 * Room type converters between a nullable epoch-millisecond Long and a Date, passing null through
 * unchanged both ways.
 */
package com.quaberix.msgframework.db.converters;

import androidx.room.TypeConverter;

import java.util.Date;

public class DateConverter {
    @TypeConverter
    public static Date toDate(Long timestamp) {
        return timestamp == null ? null : new Date(timestamp);
    }

    @TypeConverter
    public static Long toTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }

}
