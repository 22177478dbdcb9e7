package com.mt.mtstar.common.constant;

/** How a task outputs its result (Task.resultHandleType). */
public enum TaskResultHandleTypeEnum {
    /**
     * Only file output, code 1, is defined; other codes match no constant.
     */
    FILE(1);

    private final Integer value;

    TaskResultHandleTypeEnum(int value) {
        this.value = value;
    }

    public Integer value() {
        return value;
    }
}
