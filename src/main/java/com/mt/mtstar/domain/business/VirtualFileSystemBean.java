/*
 * Carries one file location as a mutable bean. Each field is filled separately through its setter.
 * Nothing here derives filePath from folderPath and fileName, or rootUri from scheme, so whoever
 * fills the bean must keep these parts consistent. toString prints only the fields that are safe
 * to log.
 */
package com.mt.mtstar.domain.business;

/** A file location parsed by VfsTool: the root URI to connect to, the folder and file below it, and the login. */
public class VirtualFileSystemBean {
    private String scheme;
    private String rootUri;
    private String folderPath;
    private String fileName;
    /**
     * Stored on its own. No setter builds it from folderPath and fileName, so it can disagree with
     * them if only one side is updated.
     */
    private String filePath;
    private String userName;
    /**
     * Held as a plain String and left out of toString.
     */
    private String password;
    /**
     * Boxed, so it is null until setTransMode is called. Unboxing it to an int before then throws
     * NullPointerException.
     */
    private Integer transMode;

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public String getRootUri() {
        return rootUri;
    }

    public void setRootUri(String rootUri) {
        this.rootUri = rootUri;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Integer getTransMode() {
        return transMode;
    }

    public void setTransMode(Integer transMode) {
        this.transMode = transMode;
    }

    @Override
    public String toString() {
        // Prints six of the eight fields. filePath and password are omitted, so logging this bean
        // does not expose the password.
        return "VirtualFileSystemBean{scheme=" + scheme + ", rootUri=" + rootUri + ", folderPath="
                + folderPath + ", fileName=" + fileName + ", userName=" + userName + ", transMode="
                + transMode + "}";
    }
}
