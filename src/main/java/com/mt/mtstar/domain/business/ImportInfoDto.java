/*
 * Mutable bean with no logic; each instance becomes one JSON element, and SubTaskResultDto
 * collects them in its importInfoList.
 */
package com.mt.mtstar.domain.business;

/** What an import wrote into one data folder; kept as JSON in TaskExec.importInfo. */
public class ImportInfoDto {
    private String dataType;
    private Integer folderNo;
    /**
     * Held as a string, so its format is neither checked nor compared here.
     */
    private String version;
    private String dataToDelete;

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public Integer getFolderNo() {
        return folderNo;
    }

    public void setFolderNo(Integer folderNo) {
        this.folderNo = folderNo;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDataToDelete() {
        return dataToDelete;
    }

    public void setDataToDelete(String dataToDelete) {
        this.dataToDelete = dataToDelete;
    }
}
