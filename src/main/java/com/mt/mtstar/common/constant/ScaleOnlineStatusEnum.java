package com.mt.mtstar.common.constant;

/** Online states of a scale (Scale.onlineStatus). */
public enum ScaleOnlineStatusEnum {
    /**
     * NOT_SCALE, code 2, is a separate state and not a kind of OFFLINE.
     */
    OFFLINE(0), ONLINE(1), NOT_SCALE(2);

    private final Integer value;

    ScaleOnlineStatusEnum(int value) {
        this.value = value;
    }

    public Integer value() {
        return value;
    }

    /** The message key of a status value, or null when the value is unknown. */
    public static String getResouceName(Integer value) {
        for (ScaleOnlineStatusEnum e : values()) {
            if (e.value.equals(value)) {
                // The key comes from the lower-cased name, so NOT_SCALE gives
                // ui_enum_scale_online_status_not_scale.
                return "ui_enum_scale_online_status_" + e.name().toLowerCase();
            }
        }
        return null;
    }
}
