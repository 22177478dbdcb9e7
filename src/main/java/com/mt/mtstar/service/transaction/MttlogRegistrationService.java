package com.mt.mtstar.service.transaction;

import com.mt.mtstar.domain.entity.MttlogRegistration;
import com.mt.mtstar.service.ServiceImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("mttlogRegistrationService")
public class MttlogRegistrationService extends ServiceImpl<MttlogRegistration, String> {
    private static final Logger logger = LoggerFactory.getLogger(MttlogRegistrationService.class);

    /** A registration row carries no time to apply the transaction retention to: none is deleted. */
    public void clean() {
        // This only writes a debug line. No row is queried or deleted.
        logger.debug("Registration rows have no trade time; nothing to clean.");
    }
}
