package com.mt.mtstar.task.group.importer;

import com.mt.mtstar.common.constant.ImportTaskReturnCode;
import com.mt.mtstar.common.constant.TaskResultDetailEnum;

/** Helpers shared by the import and export steps. */
public final class ImportExportUtils {
    private ImportExportUtils() {}

    /**
     * The result detail (TaskResultDetailEnum value) of a non-zero return code of an import/export
     * engine or adaptor (ImportTaskReturnCode), or of the engine proxy: -1 the engine printed no
     * result (it failed to load or threw), -2 its process could not be run, -3 the call failed
     * before it.
     */
    public static int parseReturnCode(int returnCode) {
        // Any value that matches no case below, 0 included, gives UNKNOWN_ERROR_TYPE.
        TaskResultDetailEnum detail = TaskResultDetailEnum.UNKNOWN_ERROR_TYPE;
        // The value -1 keeps this detail unless an ImportTaskReturnCode with value -1 maps it
        // differently below.
        if (returnCode == -1) {
            detail = TaskResultDetailEnum.IMPORT_PARSE_ERROR;
        }
        // The last matching code decides. A matching code with no case in the switch leaves the
        // detail set above.
        for (ImportTaskReturnCode code : ImportTaskReturnCode.values()) {
            if (code.value() != returnCode) {
                continue;
            }
            switch (code) {
                case CONFIGURATION_FILE_PATH_ERROR:
                case LOAD_CONFIGURATION_ERROR:
                case DBI_INIT_ERROR:
                    detail = TaskResultDetailEnum.IMPORT_EXPORT_PARSER_LOAD_CONFIGURATION_ERROR;
                    break;
                case IMPORT_FILE_PATH_ERROR:
                    detail = TaskResultDetailEnum.IMPORT_PARSER_SOURCE_FILEPATH_ERROR;
                    break;
                case OPEN_FILE_FAILED:
                case DBI_OPEN_DATABASE_ERROR:
                    detail = TaskResultDetailEnum.IMPORT_EXPORT_GET_DATA_FILE_ERROR;
                    break;
                case DATA_FILE_ERROR:
                    detail = TaskResultDetailEnum.IMPORT_PARSE_ERROR;
                    break;
                case OUTPUT_DATAS_FAILED:
                    detail = TaskResultDetailEnum.IMPORT_NO_DEST_FILE;
                    break;
                default:
                    break;
            }
        }
        return detail.value();
    }
}
