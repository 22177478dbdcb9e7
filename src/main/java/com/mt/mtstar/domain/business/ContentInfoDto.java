/*
 * Plain mutable holder for one entry of that JSON array, with no logic; every field starts null.
 */
package com.mt.mtstar.domain.business;

/**
 * One entry of TaskTransmission.contentInfo (JSON array). The index is the entry's position in
 * that array.
 */
public class ContentInfoDto {
    /**
     * Boxed Integer, so an entry read without an index stays null rather than 0.
     */
    private Integer index;
    private String dataType;
    private Integer folderNo;
    /**
     * Free-form text; RemoteDataConfigDto is carried here as JSON.
     */
    private String extraInfo;

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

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

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }
}
