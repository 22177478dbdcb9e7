package com.mt.mtstar.common.constant;

/** How a transmission selects its records (TaskTransmission.dataSelectType). */
public enum DataSelectTypeEnum {
    /**
     * The numbers are the stored codes, so renumbering changes what saved rows mean.
     */
    ALL(0), BY_ID(1), BY_NATURAL_ID(2), BY_RANGE(3), BY_VERSION(4);

    private final Integer value;

    DataSelectTypeEnum(int value) {
        this.value = value;
    }

    public Integer value() {
        return value;
    }
}
