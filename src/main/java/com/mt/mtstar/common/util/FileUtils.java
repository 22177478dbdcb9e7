package com.mt.mtstar.common.util;

import com.ibm.icu.text.CharsetDetector;
import com.ibm.icu.text.CharsetMatch;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** File helpers (not to be confused with commons-io's FileUtils). */
public final class FileUtils {
    private static final Logger logger = LoggerFactory.getLogger(FileUtils.class);

    private FileUtils() {}

    /** Creates the file and its parent folders when missing, and returns it. */
    public static File createFile(File file) throws IOException {
        // The absolute form is needed because a bare name such as "a.txt" has no parent of its
        // own.
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            Files.createDirectories(parent.toPath());
        }
        // An existing file is kept unchanged; createNewFile then just returns false.
        file.createNewFile();
        return file;
    }

    /** Deletes a file or folder with its content; true when it is gone afterwards. */
    public static boolean forceDeleteFile(String path) {
        File file = new File(path);
        // deleteQuietly never throws, so success is judged by whether the path still exists.
        org.apache.commons.io.FileUtils.deleteQuietly(file);
        return !file.exists();
    }

    /**
     * The path of the first file (by name) in a folder whose name matches a wildcard pattern plus
     * one of the extensions, for example "*Import*" with {"dll", "so"}; null when none matches.
     */
    public static String getFileName(String folder, String namePattern, String[] extensions) {
        for (File f : listFiles(new File(folder))) {
            for (String ext : extensions) {
                // The match is case-sensitive against the name plus extension, as in
                // "*Import*.so". Files are tried in name order, and the first match wins.
                if (FilenameUtils.wildcardMatch(f.getName(), namePattern + "." + ext)) {
                    return f.getAbsolutePath();
                }
            }
        }
        return null;
    }

    /** The detected charset name of a text file; UTF-8 when it cannot be detected. */
    public static String getFilecharset(String path) {
        try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
            // ICU reads ahead and then resets the stream, which needs mark support;
            // BufferedInputStream provides it.
            CharsetMatch match = new CharsetDetector().setText(in).detect();
            if (match != null) {
                return match.getName();
            }
        } catch (IOException e) {
            logger.error("Failed to read " + path, e);
        }
        return "UTF-8";
    }

    public static Collection<File> getFiles(String dir, String suffix) {
        return getFiles(new File(dir), "", suffix);
    }

    public static Collection<File> getFiles(String dir, String prefix, String suffix) {
        return getFiles(new File(dir), prefix, suffix);
    }

    /**
     * The files (not folders) directly in a folder whose names start with the prefix and end with
     * the suffix, ignoring case, sorted by name; empty when the folder does not exist.
     */
    public static Collection<File> getFiles(File dir, String prefix, String suffix) {
        List<File> files = new ArrayList<>();
        // Both sides are lower-cased with the root locale, so the match ignores case whatever the
        // default locale is.
        String p = prefix.toLowerCase(Locale.ROOT);
        String s = suffix.toLowerCase(Locale.ROOT);
        for (File f : listFiles(dir)) {
            String name = f.getName().toLowerCase(Locale.ROOT);
            if (name.startsWith(p) && name.endsWith(s)) {
                files.add(f);
            }
        }
        return files;
    }

    /** The paths of the files directly in a folder whose names end with one of the suffixes. */
    public static List<String> getFilePaths(String dir, String... suffixes) throws IOException {
        File folder = new File(dir);
        if (!folder.isDirectory()) {
            // Unlike getFiles, a missing folder is an error here.
            throw new IOException("Not a folder: " + dir);
        }
        List<String> paths = new ArrayList<>();
        for (String suffix : suffixes) {
            // A file matching several suffixes, such as ".gz" and ".tar.gz", is listed once per
            // suffix. Paths are grouped in suffix order.
            for (File f : getFiles(folder, "", suffix)) {
                paths.add(f.getAbsolutePath());
            }
        }
        return paths;
    }

    private static List<File> listFiles(File dir) {
        // Lists regular files only; null means the folder is missing or cannot be read.
        File[] files = dir.listFiles(File::isFile);
        if (files == null) {
            return new ArrayList<>();
        }
        // Sorting by path gives a stable order; File ordering ignores case on Windows and respects
        // it elsewhere.
        Arrays.sort(files);
        return Arrays.asList(files);
    }
}
