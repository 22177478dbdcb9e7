package com.mt.mtstar.common.constant;

/** Where an import took its data from (ImportLog.importSource). */
public enum ImportSourceEnum {
    /**
     * These texts are stored in import logs, so keep them unchanged when renaming constants.
     */
    CUSTOMER_DATA("CUSTOMER_DATA"), USB("USB");

    private final String value;

    ImportSourceEnum(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
