/*
 * Defines only the details record type, code 1, for transaction log rows.
 */
package com.mt.mtstar.common.constant;

/** Transaction log record types (TransactionLog.logType). */
public enum TransactionLogTypeEnum {
    DETAILS(1);

    private final Integer value;

    TransactionLogTypeEnum(int value) {
        this.value = value;
    }

    public Integer value() {
        return value;
    }
}
