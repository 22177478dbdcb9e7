/*
 * Service for transaction cash settle log rows; clean bulk-deletes rows whose trade time lies
 * before the configured transaction retention.
 */
package com.mt.mtstar.service.report;

import com.mt.mtstar.domain.entity.TransactionCashSettleLog;
import com.mt.mtstar.service.ServiceImpl;
import com.mt.mtstar.service.system.Retention;
import com.mt.mtstar.service.system.SystemConfigService;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("transactionCashSettleLogService")
public class TransactionCashSettleLogService extends ServiceImpl<TransactionCashSettleLog, String> {

    /**
     * Supplies the reserve-days config that is read on each clean, with 365 days when it is unset.
     */
    @Resource
    private SystemConfigService systemConfigService;

    /** Deletes the rows traded before the transaction retention. */
    public void clean() {
        // The cutoff is recomputed on every call.
        Retention.deleteBefore(entityManager, TransactionCashSettleLog.class, "tradeTime",
                Retention.transactionCutoff(systemConfigService));
    }
}
