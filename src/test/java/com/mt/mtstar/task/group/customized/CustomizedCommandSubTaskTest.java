/*
 * Checks the CUSTOMIZED_COMMAND subtask of a group task end to end. A shell script is written to a
 * temporary folder, saved as a TaskCustomized record and referenced by id from the group's subtask
 * JSON. A successful run must leave the marker file holding the script's output. Rewriting the
 * same script to exit with code 3 must then make a second group task's result FAILED.
 */
package com.mt.mtstar.task.group.customized;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.domain.entity.Task;
import com.mt.mtstar.domain.entity.TaskCustomized;
import com.mt.mtstar.service.task.TaskCustomizedService;
import com.mt.mtstar.task.TaskServerTestBase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** The customized command subtask runs its executable through the install's Java runtime. */
class CustomizedCommandSubTaskTest extends TaskServerTestBase {

    @Test
    void customizedCommandRunsItsCommandAndReportsTheResult() throws Exception {
        File dir = Files.createTempDirectory("command").toFile();
        File marker = new File(dir, "ran.txt");
        File script = new File(dir, "command.sh");
        // The marker path is wrapped in single quotes so that a temporary folder whose path has
        // spaces still gives the shell one argument.
        Files.write(script.toPath(), ("#!/bin/sh\necho ran > '" + marker + "'\n")
                .getBytes(StandardCharsets.UTF_8));
        // The script is run as an executable, so without this flag the run could not start it and
        // the first assertion would fail.
        script.setExecutable(true);
        TaskCustomized command = new TaskCustomized();
        command.setId(UUID.randomUUID().toString());
        command.setExecutablePath(script.getAbsolutePath());
        bean(TaskCustomizedService.class).create(command);
        Task task = groupTask("[{\"subTaskIndex\":0,\"taskType\":\"CUSTOMIZED_COMMAND\",\"id\":\""
                + command.getId() + "\"}]");

        runNow(task.getId());

        assertEquals(TaskResultEnum.SUCCESSFUL.value(), awaitFinished(task.getId(), 30).getResult());
        assertEquals("ran\n", new String(Files.readAllBytes(marker.toPath()), StandardCharsets.UTF_8));

        // A command that ends with a non-zero exit code fails the subtask.
        Files.write(script.toPath(), "#!/bin/sh\nexit 3\n".getBytes(StandardCharsets.UTF_8));
        // The second group task reuses the first task's subtask JSON, so it points at the same
        // TaskCustomized record and therefore runs the rewritten script.
        Task failing = groupTask(task.getSubTasks());
        runNow(failing.getId());
        assertEquals(TaskResultEnum.FAILED.value(), awaitFinished(failing.getId(), 30).getResult());
    }
}
