package com.mt.mtstar.service.log;

import com.mt.mtstar.domain.entity.GroupTaskLog;
import com.mt.mtstar.service.ServiceImpl;
import com.mt.mtstar.service.system.Retention;

import java.util.List;

import org.springframework.stereotype.Service;

/** Group task logs; a log's id is the id of its task execution. */
@Service("groupTaskLogService")
public class GroupTaskLogService extends ServiceImpl<GroupTaskLog, String> {

    /** Writes the begin and end times, result and result detail of the log onto its row. */
    public void updateResult(GroupTaskLog log) {
        // A bulk update writes only these four columns and bypasses the persistence context; an id
        // with no row updates nothing, without error.
        entityManager.createQuery("update GroupTaskLog g set g.bDatetime = :b, g.eDatetime = :e,"
                        + " g.result = :result, g.resultDetail = :detail where g.id = :id")
                .setParameter("b", log.getbDatetime()).setParameter("e", log.geteDatetime())
                .setParameter("result", log.getResult()).setParameter("detail", log.getResultDetail())
                .setParameter("id", log.getId()).executeUpdate();
    }

    /** Deletes the logs with their details. */
    @Override
    public void delete(List<String> ids) {
        // Details are deleted before their logs, in slices of at most CHUNK ids. With a CHUNK of
        // 1000, for example, 2500 ids take three statements (1000, 1000, 500).
        for (int from = 0; from < ids.size(); from += CHUNK) {
            entityManager.createQuery("delete from GroupTaskLogDetail d where d.groupTaskLog.id in :ids")
                    .setParameter("ids", ids.subList(from, Math.min(from + CHUNK, ids.size())))
                    .executeUpdate();
        }
        super.delete(ids);
    }

    /** Deletes the logs (with their details) that ended, or began, before the log retention. */
    public void clean() {
        // A log without an end time falls back to its begin time. A log with neither is never
        // selected, because a comparison with null is not true.
        delete(entityManager.createQuery("select g.id from GroupTaskLog g"
                        + " where coalesce(g.eDatetime, g.bDatetime) < :cutoff", String.class)
                .setParameter("cutoff", Retention.logCutoff()).getResultList());
    }
}
