package com.mt.mtstar.service.task;

import com.mt.mtstar.domain.entity.TransExec;
import com.mt.mtstar.service.ServiceImpl;

import java.util.List;

import org.springframework.stereotype.Service;

/** The record of one transmission sub task within one task execution. */
@Service("transExecService")
public class TransExecService extends ServiceImpl<TransExec, String> {

    /** The record of the (task, execution, transmission) triple, null when there is none. */
    public TransExec find(String taskId, String taskExecId, String transId) {
        // If several records match the triple, the first one returned is used, and the query sets
        // no order.
        List<TransExec> found = select("x", TransExec.class, taskId, taskExecId, transId);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Deletes the records of the triple with their per-scale rows; logs keep no link to them. */
    public void delete(String taskId, String taskExecId, String transId) {
        List<String> ids = select("x.id", String.class, taskId, taskExecId, transId);
        // When nothing matches, no query runs. This also keeps an empty list out of the IN clauses
        // below.
        if (ids.isEmpty()) {
            return;
        }
        // The per-scale rows and the log links are cleared before the records, so no row still
        // points at a deleted id.
        entityManager.createQuery("delete from TransExecScale s where s.transExec.id in :ids")
                .setParameter("ids", ids).executeUpdate();
        entityManager.createQuery(
                        "update TaskTransLog l set l.transExec = null where l.transExec.id in :ids")
                .setParameter("ids", ids).executeUpdate();
        delete(ids);
    }

    /**
     * what is pasted into the select clause: x loads the records and x.id loads only their ids.
     */
    private <R> List<R> select(String what, Class<R> type, String taskId, String taskExecId,
            String transId) {
        return entityManager.createQuery("select " + what + " from TransExec x where x.task.id = :task"
                        + " and x.taskExec.id = :exec and x.taskTransmission.id = :trans", type)
                .setParameter("task", taskId).setParameter("exec", taskExecId)
                .setParameter("trans", transId).getResultList();
    }
}
