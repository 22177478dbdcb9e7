package com.mt.mtstar.service.basicdata;

import com.mt.mtstar.domain.entity.PublicTrace;
import com.mt.mtstar.service.ServiceImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/** Public traceability records. */
@Service("publicTraceService")
public class PublicTraceService extends ServiceImpl<PublicTrace, String> {
    private static final Logger logger = LoggerFactory.getLogger(PublicTraceService.class);

    /** Trace chain synchronisation; its rule is not part of this code, so nothing changes. */
    public void syncTraceTrain(int folderNo) {
        // Logs at info only. No rows are read or written, whatever the folder.
        logger.info("No trace chain rule; folder {} left as it is.", folderNo);
    }

    /** Expiry handling; traces carry no expiry date in this code, so nothing changes. */
    public void checkExpiredDate(int folderNo) {
        // Logs at info only; the folder's traces stay untouched.
        logger.info("No trace expiry date; folder {} left as it is.", folderNo);
    }
}
