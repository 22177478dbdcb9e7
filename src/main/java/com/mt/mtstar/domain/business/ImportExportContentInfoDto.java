/*
 * Mutable bean with no logic: a bean mapper reads and writes each entry through these getters and
 * setters, so renaming one changes the JSON key it binds to. Every field starts null.
 */
package com.mt.mtstar.domain.business;

/** One entry of TaskImport/TaskExport.contentInfo (JSON array). */
public class ImportExportContentInfoDto {
    /**
     * The type selectors stay as strings; nothing here checks them against a fixed set of values.
     */
    private String importType;
    private String importScaleKeyType;
    /**
     * The only numeric field; boxed, so a missing folder number stays null rather than 0.
     */
    private Integer folderNo;
    private String scaleType;
    /**
     * Kept beside scaleType as a separate value; this class does not relate the two.
     */
    private String targetScaleType;
    private String regionInfo;
    private String lpsTps;
    private String openmarketChainstore;
    /**
     * Plain text; no format is enforced here.
     */
    private String pskKeyboardName;

    public String getImportType() {
        return importType;
    }

    public void setImportType(String importType) {
        this.importType = importType;
    }

    public String getImportScaleKeyType() {
        return importScaleKeyType;
    }

    public void setImportScaleKeyType(String importScaleKeyType) {
        this.importScaleKeyType = importScaleKeyType;
    }

    public Integer getFolderNo() {
        return folderNo;
    }

    public void setFolderNo(Integer folderNo) {
        this.folderNo = folderNo;
    }

    public String getScaleType() {
        return scaleType;
    }

    public void setScaleType(String scaleType) {
        this.scaleType = scaleType;
    }

    public String getTargetScaleType() {
        return targetScaleType;
    }

    public void setTargetScaleType(String targetScaleType) {
        this.targetScaleType = targetScaleType;
    }

    public String getRegionInfo() {
        return regionInfo;
    }

    public void setRegionInfo(String regionInfo) {
        this.regionInfo = regionInfo;
    }

    public String getLpsTps() {
        return lpsTps;
    }

    public void setLpsTps(String lpsTps) {
        this.lpsTps = lpsTps;
    }

    public String getOpenmarketChainstore() {
        return openmarketChainstore;
    }

    public void setOpenmarketChainstore(String openmarketChainstore) {
        this.openmarketChainstore = openmarketChainstore;
    }

    public String getPskKeyboardName() {
        return pskKeyboardName;
    }

    public void setPskKeyboardName(String pskKeyboardName) {
        this.pskKeyboardName = pskKeyboardName;
    }
}
