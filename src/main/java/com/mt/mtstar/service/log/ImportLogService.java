/*
 * Service for import log rows whose clean step removes logs begun before the log retention,
 * deleting their detail rows first and then the logs.
 */
package com.mt.mtstar.service.log;

import com.mt.mtstar.domain.entity.ImportLog;
import com.mt.mtstar.domain.entity.ImportLogDetail;
import com.mt.mtstar.service.ServiceImpl;
import com.mt.mtstar.service.system.Retention;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service("importLogService")
public class ImportLogService extends ServiceImpl<ImportLog, String> {

    /** Deletes the import logs (with their details) older than the log retention. */
    public void clean() {
        // ImportLogDetail is passed as owned, so detail rows do not keep a log alive, but a
        // reference from any other entity does.
        List<String> ids = Retention.unreferenced(entityManager, ImportLog.class,
                "e.bDatetime < :cutoff",
                Map.of("cutoff", Retention.logCutoff()),
                ImportLogDetail.class);
        // Ids go in slices of CHUNK to bound each IN list; if CHUNK were 500, 1200 ids would give
        // deletes of 500, 500 and 200.
        for (int from = 0; from < ids.size(); from += CHUNK) {
            entityManager.createQuery("delete from ImportLogDetail d where d.importLog.id in :ids")
                    .setParameter("ids", ids.subList(from, Math.min(from + CHUNK, ids.size())))
                    .executeUpdate();
        }
        // The logs are deleted last, once no detail row points at them.
        delete(ids);
    }
}
