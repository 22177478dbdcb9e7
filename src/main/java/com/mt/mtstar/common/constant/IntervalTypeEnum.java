/*
 * Maps the two repeat interval kinds to integer codes 0 and 1.
 */
package com.mt.mtstar.common.constant;

/** Interval types of repeated tasks (Task.triggerRepeatedIntervalType). */
public enum IntervalTypeEnum {
    AT_FIXED_RATE(0), AT_FIXED_DELAY(1);

    private final Integer value;

    IntervalTypeEnum(int value) {
        this.value = value;
    }

    /**
     * Named getValue, unlike the value() accessor of the sibling enums.
     */
    public Integer getValue() {
        return value;
    }
}
