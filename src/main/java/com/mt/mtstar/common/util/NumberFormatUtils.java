package com.mt.mtstar.common.util;

/** Number text formatting. */
public final class NumberFormatUtils {
    private NumberFormatUtils() {}

    /** Left-pads a number text with zeros to the given length ("42", 6 gives "000042"). */
    public static String addZeroForNum(String num, int length) {
        // Longer text is returned whole, not cut, so "1234567" with length 6 stays as it is.
        return num.length() >= length ? num : "0".repeat(length - num.length()) + num;
    }
}
