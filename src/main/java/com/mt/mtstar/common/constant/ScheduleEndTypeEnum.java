package com.mt.mtstar.common.constant;

/** How a repeated task schedule ends (Task.scheduleEndType). */
public enum ScheduleEndTypeEnum {
    /**
     * Code 1 ends after a count of runs; code 2 ends at a time.
     */
    BY_COUNT(1), BY_TIME(2);

    private final Integer value;

    ScheduleEndTypeEnum(int value) {
        this.value = value;
    }

    public Integer value() {
        return value;
    }
}
