/*
 * Service for transaction abnormal log rows whose clean step bulk-deletes rows with a trade time
 * before the configured transaction retention.
 */
package com.mt.mtstar.service.report;

import com.mt.mtstar.domain.entity.TransactionAbnormalLog;
import com.mt.mtstar.service.ServiceImpl;
import com.mt.mtstar.service.system.Retention;
import com.mt.mtstar.service.system.SystemConfigService;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("transactionAbnormalLogService")
public class TransactionAbnormalLogService extends ServiceImpl<TransactionAbnormalLog, String> {

    /**
     * Used to read the reserve-days config each time clean runs, with 365 days when it is unset.
     */
    @Resource
    private SystemConfigService systemConfigService;

    /** Deletes the rows traded before the transaction retention. */
    public void clean() {
        // The cutoff is computed fresh on every call.
        Retention.deleteBefore(entityManager, TransactionAbnormalLog.class, "tradeTime",
                Retention.transactionCutoff(systemConfigService));
    }
}
