/*
 * Persistence service for scale online log rows, adding a retention clean based on each row's
 * check time.
 */
package com.mt.mtstar.service.device;

import com.mt.mtstar.domain.entity.ScaleOnlineLog;
import com.mt.mtstar.service.ServiceImpl;
import com.mt.mtstar.service.system.Retention;

import org.springframework.stereotype.Service;

@Service("scaleOnlineLogService")
public class ScaleOnlineLogService extends ServiceImpl<ScaleOnlineLog, String> {

    /** Deletes the scale online logs checked before the log retention. */
    public void clean() {
        // One bulk delete of rows checked before the cutoff, which is taken from the system log
        // reserve days at the moment clean runs.
        Retention.deleteBefore(entityManager, ScaleOnlineLog.class, "checkDatetime",
                Retention.logCutoff());
    }
}
