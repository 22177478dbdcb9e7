package com.mt.mtstar.common.util;

import com.mt.mtstar.common.constant.OnOffEnum;
import org.springframework.util.ObjectUtils;

/** Null-safe conversions with defaults. */
public final class CheckUtils {
    private CheckUtils() {}

    public static String checkString(String value) {
        // Null becomes "", so callers can call methods on the result.
        return value == null ? "" : value;
    }

    /** The value, or the default when it is null or empty. */
    public static String checkString(String value, String defaultValue) {
        // Only null and "" take the default; "  " is returned as it is.
        return value == null || value.isEmpty() ? defaultValue : value;
    }

    public static int checkInteger(Integer value) {
        return value == null ? 0 : value;
    }

    public static double checkDouble(Number value) {
        return value == null ? 0 : value.doubleValue();
    }

    public static String checkObjectToString(Object value) {
        return value == null ? "" : value.toString();
    }

    /** The integer value of a text, or 0 when it is empty or not a number. */
    public static Integer checkStringToInteger(String value) {
        try {
            // The text is trimmed first, so " 42 " gives 42. "4.2", "abc", "" and values beyond
            // int range give 0.
            return value == null ? 0 : Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Whether a flag is on; the default when the flag is null. */
    public static boolean checkShortToBoolean(Short value, boolean defaultValue) {
        // Only 1 counts as on; any other value, such as 2, is off.
        return value == null ? defaultValue : OnOffEnum.ON.value().equals(value);
    }

    /** Null, or an empty string, collection, map or array. */
    public static boolean isEmpty(Object value) {
        return ObjectUtils.isEmpty(value);
    }
}
