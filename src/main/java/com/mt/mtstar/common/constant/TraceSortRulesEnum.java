package com.mt.mtstar.common.constant;

/** Numbering rules of trace cleanup (TaskTraceCleanup.sortRule). */
public enum TraceSortRulesEnum {
    /**
     * Only first-in-first-out numbering, code 1, is defined.
     */
    FIFO(1);

    private final Integer value;

    TraceSortRulesEnum(int value) {
        this.value = value;
    }

    public Integer value() {
        return value;
    }
}
