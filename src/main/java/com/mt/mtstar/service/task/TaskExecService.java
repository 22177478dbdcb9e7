package com.mt.mtstar.service.task;

import com.mt.mtstar.common.constant.TaskStatusEnum;
import com.mt.mtstar.domain.entity.ExportLog;
import com.mt.mtstar.domain.entity.GroupTaskLog;
import com.mt.mtstar.domain.entity.Task;
import com.mt.mtstar.domain.entity.TaskExec;
import com.mt.mtstar.domain.entity.TransExec;
import com.mt.mtstar.service.ServiceImpl;
import com.mt.mtstar.service.system.Retention;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/** Task executions; TaskExec.mDatetime is the execution's version. */
@Service("taskExecService")
public class TaskExecService extends ServiceImpl<TaskExec, String> {

    /**
     * Inserts the execution, counts it on its task (stored and on exec.getTask()) and creates the
     * group task log that shares its id.
     */
    @Override
    public void create(TaskExec exec) {
        // The log below copies exec's id, so the id must be set by the time create returns.
        super.create(exec);
        Task task = exec.getTask();
        // Incremented in the database rather than on the instance, so concurrent executions each
        // count; a null count starts at 0.
        entityManager.createQuery(
                        "update Task t set t.execCount = coalesce(t.execCount, 0) + 1 where t.id = :id")
                .setParameter("id", task.getId()).executeUpdate();
        // Reads the stored count back, so the caller's task includes increments made by other
        // executions.
        task.setExecCount(entityManager.createQuery(
                        "select t.execCount from Task t where t.id = :id", Integer.class)
                .setParameter("id", task.getId()).getSingleResult());
        GroupTaskLog log = new GroupTaskLog();
        // The log shares the execution's id; GroupTaskLogService relies on this.
        log.setId(exec.getId());
        log.setTaskNo(task.getTaskNo());
        log.setTaskName(task.getTaskName());
        log.setRetryCount(exec.getRetryCount());
        // The log begins when the execution was created.
        log.setbDatetime(exec.getcDatetime());
        entityManager.persist(log);
    }

    /**
     * Writes the whole execution only while its stored mDatetime equals exec's, setting mDatetime
     * to now in the database and on exec; returns the row count (0 when it is out of date).
     */
    public int updateWithVersion(TaskExec exec, Date now) {
        // Optimistic check with mDatetime as the version: of two writers holding the same version,
        // only one succeeds, and the other gets 0.
        int count = entityManager.createQuery("update TaskExec e set e.mDatetime = :now"
                        + " where e.id = :id and e.mDatetime = :version")
                .setParameter("now", now).setParameter("id", exec.getId())
                .setParameter("version", exec.getmDatetime()).executeUpdate();
        // The merge runs only after the version bump succeeds, so a stale exec never overwrites
        // the row; the merged state, with mDatetime already now, is written at flush.
        if (count == 1) {
            exec.setmDatetime(now);
            entityManager.merge(exec);
        }
        return count;
    }

    /**
     * Deletes the finished executions older than the log retention that no log refers to, with
     * their transmission and export records.
     */
    public void clean() {
        // Executions that a TaskTransLog reaches through their TransExec are kept. References from
        // TransExec and ExportLog are ignored, because those rows are deleted here.
        List<String> ids = Retention.unreferenced(entityManager, TaskExec.class,
                "e.status = :finished and e.mDatetime < :cutoff and not exists"
                        + " (select l.id from TaskTransLog l where l.transExec.taskExec = e)",
                Map.of("finished", TaskStatusEnum.FINISHED.value(), "cutoff", Retention.logCutoff()),
                TransExec.class, ExportLog.class);
        // Each slice deletes TransExecScale before the TransExec it refers to, then ExportLog, so
        // no remaining row refers to a deleted one.
        for (int from = 0; from < ids.size(); from += CHUNK) {
            List<String> chunk = ids.subList(from, Math.min(from + CHUNK, ids.size()));
            for (String jpql : new String[] {
                    "delete from TransExecScale s where s.transExec.id in"
                            + " (select x.id from TransExec x where x.taskExec.id in :ids)",
                    "delete from TransExec x where x.taskExec.id in :ids",
                    "delete from ExportLog x where x.taskExec.id in :ids"}) {
                entityManager.createQuery(jpql).setParameter("ids", chunk).executeUpdate();
            }
        }
        // The executions go last, after every row pointing at them is gone.
        delete(ids);
    }
}
