/*
 * Purges transmission logs that began before the log retention cutoff, removing their detail rows
 * before the logs themselves.
 */
package com.mt.mtstar.service.task;

import com.mt.mtstar.domain.entity.TaskTransLog;
import com.mt.mtstar.domain.entity.TaskTransLogDetail;
import com.mt.mtstar.service.ServiceImpl;
import com.mt.mtstar.service.system.Retention;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service("taskTransLogService")
public class TaskTransLogService extends ServiceImpl<TaskTransLog, String> {

    /** Deletes the transmission logs (with their details) older than the log retention. */
    public void clean() {
        // Ids of logs with bDatetime before the cutoff, found through Retention.unreferenced with
        // TaskTransLogDetail passed along.
        List<String> ids = Retention.unreferenced(entityManager, TaskTransLog.class,
                "e.bDatetime < :cutoff",
                Map.of("cutoff", Retention.logCutoff()),
                TaskTransLogDetail.class);
        // Details are deleted CHUNK ids per query to bound each IN list; with 2500 ids and a CHUNK
        // of 1000 the slices are 0-1000, 1000-2000 and 2000-2500.
        for (int from = 0; from < ids.size(); from += CHUNK) {
            entityManager.createQuery("delete from TaskTransLogDetail d where d.taskTransLog.id in :ids")
                    .setParameter("ids", ids.subList(from, Math.min(from + CHUNK, ids.size())))
                    .executeUpdate();
        }
        // Runs after every detail slice, so no detail row is left referring to a removed log.
        delete(ids);
    }
}
