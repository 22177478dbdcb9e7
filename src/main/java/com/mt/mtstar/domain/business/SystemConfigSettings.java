/*
 * Keeps every setting as a trimmed string in one concurrent map, which only update fills and
 * refreshes. Values are converted on each read: getters parse numbers, flags, times and the
 * locale. They fall back to a fixed default when a value is unset, empty or unparsable. Because
 * update writes row by row, a reader running during an update may see some new and some old
 * values.
 */
package com.mt.mtstar.domain.business;

import com.mt.mtstar.domain.entity.SystemConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The system settings the task server reads, kept as the config id to value pairs of
 * t_system_config (SystemConfigService.loadConfig) plus the ScaleKey settings of config type 2
 * (ScaleKeyConfigUpdater) and the rows that arrive by JMS. Flags are on for "1" or "true".
 */
public final class SystemConfigSettings {
    private static final Logger logger = LoggerFactory.getLogger(SystemConfigSettings.class);
    private static final SystemConfigSettings INSTANCE = new SystemConfigSettings();

    /**
     * These ids match the config ids of the rows as stored, leading underscore included.
     */
    private static final String ORG_CODE = "_ORG_CODE";
    private static final String VERSION = "_VERSION";
    private static final String SYS_LANGUAGE = "_SYS_LANGUAGE";
    private static final String SYS_LOG_RESERVE_DAYS = "_SYS_LOG_RESERVE_DAYS";
    private static final String BACKUP_RESERVE_DAYS = "_BACKUP_RESERVE_DAYS";
    private static final String AUTO_DATABASE_BACKUP = "_AUTO_DATABASE_BACKUP";
    private static final String AUTO_BACKUP_TIME = "_AUTO_BACKUP_TIME";
    private static final String SCALE_MONITOR_INTERVAL = "_SCALE_MONITOR_INTERVAL";
    private static final String SHOW_SCALE_REMOTE_DATA_LOG = "_SHOW_SCALE_REMOTE_DATA_LOG";
    private static final String SHOW_TRANSACTION_LOG = "_SHOW_TRANSACTION_LOG";
    private static final String AUTO_ENABLE_SCALE = "_AUTO_ENABLE_SCALE";
    private static final String AUTO_DISABLE_SCALE = "_AUTO_DISABLE_SCALE";
    private static final String AUTO_DISABLE_SCALE_TIMEOUT = "_AUTO_DISABLE_SCALE_TIMEOUT";
    private static final String SINGLE_STORE = "_SINGLE_STORE";
    private static final String SCALE_TRANS_CLASSIFICATION = "_SCALE_TRANS_CLASSIFICATION";
    private static final String SYSTEM_MODE = "_SYSTEM_MODE";

    /**
     * Maps config id to trimmed value; an id missing here means the getter's default applies.
     */
    private final Map<String, String> values = new ConcurrentHashMap<>();

    private SystemConfigSettings() {}

    public static SystemConfigSettings getInstance() {
        return INSTANCE;
    }

    /** Takes over the given rows; other settings keep their values. */
    public void update(Collection<SystemConfig> configs) {
        for (SystemConfig c : configs) {
            // Rows without an id are skipped, since a ConcurrentHashMap key cannot be null.
            if (c.getId() == null) {
                continue;
            }
            if (c.getConfigValue() == null) {
                // A null value removes the id, so getters fall back to their defaults; a
                // ConcurrentHashMap cannot store null either.
                values.remove(c.getId());
            } else {
                // Trimming means " 1 " counts as on and " 45 " parses as 45.
                values.put(c.getId(), c.getConfigValue().trim());
            }
        }
    }

    public String getOrgCode() {
        return values.get(ORG_CODE);
    }

    public String getVersion() {
        return values.get(VERSION);
    }

    /** The language DatabaseManager stores at a reset ("Chinese", "English", ...). */
    public Locale getLocale() {
        // An unset language becomes "", so the string switch does not throw on null and lands on
        // the English default.
        String lang = values.getOrDefault(SYS_LANGUAGE, "");
        switch (lang) {
            case "Chinese":
                return Locale.SIMPLIFIED_CHINESE;
            case "French":
                return Locale.FRENCH;
            case "German":
                return Locale.GERMAN;
            case "Italian":
                return Locale.ITALIAN;
            case "Spanish":
                // Locale has no constants for Spanish and Dutch, so these are built from the
                // language code.
                return new Locale("es");
            case "Dutch":
                return new Locale("nl");
            default:
                // Any other name, including English and an unset value, gives English.
                return Locale.ENGLISH;
        }
    }

    public int getSysLogReserveDays() {
        return getInt(SYS_LOG_RESERVE_DAYS, 30);
    }

    public int getBackupReserveDays() {
        return getInt(BACKUP_RESERVE_DAYS, 30);
    }

    public boolean isAutoDatabaseBackup() {
        return getFlag(AUTO_DATABASE_BACKUP, false);
    }

    /** The daily time of the automatic backup ("HH:mm" or "HH:mm:ss", on 1970-01-01); 02:00 if unset. */
    public Date getAutoBackupTime() {
        Date time = parseTime(values.get(AUTO_BACKUP_TIME));
        // An unset or unparsable value falls back to 02:00 through the same parser.
        return time != null ? time : parseTime("02:00");
    }

    /** Seconds between two scale status checks. */
    public int getScaleMonitorInterval() {
        return getInt(SCALE_MONITOR_INTERVAL, 60);
    }

    public boolean isShowScaleRemoteDataLog() {
        return getFlag(SHOW_SCALE_REMOTE_DATA_LOG, false);
    }

    public boolean isShowTransactionLog() {
        return getFlag(SHOW_TRANSACTION_LOG, false);
    }

    public boolean isAutoEnableScale() {
        return getFlag(AUTO_ENABLE_SCALE, false);
    }

    public boolean isAutoDisableScale() {
        return getFlag(AUTO_DISABLE_SCALE, false);
    }

    /** Hours a scale may stay offline before it is disabled; 0 or less turns this off. */
    public int getAutoDisableScaleTimeout() {
        // The default of 24 applies only when the value is unset, empty or not a number; a stored
        // 0 is returned as 0.
        return getInt(AUTO_DISABLE_SCALE_TIMEOUT, 24);
    }

    public boolean isSingleStore() {
        // The only flag that defaults to on when unset.
        return getFlag(SINGLE_STORE, true);
    }

    /** Compared with ScaleTransmitClassificationEnum values (by PLU group or by department). */
    public String getScaleTransClassification() {
        return values.get(SCALE_TRANS_CLASSIFICATION);
    }

    public String getSystemMode() {
        return values.get(SYSTEM_MODE);
    }

    private int getInt(String id, int dflt) {
        String v = values.get(id);
        try {
            // Empty counts as unset. For example, "abc" throws, is logged below and returns dflt,
            // while "-5" is returned as -5.
            return v == null || v.isEmpty() ? dflt : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            logger.warn("Config {} is not a number: [{}].", id, v);
            return dflt;
        }
    }

    private static Date parseTime(String v) {
        try {
            if (v == null) {
                return null;
            }
            // The pattern follows the length: "02:00" has 5 characters and uses HH:mm, while
            // "02:00:30" has 8 and uses HH:mm:ss.
            SimpleDateFormat format = new SimpleDateFormat(v.length() > 5 ? "HH:mm:ss" : "HH:mm");
            // Non-lenient parsing rejects out-of-range fields such as "25:00" instead of rolling
            // them over.
            format.setLenient(false);
            // The result carries only the time of day; its date part is the epoch day, in the JVM
            // default time zone.
            return format.parse(v);
        } catch (ParseException e) {
            logger.warn("Invalid time [{}].", v);
            return null;
        }
    }

    private boolean getFlag(String id, boolean dflt) {
        String v = values.get(id);
        // Empty or unset gives dflt; "TRUE" also counts as on, while "yes" or "0" gives false
        // rather than dflt.
        return v == null || v.isEmpty() ? dflt : "1".equals(v) || "true".equalsIgnoreCase(v);
    }
}
