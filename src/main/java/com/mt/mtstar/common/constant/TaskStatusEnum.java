/*
 * Maps the four exec states to codes 0 to 3, from READY through FINISHED.
 */
package com.mt.mtstar.common.constant;

/** Task exec states (TaskExec.status). */
public enum TaskStatusEnum {
    READY(0), IN_PROGRESS(1), RETRY(2), FINISHED(3);

    private final Integer value;

    TaskStatusEnum(int value) {
        this.value = value;
    }

    public Integer value() {
        return value;
    }
}
