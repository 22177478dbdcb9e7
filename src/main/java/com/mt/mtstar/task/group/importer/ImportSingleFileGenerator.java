/*
 * Prepares one data file for an import run: it copies the source (a local path, the newest match
 * of a local or remote wildcard, or a remote file fetched through VfsTool) into a timestamped file
 * under the import source folder. When adaptor mode is OFF it also copies the template and its
 * "_.py" script, then writes MTImportConfig.xml pointing at them. The methods share mutable fields
 * (saved paths, savedTemplateName, importSingleFtpFileName, lastModifiedTime) that copySourceFile
 * fills, so it must run before the check, backup, delete, config, count and update steps. Failures
 * are recorded on the inherited importResult, which each step returns.
 */
package com.mt.mtstar.task.group.importer;

import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.constant.TaskResultDetailEnum;
import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.common.util.DateUtils;
import com.mt.mtstar.common.util.SystemUtils;
import com.mt.mtstar.common.util.VfsTool;
import com.mt.mtstar.domain.business.ImportExportContentInfoDto;
import com.mt.mtstar.domain.entity.ImportAdaptor;
import com.mt.mtstar.domain.entity.TaskImport;
import com.mt.mtstar.domain.importproxy.Configuration;
import com.mt.mtstar.domain.importproxy.MTFieldItem;
import com.mt.mtstar.domain.importproxy.MTFileSetting;
import com.mt.mtstar.domain.importproxy.MTImportConfiguration;
import com.mt.mtstar.domain.importproxy.ObjectFactory;
import com.mt.mtstar.task.group.importer.adaptor.MTImportAdaptor;
import com.mt.mtstar.task.group.importer.api.MtImportApi;
import com.mt.mtstar.task.group.importer.api.MtImportMainApi;
import com.mt.mtstar.task.group.importer.api.proxy.MtImportExportApiProxy;
import com.mt.mtstar.task.group.importer.parser.CsvFileParser;
import com.mt.mtstar.task.group.importer.parser.ExcelFileParser;
import com.mt.mtstar.task.group.importer.parser.FixedLengthFileParser;
import com.mt.mtstar.task.group.importer.parser.LibXlForJavaApi;
import com.sun.jna.WString;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.apache.commons.vfs2.FileObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.oxm.Marshaller;
import org.springframework.oxm.Unmarshaller;
import org.springframework.util.StringUtils;

public class ImportSingleFileGenerator extends AbstractImportFileGenerator implements ImportFileGenerator {
    
    
    private static final Logger logger = LoggerFactory.getLogger(ImportSingleFileGenerator.class);
    
    /**
     * Starts as construction time and is reset by copySourceFile, first to now and then to the
     * chosen file's modification time; needDoImport compares it with the stored version, and
     * updateImportTask stores it.
     */
    private Date lastModifiedTime = new Date();
    
    /**
     * Holds the configured path, which may contain wildcards; after a local wildcard match it
     * becomes the matched file's absolute path, so backup naming and local deletion use the real
     * file.
     */
    private String sourceDataFilePath;
    
    /**
     * Built as "<base without *>-<millis>.<ext>"; it is set to empty when nothing was copied, so
     * generateConfigFiles leaves the configuration's source data file name unset.
     */
    private String savedDataFileName;
    
    /**
     * Full path of the working copy that parsing, counting, backup and upload all read instead of
     * the original source.
     */
    private String savedDataFilePath;
    
    /**
     * Same millisecond string as the data copy; it names the template copy "<millis>.<ext>" and
     * script copy "<millis>_.py", and getXmlCount points field converters at "<millis>_".
     */
    private String savedTemplateName;
    
    /**
     * Set only when adaptor mode is OFF, so it stays null in adaptor mode; generateConfigFiles and
     * getXmlCount skip template work when it is empty.
     */
    private String savedTemplatePath;
    
    /**
     * Base name of the remote file actually downloaded; set only in the REMOTE branch and reused
     * for backup naming and remote deletion.
     */
    private String importSingleFtpFileName;

    /**
     * constructor
     * @param taskImport
     */
    public ImportSingleFileGenerator(TaskImport taskImport) {
        super(taskImport);
    }
    
    @Override
    protected void initDataType(){
        // Joins the scale-key types and import types of all content infos into comma lists, for
        // example keys A and B give "A,B", and indexes each info by its key in dataTypeMap. A
        // repeated key appears twice in the string but keeps only its last entry in the map.
        try {
            List<ImportExportContentInfoDto> contentList = getImportContentInfos();
    
            StringBuilder dataTypeBuilder = new StringBuilder();
            StringBuilder importDataTypeBuilder = new StringBuilder();
            for (ImportExportContentInfoDto importContentInfoDto : contentList) {
                dataTypeBuilder.append(importContentInfoDto.getImportScaleKeyType()).append(",");
                importDataTypeBuilder.append(importContentInfoDto.getImportType()).append(",");
                dataTypeMap.put(importContentInfoDto.getImportScaleKeyType(), importContentInfoDto);
            }
    
            // Drops the trailing comma; with no content infos both builders stay empty and the
            // fields become "".
            if (dataTypeBuilder.length() > 0) {
                dataTypeBuilder.deleteCharAt(dataTypeBuilder.length() - 1);
            }
            if (importDataTypeBuilder.length() > 0) {
                importDataTypeBuilder.deleteCharAt(importDataTypeBuilder.length() - 1);
            }

            dataType = dataTypeBuilder.toString();
            importDataType = importDataTypeBuilder.toString();
        } catch (Exception e) {
            // The error is only logged, so dataType and importDataType keep whatever values they
            // had before.
            getLogger().error("error in init data type: " + e);
        }
    }

    /**
     * logger
     * @return
     */
    @Override
    public Logger getLogger() {
        return logger;
    }

    /**
     * copy source file
     * @return
     */
    @Override
    public ImportFileGeneratorResult copySourceFile() {
        // Re-read on every call, because a previous wildcard match may have replaced the field
        // with a concrete path.
        sourceDataFilePath = taskImport.getSourceDatafilePath();
        
        String sourceExtensionName = FilenameUtils.getExtension(sourceDataFilePath);
        String sourceBaseName = FilenameUtils.getBaseName(sourceDataFilePath);
        String savedDataFolder = ImporterSubTask.IMPORT_DIR_PATH + "source";
        
        // For "/in/data*.csv" the base "data*" becomes "data" and the copy is named
        // "data-<millis>.csv"; the same timestamp later names the template copy.
        String timestamp = String.valueOf(new Date().getTime());
        String sourcename = sourceBaseName.replace("*", "");
        savedDataFileName = sourcename + "-" + timestamp + "." + sourceExtensionName;
        savedDataFilePath = savedDataFolder + File.separator + savedDataFileName;
        // Stays "now" only where no file time is read: a local wildcard with no match, a missing
        // local file in adaptor mode, or a URL type other than the three handled below.
        lastModifiedTime = new Date();
        
        String dataFileUrlType = taskImport.getSourceDatafileUrlType();
        // LOCAL_SERVER and LOCAL_WEB copy the same way; any other type besides REMOTE copies
        // nothing, so the saved-file check below reports the failure when adaptor mode is OFF.
        if("LOCAL_SERVER".equals(dataFileUrlType) || "LOCAL_WEB".equals(dataFileUrlType)) {
            // copy file to tmp import folder
            if(sourceDataFilePath.contains("*") || sourceDataFilePath.contains("?")) {
                // For "/in/data*.csv" the folder is "/in" and the pattern "data*.csv"; a missing
                // folder fails before any listing.
                String sourceFolderPath = FilenameUtils.getFullPathNoEndSeparator(sourceDataFilePath);
                String wildcardFileName = FilenameUtils.getName(sourceDataFilePath);
                File sourceFolder = new File(sourceFolderPath);
                if(!sourceFolder.exists() || !sourceFolder.isDirectory()) {
                    importResult.setSucceed(false);
                    importResult.setResult(TaskResultEnum.FAILED.value());
                    importResult.setResultDetail(TaskResultDetailEnum.IMPORT_EXPORT_GET_DATA_FILE_ERROR.value());
                    return importResult;
                }
                
                try {
                    IOFileFilter wildcardFileFilter = new  WildcardFileFilter(wildcardFileName);  
                    IOFileFilter fileFilter = FileFilterUtils.and(FileFilterUtils.fileFileFilter(), wildcardFileFilter);
                    // Passing null as the directory filter means subfolders are not searched, and
                    // the file filter excludes directories that match the pattern.
                    Collection<File> fileList = FileUtils.listFiles(sourceFolder, fileFilter, null);
                    File[] files = fileList.toArray(new File[fileList.size()]);
                    if(files.length > 1) {
                        // Newest first, so files[0] is the most recently modified match.
                        Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
                    }
                    // If no file matches the wildcard, nothing is copied and no failure is set
                    // here. The later saved-file existence check reports it only when not in
                    // adaptor mode; the empty name keeps generateConfigFiles from setting a source
                    // data file name.
                    if (files.length > 0) {
                        FileUtils.copyFile(files[0], new File(savedDataFilePath));
                        // Pointing the field at the matched file makes checkDeleteSourceFile
                        // delete that file and checkSaveSourceFile name the backup after it.
                        sourceDataFilePath = files[0].getAbsolutePath();
                        lastModifiedTime = new Date(files[0].lastModified());
                    } else {
                        savedDataFileName = "";
                    }
                } catch (IOException e) {
                    getLogger().error("error while copy import files to backup folder: " + e);
                    importResult.setSucceed(false);
                    importResult.setResult(TaskResultEnum.FAILED.value());
                    importResult.setResultDetail(TaskResultDetailEnum.IMPORT_EXPORT_PARSER_BACKUP_ERROR.value());
                    return importResult;
                }
            } else {
                File sourceDataFile = new File(sourceDataFilePath);
                if(sourceDataFile.exists() && !sourceDataFile.isDirectory()) {
                    // This branch, the wildcard match and the remote branches take the file's
                    // own modification time, which needDoImport compares with the stored version.
                    lastModifiedTime = new Date(sourceDataFile.lastModified());
                    try {
                        FileUtils.copyFile(sourceDataFile, new File(savedDataFilePath));
                    } catch (IOException e) {
                        getLogger().error("error while copy import files to backup folder: " + e);
                        importResult.setSucceed(false);
                        importResult.setResult(TaskResultEnum.FAILED.value());
                        importResult.setResultDetail(TaskResultDetailEnum.IMPORT_EXPORT_PARSER_BACKUP_ERROR.value());
                        return importResult;
                    }
                } else {
                    // A missing non-wildcard file fails only when adaptor mode is OFF; in adaptor
                    // mode the run continues with no data file name.
                    if (OnOffEnum.OFF.value().equals(taskImport.getIsAdaptor())) {
                        importResult.setSucceed(false);
                        importResult.setResult(TaskResultEnum.FAILED.value());
                        importResult.setResultDetail(TaskResultDetailEnum.IMPORT_EXPORT_GET_DATA_FILE_ERROR.value());
                        return importResult;
                    } else {
                        savedDataFileName = "";
                    }
                }
            }
        } else if("REMOTE".equals(dataFileUrlType)) {
            // Built from the source path and the remote login settings; a null tool or an empty
            // scheme is treated as an unreadable data file.
            VfsTool vfsTool = VfsTool.create(sourceDataFilePath, taskImport.getRemoteLoginName(), taskImport.getRemoteLoginPwd(), taskImport.getRemoteTransMode());
            if(vfsTool == null || StringUtils.isEmpty(vfsTool.getVfsBean().getScheme())) {
                importResult.setSucceed(false);
                importResult.setResult(TaskResultEnum.FAILED.value());
                importResult.setResultDetail(TaskResultDetailEnum.IMPORT_EXPORT_GET_DATA_FILE_ERROR.value());
                return importResult;
            }
            try {
                // A failed connection is reported as a data-file error, while exceptions during
                // listing or download are reported as a backup error by the catch below.
                if(vfsTool.tryConnect()) {
                    boolean isDownloaded = false;
                    if(sourceDataFilePath.contains("*") || sourceDataFilePath.contains("?")){
                        // Unlike the local wildcard branch, a remote wildcard with no matches
                        // fails immediately.
                        FileObject[] vfsFileObjs = vfsTool.findFiles();
                        if(vfsFileObjs == null || vfsFileObjs.length == 0) {
                            importResult.setSucceed(false);
                            importResult.setResult(TaskResultEnum.FAILED.value());
                            importResult.setResultDetail(TaskResultDetailEnum.IMPORT_EXPORT_GET_DATA_FILE_ERROR.value());
                            return importResult;
                        } else {
                            List<FileObject> vfsFileObjList = Arrays.asList(vfsFileObjs);
                            // use modified date to sort
                            Collections.sort(vfsFileObjList, new Comparator<FileObject>() {
                                public int compare(FileObject fo1, FileObject fo2) {
                                    try {
                                        long longTime1 = fo1.getContent().getLastModifiedTime();
                                        long longTime2 = fo2.getContent().getLastModifiedTime();
                                        Date time1 = new Date(longTime1);
                                        Date time2 = new Date(longTime2);
                                        return time2.compareTo(time1);
                                    } catch (Exception e) {
										logger.error("Exception comparing file object.", e);
                                    	return 0;
                                    }
                                }
                            });
                            
                            FileObject file = vfsFileObjList.get(0);
                            // Remembered so that checkSaveSourceFile and checkDeleteSourceFile act
                            // on the file that was actually fetched, not on the pattern.
                            importSingleFtpFileName = file.getName().getBaseName();
                            lastModifiedTime = new Date(file.getContent().getLastModifiedTime());
                            isDownloaded = vfsTool.download(file, savedDataFilePath);
                            if(!isDownloaded) {
                                importResult.setSucceed(false);
                                importResult.setResult(TaskResultEnum.FAILED.value());
                                importResult.setResultDetail(TaskResultDetailEnum.IMPORT_EXPORT_GET_DATA_FILE_ERROR.value());
                                return importResult;
                            }
                        }
                    } else {
                        // The timestamp is read before the download, from the single configured
                        // remote file.
                        lastModifiedTime = vfsTool.getFileTimestamp();
                        isDownloaded = vfsTool.download(savedDataFilePath);
                        importSingleFtpFileName = vfsTool.getVfsBean().getFileName();
                        if(!isDownloaded) {
                            importResult.setSucceed(false);
                            importResult.setResult(TaskResultEnum.FAILED.value());
                            importResult.setResultDetail(TaskResultDetailEnum.IMPORT_EXPORT_GET_DATA_FILE_ERROR.value());
                            return importResult;
                        }
                    }
                } else {
                    importResult.setSucceed(false);
                    importResult.setResult(TaskResultEnum.FAILED.value());
                    importResult.setResultDetail(TaskResultDetailEnum.IMPORT_EXPORT_GET_DATA_FILE_ERROR.value());
                    return importResult;
                }
            } catch (Exception e) {
                getLogger().error("error while copy vfs files to backup folder: " + e);
                importResult.setSucceed(false);
                importResult.setResult(TaskResultEnum.FAILED.value());
                importResult.setResultDetail(TaskResultDetailEnum.IMPORT_EXPORT_PARSER_BACKUP_ERROR.value());
                return importResult;
            } finally {
                if(vfsTool!=null) {
                    vfsTool.disconnect();
                }
            }
        }
        
        // The template step runs only when adaptor mode is OFF. A missing saved copy records a
        // failure without returning, so the template copy still runs and a later failure may
        // overwrite the detail.
        if (OnOffEnum.OFF.value().equals(taskImport.getIsAdaptor())) {
            File savedFile = new File(savedDataFilePath);
            if (!savedFile.exists()) {
                importResult.setSucceed(false);
                importResult.setResult(TaskResultEnum.FAILED.value());
                importResult.setResultDetail(TaskResultDetailEnum.IMPORT_EXPORT_PARSER_BACKUP_ERROR.value());
            }
            
            String templateFilePath = taskImport.getTemplateFilePath();
            // For "/t/tpl.xml" the script is "/t/tpl_.py". The template path must contain a dot,
            // or lastIndexOf returns -1 and substring throws.
            String pythonFilePath = templateFilePath.substring(0, templateFilePath.lastIndexOf("."))  + "_.py";
            String templateExtensionName = FilenameUtils.getExtension(templateFilePath);
            // Reusing the data copy's timestamp gives "<millis>.<ext>" and "<millis>_.py" in the
            // source folder, which getXmlCount relies on when it rewrites converter names.
            savedTemplateName = timestamp;
            savedTemplatePath = savedDataFolder + File.separator + savedTemplateName + "." + templateExtensionName;
            String savedPythonPath = savedDataFolder + File.separator + savedTemplateName + "_.py";
            
            File templateFile = new File(templateFilePath);
            File pythonFile = new File(pythonFilePath);
            // Both the template and its script must exist; if either is missing, neither is copied
            // and a template-path error is recorded.
            if (templateFile.exists() && pythonFile.exists()) {
                try {
                    FileUtils.copyFile(templateFile, new File(savedTemplatePath));
                    FileUtils.copyFile(pythonFile, new File(savedPythonPath));
                } catch (IOException e) {
                    getLogger().error("error while copy template files to backup folder: " + e);
                    importResult.setSucceed(false);
                    importResult.setResult(TaskResultEnum.FAILED.value());
                    importResult.setResultDetail(TaskResultDetailEnum.IMPORT_EXPORT_PARSER_BACKUP_ERROR.value());
                }
            } else {
                importResult.setSucceed(false);
                importResult.setResult(TaskResultEnum.FAILED.value());
                importResult.setResultDetail(TaskResultDetailEnum.IMPORT_EXPORT_PARSER_TEMPLATE_FILE_PATH_ERROR.value());
            }
        }
        
        return importResult;
    }
    
    /**
     * need do import or not
     * @return
     */
    @Override
    public ImportFileGeneratorResult needDoImport() {
        // Marks the run as unchanged only when file-change triggering is ON, a version is stored,
        // and DateUtils.compareDate of the current file time against that version gives zero or
        // less. It does not return early and leaves importResult untouched otherwise.
        if (OnOffEnum.ON.value().equals(taskImport.getIsTriggerByFileChange()) && taskImport.getSourceDatafileVersion() != null 
                && DateUtils.compareDate(lastModifiedTime, taskImport.getSourceDatafileVersion()) <= 0) {
            importResult.setSucceed(false);
            importResult.setResult(TaskResultEnum.FAILED.value());
            importResult.setResultDetail(TaskResultDetailEnum.IMPORT_SOURCE_NO_CHANGE.value());
        }
        
        return importResult;
    }

    /**
     * check save source file
     * @return
     */
    @Override
    public boolean checkSaveSourceFile() {
        String backupPath = taskImport.getSourceDatafileSavePath();
        // With no save path configured nothing is backed up and the method reports success.
        if(!StringUtils.isEmpty(backupPath)) {
            // The name comes from sourceDataFilePath, which still holds the pattern unless a local
            // wildcard matched. Only "*" triggers the fallback, so a pattern with just "?" keeps
            // its raw base name.
            String fileName = FilenameUtils.getName(sourceDataFilePath);
            String fileBaseName = FilenameUtils.getBaseName(fileName);
            if(fileBaseName.indexOf("*")!=-1){
                fileBaseName = fileBaseName.replace("*", "");
                String dataFileUrlType = taskImport.getSourceDatafileUrlType();
                if("REMOTE".equals(dataFileUrlType) && !StringUtils.isEmpty(importSingleFtpFileName)) {
                    fileBaseName = FilenameUtils.getBaseName(importSingleFtpFileName);
                }
            }
            String fileExtension = FilenameUtils.getExtension(fileName);
            // The base name gets a stamp formatted with the given pattern plus the source
            // extension, for example "data" plus the stamp plus ".csv".
            String saveFileName = fileBaseName + DateUtils.date2String(new Date(), "(yyyyMMddHHmmssSSS)") + "." + fileExtension;
            
            // For remote backups, a save file name containing "${file_name}" and a dot is used as
            // a template, for example "${file_name}.bak" with downloaded "data.csv" gives
            // "data.bak", and this replaces the stamped name.
            if("REMOTE".equals(taskImport.getSaveDatafileUrlType())){
                String backupFileName = FilenameUtils.getName(backupPath);
                if(backupFileName.contains("${file_name}") && backupFileName.indexOf(".") != -1 && !StringUtils.isEmpty(importSingleFtpFileName)) {
                    String sourcefileBaseName = FilenameUtils.getBaseName(importSingleFtpFileName);
                    saveFileName = backupFileName.replace("${file_name}",sourcefileBaseName);
                }
                
                // The tool is built from the full save path, and the upload target is its folder
                // path joined with the chosen name.
                VfsTool vfsTool = VfsTool.create(taskImport.getSourceDatafileSavePath(), taskImport.getSaveRemoteLoginName(), taskImport.getSaveRemoteLoginPwd(), taskImport.getSaveRemoteTransMode());
                try {
                    boolean isUploaded = false;
                    if (vfsTool != null && vfsTool.tryConnect()) {
                        isUploaded = vfsTool.upload(savedDataFilePath, vfsTool.getVfsBean().getFolderPath() + "/" + saveFileName);
                    }
                    // Both a failed connection and a failed upload return false; the connection is
                    // closed in the finally block either way.
                    if(!isUploaded){
                        logger.error("Exception while save source file to ftp.");
                        return false;
                    }
                } finally {
                    if(vfsTool!=null){
                        vfsTool.disconnect();
                    }
                }
            } else {
                // The backup is taken from the working copy, not from the original source, so it
                // matches what was imported.
                String backupFilePath = backupPath + File.separator + saveFileName;
                try {
                    FileUtils.copyFile(new File(savedDataFilePath), new File(backupFilePath));
                } catch (IOException e) {
                	logger.error("Exception while save source file.", e);
                    return false;
                } 
            }
        }
        return true;
    }
    
    /**
     * delete source file
     * @return
     */
    @Override
    public boolean checkDeleteSourceFile() {
        boolean isSuccess = true;
        
        // Success is the default when deletion is off. When it is on, the result starts false, so
        // URL types other than LOCAL_SERVER and REMOTE, including LOCAL_WEB, report failure
        // without deleting anything.
        if(OnOffEnum.ON.value().equals(taskImport.getIsDelSourceDatafile())){
            isSuccess = false;
            String dataFileUrlType = taskImport.getSourceDatafileUrlType();
            if("LOCAL_SERVER".equals(dataFileUrlType)) {
                // After a local wildcard match this path is the matched file, so the concrete file
                // is deleted rather than the pattern.
                isSuccess = com.mt.mtstar.common.util.FileUtils.forceDeleteFile(sourceDataFilePath);
            } else if("REMOTE".equals(dataFileUrlType)) {
                VfsTool vfsTool = VfsTool.create(sourceDataFilePath, taskImport.getRemoteLoginName(), taskImport.getRemoteLoginPwd(), taskImport.getRemoteTransMode());
                if (vfsTool != null) {
                    // The file name is overridden with the downloaded name, so a wildcard source
                    // deletes exactly the file that was fetched.
                    vfsTool.getVfsBean().setFileName(importSingleFtpFileName);
                }
                try {
                    // Short-circuits: delete is attempted only after a successful connect, and the
                    // tool is disconnected in every case.
                    isSuccess = vfsTool != null && vfsTool.tryConnect() && vfsTool.delete();
                } finally {
                    if (vfsTool != null) {
                        vfsTool.disconnect();
                    }
                }
            }
        }
        
        return isSuccess;
    }

    /**
     * generate Config Files
     * @param marshaller
     * @return
     */
    @Override
    public ImportFileGeneratorResult generateConfigFiles(Marshaller marshaller) {
        try {
            // Starts from the base class's configuration; the fields below overwrite or add only
            // what this single-file run knows.
            MTImportConfiguration configuration = getImportConfiguration(new ObjectFactory());
            
            if(!StringUtils.isEmpty(savedDataFileName)) {
                configuration.setSourceDataFileName(savedDataFileName);
            }
            
            configuration.setDataType(dataType);
            // Resolves to the grandparent of the working directory plus "lib/native-import", for
            // example "/opt/app/bin/run" becomes "/opt/app/lib/native-import". A working directory
            // too shallow for two parents throws, and the outer catch reports it.
            String dllFolderPath = new File(System.getProperty("user.dir")).getParentFile().getParent() + File.separator + "lib" + File.separator + "native-import";
            
            String dllName = "*MTImportStandard*";
            // In adaptor mode the library pattern is built from the adaptor module, and the
            // adaptor's config file is expected in the same native folder.
            if (OnOffEnum.ON.value().equals(taskImport.getIsAdaptor())) {
                ImportAdaptor importAdaptor = taskImport.getImportAdaptor();
                dllName = "*" + importAdaptor.getAdaptorModule() + "*";
                configuration.setAdaptorConfigFolder(dllFolderPath);
                configuration.setAdaptorConfigFileName(FilenameUtils.getName(importAdaptor.getAdaptorPathName()));
            }
            
            // The script folder is set only when a template was copied, because the renamed script
            // copies live in that source folder.
            if(!StringUtils.isEmpty(savedTemplatePath)) {
                configuration.setScriptFolder(ImporterSubTask.IMPORT_DIR_PATH + "source");
            }

            // The pattern is resolved against the native folder, limited to dll and so extensions,
            // into the name stored as the dll path.
            dllName = com.mt.mtstar.common.util.FileUtils.getFileName(dllFolderPath, dllName, new String[]{"dll", "so"});
            configuration.setDllPath(dllName);

            // A fixed path that is overwritten on each run; getImportApis hands the same path to
            // whichever API it returns.
            String configFilePath = ImporterSubTask.IMPORT_DIR_PATH + "MTImportConfig.xml";

            Writer writer = null;
            try {
                File f = com.mt.mtstar.common.util.FileUtils.createFile(new File(configFilePath));
                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f), "UTF-8"));
                marshaller.marshal(configuration,new StreamResult(writer));
            } catch (Exception e) {
                logger.error("error in creating import config file" + e);
                importResult.setSucceed(false);
                importResult.setResult(TaskResultEnum.FAILED.value());
                importResult.setResultDetail(TaskResultDetailEnum.IMPORT_EXPORT_PARSER_LOAD_CONFIGURATION_ERROR.value());
            } finally {
                if (writer != null) {
                    // An exception from close escapes to the outer catch, which records the same
                    // configuration error.
                    writer.close();
                }
            }
        } catch (Exception e) {
            logger.error("error in creating import config file" + e);
            importResult.setSucceed(false);
            importResult.setResult(TaskResultEnum.FAILED.value());
            importResult.setResultDetail(TaskResultDetailEnum.IMPORT_EXPORT_PARSER_LOAD_CONFIGURATION_ERROR.value());
        }
        
        return importResult;
    }

    /**
     * get files counts
     * @param unmarshaller
     * @param marshaller
     * @return
     */
    @Override
    public ImportFileGeneratorResult getXmlCount(Unmarshaller unmarshaller, Marshaller marshaller) {
        // Adaptor mode and a missing template leave the count unset, because there is no template
        // to read the file layout from.
        if (OnOffEnum.ON.value().equals(taskImport.getIsAdaptor())) {
            return importResult;
        }
                
        if (StringUtils.isEmpty(savedTemplatePath)) {
            return importResult;
        }
        
        int lineCount = 0;
        try {
            // Reads the working template copy, which is later written back in place with renamed
            // converter references.
            Configuration configuration = (Configuration)unmarshaller.unmarshal(new StreamSource(savedTemplatePath));
            if (configuration == null || configuration.getMTTemplateConfiguration() == null) {
                return importResult;
            }
            
            if (configuration.getMTTemplateConfiguration().getMTFileSetting() != null) {
                MTFileSetting mtFileSetting = configuration.getMTTemplateConfiguration().getMTFileSetting();
                String dataType = mtFileSetting.getDataSourceFormat();
                if ("CSV".equals(dataType)) {
                    CsvFileParser parser = new CsvFileParser();
                    parser.setTitleLineNumber(mtFileSetting.getTitleLine());
                    parser.setDataStartLineNumber(mtFileSetting.getCSVDataStart());

                    if (mtFileSetting.isUseSeperator()) {
                        // Only the first character of the configured separator is used as the CSV
                        // delimiter.
                        parser.setDelimiter(mtFileSetting.getSeperator().charAt(0));
                    }
                    
                    // "Auto" detects the charset from the saved data file; any other value is
                    // passed on as a charset name.
                    if ("Auto".equals(mtFileSetting.getTextFormat())) {
                        parser.setCharsetName(com.mt.mtstar.common.util.FileUtils.getFilecharset(savedDataFilePath));
                    } else {
                        parser.setCharsetName(mtFileSetting.getTextFormat());
                    }
                    
                    lineCount = parser.count(savedDataFilePath);
                } else if ("Excel".equals(dataType)) {
                    if (SystemUtils.isWindows()) {
                        // On Windows the native reader takes a zero-based sheet index, and the
                        // rows above the data start are subtracted; sheet 1 with data starting at
                        // row 3 reads sheet 0, so a native count of 102 gives 100.
                        int sheetIndex = mtFileSetting.getSheetIndex()-1;
                        int titleCount = mtFileSetting.getExcelDataStart()-1;
                        lineCount = LibXlForJavaApi.INSTANCE.GetExcelDataCountW(new WString(savedDataFilePath), sheetIndex) - titleCount;
                    } else {
                        ExcelFileParser parser = new ExcelFileParser();
                        parser.setTitleLineNumber(mtFileSetting.getTitleLine());
                        parser.setDataStartLineNumber(mtFileSetting.getExcelDataStart());
                        parser.setSheetNumber(mtFileSetting.getSheetIndex());
                        lineCount = parser.count(savedDataFilePath);
                    }
                } else if ("FixLengthText".equals(dataType)) {
                    // For fixed-length text only the title line and charset are set; formats other
                    // than the three handled here leave the count at 0.
                    FixedLengthFileParser parser = new FixedLengthFileParser();
                    parser.setTitleLineNumber(mtFileSetting.getTitleLine());

                    if ("Auto".equals(mtFileSetting.getTextFormat())) {
                        parser.setCharsetName(com.mt.mtstar.common.util.FileUtils.getFilecharset(savedDataFilePath));
                    } else {
                        parser.setCharsetName(mtFileSetting.getTextFormat());
                    }
                    
                    lineCount = parser.count(savedDataFilePath);
                }
            }
            
            // Each non-empty converter or relation is pointed at "<millis>_", the copied script
            // name without ".py", so the import uses the script copied beside this template.
            if(configuration.getMTTemplateConfiguration().getMTFieldList()!=null){
                for(MTFieldItem fieldItem: configuration.getMTTemplateConfiguration().getMTFieldList().getMTFieldItem()){
                    String pyFileName = savedTemplateName + "_";
                    if(!StringUtils.isEmpty(fieldItem.getFieldConvert())) {
                        fieldItem.setFieldConvert(pyFileName);
                    }
                    if(!StringUtils.isEmpty(fieldItem.getFieldRelation())) {
                        fieldItem.setFieldRelation(pyFileName);
                    }
                }
            }
            
            Writer writer = null;
            try {
                // Overwrites the template copy in place; a write failure returns early, before the
                // count is set.
                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(savedTemplatePath)), "UTF-8"));
                marshaller.marshal(configuration,new StreamResult(writer));
            } catch (Exception e) {
                logger.error("error in creating import config file" + e);
                importResult.setSucceed(false);
                importResult.setResult(TaskResultEnum.FAILED.value());
                importResult.setResultDetail(TaskResultDetailEnum.IMPORT_EXPORT_PARSER_LOAD_TEMPLATE_CONFIG_ERROR.value());
                return importResult;
            } finally {
                if (writer != null) {
                    writer.close();
                }
            }
        } catch (Exception e) {
            logger.error("error in reading template file" + e);
            importResult.setSucceed(false);
            importResult.setResult(TaskResultEnum.FAILED.value());
            importResult.setResultDetail(TaskResultDetailEnum.IMPORT_EXPORT_PARSER_LOAD_TEMPLATE_CONFIG_ERROR.value());
            return importResult;
        }
        
        // The count is the row total divided into blocks of 500, rounded up: 1001 rows give 3, 500
        // give 1, and 0 give 0.
        importResult.setXmlCount((int)Math.ceil(lineCount/500.0));
        return importResult;
    }

    /**
     * get Import Apis
     * @param importAdaptorMap
     * @return
     */
    @Override
    public Map<MtImportApi, String> getImportApis(Map<String, MTImportAdaptor> importAdaptorMap) {
        Map<MtImportApi, String> importApis = new HashMap<MtImportApi, String>();
        // A Java adaptor is looked up in the map by its module name and must be present there,
        // since the lookup result is used without a check; it also receives the task before being
        // returned.
        if (OnOffEnum.ON.value().equals(taskImport.getIsAdaptor())) {
            ImportAdaptor importAdaptor = taskImport.getImportAdaptor();
            String adaptorModule = importAdaptor.getAdaptorModule();
            if (OnOffEnum.ON.value().equals(importAdaptor.getIsJava())) {
                MTImportAdaptor mtImportAdaptor = importAdaptorMap.get(adaptorModule);
                mtImportAdaptor.setTaskImport(taskImport);
                importApis.put(mtImportAdaptor, ImporterSubTask.IMPORT_DIR_PATH + "MTImportConfig.xml");
                return importApis;
            }
        }
        // Used for non-adaptor runs and for non-Java adaptors, whose native module was already
        // written into the config by generateConfigFiles.
        importApis.put(MtImportExportApiProxy.getInstance(MtImportMainApi.class.getSimpleName()), ImporterSubTask.IMPORT_DIR_PATH + "MTImportConfig.xml");
        return importApis;
    }
    
    /**
     * get template path
     * @return
     */
    @Override
    public String getImportTemplatePath() {
        // Null in adaptor mode and before copySourceFile has run.
        return savedTemplatePath;
    }
    
    /**
     * get import data type
     * @return
     */
    @Override
    public String getImportDataType() {
        // The comma-joined import types built by initDataType.
        return importDataType;
    }

    /**
     * get import type folder map
     * @return
     */
    @Override
    public Map<String, ImportExportContentInfoDto> getImportTypeFolderMap() {
        // Keyed by scale-key type; for repeated keys it holds the last content info that
        // initDataType saw.
        return dataTypeMap;
    }

    @Override
    public void updateImportTask() {
        // The file time is stored as the new version only when file-change triggering is on, so
        // the next needDoImport compares against it.
        if(OnOffEnum.ON.value().equals(taskImport.getIsTriggerByFileChange())){
            taskImport.setSourceDatafileVersion(lastModifiedTime);
        }
    }

}
