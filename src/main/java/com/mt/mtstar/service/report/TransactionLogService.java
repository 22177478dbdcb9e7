package com.mt.mtstar.service.report;

import com.mt.mtstar.domain.business.OrderByDto;
import com.mt.mtstar.domain.business.PageCtrlDto;
import com.mt.mtstar.domain.entity.TransactionLog;
import com.mt.mtstar.domain.filter.CommonFilter;
import com.mt.mtstar.service.ServiceImpl;
import com.mt.mtstar.service.system.Retention;
import com.mt.mtstar.service.system.SystemConfigService;

import java.util.Collections;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/** Transaction detail logs received from the scales. */
@Service("transactionLogService")
public class TransactionLogService extends ServiceImpl<TransactionLog, String> {

    /**
     * Supplies the transaction retention days to clean().
     */
    @Resource
    private SystemConfigService systemConfigService;

    /** Sets processFlag to "to" on every row whose processFlag is "from". */
    public void updateProcessFlag(short from, short to) {
        // A bulk update that bypasses the persistence context, so TransactionLog instances already
        // loaded keep their old processFlag. When from equals to, nothing changes.
        entityManager.createQuery(
                        "update TransactionLog t set t.processFlag = :to where t.processFlag = :from")
                .setParameter("to", to).setParameter("from", from).executeUpdate();
    }

    /** One page of the matching rows in the given order (filter and order may name columns). */
    public List<TransactionLog> listForMegaData(CommonFilter filter, OrderByDto order,
            PageCtrlDto page) {
        // Exactly one sort key is passed on; sorting on more columns requires calling list
        // directly.
        return list(filter, Collections.singletonList(order), page);
    }

    /** Deletes the rows traded before the transaction retention. */
    public void clean() {
        // Rows with a null tradeTime never match. The cutoff follows the config as it stands at
        // each call.
        Retention.deleteBefore(entityManager, TransactionLog.class, "tradeTime",
                Retention.transactionCutoff(systemConfigService));
    }
}
