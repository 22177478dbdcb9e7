package com.mt.mtstar.common.util;

/** Facts about the running system. */
public final class SystemUtils {
    private SystemUtils() {}

    public static boolean isWindows() {
        // Case-sensitive prefix test; a missing property reads as "" and gives false.
        return System.getProperty("os.name", "").startsWith("Windows");
    }
}
