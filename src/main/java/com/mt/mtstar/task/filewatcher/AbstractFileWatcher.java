/*
 * Watches one folder through a Commons VFS DefaultFileMonitor. When a direct child whose path
 * matches the Ant-style file pattern is created or modified, it records that file's modification
 * time and asks the TaskScheduler to schedule the group task. A subclass must call initFileWatcher
 * before start. That call builds the VFS bean and the listener that start and the callbacks rely
 * on. start connects, registers the folder, schedules the task once immediately and begins
 * polling. fileVersion is shared between the listener callbacks and getFileVersion.
 */
package com.mt.mtstar.task.filewatcher;

import com.mt.mtstar.common.constant.TaskTypeEnum;
import com.mt.mtstar.common.util.VfsTool;
import com.mt.mtstar.domain.business.VirtualFileSystemBean;
import com.mt.mtstar.domain.jms.TaskHeader;
import com.mt.mtstar.task.scheduler.TaskScheduler;

import java.util.Date;

import org.apache.commons.vfs2.FileChangeEvent;
import org.apache.commons.vfs2.FileListener;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.impl.DefaultFileMonitor;
import org.slf4j.Logger;
import org.springframework.util.AntPathMatcher;

public abstract class AbstractFileWatcher implements FileWatcher {
	protected static final int POLLING_INTERVAL = 10;
	
	protected String taskId;
	protected TaskScheduler taskScheduler;
	
	protected Date fileVersion;
	private DefaultFileMonitor fileMonitor;
	private VirtualFileSystemBean vfsBean;
	private AntPathMatcher matcher = new AntPathMatcher();
	
	
	public abstract Logger getLogger();

	protected void initFileWatcher(String taskId, TaskScheduler taskScheduler, String ftpPath, String userName, String password, Integer remoteTransMode){
		this.taskId = taskId;
		this.taskScheduler = taskScheduler;

		vfsBean = VfsTool.parseVfsPath(ftpPath, userName, password, remoteTransMode);
		// Deletions are ignored. Creation and modification are handled the same way.
		fileMonitor = new DefaultFileMonitor(new FileListener(){

			@Override
			public void fileDeleted(FileChangeEvent event) throws Exception {
			}

			@Override
			public void fileCreated(FileChangeEvent e) throws Exception {
				FileObject fileObject = e.getFile();
				
				if (!matcher.match(vfsBean.getFilePath(), fileObject.getName().getPath())){
					return;
				}
				
				// fileVersion is set before scheduling, so getFileVersion already reports the
				// triggering file's time when the task is queued.
				fileVersion = new Date(fileObject.getContent().getLastModifiedTime());
				onFileChange();
			}

			@Override
			public void fileChanged(FileChangeEvent e) throws Exception {
				FileObject fileObject = e.getFile();
				
				if (!matcher.match(vfsBean.getFilePath(), fileObject.getName().getPath())){
					return;
				}
				
				fileVersion = new Date(fileObject.getContent().getLastModifiedTime());
				onFileChange();
			}
		});
		
		// Only the folder's direct children are polled, which matches the single-level pattern
		// check.
		fileMonitor.setRecursive(false);
		// The epoch time marks that no file version has been seen yet.
		fileVersion = new Date(0L);
	}

	/**
	 * Start monitoring changes
	 */
	@Override
	public void start() {
		VfsTool vfsTool = new VfsTool(vfsBean);
		if (vfsTool.tryConnect()){
			FileObject monitorDir = vfsTool.findFile(vfsBean.getFolderPath());
			// This runs only after a successful connection. If the connection fails, the monitor
			// is never started and only a warning is logged.
			fileMonitor.addFile(monitorDir);
			
			// DefaultFileMonitor waits this many milliseconds between polling passes.
			fileMonitor.setDelay(60000L);	//fix to 60 seconds
			
			fileVersion = new Date(0L);
			// The task is scheduled once at startup, so it runs even if the file never changes
			// afterwards.
			onFileChange();
			fileMonitor.start();
		}
		else{
			getLogger().warn("Failed to monitor the target file {}", vfsBean);
		}
	}
	
	/**
	 * Stop monitoring changes
	 */
	@Override
	public void stop(){
		// fileMonitor is null only when initFileWatcher was never called.
		if (fileMonitor != null){
			fileMonitor.stop();
			getLogger().info("Stopped monitoring the target file {}", vfsBean);
		}
	}

	@Override
	public Date getFileVersion() {
		return fileVersion;
	}

	protected void onFileChange(){
		TaskHeader th = new TaskHeader();
		th.setAction(3);
		th.setId(this.taskId);
		th.setTaskType(TaskTypeEnum.GROUP_TASK.value());
		taskScheduler.schedule(th);
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
}
