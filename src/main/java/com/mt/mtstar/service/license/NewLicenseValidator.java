package com.mt.mtstar.service.license;

import com.mt.mtstar.domain.entity.LicFeature;
import com.mt.mtstar.domain.entity.LicInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Validator of the feature keys of license.dat. Its algorithm is not part of this code: it
 * registers no feature, so every licence check stays in force.
 */
public final class NewLicenseValidator {

    private NewLicenseValidator() {}

    /** The features whose keys (feature id to key) are valid for this installation; none. */
    public static List<LicFeature> validate(Map<String, String> keys, LicInfo licInfo) {
        // A new, mutable list on each call; keys and licInfo are never read, so null arguments are
        // accepted.
        return new ArrayList<>();
    }
}
