/*
 * Holds the lower-case "ftp" scheme, the form VfsTool.parseVfsPath stores after lower-casing.
 */
package com.mt.mtstar.common.constant;

/** URL schemes VfsTool resolves. */
public enum VirtualFileSystemEnum {
    FTP("ftp");

    private final String value;

    VirtualFileSystemEnum(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
