package com.mt.mtstar.common.constant;

/** Scale transmission types (TaskTransmission.transType). */
public enum TransTypeEnum {
    /**
     * Codes 1 to 3 are the stored transmission types.
     */
    SEND(1), RETRIEVE(2), DELETE(3);

    private final Integer value;

    TransTypeEnum(int value) {
        this.value = value;
    }

    public Integer value() {
        return value;
    }

    /** The message key of a transmission type value, or null when the value is unknown. */
    public static String getResouceName(Integer value) {
        for (TransTypeEnum e : values()) {
            if (e.value.equals(value)) {
                // RETRIEVE, for example, gives ui_enum_trans_type_retrieve; null or 0 gives null.
                return "ui_enum_trans_type_" + e.name().toLowerCase();
            }
        }
        return null;
    }
}
