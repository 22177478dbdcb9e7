/*
 * Holds the only preset key type code defined here, PLU with value 1.
 */
package com.mt.mtstar.common.constant;

/** Preset key types (PskKey.keyType). */
public enum PskKeyTypeEnum {
    PLU(1);

    private final Integer value;

    PskKeyTypeEnum(int value) {
        this.value = value;
    }

    public Integer value() {
        return value;
    }
}
