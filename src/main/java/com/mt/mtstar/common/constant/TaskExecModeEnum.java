/*
 * Maps the three execution modes to codes 0, 1 and 2, in declaration order.
 */
package com.mt.mtstar.common.constant;

/** Task execution modes (Task.execMode). */
public enum TaskExecModeEnum {
    IMMEDIATE(0), APPOINTED(1), REPEATED(2);

    private final Integer value;

    TaskExecModeEnum(int value) {
        this.value = value;
    }

    public Integer value() {
        return value;
    }
}
