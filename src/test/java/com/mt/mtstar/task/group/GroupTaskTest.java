/*
 * Builds group tasks whose subtasks are given as a JSON list of index, taskType and the id of a
 * settings row. The tasks are run with runNow or a server start, then the tests wait for the
 * TaskExec to finish and inspect it. Extra subtasks are added to the shared "subTaskMap" bean to
 * force failures and exceptions. Those entries stay in the map for the rest of the context's life.
 * The first test also checks the result file written from a template.
 */
package com.mt.mtstar.task.group;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.constant.TaskExecModeEnum;
import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.common.constant.TaskResultHandleTypeEnum;
import com.mt.mtstar.common.constant.TaskStatusEnum;
import com.mt.mtstar.domain.business.SubTaskResultDto;
import com.mt.mtstar.domain.entity.GroupTaskLog;
import com.mt.mtstar.domain.entity.Task;
import com.mt.mtstar.domain.entity.TaskExec;
import com.mt.mtstar.domain.entity.TaskFileDelete;
import com.mt.mtstar.service.log.GroupTaskLogService;
import com.mt.mtstar.service.task.TaskExecService;
import com.mt.mtstar.service.task.TaskFileDeleteService;
import com.mt.mtstar.service.task.TaskService;
import com.mt.mtstar.task.TaskServer;
import com.mt.mtstar.task.TaskServerTestBase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** Group tasks run by the scheduler: run-now, retry, resume at start and the result file. */
class GroupTaskTest extends TaskServerTestBase {

    /**
     * Creates a FILE_DELETE settings row pointing at the file on the local server, and wraps it as
     * subtask 0 of a new group task.
     */
    private static Task fileDeleteTask(File file) {
        TaskFileDelete fd = new TaskFileDelete();
        fd.setId(UUID.randomUUID().toString());
        fd.setDestDatafileUrlType("LOCAL_SERVER");
        fd.setDestDatafilePath(file.getAbsolutePath());
        bean(TaskFileDeleteService.class).create(fd);
        return groupTask("[{\"subTaskIndex\":0,\"taskType\":\"FILE_DELETE\",\"id\":\"" + fd.getId() + "\"}]");
    }

    private static File tempFile() throws Exception {
        File f = File.createTempFile("delete-me", ".txt");
        // The file is written and then checked with exists(), so a successful delete shows up
        // directly.
        Files.write(f.toPath(), "x".getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test
    void runNowRunsTheSubtaskAndLogsTheResult() throws Exception {
        File file = tempFile();
        File template = File.createTempFile("template", ".txt");
        // A random name in the same folder, so a result file from an earlier run cannot satisfy
        // the wait below.
        File result = new File(template.getParentFile(), UUID.randomUUID() + ".txt");
        // Placeholders for the overall result and for the type and result of subtask 0; filled in,
        // they give "Successful;File delete;Successful".
        Files.write(template.toPath(), "${TASK_RESULT};${SUBTASK_TYPE_0};${SUBTASK_RESULT_0}"
                .getBytes(StandardCharsets.UTF_8));
        Task task = fileDeleteTask(file);
        task.setResultHandleType(TaskResultHandleTypeEnum.FILE.value());
        task.setResultTemplatePath(template.getAbsolutePath());
        task.setResultSavedUrlType("LOCAL_SERVER");
        task.setResultSavedPath(result.getAbsolutePath());
        bean(TaskService.class).update(task);

        runNow(task.getId());

        // The group task log shares its id with the exec, so the log is looked up by exec.getId().
        TaskExec exec = awaitFinished(task.getId(), 30);
        assertEquals(TaskResultEnum.SUCCESSFUL.value(), exec.getResult());
        assertFalse(file.exists());
        GroupTaskLog log = bean(GroupTaskLogService.class).find(exec.getId());
        assertEquals(TaskResultEnum.SUCCESSFUL.value(), log.getResult());
        assertEquals("Successful;File delete;Successful",
                new String(Files.readAllBytes(await(() -> result.exists() ? result : null, 10).toPath()),
                        StandardCharsets.UTF_8).trim());
    }

    @Test
    @SuppressWarnings("unchecked")
    void failedSubtaskIsRetriedWithinItsLimitsThenFinishesFailed() throws Exception {
        // Maps each taskType to a SubTask; a lambda is enough here, and the entry stays registered
        // for later tests.
        Map<String, SubTask> subTaskMap = (Map<String, SubTask>) context.getBean("subTaskMap");
        subTaskMap.put("ALWAYS_FAILS", ctx -> {
            SubTaskResultDto r = new SubTaskResultDto();
            r.setResult(TaskResultEnum.FAILED.value());
            // Interval 0, a limit of 1 retry and a duration limit of 10: the exec retries exactly
            // once (totalRetryCount 1) and then ends FAILED.
            r.setRetryInterval(0);
            r.setRetryCountLimit(1);
            r.setRetryDurationLimit(10);
            return r;
        });
        Task task = groupTask("[{\"subTaskIndex\":0,\"taskType\":\"ALWAYS_FAILS\",\"id\":\"x\"}]");
        task.setCanRetry(OnOffEnum.ON.value());
        bean(TaskService.class).update(task);
        // Listens before the run, so the RETRY update is queued rather than missed.
        BlockingQueue<String> updates = listen("TaskExecUpdated");

        runNow(task.getId());

        TaskExec exec = awaitFinished(task.getId(), 30);
        assertEquals(TaskResultEnum.FAILED.value(), exec.getResult());
        assertEquals(1, exec.getTotalRetryCount());
        boolean sawRetry = false;
        // Waits up to 5 seconds for the first update, then 1 second for each next one. The loop
        // stops at the first RETRY update for this task, or when the queue stays empty.
        for (String u = updates.poll(5, TimeUnit.SECONDS); u != null && !sawRetry; u = updates.poll(1, TimeUnit.SECONDS)) {
            sawRetry = u.contains("\"taskId\":\"" + task.getId() + "\"")
                    && u.contains("\"status\":" + TaskStatusEnum.RETRY.value());
        }
        assertTrue(sawRetry);
    }

    @Test
    @SuppressWarnings("unchecked")
    void subtaskThatThrowsFinishesTheExecFailed() throws Exception {
        ((Map<String, SubTask>) context.getBean("subTaskMap")).put("THROWS", ctx -> {
            // An exception instead of a result: the exec must still finish, with an end time, a
            // FAILED result and a FAILED log.
            throw new IllegalStateException("broken");
        });
        Task task = groupTask("[{\"subTaskIndex\":0,\"taskType\":\"THROWS\",\"id\":\"x\"}]");

        runNow(task.getId());

        TaskExec exec = awaitFinished(task.getId(), 30);
        assertEquals(TaskResultEnum.FAILED.value(), exec.getResult());
        assertTrue(exec.getLastEDatetime() != null);
        assertEquals(TaskResultEnum.FAILED.value(), bean(GroupTaskLogService.class).find(exec.getId()).getResult());
    }

    @Test
    void startResumesLiveExecsAndFinishesExpiredOnes() throws Exception {
        File file = tempFile();
        Task live = fileDeleteTask(file);
        // resumeHours 5 with an exec modified now means the exec is still live and resumed.
        // resumeHours 1 with an exec 10 hours old means it has expired and is finished without
        // running.
        live.setResumeHours(5);
        bean(TaskService.class).update(live);
        Task stale = fileDeleteTask(tempFile());
        stale.setResumeHours(1);
        bean(TaskService.class).update(stale);
        Date longAgo = new Date(System.currentTimeMillis() - 10 * 3600_000L);
        String liveExec = readyExec(live, new Date());
        String staleExec = readyExec(stale, longAgo);
        // APPOINTED with a fixed time 10 hours in the past, so at start its time has already gone
        // and the task is marked finished.
        Task once = groupTask("[]");
        once.setExecMode(TaskExecModeEnum.APPOINTED.value());
        once.setFixedDatetime(longAgo);
        bean(TaskService.class).update(once);

        assertTrue(bean(TaskServer.class).start());

        TaskExec resumed = awaitFinished(live.getId(), 30);
        // The same exec id shows that the existing exec was resumed rather than a new one created.
        assertEquals(liveExec, resumed.getId());
        assertEquals(TaskResultEnum.SUCCESSFUL.value(), resumed.getResult());
        assertFalse(file.exists());
        TaskExec expired = bean(TaskExecService.class).find(staleExec);
        assertEquals(TaskStatusEnum.FINISHED.value(), expired.getStatus());
        // An expired exec is finished without running, so it has no result.
        assertNull(expired.getResult());
        assertEquals(OnOffEnum.ON.value(), bean(TaskService.class).find(once.getId()).getIsFinished());
    }

    /**
     * Creates a READY exec tied to the task's current version (its mDatetime). The creation and
     * modification times are set to the given date, which sets the exec's age at start.
     */
    private static String readyExec(Task task, Date modified) {
        TaskExec exec = new TaskExec();
        exec.setTask(task);
        exec.setTaskVersion(task.getmDatetime());
        exec.setStatus(TaskStatusEnum.READY.value());
        exec.setRetryCount(0);
        exec.setTotalRetryCount(0);
        exec.setStoreNo(0);
        exec.setIsRunAtOnce(OnOffEnum.OFF.value());
        exec.setcDatetime(modified);
        exec.setmDatetime(modified);
        bean(TaskExecService.class).create(exec);
        return exec.getId();
    }
}
