package com.mt.mtstar.service.log;

import com.mt.mtstar.domain.entity.PluChangeLog;
import com.mt.mtstar.service.ServiceImpl;
import com.mt.mtstar.service.system.Retention;

import org.springframework.stereotype.Service;

@Service("pluChangeLogService")
public class PluChangeLogService extends ServiceImpl<PluChangeLog, String> {

    /** Deletes the change log rows older than the log retention. */
    public void clean() {
        // Rows with a null cDatetime never match the comparison and are never deleted.
        Retention.deleteBefore(entityManager, PluChangeLog.class, "cDatetime", Retention.logCutoff());
    }
}
