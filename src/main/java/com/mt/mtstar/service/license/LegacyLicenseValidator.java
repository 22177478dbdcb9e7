package com.mt.mtstar.service.license;

import com.mt.mtstar.domain.entity.LicFeature;

import java.util.ArrayList;
import java.util.List;

/**
 * Validator of the legacy licence (SM.LID). Its algorithm is not part of this code: it produces
 * no pid and registers no feature, so every licence check stays in force.
 */
public final class LegacyLicenseValidator {

    /**
     * Holds only static methods and is never instantiated.
     */
    private LegacyLicenseValidator() {}

    /** The product id of this installation; empty, meaning nothing can be registered. */
    public static String generatePid(String machineId, String orgCode, short type) {
        // Callers must treat the empty result as having no pid.
        return "";
    }

    /**
     * The features of candidates that the licence id registers; none. pidOut and newLicenseOut
     * stay as they are.
     */
    public static List<LicFeature> validate_tempFunction(String lid, String[] oldLid,
            List<LicFeature> candidates, StringBuilder pidOut, StringBuilder newLicenseOut) {
        // A new, mutable list on each call, so a caller may add to it without affecting later
        // calls.
        return new ArrayList<>();
    }
}
