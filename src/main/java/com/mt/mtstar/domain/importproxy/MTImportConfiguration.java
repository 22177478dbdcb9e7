/*
 * Gathers what an engine run needs: the adaptor and fetch method, the source and destination
 * folders, file names and data types, where to write the run result and logs, batch and detail
 * limits, the scale type, and paths to a native library, the adaptor configuration and scripts.
 * Because the package uses field access, JAXB writes each field as an element named after it,
 * getter or not. With JAXB defaults, an unset String field stays null and its element is left out.
 */
package com.mt.mtstar.domain.importproxy;


import javax.xml.bind.annotation.XmlRootElement;

/** The run configuration handed to the import/export engine. */
@XmlRootElement(name = "MTImportConfiguration")
public class MTImportConfiguration {
    private String adaptorName;
    private String fetchMethod;
    private String sourceDataFolder;
    private String sourceDataFileName;
    private String dataType;
    private String destDataType;
    private String destDataFolder;
    private String destDataFileName;
    private String runResultFilePath;
    private String logFolder;
    /**
     * Plain int fields default to 0, so an unset generatedDatasOnce or maxRunDetailsCount is
     * written as 0 rather than left out.
     */
    private int generatedDatasOnce;
    private int maxRunDetailsCount;
    private String scaleType;
    private String dllPath;
    private String adaptorConfigFolder;
    private String adaptorConfigFileName;
    private String scriptFolder;

    /**
     * adaptorName, fetchMethod, logFolder, dllPath, the two adaptor config fields and scriptFolder
     * have no getters, but field access still marshals them.
     */
    public void setAdaptorName(String adaptorName) { this.adaptorName = adaptorName; }
    public void setFetchMethod(String fetchMethod) { this.fetchMethod = fetchMethod; }
    public String getSourceDataFolder() { return sourceDataFolder; }
    public void setSourceDataFolder(String sourceDataFolder) {
        this.sourceDataFolder = sourceDataFolder;
    }
    public String getSourceDataFileName() { return sourceDataFileName; }
    public void setSourceDataFileName(String sourceDataFileName) {
        this.sourceDataFileName = sourceDataFileName;
    }
    public String getDataType() { return dataType; }
    public void setDataType(String dataType) { this.dataType = dataType; }
    public String getDestDataType() { return destDataType; }
    public void setDestDataType(String destDataType) { this.destDataType = destDataType; }
    public String getDestDataFolder() { return destDataFolder; }
    public void setDestDataFolder(String destDataFolder) { this.destDataFolder = destDataFolder; }
    public String getDestDataFileName() { return destDataFileName; }
    public void setDestDataFileName(String destDataFileName) {
        this.destDataFileName = destDataFileName;
    }
    public String getRunResultFilePath() { return runResultFilePath; }
    public void setRunResultFilePath(String runResultFilePath) {
        this.runResultFilePath = runResultFilePath;
    }
    public void setLogFolder(String logFolder) { this.logFolder = logFolder; }
    public int getGeneratedDatasOnce() { return generatedDatasOnce; }
    public void setGeneratedDatasOnce(int generatedDatasOnce) {
        this.generatedDatasOnce = generatedDatasOnce;
    }
    public void setMaxRunDetailsCount(int maxRunDetailsCount) {
        this.maxRunDetailsCount = maxRunDetailsCount;
    }
    public String getScaleType() { return scaleType; }
    public void setScaleType(String scaleType) { this.scaleType = scaleType; }
    public void setDllPath(String dllPath) { this.dllPath = dllPath; }
    public void setAdaptorConfigFolder(String adaptorConfigFolder) {
        this.adaptorConfigFolder = adaptorConfigFolder;
    }
    public void setAdaptorConfigFileName(String adaptorConfigFileName) {
        this.adaptorConfigFileName = adaptorConfigFileName;
    }
    public void setScriptFolder(String scriptFolder) { this.scriptFolder = scriptFolder; }
}
