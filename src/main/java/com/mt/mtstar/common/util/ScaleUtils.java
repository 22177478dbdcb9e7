package com.mt.mtstar.common.util;

import com.mt.mtstar.domain.entity.PskKeyboardType;
import com.mt.mtstar.domain.entity.ScaleAdvConfigValue;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;

/** Scale-type rules and the device attributes derived from what a scale reports. */
public final class ScaleUtils {
    private ScaleUtils() {}

    /** Whether the scale type is ArchOne, which has no preset key names to read back. */
    public static boolean isArchOneScale(String scaleType) {
        // Exact, case-sensitive match; null gives false.
        return "ArchOne".equals(scaleType);
    }

    /**
     * The device config a preset keyboard needs when it is exported without device config: the
     * "Keyboard.Name" entry naming its keyboard type, which the import reads back.
     */
    public static Collection<ScaleAdvConfigValue> getAdditionalConfig(PskKeyboardType type) {
        ScaleAdvConfigValue name = new ScaleAdvConfigValue();
        name.setConfigName("Keyboard.Name");
        name.setConfigValue(type.getScaleTypeName());
        // Only the name and value are set. The list is immutable, so callers must copy it before
        // adding entries.
        return Collections.singletonList(name);
    }

    /** The region of a scale: the country it reports, "" when none. */
    public static String checkRegion(String scaleType, String countryName) {
        return CheckUtils.checkString(countryName).trim();
    }

    /** "LPS" or "TPS" when the scale's image version names one, else "". */
    public static String checkTpsLps(String scaleType, String imageVersion) {
        String version = CheckUtils.checkString(imageVersion).toUpperCase(Locale.ROOT);
        // Matching is done in upper case and "LPS" is tested first, so a version naming both gives
        // "LPS".
        return version.contains("LPS") ? "LPS" : version.contains("TPS") ? "TPS" : "";
    }

    /** "1" when the scale reports a customer id (UCID) of an open-market chain store, else "0". */
    public static String checkOpenMarketChainStore(String scaleType, String ucid) {
        // A null or blank id counts as absent and gives "0".
        return CheckUtils.checkString(ucid).trim().isEmpty() ? "0" : "1";
    }
}
