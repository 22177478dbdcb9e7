package com.mt.mtstar.common.constant;

/** Java import adaptors; moduleName() is ImportAdaptor.adaptorModule and importAdaptorMap's key. */
public enum MTImportAdaptorEnum {
    /**
     * moduleName must equal the stored adaptorModule text exactly, or the map lookup finds no
     * adaptor.
     */
    YONGHUI_TRACEABILITY("MTYongHuiImportAdaptor");

    private final String moduleName;

    MTImportAdaptorEnum(String moduleName) {
        this.moduleName = moduleName;
    }

    public String moduleName() {
        return moduleName;
    }
}
