/*
 * Formats a Date with a caller-supplied SimpleDateFormat pattern in the device's default locale,
 * building a new formatter on every call.
 */
package com.quaberix.baselibrary.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    public static String getStringFromDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
