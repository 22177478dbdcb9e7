/*
 * Names the two operating systems by upper-case strings equal to their constant names.
 */
package com.mt.mtstar.common.constant;

/** Operating systems; the values key databaseBackupMap. */
public enum OperatingSystemEnum {
    WINDOWS("WINDOWS"), LINUX("LINUX");

    private final String value;

    OperatingSystemEnum(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
