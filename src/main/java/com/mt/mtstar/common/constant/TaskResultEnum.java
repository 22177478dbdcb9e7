package com.mt.mtstar.common.constant;

/** Results of tasks, subtasks and transmissions. */
public enum TaskResultEnum {
    /**
     * Codes start at 1, so 0 and null match no result.
     */
    SUCCESSFUL(1), FAILED(2), PARTIAL_SUCCESSFUL(3);

    private final Integer value;

    TaskResultEnum(int value) {
        this.value = value;
    }

    public Integer value() {
        return value;
    }

    /**
     * The key comes from the lower-cased name, so PARTIAL_SUCCESSFUL gives
     * ui_enum_task_result_partial_successful.
     */
    public String resourceName() {
        return "ui_enum_task_result_" + name().toLowerCase();
    }

    /** The message key of a result value, or null when the value is unknown. */
    public static String getResouceName(Integer value) {
        for (TaskResultEnum e : values()) {
            if (e.value.equals(value)) {
                return e.resourceName();
            }
        }
        return null;
    }
}
