/*
 * Runs an import or export in a separate Java process. ImportW and ExportW Base64-encode the
 * component name, method name and both paths, then pass them to doImportExport. That method
 * launches MtImportExportMain with the bundled JRE, rewrites the child's native library path, and
 * reads back one Base64 line holding the integer result. Negative codes show where it failed: -3
 * before launch, -2 if starting or reading the process threw, -1 if the output was not an integer.
 */
package com.mt.mtstar.task.group.importer.api.proxy;

import com.mt.mtstar.common.util.SystemUtils;
import com.mt.mtstar.task.group.exporter.api.MtExportApi;
import com.mt.mtstar.task.group.importer.api.MtImportApi;
import com.sun.jna.WString;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * This class handles the calling of MtImport/Export component by invoking java and then c++ components.
 */
public class MtImportExportApiProxy implements MtImportApi, MtExportApi {

    private static final Logger logger = LoggerFactory.getLogger(MtImportExportApiProxy.class);
    /**
     * Sent as the first argument; the child matches it against simple class names, so it must
     * equal one of those it checks.
     */
    private String componentName;

    public final static String METHOD_NAME_IMPORT = "ImportW";
    public final static String METHOD_NAME_EXPORT = "ExportW";

    /**
     * Every path below derives from the launch directory. For a user.dir of /opt/app/bin,
     * CORE_PATH is /opt/app/lib, JAVA_PATH is /opt/jre/bin/java, and LIB_PATH sets java.ext.dirs
     * to /opt/lib.
     */
    private final static File CURRENT_DIR = new File(System.getProperty("user.dir"));
    private final static String CORE_PATH = CURRENT_DIR.getParent() + File.separator + "lib";
    private final static String JAVA_PATH = CURRENT_DIR.getParentFile().getParent() + File.separator + "jre" + File.separator + "bin" + File.separator
            + "java";
    private final static String LIB_PATH = "-Djava.ext.dirs=" + CURRENT_DIR.getParentFile().getParent() + File.separator + "lib";
    private final static String MAIN_CLASS = "com.mt.mtstar.task.group.importer.api.proxy.MtImportExportMain";

    private final static String SCALEKEY_PATH = "native-scalekey";
    private final static String IMPORT_PATH = "native-import";
    private static final String WINDOWS_PATH = "Path";
    private static final String LINUX_PATH = "LD_LIBRARY_PATH";

    private MtImportExportApiProxy() {
    }

    private MtImportExportApiProxy(String componentName) {
        this.componentName = componentName;
    }

    public static MtImportExportApiProxy getInstance(String componentName) {
        return new MtImportExportApiProxy(componentName);
    }

    @Override
    public int ExportW(WString configFilePath, WString templateFilePath) {
        // -3 is returned only if something throws before doImportExport yields a value; any
        // Throwable is logged and swallowed.
        int result = -3;
        try {
            // Base64 turns each value into one plain ASCII argument, even for paths with spaces or
            // non-ASCII characters; the child decodes them in this same order.
            String encodedComponentName = Base64.encodeBase64String(componentName.getBytes("UTF-8"));
            String encodedMethodName = Base64.encodeBase64String(METHOD_NAME_EXPORT.getBytes("UTF-8"));
            String encodedConfigFilePath = Base64.encodeBase64String(configFilePath.toString().getBytes("UTF-8"));
            String encodedTemplateFilePath = Base64.encodeBase64String(templateFilePath.toString().getBytes("UTF-8"));

            // CORE_PATH becomes the working directory, which is where the relative mtstar-task.jar
            // on the class path is looked up.
            result = doImportExport(new File(CORE_PATH), JAVA_PATH, LIB_PATH, "-cp", "mtstar-task.jar", MAIN_CLASS, encodedComponentName,
                    encodedMethodName, encodedConfigFilePath, encodedTemplateFilePath);
        } catch (Throwable e) {
            logger.error("Exception while ExportW.", e);
        }
        return result;
    }

    @Override
    public int ImportW(WString configFilePath, WString templateFilePath) {
        // Matches ExportW apart from the method name, except that only Exception is caught here,
        // so an Error propagates to the caller.
        int result = -3;
        try {
            String encodedComponentName = Base64.encodeBase64String(componentName.getBytes("UTF-8"));
            String encodedMethodName = Base64.encodeBase64String(METHOD_NAME_IMPORT.getBytes("UTF-8"));
            String encodedConfigFilePath = Base64.encodeBase64String(configFilePath.toString().getBytes("UTF-8"));
            String encodedTemplateFilePath = Base64.encodeBase64String(templateFilePath.toString().getBytes("UTF-8"));

            result = doImportExport(new File(CORE_PATH), JAVA_PATH, LIB_PATH, "-cp", "mtstar-task.jar", MAIN_CLASS, encodedComponentName,
                    encodedMethodName, encodedConfigFilePath, encodedTemplateFilePath);
        } catch (Exception e) {
            logger.error("Exception while proxying ImportW.", e);
        }
        return result;
    }

    private int doImportExport(File workingDir, String... command) {

        // Changes made through builder.environment() reach only the child process, not this JVM's
        // own environment.
        ProcessBuilder builder = new ProcessBuilder(command);
        Map<String, String> map = builder.environment();
        builder.directory(workingDir);
        // Merging stderr into stdout leaves one stream to drain, so anything the child writes to
        // stderr also counts as an output line.
        builder.redirectErrorStream(true);

        BufferedReader reader = null;
        try {
            // Point the native library path at the import libraries instead of the scalekey ones.
            if (SystemUtils.isWindows()) {
                String path = map.get(WINDOWS_PATH);
                if (StringUtils.isEmpty(path) == false && path.contains(SCALEKEY_PATH)) {
                    // replace swaps every occurrence, so an entry ending in native-scalekey
                    // becomes one ending in native-import; a path without that fragment is passed
                    // on unchanged.
                    String pathValues = path.replace(SCALEKEY_PATH, IMPORT_PATH);
                    map.put(WINDOWS_PATH, pathValues);
                }
            } else {
                String path = map.get(LINUX_PATH);
                if (StringUtils.isEmpty(path) == false && path.contains(SCALEKEY_PATH)) {
                    String pathValues = path.replace(SCALEKEY_PATH, IMPORT_PATH);
                    map.put(LINUX_PATH, pathValues);
                }
            }
            Process proc = builder.start();
            InputStream in = proc.getInputStream();
            reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));

            // Only the last output line carries the encoded result.
            StringBuilder sb = new StringBuilder();
            String line;
            // The stream is read to its end before waitFor, so the child does not block on a full
            // pipe. Each line replaces the last one: a log line followed by MA== leaves MA==,
            // which decodes to 0.
            while ((line = reader.readLine()) != null) {
                sb = new StringBuilder();
                sb.append(line);
            }
            proc.waitFor();
            // If the child printed nothing, the buffer is empty and decodes to an empty string, so
            // parseInt fails and the result is -1.
            String resultText = new String(Base64.decodeBase64(sb.toString()), "UTF-8");
            logger.info("MTImport/Export result from c++ component: " + resultText);

            int result = -1;
            try {
                result = Integer.parseInt(resultText);
            } catch (Exception e) {
                logger.error("Error invoking MTImport/Export component : " + resultText);
            }
            return result;
        } catch (Exception e) {
            logger.error("Exception while running MTImport/Export process.", e);
            // Covers a failed process start, an I/O error while reading, and an interruption
            // during waitFor.
            return -2;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
