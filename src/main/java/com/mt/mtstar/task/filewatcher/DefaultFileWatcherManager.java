/*
 * Creates a file watcher for a task based on its source type, starts it and registers it in
 * FileWatcherMap under the task id. Removal looks the watcher up by id, stops it and then
 * unregisters it.
 */
package com.mt.mtstar.task.filewatcher;

import com.mt.mtstar.domain.jms.TaskHeader;
import com.mt.mtstar.task.filewatcher.ftp.FtpFileWatcher;
import com.mt.mtstar.task.filewatcher.local.LocalFileWatcher;
import com.mt.mtstar.task.scheduler.TaskScheduler;

public class DefaultFileWatcherManager implements FileWatcherManager{

	@Override
	public void createFileWatcher(TaskHeader taskHeader, TaskScheduler taskScheduler) {
		FileWatcher fileWatcher = null;
		// A local source gets a LocalFileWatcher and a remote source gets an FtpFileWatcher. Any
		// other value, including null, creates nothing.
		if ("LOCAL_SERVER".equals(taskHeader.getSourceDatafileUrlType())){
			fileWatcher = new LocalFileWatcher(taskHeader.getId(), 
					taskScheduler, 
					taskHeader.getSourceDatafilePath());
		}
		else if ("REMOTE".equals(taskHeader.getSourceDatafileUrlType())){
			fileWatcher = new FtpFileWatcher(taskHeader.getId(), 
					taskScheduler, 
					taskHeader.getSourceDatafilePath(),
					taskHeader.getRemoteLoginName(),
					taskHeader.getRemoteLoginPwd(),
					taskHeader.getRemoteTransMode());
		}


		// The watcher is started before it is registered. A watcher that fails to connect is still
		// added to the map.
		if (fileWatcher != null){
			fileWatcher.start();
			FileWatcherMap.getInstance().addFileWatcher(taskHeader.getId(), fileWatcher);
		}
	}

	@Override
	public void removeFileWatcher(String taskId) {
		FileWatcher fileWatcher = FileWatcherMap.getInstance().getFileWatcher(taskId);
		// An unknown task id is ignored.
		if (fileWatcher != null){
			fileWatcher.stop();
			FileWatcherMap.getInstance().removeFileWatcher(taskId);
		}
	}

}
