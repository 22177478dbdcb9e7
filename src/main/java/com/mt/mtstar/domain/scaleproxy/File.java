/*
 * A file entry made of a file type string and a name, both stored exactly as given.
 */
package com.mt.mtstar.domain.scaleproxy;

public class File {
    private String fileType;
    private String name;

    public void setFileType(String fileType) { this.fileType = fileType; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
