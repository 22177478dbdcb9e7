/*
 * Runs the task and exec services against the database. One test checks versioned updates of an
 * exec and of a task, where a stale version changes nothing. The other checks a filter with a null
 * value and a bulk field update. Ids created by a test are collected in lists and removed after
 * each test: logs first, then execs, then tasks.
 */
package com.mt.mtstar.service.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.constant.TaskStatusEnum;
import com.mt.mtstar.domain.business.FilterFieldInfoDto;
import com.mt.mtstar.domain.business.UpdateFieldInfoDto;
import com.mt.mtstar.domain.entity.Task;
import com.mt.mtstar.domain.entity.TaskExec;
import com.mt.mtstar.domain.filter.CommonFilter;
import com.mt.mtstar.service.log.GroupTaskLogService;
import com.mt.mtstar.task.TaskServerTestBase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The task and execution services as TaskServer and the task jobs call them. */
class TaskServicesTest extends TaskServerTestBase {

    private final TaskService taskService = bean(TaskService.class);
    private final TaskExecService taskExecService = bean(TaskExecService.class);
    private final GroupTaskLogService groupTaskLogService = bean(GroupTaskLogService.class);
    /**
     * Filled by newTask and by the exec test, then emptied from the database in cleanUp.
     */
    private final List<String> taskIds = new ArrayList<>();
    private final List<String> execIds = new ArrayList<>();

    @AfterEach
    void cleanUp() {
        // Logs and execs are deleted before the tasks they were created for.
        groupTaskLogService.delete(execIds);
        taskExecService.delete(execIds);
        taskService.delete(taskIds);
    }

    @Test
    void execUpdateAppliesOnlyAtTheStoredVersion() {
        Task task = newTask(null);
        TaskExec exec = new TaskExec();
        exec.setTask(task);
        exec.setStatus(TaskStatusEnum.READY.value());
        exec.setmDatetime(new Date(1000));
        taskExecService.create(exec);
        execIds.add(exec.getId());
        assertNotNull(exec.getId());
        // Creating the exec raised the task object's exec count from 0 to 1 and created a group
        // task log under the exec's id.
        assertEquals(1, task.getExecCount());
        assertNotNull(groupTaskLogService.find(exec.getId()));

        // A second copy read while the stored version is still 1000.
        TaskExec stale = taskExecService.find(exec.getId());
        exec.setStatus(TaskStatusEnum.IN_PROGRESS.value());
        // exec holds version 1000, which matches the stored row, so the row moves to 2000. stale
        // still holds 1000, matches nothing and returns 0, so the stored status stays IN_PROGRESS.
        assertEquals(1, taskExecService.updateWithVersion(exec, new Date(2000)));
        assertEquals(new Date(2000), exec.getmDatetime());
        stale.setStatus(TaskStatusEnum.FINISHED.value());
        assertEquals(0, taskExecService.updateWithVersion(stale, new Date(3000)));
        TaskExec stored = taskExecService.find(exec.getId());
        assertEquals(TaskStatusEnum.IN_PROGRESS.value(), stored.getStatus());
        assertEquals(new Date(2000), stored.getmDatetime());

        // The task's own versioned updates: a stale version changes nothing, none bumps the version.
        assertEquals(0, taskService.update(task.getId(), new Date(1), new Date(5000)));
        assertEquals(0, taskService.updateIsFinished(task.getId(), new Date(1)));
        // The task's current mDatetime, 1234567000, matches, so nextExecTime becomes 5000 while
        // mDatetime stays as it was.
        assertEquals(1, taskService.update(task.getId(), task.getmDatetime(), new Date(5000)));
        Task storedTask = taskService.find(task.getId());
        assertEquals(new Date(5000), storedTask.getNextExecTime());
        assertEquals(task.getmDatetime(), storedTask.getmDatetime());
    }

    @Test
    void nullFilterValueMatchesNullAndBulkUpdateSetsFields() {
        Task plain = newTask(null);
        Task component = newTask("ScaleStatusCheck");
        // TaskServer's reload filter: taskComponent given as a raw null value.
        CommonFilter filter = new CommonFilter().addWithin("id", taskIds);
        // The null value matches only the task whose taskComponent is null, and not the one set to
        // "ScaleStatusCheck".
        filter.getFilterFieldList().add(FilterFieldInfoDto.buildValueField("taskComponent", 4, null, 0));
        List<Task> tasks = taskService.list(filter, null);
        assertEquals(1, tasks.size());
        assertEquals(plain.getId(), tasks.get(0).getId());

        // TaskServer's finish of a one-off task; an empty id list changes nothing.
        List<UpdateFieldInfoDto> fields = new ArrayList<>();
        // Sets isFinished ON and nextExecTime to null on both tasks in one call.
        fields.add(new UpdateFieldInfoDto("isFinished", OnOffEnum.ON.value(), 0));
        fields.add(new UpdateFieldInfoDto("nextExecTime", null, 5));
        taskService.update(fields, taskIds);
        taskService.update(List.of(new UpdateFieldInfoDto("isFinished", OnOffEnum.OFF.value(), 0)),
                new ArrayList<>());
        // Both tasks still read isFinished ON, which shows the OFF update with an empty id list
        // touched nothing; mDatetime is unchanged by the bulk update.
        for (Task task : new Task[] {plain, component}) {
            Task stored = taskService.find(task.getId());
            assertEquals(OnOffEnum.ON.value(), stored.getIsFinished());
            assertNull(stored.getNextExecTime());
            assertEquals(task.getmDatetime(), stored.getmDatetime());
        }
    }

    /**
     * Each task starts unfinished, with nextExecTime 4000, exec count 0 and version 1234567000 ms,
     * and its id is recorded for cleanup.
     */
    private Task newTask(String taskComponent) {
        Task task = new Task();
        task.setTaskComponent(taskComponent);
        task.setIsFinished(OnOffEnum.OFF.value());
        task.setNextExecTime(new Date(4000));
        task.setExecCount(0);
        task.setmDatetime(new Date(1234567000L));
        taskService.create(task);
        taskIds.add(task.getId());
        return task;
    }
}
