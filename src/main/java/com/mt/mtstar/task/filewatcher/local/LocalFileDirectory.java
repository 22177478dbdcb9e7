/*
 * Adapts a local folder to rdp4j's PolledDirectory: each poll lists the folder's direct entries as
 * FileElements whose name, directory flag and last change are read from the File when asked.
 * Equality and hash follow the folder path, so two instances over one folder count as the same
 * directory.
 */
package com.mt.mtstar.task.filewatcher.local;

import com.github.drapostolos.rdp4j.spi.FileElement;
import com.github.drapostolos.rdp4j.spi.PolledDirectory;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/** A local folder polled for file changes. */
public class LocalFileDirectory implements PolledDirectory {
    private final File folder;

    public LocalFileDirectory(File folder) {
        this.folder = folder;
    }

    @Override
    public Set<FileElement> listFiles() throws IOException {
        File[] files = folder.listFiles();
        // File.listFiles gives null when the folder is missing or cannot be read; throwing makes
        // the poll fail instead of yielding an empty set, which would read as every file being
        // gone.
        if (files == null) {
            throw new IOException("Cannot list " + folder);
        }
        Set<FileElement> elements = new LinkedHashSet<>();
        for (File file : files) {
            elements.add(new FileElement() {
                @Override
                public long lastModified() {
                    // Read when called, not at listing time; a file deleted since the listing
                    // reports 0.
                    return file.lastModified();
                }

                @Override
                public boolean isDirectory() {
                    return file.isDirectory();
                }

                @Override
                public String getName() {
                    return file.getName();
                }
            });
        }
        return elements;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof LocalFileDirectory && folder.equals(((LocalFileDirectory) other).folder);
    }

    @Override
    public int hashCode() {
        return folder.hashCode();
    }
}
