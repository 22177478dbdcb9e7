package com.mt.mtstar.service.basicdata;

import com.mt.mtstar.domain.entity.PrivateTrace;
import com.mt.mtstar.domain.scaleproxy.PrivateTraceInfo;
import com.mt.mtstar.domain.scaleproxy.converter.PrivateTraceConverter;
import com.mt.mtstar.domain.scaleproxy.converter.RecordConverter;
import com.mt.mtstar.service.ScaleDataServiceImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/** Private (store) traceability records. */
@Service("privateTraceService")
public class PrivateTraceService
        extends ScaleDataServiceImpl<PrivateTrace, String, PrivateTraceInfo> {
    private static final Logger logger = LoggerFactory.getLogger(PrivateTraceService.class);

    /**
     * One converter instance, handed out by converter() for every PrivateTrace conversion.
     */
    private final PrivateTraceConverter converter = new PrivateTraceConverter();

    @Override
    protected RecordConverter<PrivateTrace, PrivateTraceInfo> converter() {
        return converter;
    }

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
