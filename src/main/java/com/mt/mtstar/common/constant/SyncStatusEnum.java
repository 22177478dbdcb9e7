/*
 * Defines only the unsynchronized state, with code 0, for log rows.
 */
package com.mt.mtstar.common.constant;

/** Synchronisation state of log rows. */
public enum SyncStatusEnum {
    UNSYNCHRONIZED(0);

    private final Integer value;

    SyncStatusEnum(int value) {
        this.value = value;
    }

    public Integer value() {
        return value;
    }
}
