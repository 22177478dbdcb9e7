/*
 * Prepares an import from a folder of device XML files. It sorts the requested content types into
 * three groups (config and preset-key, ordinary data, transaction log), copies the matching source
 * files into a backup folder, writes one import configuration XML per group, and pairs each of
 * those files with the import API that consumes it. initDataType fills dataTypeMap and the
 * comma-separated type lists. copySourceFile reads those lists and records which config file it
 * copied, and generateConfigFiles reads that name, so the calls must run in this order. Each step
 * reports failure by marking the shared importResult and returning it rather than throwing.
 */
package com.mt.mtstar.task.group.importer;

import com.mt.mtstar.common.constant.DataTypeEnum;
import com.mt.mtstar.common.constant.TaskResultDetailEnum;
import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.domain.business.ImportExportContentInfoDto;
import com.mt.mtstar.domain.entity.TaskImport;
import com.mt.mtstar.domain.importproxy.MTImportConfiguration;
import com.mt.mtstar.domain.importproxy.ObjectFactory;
import com.mt.mtstar.task.group.importer.adaptor.MTImportAdaptor;
import com.mt.mtstar.task.group.importer.api.MTImportCaesarApi;
import com.mt.mtstar.task.group.importer.api.MTImportCaesarConfigApi;
import com.mt.mtstar.task.group.importer.api.MTImportCaesarTransactionApi;
import com.mt.mtstar.task.group.importer.api.MtImportApi;
import com.mt.mtstar.task.group.importer.api.proxy.MtImportExportApiProxy;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.oxm.Marshaller;
import org.springframework.oxm.Unmarshaller;
import org.springframework.util.StringUtils;

/**
 * USB导入文件生成器
 */
public class ImportUsbFileGenerator extends AbstractImportFileGenerator implements ImportFileGenerator {

    private static final Logger logger = LoggerFactory.getLogger(ImportUsbFileGenerator.class);

    /**
     * Source file names, each joined directly onto the source folder path; ITEMDATA.XML carries
     * the ordinary data types, while the other four are candidates for the config or preset-key
     * source file.
     */
    private final static String DATA_FILE_NAME = "ITEMDATA.XML";

    private final static String CONFIG_FILE_NAME = "CONFIG.XML";

    private final static String KBDCONF_FILE_NAME = "KBDCONF.XML";

    private final static String PRESETPAGELIST_FILE_NAME = "PRESETPAGELIST.XML";

    private final static String PRESETPAGELIST_SS_FILE_NAME = "PRESETPAGELIST_SS.XML";

    /**
     * Names of the generated configuration files written into ImporterSubTask.IMPORT_DIR_PATH;
     * getImportApis pairs the config file with the config API, the transaction file with the
     * transaction API and the data file with the general API.
     */
    private final static String IMPORT_CONFIG_DATA = "MTImportConfigData.XML";

    private final static String IMPORT_CONFIG_TRANSACTION = "MTImportConfigTransaction.XML";

    private final static String IMPORT_CONFIG_CONFIG = "MTImportConfigConfig.XML";

    /**
     * Name of the config or preset-key source file copied last by copySourceFile; it stays null
     * when none was copied, and generateConfigFiles writes it into the config-group configuration.
     */
    private String configFileName;

    /**
     * The task is kept by the superclass; copySourceFile reads its source data folder path from
     * it.
     */
    public ImportUsbFileGenerator(TaskImport taskImport) {
        super(taskImport);
    }

    /**
     * Splits the requested contents into comma-separated lists: device-config and preset-key scale
     * key types go to configPskType, transaction-log is left out of both type lists, and every
     * other type goes to dataType, while importDataType joins the import type of every entry.
     * Example: a device-config entry X, an ordinary entry Y and a transaction-log entry Z give
     * configPskType "X", dataType "Y" and an importDataType built from all three entries' import
     * types. Any exception is only logged.
     */
    @Override
    protected void initDataType() {
        try {
            // 获取全部导入项目信息
            List<ImportExportContentInfoDto> contentList = this.getImportContentInfos();

            StringBuilder configPskBuilder = new StringBuilder();

            StringBuilder dataTypeBuilder = new StringBuilder();

            StringBuilder importDataTypeBuilder = new StringBuilder();

            for (ImportExportContentInfoDto importContentInfoDto : contentList) {
                // 导入配置信息时，设定导入配置对象
                if (importContentInfoDto.getImportScaleKeyType().equals(DataTypeEnum.DEVICE_CONFIG.scaleKeyType())
                        || importContentInfoDto.getImportScaleKeyType().equals(DataTypeEnum.PRESETKEY.scaleKeyType())) {
                    configPskBuilder.append(importContentInfoDto.getImportScaleKeyType()).append(",");
                } else if (!importContentInfoDto.getImportScaleKeyType().equals(DataTypeEnum.TRANSACTION_LOG.scaleKeyType())) {
                    dataTypeBuilder.append(importContentInfoDto.getImportScaleKeyType()).append(",");
                }
                importDataTypeBuilder.append(importContentInfoDto.getImportType()).append(",");
                // Each entry is also indexed by its scale key type; a repeated key replaces the
                // earlier entry in the map, though that type still appears twice in the lists.
                dataTypeMap.put(importContentInfoDto.getImportScaleKeyType(), importContentInfoDto);
            }

            // Drops the trailing comma, e.g. "X,Y," becomes "X,Y"; an empty builder is left empty.
            if (configPskBuilder.length() > 0) {
                configPskBuilder.deleteCharAt(configPskBuilder.length() - 1);
            }

            if (dataTypeBuilder.length() > 0) {
                dataTypeBuilder.deleteCharAt(dataTypeBuilder.length() - 1);
            }

            if (importDataTypeBuilder.length() > 0) {
                importDataTypeBuilder.deleteCharAt(importDataTypeBuilder.length() - 1);
            }

            // Assigned only after the loop finishes, so an exception inside it leaves the three
            // lists unchanged while dataTypeMap may already hold some of the entries.
            this.configPskType = configPskBuilder.toString();
            this.dataType = dataTypeBuilder.toString();
            this.importDataType = importDataTypeBuilder.toString();

        } catch (Exception e) {
            this.getLogger().error("error in init data type: " + e);
        }
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.mt.mtstar.task.group.importer.ImportFileGenerator#copySourceFile()
     */
    @Override
    public ImportFileGeneratorResult copySourceFile() {
        // Copies each source file the requested types need into the backup folder. It fails when
        // the source folder is missing, when any copy throws, or when no file was found at all.
        // The folder path is concatenated directly with file names, so it must already end with a
        // path separator.
        String sourceDataFolderPath = taskImport.getSourceDatafilePath();
        File sourceDataFolder = new File(sourceDataFolderPath);
        if (!sourceDataFolder.exists() || !sourceDataFolder.isDirectory()) {
            // The source folder must exist and be a directory, otherwise the failure is recorded
            // before anything is copied.
            this.importResult.setSucceed(false);
            this.importResult.setResult(TaskResultEnum.FAILED.value());
            this.importResult.setResultDetail(TaskResultDetailEnum.IMPORT_PARSER_SOURCE_FILEPATH_ERROR.value());
            return importResult;
        }
        // 保存路径
        String savedDataFolderPath = ImporterSubTask.IMPORT_DIR_PATH + "source"; // 加 source
                                                                                 // 只是为了区分文件夹
        File savedDataFoler = new File(savedDataFolderPath);

        // Set by any file that is found; if it stays false, the result is marked failed at the
        // end.
        boolean isHaveFile = false;

        // ITEMDATA.XML is only looked for when ordinary data types were requested, and its absence
        // is not an error by itself.
        if (!StringUtils.isEmpty(this.dataType)) {
            String sourceDataFilePath = sourceDataFolderPath + DATA_FILE_NAME;
            File sourceDataFile = new File(sourceDataFilePath);
            if (sourceDataFile.exists()) {
                isHaveFile = true;
                try {
                    FileUtils.copyFileToDirectory(sourceDataFile, savedDataFoler);
                } catch (IOException e) {
                    this.getLogger().error("error while copy import data files to backup folder: " + e);
                    this.importResult.setSucceed(false);
                    this.importResult.setResult(TaskResultEnum.FAILED.value());
                    this.importResult.setResultDetail(TaskResultDetailEnum.IMPORT_EXPORT_PARSER_BACKUP_ERROR.value());
                    return importResult;
                }
            }
        }
        // 确定psk信息和config信息的config文件是哪一个
        if (!StringUtils.isEmpty(this.configPskType)) {
            // The three preset-key candidates are copied only when preset-key was requested. Each
            // successful copy overwrites configFileName, so later checks win: if KBDCONF.XML and
            // CONFIG.XML both exist, both are copied and CONFIG.XML becomes the name used.
            String sourceConfigFilePath = sourceDataFolderPath + KBDCONF_FILE_NAME;
            File sourceConfigFile = new File(sourceConfigFilePath);
            if (dataTypeMap.containsKey(DataTypeEnum.PRESETKEY.scaleKeyType()) && sourceConfigFile.exists()) {
                isHaveFile = true;
                try {
                    FileUtils.copyFileToDirectory(sourceConfigFile, savedDataFoler);
                    configFileName = KBDCONF_FILE_NAME;
                } catch (IOException e) {
                    this.getLogger().error("error while copy import psk files to backup folder: " + e);
                    this.importResult.setSucceed(false);
                    this.importResult.setResult(TaskResultEnum.FAILED.value());
                    this.importResult.setResultDetail(TaskResultDetailEnum.IMPORT_EXPORT_PARSER_BACKUP_ERROR.value());
                    return importResult;
                }
            }

            sourceConfigFilePath = sourceDataFolderPath + PRESETPAGELIST_FILE_NAME;
            sourceConfigFile = new File(sourceConfigFilePath);
            if (dataTypeMap.containsKey(DataTypeEnum.PRESETKEY.scaleKeyType()) && sourceConfigFile.exists()) {
                isHaveFile = true;
                try {
                    FileUtils.copyFileToDirectory(sourceConfigFile, savedDataFoler);
                    configFileName = PRESETPAGELIST_FILE_NAME;
                } catch (IOException e) {
                    this.getLogger().error("error while copy import psk files to backup folder: " + e);
                    this.importResult.setSucceed(false);
                    this.importResult.setResult(TaskResultEnum.FAILED.value());
                    this.importResult.setResultDetail(TaskResultDetailEnum.IMPORT_EXPORT_PARSER_BACKUP_ERROR.value());
                    return importResult;
                }
            }
            sourceConfigFilePath = sourceDataFolderPath + PRESETPAGELIST_SS_FILE_NAME;
            sourceConfigFile = new File(sourceConfigFilePath);
            if (dataTypeMap.containsKey(DataTypeEnum.PRESETKEY.scaleKeyType()) && sourceConfigFile.exists()) {
                isHaveFile = true;
                try {
                    FileUtils.copyFileToDirectory(sourceConfigFile, savedDataFoler);
                    configFileName = PRESETPAGELIST_SS_FILE_NAME;
                } catch (IOException e) {
                    this.getLogger().error("error while copy import psk files to backup folder: " + e);
                    this.importResult.setSucceed(false);
                    this.importResult.setResult(TaskResultEnum.FAILED.value());
                    this.importResult.setResultDetail(TaskResultDetailEnum.IMPORT_EXPORT_PARSER_BACKUP_ERROR.value());
                    return importResult;
                }
            }

            // CONFIG.XML is checked whenever a config or preset-key type was requested, without
            // the preset-key condition applied to the three files above.
            sourceConfigFilePath = sourceDataFolderPath + CONFIG_FILE_NAME;
            sourceConfigFile = new File(sourceConfigFilePath);
            if (sourceConfigFile.exists()) {
                isHaveFile = true;
                try {
                    FileUtils.copyFileToDirectory(sourceConfigFile, savedDataFoler);
                    configFileName = CONFIG_FILE_NAME;
                } catch (IOException e) {
                    this.getLogger().error("error while copy import config files to backup folder: " + e);
                    this.importResult.setSucceed(false);
                    this.importResult.setResult(TaskResultEnum.FAILED.value());
                    this.importResult.setResultDetail(TaskResultDetailEnum.IMPORT_EXPORT_PARSER_BACKUP_ERROR.value());
                    return importResult;
                }
            }
        }

        // 判断全部File文件
        if (dataTypeMap.containsKey(DataTypeEnum.TRANSACTION_LOG.scaleKeyType())) {
            // Transaction files are whatever the shared helper selects with the "T" and ".XML"
            // arguments, so any number of them may be copied rather than one fixed name.
            Collection<File> transactionFiles = com.mt.mtstar.common.util.FileUtils.getFiles(sourceDataFolder, "T", ".XML");

            if (!transactionFiles.isEmpty()) {
                isHaveFile = true;
                // Transaction
                for (File file : transactionFiles) {
                    // 无内容的也作为 XML 来对待后面会报错，所以这里跳过
                    if (file.length() == 0) {
                        continue;
                    }
                    try {
                        FileUtils.copyFileToDirectory(file, savedDataFoler);
                    } catch (IOException e) {
                        this.getLogger().error("error while copy import transaction files to backup folder: " + e);
                        this.importResult.setSucceed(false);
                        this.importResult.setResult(TaskResultEnum.FAILED.value());
                        this.importResult.setResultDetail(TaskResultDetailEnum.IMPORT_EXPORT_PARSER_BACKUP_ERROR.value());
                        return importResult;
                    }
                }
            }

        }

        if (!isHaveFile) {
            // 没有拷贝任何导入文件，导入失败
            this.importResult.setSucceed(false);
            this.importResult.setResult(TaskResultEnum.FAILED.value());
            this.importResult.setResultDetail(TaskResultDetailEnum.IMPORT_EXPORT_GET_DATA_FILE_ERROR.value());
        }

        return importResult;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.mt.mtstar.task.group.importer.ImportFileGenerator#needDoImport()
     */
    @Override
    public ImportFileGeneratorResult needDoImport() {
        // Adds no check of its own; the result reflects whatever earlier steps recorded.
        return this.importResult;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.mt.mtstar.task.group.importer.ImportFileGenerator#checkSaveSourceFile()
     */
    @Override
    public boolean checkSaveSourceFile() {
        // 只是简单导入，没有潜在风险
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.mt.mtstar.task.group.importer.ImportFileGenerator#checkDeleteSourceFile()
     */
    @Override
    public boolean checkDeleteSourceFile() {
        // Returns true unconditionally, as checkSaveSourceFile does.
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.mt.mtstar.task.group.importer.ImportFileGenerator#generateConfigFiles(org.springframework.oxm.Marshaller)
     */
    @Override
    public ImportFileGeneratorResult generateConfigFiles(Marshaller marshaller) {
        // Builds one configuration per requested group and marshals each into its own UTF-8 file
        // under ImporterSubTask.IMPORT_DIR_PATH. The config one carries configPskType and
        // configFileName, the transaction one has an empty data type and file name, and the data
        // one carries dataType and ITEMDATA.XML. When no group is requested, no file is written
        // and the result is left unchanged.
        try {
            // 创建配置文件映射，key=配置文件名，value=配置内容
            Map<String, MTImportConfiguration> configurationMap = new HashMap<>();
            ObjectFactory objectFactory = new ObjectFactory();

            // 导入配置
            if (!StringUtils.isEmpty(configPskType)) {
                MTImportConfiguration configConfiguration = getImportConfiguration(objectFactory);
                configConfiguration.setDataType(configPskType);
                configConfiguration.setSourceDataFileName(configFileName);
                configurationMap.put(IMPORT_CONFIG_CONFIG, configConfiguration);
            }

            // 如果包含transactionLog，添加transaction类型
            if (dataTypeMap.containsKey(DataTypeEnum.TRANSACTION_LOG.scaleKeyType())) {
                MTImportConfiguration transactionConfiguration = getImportConfiguration(objectFactory);
                transactionConfiguration.setDataType("");
                transactionConfiguration.setSourceDataFileName("");
                configurationMap.put(IMPORT_CONFIG_TRANSACTION, transactionConfiguration);
            }

            if (!StringUtils.isEmpty(dataType)) {
                MTImportConfiguration configuration = getImportConfiguration(objectFactory);
                configuration.setDataType(dataType);
                configuration.setSourceDataFileName(DATA_FILE_NAME);
                configurationMap.put(IMPORT_CONFIG_DATA, configuration);
            }

            // Declared outside the loop so the finally block can close a writer left open when
            // marshalling throws; it is reset to null after each normal close so the finally block
            // does not close it again.
            Writer writer = null;
            try {
                // HashMap order is unspecified, so the files may be written in any order, and a
                // failure stops the loop before the remaining files.
                for (Map.Entry<String, MTImportConfiguration> mtImportConfiguration : configurationMap.entrySet()) {
                    File f = com.mt.mtstar.common.util.FileUtils.createFile(new File(ImporterSubTask.IMPORT_DIR_PATH + mtImportConfiguration.getKey()));
                    writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f), "UTF-8"));
                    marshaller.marshal(mtImportConfiguration.getValue(), new StreamResult(writer));
                    // 每个配置文件写完即关闭
                    writer.close();
                    writer = null;
                }
            } catch (Exception e) {
                logger.error("error in creating import config file" + e);
                this.importResult.setSucceed(false);
                this.importResult.setResult(TaskResultEnum.FAILED.value());
                this.importResult.setResultDetail(TaskResultDetailEnum.IMPORT_EXPORT_PARSER_LOAD_CONFIGURATION_ERROR.value());
            } finally {
                if (writer != null) {
                    writer.close();
                }
            }

        } catch (Exception e) {
            // Reached when building the configurations fails or when the close in the finally
            // block throws an IOException.
            logger.error("error in creating import config file" + e);
            this.importResult.setSucceed(false);
            this.importResult.setResult(TaskResultEnum.FAILED.value());
            this.importResult.setResultDetail(TaskResultDetailEnum.IMPORT_EXPORT_PARSER_LOAD_CONFIGURATION_ERROR.value());
        }

        return importResult;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.mt.mtstar.task.group.importer.ImportFileGenerator#getXmlCount()
     */
    @Override
    public ImportFileGeneratorResult getXmlCount(Unmarshaller unmarshaller, Marshaller marshaller) {
        // 未实现，直接返回实现类中的导入结果
        return this.importResult;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.mt.mtstar.task.group.importer.ImportFileGenerator#getImportApis()
     */
    @Override
    public Map<MtImportApi, String> getImportApis(Map<String, MTImportAdaptor> importAdaptorMap) {
        // Keyed by API, and the three proxies are fetched once below, so there are at most three
        // entries however many types were requested; each type maps its group's API to the file
        // generated for that group.
        Map<MtImportApi, String> importApis = new HashMap<>();

        // Each proxy is looked up by the simple class name of one of the three Caesar API classes.
        MtImportApi configApi = MtImportExportApiProxy.getInstance(MTImportCaesarConfigApi.class.getSimpleName());
        MtImportApi transactionApi = MtImportExportApiProxy.getInstance(MTImportCaesarTransactionApi.class.getSimpleName());
        MtImportApi importApi = MtImportExportApiProxy.getInstance(MTImportCaesarApi.class.getSimpleName());

        for (Map.Entry<String, ImportExportContentInfoDto> dataType : dataTypeMap.entrySet()) {
            if (dataType.getKey().equals(DataTypeEnum.DEVICE_CONFIG.scaleKeyType()) || dataType.getKey().equals(DataTypeEnum.PRESETKEY.scaleKeyType())) {
                importApis.put(configApi, ImporterSubTask.IMPORT_DIR_PATH + IMPORT_CONFIG_CONFIG);
            } else if (dataType.getKey().equals(DataTypeEnum.TRANSACTION_LOG.scaleKeyType())) {
                importApis.put(transactionApi, ImporterSubTask.IMPORT_DIR_PATH + IMPORT_CONFIG_TRANSACTION);
            } else {
                importApis.put(importApi, ImporterSubTask.IMPORT_DIR_PATH + IMPORT_CONFIG_DATA);
            }
        }

        return importApis;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.mt.mtstar.task.group.importer.ImportFileGenerator#getImportTemplatePath()
     */
    @Override
    public String getImportTemplatePath() {
        // usb导入不需要考虑csv的模板，返回空
        return "";
    }

    @Override
    public Map<String, ImportExportContentInfoDto> getImportTypeFolderMap() {
        // Returns the same map initDataType fills, not a copy, so changes made by a caller reach
        // this generator.
        return this.dataTypeMap;
    }

    @Override
    public String getImportDataType() {
        // The comma-separated import types of all requested contents, transaction log included.
        return this.importDataType;
    }

    @Override
    public void updateImportTask() {
        // 没有需要更新的信息
    }

}
