package com.mt.mtstar.domain.scaleproxy;

/** Sales types of a transaction; value() is the code kept in TransactionLog.salesType. */
public enum SalesTypeEnum {
    /**
     * Sales is the only sales type, and its code is 0.
     */
    Sales(0);

    private final Integer value;

    SalesTypeEnum(Integer value) {
        this.value = value;
    }

    public Integer value() {
        return value;
    }
}
