package com.mt.mtstar.common.constant;

/** How a transmission selects its scales (TaskTransmission.scaleSelectType). */
public enum ScaleSelectTypeEnum {
    /**
     * Selection codes start at 1, and only selection by id is defined.
     */
    BY_ID(1);

    private final Integer value;

    ScaleSelectTypeEnum(int value) {
        this.value = value;
    }

    public Integer value() {
        return value;
    }
}
