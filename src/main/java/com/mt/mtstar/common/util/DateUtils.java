package com.mt.mtstar.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Date formatting and comparison. */
public final class DateUtils {
    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

    private DateUtils() {}

    public static String date2String(Date date) {
        return date2String(date, DEFAULT_PATTERN);
    }

    /** The date in a SimpleDateFormat pattern; "" for a null date. */
    public static String date2String(Date date, String pattern) {
        // Creates a new SimpleDateFormat per call, because that class must not be shared between
        // threads.
        return date == null ? "" : new SimpleDateFormat(pattern).format(date);
    }

    public static Date string2Date(String text, String pattern) throws ParseException {
        // Parsing is lenient and stops where the pattern ends, so trailing text is ignored.
        return new SimpleDateFormat(pattern).parse(text);
    }

    /** Compares like Date.compareTo; null is older than any date. */
    public static int compareDate(Date a, Date b) {
        if (a == null || b == null) {
            // Two nulls compare as equal.
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        return a.compareTo(b);
    }
}
