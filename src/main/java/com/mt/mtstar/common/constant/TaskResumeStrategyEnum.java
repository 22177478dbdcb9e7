package com.mt.mtstar.common.constant;

/** What the server does with an interrupted task exec (Task.resumeStrategy). */
public enum TaskResumeStrategyEnum {
    /**
     * Only DISCARD, code 1, is named; other stored strategies match no constant.
     */
    DISCARD(1);

    private final Integer value;

    TaskResumeStrategyEnum(int value) {
        this.value = value;
    }

    public Integer value() {
        return value;
    }
}
