/*
 * Watches a local data file: the constructor forwards the id, scheduler and path to the inherited
 * initFileWatcher, passing null for the remote login name, password and transfer mode, and
 * getLogger supplies this class's logger.
 */
package com.mt.mtstar.task.filewatcher.local;

import com.mt.mtstar.task.filewatcher.AbstractFileWatcher;
import com.mt.mtstar.task.filewatcher.FileWatcher;
import com.mt.mtstar.task.scheduler.TaskScheduler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalFileWatcher extends AbstractFileWatcher implements FileWatcher {

	private static final Logger logger = LoggerFactory.getLogger(LocalFileWatcher.class);
	
	public LocalFileWatcher(String id, TaskScheduler taskScheduler, String sourceDatafilePath) {
		initFileWatcher(id, taskScheduler, sourceDatafilePath, null, null, null);
	}

	@Override
	public Logger getLogger() {
		return logger;
	}

}
