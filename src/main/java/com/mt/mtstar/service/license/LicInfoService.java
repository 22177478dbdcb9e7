package com.mt.mtstar.service.license;

import com.mt.mtstar.domain.entity.LicInfo;
import com.mt.mtstar.service.ServiceImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/** Licence information of this installation (row "localhost"). */
@Service("licInfoService")
public class LicInfoService extends ServiceImpl<LicInfo, String> {
    private static final Logger logger = LoggerFactory.getLogger(LicInfoService.class);

    /**
     * The licence information with this machine's id freshly read, or null when the machine id
     * cannot be read. No machine-id reader is part of this code, so it is always null and every
     * check that needs it fails closed.
     */
    public LicInfo refresh() {
        // Each call logs one warning, so frequent callers repeat it; every caller must handle the
        // null result.
        logger.warn("The machine id cannot be read on this installation.");
        return null;
    }
}
