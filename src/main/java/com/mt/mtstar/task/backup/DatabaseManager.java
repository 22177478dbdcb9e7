package com.mt.mtstar.task.backup;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.constant.TaskResultDetailEnum;
import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.common.util.CompareUtils;
import com.mt.mtstar.common.util.DateUtils;
import com.mt.mtstar.common.util.ProcessUtils;
import com.mt.mtstar.domain.business.SystemConfigSettings;
import com.mt.mtstar.domain.entity.SystemConfig;
import com.mt.mtstar.domain.jms.DatabaseOperateBean;
import com.mt.mtstar.service.system.SystemConfigService;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.annotation.Resource;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.LineIterator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * Database Manager
 *
 */
@Component
public class DatabaseManager {
    private static final Logger logger = LoggerFactory.getLogger(DatabaseManager.class);

    private static final String METTLER_TOLEDO = "Mettler Toledo";
    private static final String OHAUS = "OHAUS";

    private static final String BACKUP_FOLDER_NAME = "backup";
    private static final String BACKUP_TEMP_FOLDER  = System.getProperty("user.dir") + File.separator + "backup_temp";
    private static final String RESTORE_INFO_FILE_NAME = "restoreInfo.json";
    private static final String RESTORE_TEMP_BAK_FILE_NAME  = "restore.bak";
    private static final String BACKUP_DATE_TIME_FORMAT = "yyyy-MM-dd_HH-mm-ss";

    private static final String BACKUP_BATCH_FILE_PATH = BACKUP_TEMP_FOLDER + File.separator + "backup.bat";
    private static final String RESTORE_BATCH_FILE_PATH = BACKUP_TEMP_FOLDER + File.separator + "restore.bat";

    /**
     * Properties from properties file
     */
    @Value("${db.path}")
    private String dbPath;

    @Value("${db.version}")
    private String dbVersion;

    @Value("${jdbc.url}")
    private String jdbcUrl;

    @Value("${jdbc.username}")
    private String jdbcUsername;

    @Value("${jdbc.password}")
    private String jdbcPassword;

    /**
     * PostgreSQL DB info
     */
    private String dbName;
    private String dbPort;

    @Resource
    private SystemConfigService systemConfigService;

    /**
     * String the PostgreSQL DB name
     * @return the PostgreSQL DB name taken from the JDBC url
     */
    public String getDbName() {
        if (StringUtils.isEmpty(dbName)) {
            dbName = jdbcUrl.substring(jdbcUrl.lastIndexOf("/") + 1);
        }
        return dbName;
    }

    /**
     * String the PostgreSQL running port number
     * @return the PostgreSQL running port number taken from the JDBC url
     */
    public String getDbPort() {
        if (StringUtils.isEmpty(dbPort)) {
            // Taken between the last ":" and the last "/", so the same url gives "5432"; a url
            // without a port throws here.
            dbPort = jdbcUrl.substring(jdbcUrl.lastIndexOf(":") + 1, jdbcUrl.lastIndexOf("/"));
        }
        return dbPort;
    }

    /**
     * Get organization name
     * @return organization name as "Mettler Toledo" by default
     */
    private String getOrgName() {
        String orgName = METTLER_TOLEDO;

        String orgCode = SystemConfigSettings.getInstance().getOrgCode();
        // Only org code "49" maps to OHAUS; every other code, including null, gives Mettler
        // Toledo.
        if ("49".equals(orgCode)) {
            orgName = OHAUS;
        }
        return orgName;
    }

    /**
     * Get lang inserted to database when database reset
     * @return language name for the default locale, "English" if not supported
     */
    @SuppressWarnings("PMD.CyclomaticComplexity")
    private String getLang() {
        // Only the language part of the default locale counts, so "zh_TW" and "zh_CN" both map to
        // Chinese.
        String lang = Locale.getDefault().getLanguage();

        if ("zh".equals(lang)) {
            return "Chinese";
        } else if ("en".equals(lang)) {
            return  "English";
        } else if ("fr".equals(lang)) {
            return  "French";
        } else if ("de".equals(lang)) {
            return  "German";
        } else if ("it".equals(lang)) {
            return  "Italian";
        } else if ("es".equals(lang)) {
            return  "Spanish";
        } else if ("nl".equals(lang)) {
            return  "Dutch";
        }

        return "English";
    }

    /**
     * Backup current database using the command "pg_dump"
     * And copy the temp database bak file to "backup" folder under the JStar installation folder
     * @param destFilePath the specific file path, will be used if not empty
     * @return true if backup succeed. false if failed
     */
    @SuppressWarnings("PMD.ExceptionAsFlowControl")
    public synchronized boolean backup(String destFilePath) {

        String bakName = DateUtils.date2String(new Date(), BACKUP_DATE_TIME_FORMAT);
        File tempBakFile = new File(BACKUP_TEMP_FOLDER + File.separator + bakName + ".bak");
        File batchFile = new File(BACKUP_BATCH_FILE_PATH);

        String pgDumpPath = dbPath + File.separator + "bin" + File.separator + "pg_dump";

        List<String> cmdList = new ArrayList<>();
        cmdList.add("@echo off");
        cmdList.add("set PGPASSWORD=" + ProcessUtils.escapeForBatch(jdbcPassword));

        cmdList.add(String.format("\"%1$s\" -h localhost -p %2$s -U %3$s --no-password %4$s > \"%5$s\"", pgDumpPath, getDbPort(), jdbcUsername, getDbName(), tempBakFile.getAbsolutePath()));

        try {
            if (createBatchFile(cmdList, batchFile)) {

                // pg_dump output is redirected into this file, so an older file with the same
                // second-resolution timestamp is removed first and a failure to remove it aborts
                // the backup.
                if (tempBakFile.exists()) {
                    try {
                        FileUtils.forceDelete(tempBakFile);
                    } catch (Exception e) {
                        logger.error("Exception while deleting the old bak file.", e);
                        return false;
                    }
                }

                // Success needs both a zero exit code from the batch run and the dump file present.
                if (runCommand("\"" + batchFile.getAbsolutePath() + "\"")
                        && tempBakFile.exists()) {
                    try {
                        if (!StringUtils.isEmpty(destFilePath)) {
                            if (!destFilePath.endsWith(".bak")) {
                                destFilePath += ".bak";
                            }
                        } else {
                            // With no destination given, the backup goes to the "backup" folder
                            // two levels above the working directory.
                            File jstarHome = new File(System.getProperty("user.dir")).getParentFile().getParentFile();
                            destFilePath = jstarHome.getAbsolutePath() + File.separator + BACKUP_FOLDER_NAME + File.separator + bakName + ".bak";
                        }
                        File dest = new File(destFilePath);
                        if (!dest.exists()) {
                            com.mt.mtstar.common.util.FileUtils.createFile(dest);
                        }

                        LineIterator it = FileUtils.lineIterator(tempBakFile, "UTF-8");
                        try {
                            // Add the version line to the first line, replacing what the file held
                            FileUtils.writeStringToFile(dest, "-- " + dbVersion + "\r\n", "UTF-8", false);
                            // Add the org name line to the second line
                            FileUtils.writeStringToFile(dest, "-- " + getOrgName() + "\r\n", "UTF-8", true);

                            while (it.hasNext()) {
                                // Lines are rewritten with CRLF endings regardless of how pg_dump
                                // ended them.
                                FileUtils.writeStringToFile(dest, it.nextLine() + "\r\n", "UTF-8", true);
                            }
                        } finally {
                            it.close();
                        }

                    } catch (Exception e) {
                        logger.error("Exception while copying database backup file.", e);
                        return false;
                    }

                    return true;
                }
            } else {
                return false;
            }
        } finally {
            tempBakFile.delete();
            batchFile.delete();
        }

        return false;
    }

    /**
     * Reset database, the database installation files will be used to reset database
     * All installed files required
     * @return true if reset database succeed, false if failed
     */
    @SuppressWarnings("PMD.ExceptionAsFlowControl")
    public boolean reset() {

        String bakFilePath = dbPath + File.separator + "install.bak";
        return TaskResultEnum.SUCCESSFUL.value().equals(prepareRestore(bakFilePath, true));
    }

    /**
     * Prepared the restore database
     * Task: save the restore files to a temp folder, then generate the restore batch file
     * @param backupFilePath database backup file path
     * @return task result detail value
     */
    public int prepareRestore(String backupFilePath) {
        return prepareRestore(backupFilePath, false);
    }

    /**
     * Prepared the restore database
     * Task: save the restore files to a temp folder, then generate the restore batch file
     * @param backupFilePath database backup file path
     * @param isReset true if prepare restore doing reset database operation
     * @return task result detail value
     */
    @SuppressWarnings("PMD.ExceptionAsFlowControl")
    private synchronized int prepareRestore(String backupFilePath, boolean isReset) {

        if (StringUtils.isEmpty(backupFilePath)) {
            logger.error("Empty path of the backup file.");
            return TaskResultDetailEnum.DATA_BASE_RESTORE_ERROR.value();
        }

        File backupFile = new File(backupFilePath);
        if (!backupFile.exists()) {
            logger.error("The backup file does not exist.");
            return TaskResultDetailEnum.DATA_BASE_RESTORE_ERROR.value();
        }

        // Copy to a temp folder
        File tempBakFile = new File(BACKUP_TEMP_FOLDER + File.separator + RESTORE_TEMP_BAK_FILE_NAME);
        try {
            FileUtils.copyFile(backupFile, tempBakFile);

        } catch (Exception e) {
            logger.error("Exception while copying the backup file.", e);
            return TaskResultDetailEnum.DATA_BASE_RESTORE_ERROR.value();
        }

        File batchFile = new File(RESTORE_BATCH_FILE_PATH);

        // Cmd lines
        List<String> cmdList = new ArrayList<>();
        cmdList.add("@echo off");
        cmdList.add("set PGPASSWORD=" + ProcessUtils.escapeForBatch(jdbcPassword));

        String psqlPath = dbPath + File.separator + "bin" + File.separator + "psql";
        // The "%1$s" is appended after formatting so it survives as a placeholder for the SQL text
        // filled in later; the SQL must not contain a double quote.
        String psqlCmdTemplate = String.format("\"%1$s\" -h localhost -p %2$s -U %3$s -d %4$s --no-password -c ", psqlPath, getDbPort(), jdbcUsername, getDbName()) + "\"%1$s\"";
        String psqlFileTemplate = String.format("\"%1$s\" -h localhost -p %2$s -U %3$s -d %4$s --no-password < ", psqlPath, getDbPort(), jdbcUsername, getDbName()) + "\"%1$s\"";

        // The first two lines of the bak file are the database version and the org name of the backup
        String backupVersion = null;
        String backupOrgName = null;
        LineIterator it = null;
        try {
            it = FileUtils.lineIterator(tempBakFile, "UTF-8");
            if (it.hasNext()) {
                backupVersion = it.nextLine();
            }
            if (it.hasNext()) {
                backupOrgName = it.nextLine();
            }
        } catch (Exception e) {
            logger.error("Exception while reading info from backup file.", e);
            return TaskResultDetailEnum.DATA_BASE_RESTORE_ERROR.value();
        } finally {
            if (it != null) {
                it.close();
            }
        }

        if (backupVersion == null || backupOrgName == null || backupVersion.length() < 2 || backupOrgName.length() < 2) {
            logger.error("Missing info lines in the backup file.");
            return TaskResultDetailEnum.DATA_BASE_RESTORE_ERROR.value();
        }

        // First line
        backupVersion = backupVersion.substring(2, backupVersion.length()).trim();
        // Second line
        backupOrgName = backupOrgName.substring(2, backupOrgName.length()).trim();

        String orgName = getOrgName();
        // An org mismatch is reported with the same version-mismatch code as a newer backup, so
        // callers cannot tell the two apart.
        if (!backupOrgName.equals(orgName)) {
            return TaskResultDetailEnum.DATA_BASE_RESTORE_VERSION_NOT_MATCH_ERROR.value();
        }

        // Check if the backup version is upper than the current version
        if (CompareUtils.isVersionNewer(backupVersion, dbVersion)) {
            return TaskResultDetailEnum.DATA_BASE_RESTORE_VERSION_NOT_MATCH_ERROR.value();
        }

        // Because a newer backup has already been rejected, any backup whose version string
        // differs from dbVersion is treated as older and gets the update scripts; a string that
        // differs only in format also lands here.
        boolean isLowerVersion = true;
        // Check if the backup version is lower than the current version (using the backup to update the current database)
        if (dbVersion.equals(backupVersion)) {
            isLowerVersion = false;
        }

        // A. Drop database

        // Disconnect the other connections to the current db
        String disConnectSql = "SELECT pg_terminate_backend(pid) FROM pg_stat_activity WHERE datname='" + getDbName() + "' AND pid<>pg_backend_pid();";
        // Other sessions are terminated first so the schema drop that follows is not blocked by
        // their locks; the calling session itself is spared by the pid filter.
        cmdList.add(String.format(psqlCmdTemplate, disConnectSql));

        // Dropping and recreating the public schema empties the database in place, so the dump is
        // loaded into a clean schema without recreating the database.
        String dropSql = "drop schema public cascade;create schema public;";
        cmdList.add(String.format(psqlCmdTemplate, dropSql));

        // B. Execute the install.bak file/restore bak file
        cmdList.add(String.format(psqlFileTemplate, tempBakFile.getAbsolutePath()));

        // C. Update the schema

        if (isLowerVersion) {
            Collection<File> list = com.mt.mtstar.common.util.FileUtils.getFiles(dbPath + File.separator + "updateLib",
                    ".sql");

            // An older backup cannot be brought up to date without update scripts, so an empty
            // folder aborts before any batch file is written.
            if (list.isEmpty()) {
                logger.error("No update sql file found.");
                return TaskResultDetailEnum.DATA_BASE_RESTORE_ERROR.value();
            }

            // Filter the license file, then sort
            ArrayList<SqlUpdateFile> sqlFileList = new ArrayList<>();
            for (File file : list) {
                // license.sql lives in the same folder but is not a versioned update script, so it
                // is kept out of the ordered run.
                if (!file.getName().equals("license.sql")) {
                    sqlFileList.add(new SqlUpdateFile(file));
                }
            }
            Collections.sort(sqlFileList);

            // Add the update sql files newer than the backup version
            for (SqlUpdateFile sqlFile : sqlFileList) {
                // Only scripts strictly newer than the backup version run, in the order set by
                // SqlUpdateFile's sort, so a backup at 3.1 skips the 3.1 script and runs 3.2 and
                // later.
                if (CompareUtils.isVersionNewer(sqlFile.getVersion(), backupVersion)) {
                    cmdList.add(String.format(psqlFileTemplate, sqlFile.getPath()));
                }
            }
        }
        // E. Update the org sql
        if (METTLER_TOLEDO.equals(orgName)) {
            // The org scripts run after the schema updates so they apply to the newest schema;
            // Mettler_First.sql only runs on a reset.
            cmdList.add(String.format(psqlFileTemplate, dbPath + File.separator + "Mettler.sql"));
            if (isReset) {
                cmdList.add(String.format(psqlFileTemplate, dbPath + File.separator + "Mettler_First.sql"));
            }
        } else if (OHAUS.equals(orgName)) {
            cmdList.add(String.format(psqlFileTemplate, dbPath + File.separator + "OHAUS.sql"));
        }

        // F. Update the version
        String versionSql = "UPDATE t_system_config SET config_value='" + SystemConfigSettings.getInstance().getVersion() + "' WHERE id='_VERSION';";
        cmdList.add(String.format(psqlCmdTemplate, versionSql));

        if (isReset) {

            // G. update the lang
            String lang = getLang();
            logger.info("Current lang : " + lang);
            String sqlLang = "update t_system_config set config_value='" + lang +"' where id='_SYS_LANGUAGE';";

            // H. update t_data_folder
            String sqlFolder = "update t_data_folder set c_datetime=current_timestamp, m_datetime=current_timestamp;";

            cmdList.add(String.format(psqlCmdTemplate, sqlLang + sqlFolder));
        }

        // I. inject the scale config
        if (isReset || isLowerVersion) {
            File dbFile = new File(dbPath);
            String updateExePath = dbFile.getParent() + File.separator + "bin" + File.separator + "Cleo.Store.UpdateScaleConfig.exe";
            cmdList.add("\"" + updateExePath + "\"");
        }

        // Create the batch file
        if (!createBatchFile(cmdList, batchFile)) {
            return TaskResultDetailEnum.DATA_BASE_RESTORE_ERROR.value();
        }

        // backup db
        SystemConfig systemConfig = systemConfigService.find("_DATABASE_BACKUP_BEFORE_RESTORE");
        if (systemConfig != null && OnOffEnum.ON.value().toString().equals(systemConfig.getConfigValue())) {
            if (!backup(null)) {
                logger.error("Failed to backup database before restart.");
                return TaskResultDetailEnum.DATA_BASE_RESTORE_ERROR.value();
            }
        }

        // J. Create json info file
        RestoreInfo info = new RestoreInfo();
        info.setIsReset(isReset);
        File restoreInfoFile = new File(BACKUP_TEMP_FOLDER + File.separator + RESTORE_INFO_FILE_NAME);
        ObjectMapper objectMapper = new ObjectMapper();

        try {
            objectMapper.writeValue(restoreInfoFile, info);
        } catch (Exception e) {
            logger.error("Exception while saving restore info.", e);
            return TaskResultDetailEnum.DATA_BASE_RESTORE_ERROR.value();
        }

        return TaskResultEnum.SUCCESSFUL.value();
    }

    /**
     * Try to restore database via the restore batch file
     * The json file, bak file will be deleted no matter this method runs good or failed
     * CAUTION: NOT MULTI-THREAD SAFE!!!
     * @return null if don't need to run the restore, an restore operate bean if restore task exists
     */
    public static DatabaseOperateBean tryRestore() {

        File restoreInfoFile = new File(BACKUP_TEMP_FOLDER + File.separator + RESTORE_INFO_FILE_NAME);
        File batchFile = new File(RESTORE_BATCH_FILE_PATH);
        File tempBakFile = new File(BACKUP_TEMP_FOLDER + File.separator + RESTORE_TEMP_BAK_FILE_NAME);

        if (restoreInfoFile.exists()
                && batchFile.exists()
                && tempBakFile.exists()) {
            DatabaseOperateBean bean = new DatabaseOperateBean();

            ObjectMapper jsonMapper = new ObjectMapper();
            jsonMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            RestoreInfo info = null;
            try {
                info = jsonMapper.readValue(restoreInfoFile, RestoreInfo.class);
                bean.setOperateType(info.getIsReset() ? "RESET" : "RESTORE");
                logger.info("Start to restore database.");
                // The batch file is run even though info was parsed first, so a malformed
                // restoreInfo.json throws before the restore runs and the files are still deleted
                // in finally, reporting a failure without touching the database.
                if (runCommand("\"" + batchFile.getAbsolutePath() + "\"")) {
                    bean.setResult(TaskResultEnum.SUCCESSFUL.value());
                } else {
                    bean.setResult(TaskResultEnum.FAILED.value());
                    bean.setResultDetail(info.getIsReset() ? TaskResultDetailEnum.DATA_BASE_DELETE_ERROR.value() : TaskResultDetailEnum.DATA_BASE_RESTORE_ERROR.value());
                }
                logger.info("Finish restoring database.");
            } catch (Exception e) {
                logger.error("Exception while processing restore.", e);
                bean.setResult(TaskResultEnum.FAILED.value());
                if (info != null && info.getIsReset()) {
                    bean.setResultDetail(TaskResultDetailEnum.DATA_BASE_DELETE_ERROR.value());
                } else {
                    bean.setResultDetail(TaskResultDetailEnum.DATA_BASE_RESTORE_ERROR.value());
                }
            } finally {
                // Delete the files no matter this method runs good or failed
                restoreInfoFile.delete();
                batchFile.delete();
                tempBakFile.delete();
            }
            return bean;
        }

        return null;
    }

    /**
     * Create batch file based on command list
     * @param cmdList command list
     * @param batchFile bat file path
     * @return true if create bat file succeed, false if failed
     */
    @SuppressWarnings("PMD.ExceptionAsFlowControl")
    private boolean createBatchFile(List<String> cmdList, File batchFile) {

        try {
            if (batchFile.exists()) {
                FileUtils.forceDelete(batchFile);
            }

            com.mt.mtstar.common.util.FileUtils.createFile(batchFile);
            FileUtils.writeLines(batchFile, cmdList);
        } catch (Exception e) {
            logger.error("Exception while generating bat file.", e);
            return false;
        }
        return true;
    }

    /**
     * Run command line
     * @param command command line
     * @return true if run command succeed, false if failed
     */
    @SuppressWarnings("PMD.ExceptionAsFlowControl")
    private static boolean runCommand(String command) {

        logger.info("Begin run command: " + command);
        // The whole string is one program argument, so it must be a single quoted path to the
        // batch file with no extra arguments.
        ProcessBuilder builder = new ProcessBuilder(command);
        builder.redirectErrorStream(true);

        BufferedReader reader = null;
        try {
            Process proc =  builder.start();
            InputStream processOutput = proc.getInputStream();
            reader = new BufferedReader(new InputStreamReader(processOutput, "UTF-8"));
            String line;
            // The merged output is read to the end before waitFor so the child process cannot
            // block on a full output pipe.
            while ((line = reader.readLine()) != null) {
                logger.info(line);
            }
            int exitCode = proc.waitFor();
            logger.info("End run command...");
            return exitCode == 0;

        } catch (Exception e) {
            logger.error("Exception while running command.", e);
            return false;
        } finally {
            if (reader != null) {
                try { reader.close();} catch (Exception ex) {}
            }
        }
    }

}
