/*
 * Gives the integer codes telling whether a PLU is priced by weight (0) or by quantity (1).
 */
package com.mt.mtstar.common.constant;

/** PLU price methods (TransactionLog.detailsPluType). */
public enum PriceMethodEnum {
    BY_WEIGHT(0), BY_QUNANTITY(1);

    private final Integer value;

    PriceMethodEnum(int value) {
        this.value = value;
    }

    public Integer value() {
        return value;
    }
}
