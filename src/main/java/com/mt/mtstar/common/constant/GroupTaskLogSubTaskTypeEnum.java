package com.mt.mtstar.common.constant;

/** Subtask types of group task log details (GroupTaskLogDetail.subtaskType). */
public enum GroupTaskLogSubTaskTypeEnum {
    IMPORT(1), EXPORT(2), SEND_SCALE(3), CLEAR_SEND_SCALE(4), RETRIEVE_SCALE(5), DELETE_SCALE(6),
    FILE_DELETE(7), DATABASE_BACKUP(8), TRANSACTION_EXPORT(9), REPORT_EXPORT(10),
    SCALE_REPORT_EXPORT(11), SCALE_STATUS_CHECK(12), TRACE_CLEANUP(13), CUSTOMIZED_COMMAND(14);

    private final Integer value;

    GroupTaskLogSubTaskTypeEnum(int value) {
        this.value = value;
    }

    public Integer value() {
        return value;
    }

    /** The message key of a subtask type value, or null when the value is unknown. */
    public static String getResouceName(Integer value) {
        for (GroupTaskLogSubTaskTypeEnum e : values()) {
            // e.value is never null, so a null argument matches no constant.
            if (e.value.equals(value)) {
                // The key comes from the lower-cased name, so SEND_SCALE gives
                // ui_enum_subtask_type_send_scale. Renaming a constant changes its key.
                return "ui_enum_subtask_type_" + e.name().toLowerCase();
            }
        }
        return null;
    }
}
