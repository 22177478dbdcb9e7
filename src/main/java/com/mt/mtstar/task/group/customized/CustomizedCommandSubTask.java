/*
 * Runs a configured customized command as one subtask of a group task by launching it in a
 * separate JVM. execute reads the subtask, schedule flag and execution id from the context map and
 * looks up the TaskCustomized record. It checks that the record's executable file exists, then
 * hands the path to executeCommand, which starts the child process and reports whether it exited
 * with code 0. For scheduled runs, a start log detail is written first and, on the normal paths,
 * an end detail carrying the result follows.
 */
package com.mt.mtstar.task.group.customized;

import com.mt.mtstar.common.constant.GroupTaskLogSubTaskTypeEnum;
import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.constant.TaskResultDetailEnum;
import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.domain.business.GroupTaskLogDetailBuilder;
import com.mt.mtstar.domain.business.SubTaskDto;
import com.mt.mtstar.domain.business.SubTaskResultDto;
import com.mt.mtstar.domain.entity.TaskCustomized;
import com.mt.mtstar.service.log.GroupTaskLogDetailService;
import com.mt.mtstar.service.task.TaskCustomizedService;
import com.mt.mtstar.task.group.SubTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An implementation of SubTask,which handle customized command task.
 */
public class CustomizedCommandSubTask implements SubTask {

    private static final Logger logger = LoggerFactory
            .getLogger(CustomizedCommandSubTask.class);

    @Resource
    private TaskCustomizedService taskCustomizedService;

    /**
     * All paths below are resolved from this JVM's working directory; for example, user.dir
     * /opt/app/server/bin gives CORE_PATH /opt/app/server/lib, JAVA_PATH /opt/app/jre/bin/java and
     * ext dirs /opt/app/lib.
     */
    private static final File CURRENT_DIR = new File(System.getProperty("user.dir"));

    private static final String CORE_PATH = CURRENT_DIR.getParent()
            + File.separator + "lib";

    /**
     * Calls getParent() on the result of getParentFile(), so user.dir needs a grandparent
     * directory or class initialization fails; the child runs the java binary under that jre
     * folder, not the running JVM.
     */
    private static final String JAVA_PATH = CURRENT_DIR.getParentFile().getParent()
            + File.separator + "jre" + File.separator + "bin"
            + File.separator + "java";

    /**
     * Passed as the first JVM option so the child picks up the jars in the shared lib folder as
     * extension classes.
     */
    private static final String LIB_PATH = "-Djava.ext.dirs=" +
            CURRENT_DIR.getParentFile().getParent() +
            File.separator + "lib";

    /**
     * Entry point started in the child JVM; the executable path is its only program argument.
     */
    private static final String MAIN_CLASS = "com.mt.mtstar.task.group.customized.CustomizedCommandTaskMain";

    @Resource
    private GroupTaskLogDetailService groupTaskLogDetailService;

    /*
    * (non-Javadoc)
    * @see com.mt.mtstar.task.group.SubTask#execute(java.util.Map)
    */
    @Override
    public SubTaskResultDto execute(Map<String, Object> context) {

        // These casts run outside the try block, so a context value of the wrong type propagates
        // to the caller instead of producing a FAILED result.
        SubTaskDto subTask = (SubTaskDto) context.get("subTaskInfo");
        Short isScheduled = (Short) context.get("isScheduled");
        String taskExecId = (String) context.get("taskExecId");
        SubTaskResultDto result = new SubTaskResultDto();
        logger.info("Customized command task begins...");

        try {
            // Log details are written only when the flag equals the ON value; a null flag counts
            // as not scheduled.
            if(OnOffEnum.ON.value().equals(isScheduled)) {
                groupTaskLogDetailService.create(GroupTaskLogDetailBuilder.createStartDetail(
                        taskExecId,GroupTaskLogSubTaskTypeEnum.CUSTOMIZED_COMMAND,new Date()));
            }
            // A null subTask or a null record raises NullPointerException here, which the catch
            // below turns into FAILED.
            TaskCustomized taskCustomized = taskCustomizedService.find(subTask.getId());
            String executablePath = taskCustomized.getExecutablePath();
            File executableFile = new File(executablePath);
            // Checked before any process starts, so a missing file gets its own result detail, and
            // the start detail written above is paired with an end detail before returning.
            if (!executableFile.exists()){
                logger.error("Executable file not exist");
                result.setResult(TaskResultEnum.FAILED.value());
                result.setResultDetail(TaskResultDetailEnum.CUSTOMIZED_COMMAND_FILE_NOT_EXIST.value());
                if(OnOffEnum.ON.value().equals(isScheduled)) {
                    groupTaskLogDetailService.create(GroupTaskLogDetailBuilder.createEndDetail(
                            taskExecId,GroupTaskLogSubTaskTypeEnum.CUSTOMIZED_COMMAND,new Date(),
                            result.getResult(),result.getResultDetail()));
                }
                return result;
            }

            logger.info("Execute file: " + executablePath);

            // The executable runs in a separate JVM via CustomizedCommandTaskMain, with
            // mtstar-task.jar resolved relative to CORE_PATH. A child process that cannot start or
            // ends with a non-zero exit code fails the subtask.
            boolean succeeded = executeCommand(new File(CORE_PATH), JAVA_PATH, LIB_PATH, "-cp", "mtstar-task.jar", MAIN_CLASS, executablePath);

            // Only the result code is set on this path; the result detail is left untouched.
            result.setResult(succeeded ? TaskResultEnum.SUCCESSFUL.value() : TaskResultEnum.FAILED.value());
            if(OnOffEnum.ON.value().equals(isScheduled)) {
                groupTaskLogDetailService.create(GroupTaskLogDetailBuilder.createEndDetail(
                        taskExecId,GroupTaskLogSubTaskTypeEnum.CUSTOMIZED_COMMAND,new Date(),
                        result.getResult(),result.getResultDetail()));
            }
        } catch (Exception e) {
            // Failures in the lookup, the log service or the launch land here and yield FAILED; no
            // end detail is written on this path.
            logger.error("Exception while executing customized command.",
                    e);
            result.setResult(TaskResultEnum.FAILED.value());
        }
        return result;
    }

    /**
     * Execute specific command.
     * @param workingDir the working directory
     * @param command the command to exectute
     * @return true if the command ran and exited with code 0
     */
    private boolean executeCommand(File workingDir, String... command){
        // The arguments reach the child exactly as given, with no shell splitting, e.g.
        // [JAVA_PATH, LIB_PATH, "-cp", "mtstar-task.jar", MAIN_CLASS, path].
        ProcessBuilder builder = new ProcessBuilder(command);
        // Makes the relative class path mtstar-task.jar resolve inside CORE_PATH.
        builder.directory(workingDir);
        // Merging stderr into stdout lets one reader drain both, so the child cannot stall on a
        // full error pipe.
        builder.redirectErrorStream(true);

        BufferedReader reader = null;

        try {
            Process proc = builder.start();
            InputStream in = proc.getInputStream();
            reader = new BufferedReader(new InputStreamReader(in,"UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            // Draining output before waitFor keeps the child from blocking on a full pipe; lines
            // are joined without separators, so the output is logged as one line.
            while ((line = reader.readLine()) != null){
                sb.append(line);
            }
            int exitCode = proc.waitFor();
            logger.info("Execute output: " + sb.toString());
            return exitCode == 0;
        } catch (Exception e) {
            logger.error("Exception while executing customized command.",
                    e);
            return false;
        } finally{
            // Close errors are ignored because the result is already decided.
            if (reader != null){
                try {
                    reader.close();
                } catch (Exception e) {}
            }
        }
    }
}
