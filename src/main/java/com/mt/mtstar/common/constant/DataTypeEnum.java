package com.mt.mtstar.common.constant;

/**
 * Data types. value() is the content type of transmissions, imports and exports (ImportTransType
 * id, transmitterMap and scaleDataServiceMap key); scaleKeyType() is the record element name the
 * middleware and the import/export engines use (CommandText, batchWriterMap key, data file prefix).
 */
public enum DataTypeEnum {
    /**
     * value() and scaleKeyType() differ for most types; PLU records, for example, are named Item.
     * Passing one where the other is expected breaks the lookups.
     */
    PLU("PLU", "Item"),
    ET("ET", "ExtraText"),
    DEVICE_CONFIG("DEVICE_CONFIG", "ConfigValue"),
    PRESETKEY("PRESETKEY", "PresetKey"),
    TRANSACTION_LOG("TRANSACTION_LOG", "Ticket"),
    TRACEABILITY("TRACEABILITY", "PrivateTraceInfo"),
    FIRMWARE("FIRMWARE", "Firmware"),
    BRAM("BRAM", "Bram");

    private final String value;
    private final String scaleKeyType;

    DataTypeEnum(String value, String scaleKeyType) {
        this.value = value;
        this.scaleKeyType = scaleKeyType;
    }

    public String value() {
        return value;
    }

    public String scaleKeyType() {
        return scaleKeyType;
    }
}
