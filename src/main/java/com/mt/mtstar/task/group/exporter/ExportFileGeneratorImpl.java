/*
 * Writes the XML configuration file that drives the native MTImport tool for an export.
 * generateConfigFile fills an MTImportConfiguration from the JAXB ObjectFactory with fixed folders
 * and limits from ExporterSubTask and the scale key types from ExportParam. It adds destination
 * settings that depend on whether the export targets ArchOne, then marshals the result as UTF-8 to
 * the ExportParam config path with the importJaxb2Marshaller bean. Any failure is logged and
 * reported as false rather than thrown.
 */
package com.mt.mtstar.task.group.exporter;

import com.mt.mtstar.common.util.FileUtils;
import com.mt.mtstar.domain.importproxy.MTImportConfiguration;
import com.mt.mtstar.domain.importproxy.ObjectFactory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.annotation.Resource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.oxm.Marshaller;
import org.springframework.stereotype.Component;

/**
 * The default implementation of generating xml config file of MTImport.
 */

@Component
public class ExportFileGeneratorImpl implements ExportFileGenerator {

    private static final Logger logger = LoggerFactory.getLogger(ExportFileGeneratorImpl.class);

    private static final String EXPORT_ADAPTOR_NAME = "Standard";
    private static final String EXPORT_FETCH_METHOD = "Local";
    private static final String EXPORT_DATA_DLL = "*MTImportStandard*";
    private static final String EXPORT_USB_FILE_NAME = "ITEMDATA.XML";
    private static final String EXPORT_USB_FILE_TYPE = "xml";
    /**
     * Native import library folder two levels above user.dir; for example, /opt/app/server/bin
     * gives /opt/app/lib/native-import.
     */
    private static final String DLL_FOLDER_PATH = new File(System.getProperty("user.dir")).getParentFile().getParent() +
            File.separator + "lib" + File.separator + "native-import";

    @Resource(name = "importJaxb2Marshaller")
    private Marshaller marshaller;

    /*
     * (non-Javadoc)
     *
     * @see
     * com.mt.mtstar.task.group.exporter.ExportFileGenerator#generateConfigFile
     * (com.mt.mtstar.task.group.exporter.ExportParam)
     */
    @Override
    public boolean generateConfigFile(ExportParam exportParam) {
        try {
            ObjectFactory objectFactory = new ObjectFactory();
            MTImportConfiguration configuration = objectFactory
                    .createMTImportConfiguration();
			
			/* fixed value */
            configuration.setAdaptorName(EXPORT_ADAPTOR_NAME);
            configuration.setFetchMethod(EXPORT_FETCH_METHOD);
            configuration.setSourceDataFolder(ExporterSubTask.EXPORT_DIR_PATH + "parsed");
            configuration.setRunResultFilePath(ExporterSubTask.EXPORT_DIR_PATH + "ParseResult.xml");
            configuration.setLogFolder(ExporterSubTask.EXPORT_DIR_PATH + "log");
            configuration.setGeneratedDatasOnce(ExporterSubTask.BATCH_SIZE);
            configuration.setMaxRunDetailsCount(ExporterSubTask.MAX_PARSE_ERROR_COUNT);

			/* Set from task info */
            configuration.setDataType(exportParam.getScaleKeyDataType());
			
            // Non-ArchOne exports write a data file: the generated path is split, e.g.
            // /exp/3f2a.csv gives folder /exp and name 3f2a.csv, and a native library is located.
            if (!exportParam.isToArchOne()) {
                String destDataFilePath = exportParam.getDestDatafilePath();
                String destDataFileName = FilenameUtils
                        .getName(destDataFilePath);
                String destDataFileFolder = FilenameUtils
                        .getFullPathNoEndSeparator(destDataFilePath);
				
                configuration.setDestDataType("");
				
				/* Set output file folder and name */
                configuration.setDestDataFolder(destDataFileFolder);
                configuration.setDestDataFileName(destDataFileName);

                // Looks up the library matching the wildcard pattern in DLL_FOLDER_PATH, accepting
                // either the Windows .dll or the Linux .so shared library extension.
                String dllPath = FileUtils.getFileName(DLL_FOLDER_PATH,
                        EXPORT_DATA_DLL, new String[] { "dll", "so" });
                configuration.setDllPath(dllPath);
            } else {
                /* For export to ArchOne, use the fixed file name and type */
                configuration.setSourceDataFileName(EXPORT_USB_FILE_NAME);
                configuration.setDestDataType(EXPORT_USB_FILE_TYPE);
                // For ArchOne the whole destination path is used as the output folder, and the
                // fixed ITEMDATA.XML becomes the source file name.
                configuration.setDestDataFolder(exportParam.getDestDatafilePath());
            }
			
			/* Store xml data */
            Writer writer = null;
            try {
                // The FileOutputStream replaces any config file left by an earlier export at the
                // same path.
                File file = FileUtils.createFile(new File(exportParam.getConfigFilePath()));
                writer = new BufferedWriter(new OutputStreamWriter(
                        new FileOutputStream(file), "UTF-8"));
                marshaller.marshal(configuration, new StreamResult(writer));
            } finally {
                if (writer != null) {
                    // Closing flushes the BufferedWriter; a close failure reaches the outer catch
                    // and the method returns false.
                    writer.close();
                }
            }
            return true;
        } catch (Exception e) {
            logger.error("Exception while creating export config file." + e);

        }
        return false;
    }
}
