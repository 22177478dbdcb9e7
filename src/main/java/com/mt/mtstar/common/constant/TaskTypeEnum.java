/*
 * Lists the sixteen task types, each keyed by a string equal to its constant name.
 */
package com.mt.mtstar.common.constant;

/** Task types; the values key the scheduler jobs, subTaskMap and retryThresholdStrategyMap. */
public enum TaskTypeEnum {
    GROUP_TASK("GROUP_TASK"), GROUP_TASK_EXECUTE("GROUP_TASK_EXECUTE"),
    SCALEKEY_STATUS_CHECK("SCALEKEY_STATUS_CHECK"), SCALE_TRANSMISSION("SCALE_TRANSMISSION"),
    IMPORT("IMPORT"), EXPORT("EXPORT"), FILE_DELETE("FILE_DELETE"),
    DATABASE_BACKUP("DATABASE_BACKUP"), TRANSACTION_EXPORT("TRANSACTION_EXPORT"),
    REPORT_EXPORT("REPORT_EXPORT"), SCALE_REPORT_EXPORT("SCALE_REPORT_EXPORT"),
    SCALE_STATUS_CHECK("SCALE_STATUS_CHECK"), TRACE_CLEANUP("TRACE_CLEANUP"),
    CUSTOMIZED_COMMAND("CUSTOMIZED_COMMAND"), SCALE_USE_CHECK("SCALE_USE_CHECK"), CLEAN("CLEAN");

    /**
     * value() returns this stored string rather than name(), so renaming a constant leaves its key
     * unchanged.
     */
    private final String value;

    TaskTypeEnum(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
