/*
 * Holds the only preset key page type code defined here, PLU_SELF_SERVICE with value 1.
 */
package com.mt.mtstar.common.constant;

/** Preset key page types (PskPage.pageType). */
public enum PskPageTypeEnum {
    PLU_SELF_SERVICE(1);

    private final Integer value;

    PskPageTypeEnum(int value) {
        this.value = value;
    }

    public Integer value() {
        return value;
    }
}
