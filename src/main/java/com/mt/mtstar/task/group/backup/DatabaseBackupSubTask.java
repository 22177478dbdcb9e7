/*
 * Runs one database backup sub-task. It picks the backup processor for the current operating
 * system, then writes and runs a generated batch file that dumps the database to a temporary file.
 * It copies that dump into a second file that begins with two header lines: the configured
 * database version and an organization name. Depending on the task's destination type, that file
 * is copied to a local folder or uploaded through VfsTool. The finally block of execute deletes
 * both temporary files. For scheduled runs, a start and an end log detail are recorded around the
 * work.
 */
package com.mt.mtstar.task.group.backup;

import com.mt.mtstar.common.constant.GroupTaskLogSubTaskTypeEnum;
import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.constant.OperatingSystemEnum;
import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.common.util.DateUtils;
import com.mt.mtstar.common.util.FileUtils;
import com.mt.mtstar.common.util.SystemUtils;
import com.mt.mtstar.common.util.VfsTool;
import com.mt.mtstar.domain.business.GroupTaskLogDetailBuilder;
import com.mt.mtstar.domain.business.SubTaskDto;
import com.mt.mtstar.domain.business.SubTaskResultDto;
import com.mt.mtstar.domain.business.SystemConfigSettings;
import com.mt.mtstar.domain.entity.TaskDatabaseBackup;
import com.mt.mtstar.service.log.GroupTaskLogDetailService;
import com.mt.mtstar.service.task.TaskDatabaseBackupService;
import com.mt.mtstar.task.group.SubTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.io.LineIterator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;

public class DatabaseBackupSubTask implements SubTask {
    private static final Logger logger = LoggerFactory.getLogger(DatabaseBackupSubTask.class);

    @Resource
    private GroupTaskLogDetailService groupTaskLogDetailService;
    @Resource
    private Map<String, AbstractBackupProcessor> databaseBackupMap;
    @Resource
    TaskDatabaseBackupService taskDatabaseBackupService;

    @Value("${db.version}")
    private String dbVersion;

    private static final String METTLER_TOLEDO = "Mettler Toledo";
    private static final String OHAUS = "OHAUS";

    private static final String BACKUP_DATE_TIME_FORMAT = "yyyyMMddHHmmss";
    private static final String BACKUP_FILE_NAME_PREFIX = "DbFile";

    /**
     * Assigned on each execute call and then read by the path helpers, backup and runCommand, so
     * execute must set it before any of them runs.
     */
    private AbstractBackupProcessor abstractBackupProcessor;

    /**
     * Kept as fields so the finally block of execute can delete both files even after an early
     * return from the try.
     */
    private File tempBakFile;
    private File versionBakFile;

    /**
     * Builds the folder "backup_temp" under the JVM working directory using the processor's
     * separator; a working directory of C:\app gives C:\app\backup_temp.
     */
    private String backupTempFolder() {
        return System.getProperty("user.dir") + abstractBackupProcessor.getFileSeparator() + "backup_temp";
    }

    /**
     * Adds a trailing separator to the temp folder so callers can append a file name directly.
     */
    private String backupBatchFilePath() {
        return backupTempFolder() + abstractBackupProcessor.getFileSeparator();
    }

    @Override
    public SubTaskResultDto execute(Map<String, Object> context) {
        // The timestamp goes down to the second, so two runs within the same second produce the
        // same name; backup removes an existing dump with that name before running the command.
        String bakName = BACKUP_FILE_NAME_PREFIX + DateUtils.date2String(new Date(), BACKUP_DATE_TIME_FORMAT) + ".bak";

        SubTaskDto subTask = (SubTaskDto) context.get("subTaskInfo");
        Short isScheduled = (Short) context.get("isScheduled");
        String taskExecId = (String) context.get("taskExecId");
        SubTaskResultDto result = new SubTaskResultDto();

        logger.info("Database Backup begins...");

        try {
            // The start detail is written only when isScheduled equals ON; the finally block
            // writes the matching end detail under the same test.
            if (OnOffEnum.ON.value().equals(isScheduled)) {
                groupTaskLogDetailService.create(GroupTaskLogDetailBuilder.createStartDetail(taskExecId, GroupTaskLogSubTaskTypeEnum.DATABASE_BACKUP, new Date()));
            }
            TaskDatabaseBackup taskDatabaseBackup = taskDatabaseBackupService.find(subTask.getId());
            String operatingSystem;
            if (SystemUtils.isWindows()) {
                operatingSystem = OperatingSystemEnum.WINDOWS.value();
            } else {
                operatingSystem = OperatingSystemEnum.LINUX.value();
            }
            abstractBackupProcessor = databaseBackupMap.get(operatingSystem);
            String tmpFilePath = backupBatchFilePath() + bakName;
            tempBakFile = new File(tmpFilePath);
            // backup returns false if writing the batch file, removing an old dump, running the
            // command or the final existence check fails.
            if (!backup(tempBakFile)) {
                logger.error("Exception while generate tmp database bak.");
                result.setResult(TaskResultEnum.FAILED.value());
                return result;
            }

            // A fresh timestamp is taken here, so this name can be one second later than bakName;
            // it names only the temporary file, and the destination always uses bakName.
            String vsrsionBakPath = backupBatchFilePath() + BACKUP_FILE_NAME_PREFIX + DateUtils.date2String(new Date(), BACKUP_DATE_TIME_FORMAT) + "_version.bak";
            versionBakFile = new File(vsrsionBakPath);
            // Deleting and then recreating the file makes the appends below start from an empty
            // file.
            if (versionBakFile.exists()) {
                FileUtils.forceDeleteFile(vsrsionBakPath);
            }
            FileUtils.createFile(versionBakFile);

            //add version info
            LineIterator it = org.apache.commons.io.FileUtils.lineIterator(tempBakFile, "UTF-8");
            try {
                // The two header lines are prefixed with "-- ", and every dump line follows with
                // CRLF endings. Each write reopens the file in append mode.
                org.apache.commons.io.FileUtils.writeStringToFile(versionBakFile, "-- " + dbVersion + "\r\n", "UTF-8", true);
                org.apache.commons.io.FileUtils.writeStringToFile(versionBakFile, "-- " + getOrgName() + "\r\n", "UTF-8", true);
                while (it.hasNext()) {
                    org.apache.commons.io.FileUtils.writeStringToFile(versionBakFile, it.nextLine() + "\r\n", "UTF-8", true);
                }
            } finally {
                // Closes the reader on tempBakFile even when a write fails, before the outer
                // finally deletes that file.
                it.close();
            }

            // Adds a trailing slash so the name can be appended, turning "D:/bak" into "D:/bak/".
            String filePath = taskDatabaseBackup.getDestDatafilePath();
            if (!filePath.endsWith("/")) {
                filePath = filePath + "/";
            }
            //local
            if ("LOCAL_SERVER".equals(taskDatabaseBackup.getDestDatafileUrlType())) {
                org.apache.commons.io.FileUtils.copyFile(versionBakFile, new File(filePath + bakName));
                result.setResult(TaskResultEnum.SUCCESSFUL.value());
                return result;
            } else if ("REMOTE".equals(taskDatabaseBackup.getDestDatafileUrlType())) {
                //remote
                VfsTool vfsTool = VfsTool.create(taskDatabaseBackup.getDestDatafilePath(), taskDatabaseBackup.getRemoteLoginName(), taskDatabaseBackup.getRemoteLoginPwd(),
                    taskDatabaseBackup.getRemoteTransMode());
                try {
                    // A null from create and a failed connection are treated alike: the task fails
                    // before any upload. The upload target is the VfsTool bean's folder, then "/",
                    // then bakName.
                    if (vfsTool == null || (!vfsTool.tryConnect())) {
                        logger.error("Failed to connect to {}", taskDatabaseBackup.getDestDatafilePath());
                        result.setResult(TaskResultEnum.FAILED.value());
                        return result;
                    }

                    boolean uploadResult = vfsTool.upload(vsrsionBakPath, vfsTool.getVfsBean().getFolderPath() + "/" + bakName);
                    if (uploadResult) {
                        result.setResult(TaskResultEnum.SUCCESSFUL.value());
                    } else {
                        logger.error("Failed to upload to {}", taskDatabaseBackup.getDestDatafilePath());
                        result.setResult(TaskResultEnum.FAILED.value());
                    }
                } finally {
                    // Disconnecting here covers the failed-connection return, a failed upload and
                    // any exception.
                    if (vfsTool != null) {
                        vfsTool.disconnect();
                    }
                }
            }

            return result;
        } catch (Exception e) {
            logger.error("Exception while backup Database.", e);
            result.setResult(TaskResultEnum.FAILED.value());
        } finally {
            // These deletions run on every path out of the try, including the early returns.
            if (tempBakFile != null) {
                tempBakFile.delete();
            }
            if (versionBakFile != null) {
                versionBakFile.delete();
            }
            logger.info("Database Backup end...");
            // The end detail carries the result and result detail as they stand after the success,
            // failure or exception path.
            if (OnOffEnum.ON.value().equals(isScheduled)) {
                groupTaskLogDetailService.create(GroupTaskLogDetailBuilder
                        .createEndDetail(taskExecId, GroupTaskLogSubTaskTypeEnum.DATABASE_BACKUP, new Date(), result.getResult(), result.getResultDetail()));
            }

        }

        return result;
    }

    /**
     * Synchronized on this instance, so overlapping calls cannot interleave their writes, runs and
     * deletions of the shared batch file. The batch file's path is the temp folder plus the
     * processor's batch file name. Its text is built from the dump's absolute path. The finally
     * block deletes the batch file on every outcome.
     */
    private synchronized boolean backup(File tempBakFile) {
        File batchFile = new File(backupBatchFilePath() + abstractBackupProcessor.getBatchFileName());
        String commandLines = abstractBackupProcessor.createCommandLines(tempBakFile.getAbsolutePath());
        try {
            if (!createBatchFile(commandLines, batchFile)) {
                return false;
            }

            // Removing an old dump of the same name first means the existence check after the
            // command can only see a file this run produced.
            if (tempBakFile.exists()) {
                try {
                    org.apache.commons.io.FileUtils.forceDelete(tempBakFile);
                } catch (Exception e) {
                    logger.error("Exception while deleting the old bak file.", e);
                    return false;
                }
            }

            if (!runCommand(batchFile.getAbsolutePath())) {
                return false;
            }
            // A zero exit code (checked in runCommand) and the dump file existing are the signs of
            // success.
            if (!tempBakFile.exists()) {
                return false;
            }
            return true;
        } finally {
            batchFile.delete();
        }
    }

    /**
     * Replaces any existing batch file and writes the command text using FileWriter's platform
     * default charset. It returns false if deleting, creating or writing throws. An error while
     * closing the writer is only printed, and the method still returns true.
     */
    private boolean createBatchFile(String commandLines, File batchFile) {
        FileWriter writer = null;
        try {
            if (batchFile.exists()) {
                org.apache.commons.io.FileUtils.forceDelete(batchFile);
            }
            FileUtils.createFile(batchFile);
            writer = new FileWriter(batchFile);
            writer.write(commandLines);
        } catch (Exception e) {
            logger.error("Exception while generating bat file.", e);
            return false;
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Runs the batch file and waits for it to finish. It then logs standard output and standard
     * error line by line. It returns true only for exit code zero with no IOException or
     * interruption.
     */
    private boolean runCommand(String batchFilePath) {
        logger.info("Begin run command: " + batchFilePath);
        InputStreamReader stdISR = null;
        InputStreamReader errISR = null;
        Process process = null;
        try {
            // The processor's prefix (if any) and the path are passed as separate arguments, so
            // a path with spaces stays one argument.
            String prefix = abstractBackupProcessor.run().trim();
            // The Windows processor's prefix is empty, so there the batch file path is the whole
            // command.
            process = Runtime.getRuntime().exec(prefix.isEmpty() ? new String[] {batchFilePath} : new String[] {prefix, batchFilePath});
            int exitCode = process.waitFor();

            String line = null;
            stdISR = new InputStreamReader(process.getInputStream());
            BufferedReader stdBR = new BufferedReader(stdISR);
            while ((line = stdBR.readLine()) != null) {
                logger.info("STD line:" + line);
            }

            errISR = new InputStreamReader(process.getErrorStream());
            BufferedReader errBR = new BufferedReader(errISR);
            while ((line = errBR.readLine()) != null) {
                logger.info("ERR line:" + line);
            }
            // A nonzero exit fails only after both output streams have been logged.
            if (exitCode != 0) {
                return false;
            }
        } catch (IOException | InterruptedException e) {
            logger.error("Exception while running command.", e);
            return false;
        } finally {
            try {
                if (stdISR != null) {
                    stdISR.close();
                }
                if (errISR != null) {
                    errISR.close();
                }
                // Destroying the process ends it if it is still running and releases its streams.
                if (process != null) {
                    process.destroy();
                }
            } catch (IOException e) {
                logger.error("Exception while close reader.", e);
            }
        }

        return true;
    }

    /**
     * Returns the first organization name constant unless the configured org code equals "49"; in
     * that case it returns the second constant.
     */
    private String getOrgName() {
        String orgName = METTLER_TOLEDO;
        String orgCode = SystemConfigSettings.getInstance().getOrgCode();
        if ("49".equals(orgCode)) {
            orgName = OHAUS;
        }
        return orgName;
    }

}
