/*
 * Watches a local path by polling it with an rdp4j DirectoryPoller instead of the inherited setup.
 * The constructor only builds the poller over a LocalFileDirectory, with an inner listener and
 * POLLING_INTERVAL in seconds; start() launches it and stop() halts it. The listener keeps the
 * inherited fileVersion set to the last-modified time of the file it last saw. Additions and
 * modifications then call onFileChange, while removals are ignored.
 */
package com.mt.mtstar.task.filewatcher.local;

import com.github.drapostolos.rdp4j.DirectoryListener;
import com.github.drapostolos.rdp4j.DirectoryPoller;
import com.github.drapostolos.rdp4j.DirectoryPollerBuilder;
import com.github.drapostolos.rdp4j.FileAddedEvent;
import com.github.drapostolos.rdp4j.FileModifiedEvent;
import com.github.drapostolos.rdp4j.FileRemovedEvent;
import com.github.drapostolos.rdp4j.InitialContentEvent;
import com.github.drapostolos.rdp4j.InitialContentListener;
import com.mt.mtstar.task.filewatcher.AbstractFileWatcher;
import com.mt.mtstar.task.filewatcher.FileWatcher;
import com.mt.mtstar.task.scheduler.TaskScheduler;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalFileWatcherAlternative extends AbstractFileWatcher implements FileWatcher {

	private static final Logger logger = LoggerFactory.getLogger(LocalFileWatcherAlternative.class);
	private DirectoryPollerBuilder directoryPollerBuilder;
	private DirectoryPoller directoryPoller;
	
	public LocalFileWatcherAlternative(String taskId, TaskScheduler taskScheduler, String filePath) {
		// These inherited fields are assigned directly, because initFileWatcher is not called
		// here.
		this.taskId = taskId;
		this.taskScheduler = taskScheduler;
		// If building fails, the error is logged and the builder stays null, so start() does
		// nothing.
		try {
			directoryPollerBuilder = DirectoryPoller.newBuilder().addPolledDirectory(new LocalFileDirectory(new File(filePath)))
					.addListener(new LocalFileWatcherListener())
					.setPollingInterval(POLLING_INTERVAL, TimeUnit.SECONDS);
		} catch (Exception e) {
			logger.error("Error while watch local file: " + filePath, e);
		}
	}
	
	@Override
	public void start() {
		if (directoryPollerBuilder != null) {
			directoryPoller = directoryPollerBuilder.start();
		}
	}

	@Override
	public void stop() {
		// The poller is null until start() succeeds, so calling stop() before then has no effect.
		if (directoryPoller != null) {
			directoryPoller.stop();
		}
	}

	private class LocalFileWatcherListener implements DirectoryListener, InitialContentListener {

		@Override
		public void initialContent(InitialContentEvent event) {
			try {
				if (!event.getFiles().isEmpty()) {
					// Only the first file of the initial content sets the version, and an empty
					// directory gives Date(0).
					fileVersion = new Date(event.getFiles().iterator().next().lastModified());
				} else {
					fileVersion = new Date(0L);
				}
			} catch (IOException e) {
				logger.error("Error on ftp file watcher start", e);
			}
		}

		@Override
		public void fileAdded(FileAddedEvent event) {
			try {
				fileVersion = new Date(event.getFileElement().lastModified());
				// fileVersion is updated before onFileChange runs, so the change is handled with
				// the new version in place.
				onFileChange();
			} catch (IOException e) {
				logger.error("Error on ftp file added", e);
			}
		}

		@Override
		public void fileModified(FileModifiedEvent event) {
			try {
				fileVersion = new Date(event.getFileElement().lastModified());
				onFileChange();
			} catch (IOException e) {
				logger.error("Error on ftp file modified", e);
			}
		}

		/**
		 * Removals leave fileVersion at its last value and trigger no change handling.
		 */
		@Override
		public void fileRemoved(FileRemovedEvent event) {
		}
	}

	@Override
	public Date getFileVersion() {
		return fileVersion;
	}

	@Override
	public Logger getLogger() {
		return logger;
	}
	
}
