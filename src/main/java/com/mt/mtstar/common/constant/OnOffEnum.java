package com.mt.mtstar.common.constant;

/** On/off flags, stored as Short. */
public enum OnOffEnum {
    OFF((short) 0), ON((short) 1);

    private final Short value;

    OnOffEnum(short value) {
        this.value = value;
    }

    public Short value() {
        return value;
    }

    /** The message key of a flag value, or null when the value is neither on nor off. */
    public static String getResouceName(Short value) {
        for (OnOffEnum e : values()) {
            // Null or any other value, such as 2, matches no constant and gives null.
            if (e.value.equals(value)) {
                return "ui_enum_on_off_" + e.name().toLowerCase();
            }
        }
        return null;
    }
}
