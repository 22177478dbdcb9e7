package com.mt.mtstar.common.constant;

/** Return codes of the import adaptors; 0 is success, like the native import engines. */
public enum ImportTaskReturnCode {
    /**
     * Codes 1 to 8 each name the step that failed. Callers compare value(), so the numbers must
     * stay fixed.
     */
    SUCCESSFUL(0), CONFIGURATION_FILE_PATH_ERROR(1), LOAD_CONFIGURATION_ERROR(2),
    IMPORT_FILE_PATH_ERROR(3), OPEN_FILE_FAILED(4), DATA_FILE_ERROR(5), OUTPUT_DATAS_FAILED(6),
    DBI_INIT_ERROR(7), DBI_OPEN_DATABASE_ERROR(8);

    private final int value;

    ImportTaskReturnCode(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
