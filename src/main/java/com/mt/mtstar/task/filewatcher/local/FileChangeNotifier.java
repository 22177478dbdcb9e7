package com.mt.mtstar.task.filewatcher.local;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.Arrays;
import java.util.Collection;
import java.util.Observable;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This notifier notifies each observer when the watched file is changed.
 * Observers added by <code>addObserver()</code> receive a notification event
 * carrying a running change count. If the path contains a wildcard, the files
 * in its directory that match the pattern are watched.
 */
public class FileChangeNotifier extends Observable implements Runnable, Closeable {

	private static final Logger logger = LoggerFactory.getLogger(FileChangeNotifier.class);

	private final WatchService watcher;
	private final Path path;
	private final File toWatch;

	private Integer count = 0;
	private long lastModi = 0;
	private boolean ignoreNext = false;
	private boolean useWildcard = false;
	private String fileName;

	/**
	 * Creates a notifier and starts a new thread that watch the specified file
	 * on a file system. The notification about file changes is notified to the
	 * observers added by <code>addObserver()</code>.
	 * 
	 * @param filePath
	 *            path to the file to watch
	 * @throws IOException
	 */
	public FileChangeNotifier(String filePath) throws IOException {
		this.watcher = FileSystems.getDefault().newWatchService();
		if (filePath.contains("*")) {
			useWildcard = true;
			String directoryPath = FilenameUtils.getFullPath(filePath);
			this.toWatch = new File(directoryPath);
			this.path = toWatch.toPath();
			this.fileName = FilenameUtils.getName(filePath);
			File files[] = getMatchFile(directoryPath, fileName);
			// The newest match seeds the baseline, so files already present do not trigger a
			// change at startup.
			if (files.length > 0) {
				lastModi = files[0].lastModified();
			}
		} else {
			this.toWatch = new File(filePath).getAbsoluteFile();
			// For a bare relative name the absolute form still has a parent, so registration below
			// watches that directory.
			this.path = toWatch.toPath().getParent(); // may be null
			lastModi = toWatch.lastModified();
		}

		// Events arrive for the whole directory, so the loop below filters them down to the
		// watched file or pattern.
		try {
			path.register(watcher, new WatchEvent.Kind[] { StandardWatchEventKinds.ENTRY_CREATE,
					StandardWatchEventKinds.ENTRY_MODIFY });
		} catch (IOException x) {
			logger.error("Failed to watch " + filePath, x);
			// No thread is started when registration fails, so observers never receive a
			// notification.
			return;
		}
		new Thread(this).start();
	}

	private File[] getMatchFile(String directoryPath, String fileName) {
		IOFileFilter wildcardFileFilter = new WildcardFileFilter(fileName);
		IOFileFilter fileFilter = FileFilterUtils.and(FileFilterUtils.fileFileFilter(), wildcardFileFilter);
		Collection<File> fileList = FileUtils.listFiles(new File(directoryPath), fileFilter, null);
		File files[] = fileList.toArray(new File[fileList.size()]);
		if (files.length > 1) {
			// Newest first, so index zero is the most recently modified match.
			Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
		}
		return files;
	}

	/**
	 * Stops the thread and deletes all observers if this <code>close()</code>
	 * method is called.
	 */
	@Override
	public void close() throws IOException {
		deleteObservers();
		// Closing the service ends the blocking take in the watch thread, which then returns.
		watcher.close();
	}

	@Override
	public void run() {
		WatchKey key;
		while (true) {
			try {
				key = watcher.take();
			} catch (InterruptedException x) {
				logger.error("Error while watch " + toWatch.getAbsolutePath(), x);
				return;
			} catch (ClosedWatchServiceException x) {
				return;
			}

			// One directory event can carry several entries; each is checked separately.
			for (WatchEvent<?> event : key.pollEvents()) {
				
				WatchEvent.Kind<?> kind = event.kind();
				// Overflow means events were lost; it carries no file name, so it is skipped.
				if (kind == StandardWatchEventKinds.OVERFLOW) {
					continue;
				}
				
				WatchEvent<Path> ev = cast(event);
				Path name = ev.context();
				Path child = path.resolve(name);
				if (useWildcard) {
					File currentFile = child.toFile();
					File files[] = getMatchFile(path.toFile().getAbsolutePath(), fileName);
					for (int i = 0; i < files.length; i++) {
						if (files[i].getName().equals(currentFile.getName())) {
							// Only a strictly newer timestamp counts, so an older matching file
							// being written never fires.
							if (lastModi < currentFile.lastModified()) {
								lastModi = currentFile.lastModified();
								// An ignored change still advances the baseline, so the same write
								// is not reported later.
								if (doIgnoreNext()) {
									break;
								}
								setChanged();
								// The count rises by one per reported change and is passed to
								// every observer.
								notifyObservers(++count);
							}
							break;
						}
					}
				} else if (child.equals(toWatch.toPath())) {
					// Any difference counts here, including a file replaced by an older copy;
					// deletion gives zero and also differs.
					if (lastModi != toWatch.lastModified()) {
						lastModi = toWatch.lastModified();
						if (!doIgnoreNext()) {
							setChanged();
							notifyObservers(++count);
						}
					}
				}
			}
			// The key is reset once the batch is handled, whatever its events, so the directory
			// keeps delivering further events.
			key.reset();
		}
	}

	/**
	 * Suppresses the notification for the next detected file change.
	 */
	public void ignoreNext() {
		// Only one flag, so several calls before a change still suppress just one notification.
		this.ignoreNext = true;
	}

	private boolean doIgnoreNext() {
		if (ignoreNext) {
			ignoreNext = false;
			return true;
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private <T> WatchEvent<T> cast(WatchEvent<?> event) {
		return (WatchEvent<T>) event;
	}
	
	public long getLastModi() {
		return lastModi;
	}
}
