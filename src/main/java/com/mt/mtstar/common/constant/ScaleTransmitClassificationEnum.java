/*
 * Holds the only classification setting defined here; its stored text is "GROUP", not the constant
 * name.
 */
package com.mt.mtstar.common.constant;

/** Scale transmission classification setting (SystemConfigSettings.scaleTransClassification). */
public enum ScaleTransmitClassificationEnum {
    CLASSIFY_IN_GROUP("GROUP");

    private final String value;

    ScaleTransmitClassificationEnum(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
