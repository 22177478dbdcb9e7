/*
 * Watches a file over FTP: the constructor forwards the task id, scheduler, data file path and
 * remote login name, password and transfer mode to the inherited initFileWatcher, and getLogger
 * supplies this class's logger.
 */
package com.mt.mtstar.task.filewatcher.ftp;

import com.mt.mtstar.task.filewatcher.AbstractFileWatcher;
import com.mt.mtstar.task.scheduler.TaskScheduler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FtpFileWatcher extends AbstractFileWatcher {

	private static final Logger logger = LoggerFactory.getLogger(FtpFileWatcher.class);

	public FtpFileWatcher(String taskId, TaskScheduler taskScheduler, String sourceDatafilePath, 
			String remoteLoginName, String remoteLoginPwd, Integer remoteTransMode) {
		initFileWatcher(taskId, taskScheduler, sourceDatafilePath, remoteLoginName, remoteLoginPwd, remoteTransMode);
	}

	@Override
	public Logger getLogger() {
		return logger;
	}

}
