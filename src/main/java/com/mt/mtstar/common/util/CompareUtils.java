package com.mt.mtstar.common.util;

/** Version comparison. */
public final class CompareUtils {
    private CompareUtils() {}

    /**
     * Compares dotted versions ("1.23.0914.00") part by part, numerically where both parts are
     * numbers; missing parts count as 0. Negative when a is older than b.
     */
    public static int compareVersion(String a, String b) {
        String[] as = a == null ? new String[0] : a.trim().split("\\.");
        String[] bs = b == null ? new String[0] : b.trim().split("\\.");
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            String x = i < as.length ? as[i] : "0";
            String y = i < bs.length ? bs[i] : "0";
            int c;
            try {
                // Parts are compared as numbers where possible, so "1.10" is newer than "1.9" and
                // "0914" equals "914".
                c = Long.compare(Long.parseLong(x), Long.parseLong(y));
            } catch (NumberFormatException e) {
                // A part that is not a number is compared as text on both sides, so "2a" sorts
                // after "10".
                c = x.compareTo(y);
            }
            if (c != 0) {
                // A text comparison may return any magnitude, so callers must rely on the sign
                // only.
                return c;
            }
        }
        return 0;
    }

    public static boolean isVersionNewer(String a, String b) {
        return compareVersion(a, b) > 0;
    }
}
