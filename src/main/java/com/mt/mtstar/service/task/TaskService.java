package com.mt.mtstar.service.task;

import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.constant.TaskStatusEnum;
import com.mt.mtstar.domain.entity.Task;
import com.mt.mtstar.service.ServiceImpl;
import com.mt.mtstar.service.system.Retention;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * Tasks. Task.mDatetime is the task version: only the web console changes it, so every update
 * here leaves it as it is, and the versioned ones apply only while it still matches.
 */
@Service("taskService")
public class TaskService extends ServiceImpl<Task, String> {

    /** Sets the next execution time while the task is at taskVersion; returns the row count. */
    public int update(String taskId, Date taskVersion, Date nextExecTime) {
        // A bulk JPQL update skips the persistence context, so a Task already loaded here keeps
        // its old nextExecTime. A result of 0 means the task is gone or its version has moved on.
        // mDatetime is not set, so the version stays.
        return entityManager.createQuery("update Task t set t.nextExecTime = :next"
                        + " where t.id = :id and t.mDatetime = :version")
                .setParameter("next", nextExecTime).setParameter("id", taskId)
                .setParameter("version", taskVersion).executeUpdate();
    }

    /** Marks the task finished while it is at taskVersion; returns the row count. */
    public int updateIsFinished(String taskId, Date taskVersion) {
        // This uses the same version guard as update. A result of 0 means the task was changed
        // after taskVersion was read, and it is not marked finished.
        return entityManager.createQuery("update Task t set t.isFinished = :on"
                        + " where t.id = :id and t.mDatetime = :version")
                .setParameter("on", OnOffEnum.ON.value()).setParameter("id", taskId)
                .setParameter("version", taskVersion).executeUpdate();
    }

    /** A run-now firing may start an execution only while no execution of the task is live. */
    public boolean canRunAtOnce(String taskId) {
        // READY, IN_PROGRESS and RETRY count as live. An execution in any other status does not
        // block a run-now firing.
        return entityManager.createQuery("select count(e) from TaskExec e"
                        + " where e.task.id = :id and e.status in :live", Long.class)
                .setParameter("id", taskId)
                .setParameter("live", Arrays.asList(TaskStatusEnum.READY.value(),
                        TaskStatusEnum.IN_PROGRESS.value(), TaskStatusEnum.RETRY.value()))
                .getSingleResult() == 0;
    }

    /** Deletes the tasks deleted longer ago than the log retention that nothing refers to. */
    public void clean() {
        // A task must have deleteFlag ON and have been last changed before the log cutoff. It must
        // also be among the ids Retention.unreferenced returns.
        delete(Retention.unreferenced(entityManager, Task.class,
                "e.deleteFlag = :on and e.mDatetime < :cutoff",
                Map.of("on", OnOffEnum.ON.value(), "cutoff", Retention.logCutoff())));
    }
}
