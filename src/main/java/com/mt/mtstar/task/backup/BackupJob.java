/*
 * Runs a database backup on each Quartz trigger, but only while the auto-backup setting is on, and
 * logs whether it succeeded. Concurrent runs of this job are disallowed.
 */
package com.mt.mtstar.task.backup;

import com.mt.mtstar.domain.business.SystemConfigSettings;

import javax.annotation.Resource;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Performs the database backup
 */
@DisallowConcurrentExecution
public class BackupJob implements Job {

	private static final Logger logger = LoggerFactory.getLogger(BackupJob.class);

	@Resource
	private DatabaseManager databaseManager;

	/**
	 * Executes job
	 *
	 * @param jobExecutionContext context
	 * @throws JobExecutionException
	 */
	@Override
	public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {

		logger.debug("BEGIN job");

		try {
			// The setting is read on every run, so turning it on or off takes effect without
			// rescheduling the job.
			if (!SystemConfigSettings.getInstance().isAutoDatabaseBackup()) {
				// Returning inside the try also skips the "END job" debug line.
				return;
			}

			logger.info("Start to backup database...");
			final boolean succeed = databaseManager.backup(null);
			if (!succeed) {
				logger.info("Database backup failed.");
			} else {
				logger.info("Database backup succeeded.");
			}
		} catch (Exception e) {
			// The exception is not rethrown as JobExecutionException, so Quartz treats the run as
			// completed.
			logger.error("Exception while executing auto backup database job.", e);
		}

		logger.debug("END job");
	}
}
