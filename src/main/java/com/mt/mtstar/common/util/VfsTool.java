package com.mt.mtstar.common.util;

import com.mt.mtstar.common.constant.FtpTransModeEnum;
import com.mt.mtstar.domain.business.VirtualFileSystemBean;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.Selectors;
import org.apache.commons.vfs2.auth.StaticUserAuthenticator;
import org.apache.commons.vfs2.impl.DefaultFileSystemConfigBuilder;
import org.apache.commons.vfs2.impl.StandardFileSystemManager;
import org.apache.commons.vfs2.provider.ftp.FtpFileSystemConfigBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Access to one file location, local or remote (ftp://...), through commons-vfs2. Paths given to
 * the methods are absolute paths below the location's root ("/folder/name").
 */
public class VfsTool {
    private static final Logger logger = LoggerFactory.getLogger(VfsTool.class);
    /**
     * The scheme needs two or more characters, so a drive letter such as "C:" never reads as a
     * URL. Group 2 is the authority and group 3 the path.
     */
    private static final Pattern URL = Pattern.compile("^([A-Za-z][A-Za-z0-9+.-]+)://([^/]*)(.*)$");

    private final VirtualFileSystemBean vfsBean;
    private StandardFileSystemManager manager;
    private FileObject root;

    public VfsTool(VirtualFileSystemBean vfsBean) {
        this.vfsBean = vfsBean;
    }

    /** A tool for a URL or a local path, or null when the path is empty. */
    public static VfsTool create(String path, String user, String pwd, Integer transMode) {
        VirtualFileSystemBean bean = parseVfsPath(path, user, pwd, transMode);
        // An empty path gives no scheme and so no tool, which means callers must check for null.
        return bean.getScheme().isEmpty() ? null : new VfsTool(bean);
    }

    /**
     * Splits "scheme://host[:port]/folder/name" or a local path (scheme "file") into root, folder
     * and name; the name may hold wildcards. The scheme is "" when the path is empty.
     */
    public static VirtualFileSystemBean parseVfsPath(String path, String user, String pwd,
            Integer transMode) {
        VirtualFileSystemBean bean = new VirtualFileSystemBean();
        // The scheme stays "" only for an empty path, and create relies on that.
        bean.setScheme("");
        bean.setUserName(user);
        bean.setPassword(pwd);
        bean.setTransMode(transMode);
        // Backslashes become slashes before matching, so Windows paths and "ftp:\\host\dir" parse
        // the same way.
        String p = path == null ? "" : path.trim().replace('\\', '/');
        if (p.isEmpty()) {
            return bean;
        }
        Matcher m = URL.matcher(p);
        if (m.matches()) {
            bean.setScheme(m.group(1).toLowerCase(Locale.ROOT));
            bean.setRootUri(bean.getScheme() + "://" + m.group(2) + "/");
            p = m.group(3);
        } else {
            bean.setScheme("file");
            bean.setRootUri("file:///");
            p = new File(p).getAbsolutePath().replace('\\', '/');
        }
        p = p.startsWith("/") ? p : "/" + p;
        bean.setFilePath(p);
        bean.setFolderPath(p.substring(0, p.lastIndexOf('/')));
        bean.setFileName(p.substring(p.lastIndexOf('/') + 1));
        return bean;
    }

    public VirtualFileSystemBean getVfsBean() {
        return vfsBean;
    }

    /**
     * Opens the location (logs in for FTP). When the path names an existing folder, the folder
     * becomes the bean's folder path and the file name becomes "".
     */
    public boolean connect() throws FileSystemException {
        // Closes any earlier manager so that reconnecting does not leave its connections open.
        disconnect();
        if (vfsBean.getScheme().isEmpty()) {
            throw new FileSystemException("No location to connect to",
                    new IllegalArgumentException("The path is empty"));
        }
        manager = new StandardFileSystemManager();
        manager.init();
        root = manager.resolveFile(vfsBean.getRootUri(), options());
        String name = vfsBean.getFileName();
        // Wildcard names are patterns, not paths, so only plain names are checked for being a
        // folder.
        if (!name.isEmpty() && !name.contains("*") && !name.contains("?")
                && resolve(targetPath()).isFolder()) {
            // This changes the bean: later calls use the folder, and upload keeps the local file
            // name.
            vfsBean.setFolderPath(targetPath());
            vfsBean.setFileName("");
        }
        // Only the root is checked, so the named file may still be missing.
        return root.exists();
    }

    public boolean tryConnect() {
        try {
            return connect();
        } catch (FileSystemException e) {
            logger.error("Failed to connect to " + vfsBean, e);
            return false;
        }
    }

    public void disconnect() {
        if (manager != null) {
            // Closing the manager also closes its file systems and FTP connections.
            manager.close();
            manager = null;
            root = null;
        }
    }

    /** The file the location names. */
    public FileObject findFile() throws FileSystemException {
        return resolve(targetPath());
    }

    /** The file at a path, or null when it cannot be resolved. */
    public FileObject findFile(String path) {
        try {
            return resolve(path);
        } catch (FileSystemException e) {
            logger.error("Failed to find " + path + " in " + vfsBean, e);
            return null;
        }
    }

    /** The files matching the location's name (wildcards allowed). */
    public FileObject[] findFiles() {
        return findFiles(vfsBean.getFolderPath(), vfsBean.getFileName());
    }

    /**
     * The files in a folder whose names match a wildcard pattern; for an empty pattern the folder
     * itself when it exists. Empty when nothing matches or the folder cannot be read.
     */
    public FileObject[] findFiles(String folderPath, String fileName) {
        List<FileObject> found = new ArrayList<>();
        try {
            FileObject folder = resolve(folderPath);
            if (fileName == null || fileName.isEmpty()) {
                return folder.exists() ? new FileObject[] {folder} : new FileObject[0];
            }
            if (folder.isFolder()) {
                for (FileObject f : folder.getChildren()) {
                    // Matches files only, not subfolders, by case-sensitive comparison on the base
                    // name.
                    if (f.isFile() && FilenameUtils.wildcardMatch(f.getName().getBaseName(), fileName)) {
                        found.add(f);
                    }
                }
            }
        } catch (FileSystemException e) {
            logger.error("Failed to list " + folderPath + " in " + vfsBean, e);
        }
        return found.toArray(new FileObject[0]);
    }

    /** The last-modified time of the file the location names. */
    public Date getFileTimestamp() throws FileSystemException {
        // The value is in milliseconds since the epoch, as VFS reports it.
        return new Date(findFile().getContent().getLastModifiedTime());
    }

    /** Copies the file the location names to a local path. */
    public boolean download(String localPath) {
        FileObject file = findFile(targetPath());
        return file != null && download(file, localPath);
    }

    public boolean download(FileObject file, String localPath) {
        try (InputStream in = file.getContent().getInputStream()) {
            // Creates missing local folders and overwrites an existing local file.
            org.apache.commons.io.FileUtils.copyInputStreamToFile(in, new File(localPath));
            return true;
        } catch (IOException e) {
            logger.error("Failed to download " + file + " to " + localPath, e);
            return false;
        }
    }

    /** Uploads to the location's own path, or into its folder when it names a folder. */
    public boolean upload(String localPath) {
        // Folder "/in" with an empty name and local "tmp/plu.csv" uploads to "/in/plu.csv".
        return upload(localPath, vfsBean.getFileName().isEmpty()
                ? vfsBean.getFolderPath() + "/" + new File(localPath).getName() : targetPath());
    }

    /** Copies a local file (or folder with its content) to a path, replacing what is there. */
    public boolean upload(String localPath, String remotePath) {
        try {
            // copyFrom deletes an existing target first and creates missing parent folders. This
            // needs connect, because manager is null before it.
            resolve(remotePath).copyFrom(manager.toFileObject(new File(localPath)), Selectors.SELECT_ALL);
            return true;
        } catch (FileSystemException e) {
            logger.error("Failed to upload " + localPath + " to " + remotePath + " in " + vfsBean, e);
            return false;
        }
    }

    /** Deletes the file the location names; false when it does not exist or cannot be deleted. */
    public boolean delete() {
        try {
            // VFS deletes only a file or an empty folder, and returns false when nothing exists
            // there.
            return findFile().delete();
        } catch (FileSystemException e) {
            logger.error("Failed to delete in " + vfsBean, e);
            return false;
        }
    }

    private String targetPath() {
        return vfsBean.getFolderPath() + "/" + vfsBean.getFileName();
    }

    private FileObject resolve(String path) throws FileSystemException {
        return root.resolveFile(path.isEmpty() ? "/" : path);
    }

    private FileSystemOptions options() throws FileSystemException {
        FileSystemOptions options = new FileSystemOptions();
        // Without a user name no authenticator is set; the password may be null.
        if (vfsBean.getUserName() != null) {
            DefaultFileSystemConfigBuilder.getInstance().setUserAuthenticator(options,
                    new StaticUserAuthenticator(null, vfsBean.getUserName(), vfsBean.getPassword()));
        }
        if ("ftp".equals(vfsBean.getScheme())) {
            FtpFileSystemConfigBuilder ftp = FtpFileSystemConfigBuilder.getInstance();
            // Passive mode only for code 1; null or any other code gives active mode.
            ftp.setPassiveMode(options, FtpTransModeEnum.PASSIVE.value().equals(vfsBean.getTransMode()));
            // A 30 s connect timeout and a 1 min data timeout make a stalled server fail the call
            // instead of hanging it.
            ftp.setConnectTimeout(options, Duration.ofSeconds(30));
            ftp.setDataTimeout(options, Duration.ofMinutes(1));
        }
        return options;
    }
}
