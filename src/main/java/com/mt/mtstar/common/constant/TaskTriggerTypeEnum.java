/*
 * Maps the three trigger types to codes 1 to 3; no constant here has code 0.
 */
package com.mt.mtstar.common.constant;

/** Task trigger types (Task.triggerType). */
public enum TaskTriggerTypeEnum {
    ONCE(1), FILE_CHANGE(2), TIMER(3);

    private final Integer value;

    TaskTriggerTypeEnum(int value) {
        this.value = value;
    }

    public Integer value() {
        return value;
    }
}
