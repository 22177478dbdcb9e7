package com.mt.mtstar.common.constant;

/** FTP transfer mode code of the remoteTransMode columns; any other code means active mode. */
public enum FtpTransModeEnum {
    /**
     * Only code 1 selects passive mode; null and any other code give active mode.
     */
    PASSIVE(1);

    private final Integer value;

    FtpTransModeEnum(int value) {
        this.value = value;
    }

    public Integer value() {
        return value;
    }
}
