package com.mt.mtstar.common.constant;

/** When a scale online log row was written (ScaleOnlineLog.logMoment). */
public final class LogMoment {
    /**
     * These are boxed Integers rather than an enum, so compare them with equals, not ==.
     */
    public static final Integer FIRST_AFTER_SERVER_START = 1;
    public static final Integer FIRST_AFTER_REMONITOR = 2;
    public static final Integer REGULAR = 3;
    public static final Integer LAST_BEFORE_STOP_MONITOR = 4;

    private LogMoment() {}
}
