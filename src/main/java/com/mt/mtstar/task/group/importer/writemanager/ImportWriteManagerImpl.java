/*
 * Writes an import task's parsed XML files into the database, one data type at a time, and reports
 * progress and results over JMS. doWrite walks the type-to-folder map from the ImportWriteParam.
 * For each type it unmarshals the matching files into Data and hands them to the BatchWriter
 * registered under the type key. That writer then converts, stages and inserts the rows,
 * reconciles them against the target folder and moves them into it. A shared volatile cancel flag
 * is checked between these steps. changeProgress, fail and sendUpdate turn each step into a status
 * update, and the flag is reset when doWrite returns.
 */
package com.mt.mtstar.task.group.importer.writemanager;

import com.mt.mtstar.common.constant.DataTypeEnum;
import com.mt.mtstar.common.constant.TaskResultDetailEnum;
import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.common.util.CheckUtils;
import com.mt.mtstar.common.util.DateUtils;
import com.mt.mtstar.common.util.FileUtils;
import com.mt.mtstar.common.util.jms.JmsSender;
import com.mt.mtstar.domain.business.FilterFieldInfoDto;
import com.mt.mtstar.domain.business.ImportExportContentInfoDto;
import com.mt.mtstar.domain.business.ImportInfoDto;
import com.mt.mtstar.domain.entity.ImportTransType;
import com.mt.mtstar.domain.entity.PskKeyboardType;
import com.mt.mtstar.domain.entity.ScaleType;
import com.mt.mtstar.domain.entity.Task;
import com.mt.mtstar.domain.filter.CommonFilter;
import com.mt.mtstar.domain.jms.ImportStatusBean;
import com.mt.mtstar.domain.jms.ImportWriteStatusBean;
import com.mt.mtstar.domain.jms.TaskExecBean;
import com.mt.mtstar.domain.scaleproxy.ConfigValue;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.ExtraText;
import com.mt.mtstar.domain.scaleproxy.Item;
import com.mt.mtstar.service.basicdata.DataFolderService;
import com.mt.mtstar.service.basicdata.PskKeyboardTypeService;
import com.mt.mtstar.service.device.ScaleTypeService;
import com.mt.mtstar.service.system.ImportTransTypeService;
import com.mt.mtstar.service.task.TaskService;
import com.mt.mtstar.task.batchwriter.BatchWriter;
import com.mt.mtstar.task.group.importer.ImportWriteParam;
import com.mt.mtstar.task.group.importer.ImporterSubTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.xml.transform.stream.StreamSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.oxm.Unmarshaller;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * Spring bean that other code looks up by this name; unlike the writers it uses, it keeps no
 * per-import state in fields except the cancel flag.
 */
@Component("standardImportWriteManager")
public class ImportWriteManagerImpl implements ImportWriteManager {

    private final static Logger logger = LoggerFactory.getLogger(ImportWriteManagerImpl.class);

    @Resource
    protected ImportTransTypeService importTransTypeService;

    @Resource
    protected DataFolderService dataFolderService;

    /**
     * BatchWriters keyed by the same string as the keys of importTypeFolderMap; doWrite stops the
     * whole import when a key has no entry here.
     */
    @Resource
    protected Map<String, BatchWriter> batchWriterMap;

    @Resource
    private JmsSender jmsSender;

    /**
     * Turns each parsed XML file into a scaleproxy Data object; every unmarshal result in doWrite
     * is cast to Data.
     */
    @Resource(name = "jaxb2Marshaller")
    protected Unmarshaller unmarshaller;

    @Resource
    private ScaleTypeService scaleTypeService;
    
    @Resource
    private PskKeyboardTypeService pskKeyboardTypeService;

    @Resource
    protected TaskService taskService;
    
    /**
     * Set from another thread through cancel() and polled by doWrite between write steps; volatile
     * so the running write sees the change without locking.
     */
    protected volatile boolean isCancelled = false;
    
    /**
     * Returns a status bean whose result is FAILED with a detail code on any early stop, otherwise
     * SUCCESSFUL unless a scale type mismatch already set FAILED; per-type outcomes go into its
     * writeStatusList in map iteration order.
     */
    @Override
    public ImportStatusBean doWrite(ImportWriteParam importWriteParam) {
        ImportStatusBean statusBean = new ImportStatusBean();
        statusBean.setId(importWriteParam.getTaskId());

        TaskExecBean taskExecBean = importWriteParam.getTaskExecBean();

        // 处理目标目录xml文件
        String destDir = ImporterSubTask.IMPORT_DIR_PATH + "parsed";
        // All parsed XML files of every type; their count is the starting progress denominator
        // fTotal, even for files that no type key later matches.
        Collection<File> files = FileUtils.getFiles(destDir, ".xml");
        if (files.isEmpty()) {
            logger.error("No parsed xml file found in " + destDir);
            fail(statusBean, null, TaskResultDetailEnum.IMPORT_NO_DEST_FILE, taskExecBean);
            return statusBean;
        }

        // A cancel that arrives before any type is touched fails the task with no per-type status.
        if (isCancelled) {
            fail(statusBean, null, TaskResultDetailEnum.IMPORT_CANCEL_WRITE_DATABASE, taskExecBean);
            return statusBean;
        }
        // One timestamp shared by every type and file, so conversion, backup, getRealUpdateCount
        // and the ImportInfoDto version all refer to the same instant.
        Date now = new Date();
        int fTotal = files.size();
        int fCount = 0;
        ImportWriteStatusBean writeStatusBean = null;
        // Declared outside the loop so the finally block can clear the cache of whichever writer
        // was last in use.
        BatchWriter writer = null;

        try {
            // The map key selects the writer and the file name filter, while the value's
            // importType is the data type passed to services and compared with DataTypeEnum.
            for (Map.Entry<String, ImportExportContentInfoDto> entry : importWriteParam.getImportTypeFolderMap().entrySet()) {
                String dataType = entry.getValue().getImportType();
                // Target folder number for this type; 0 skips the data folder existence check
                // below.
                int folderNo = CheckUtils.checkInteger(entry.getValue().getFolderNo());
                writer = batchWriterMap.get(entry.getKey());
                if (writer == null) {
                    logger.error("No BatchWriter found with import data type : " + entry.getKey());
                    fail(statusBean, null, TaskResultDetailEnum.IMPORT_NO_TARGET_WRITER, taskExecBean);
                    // 直接返回失败
                    return statusBean;
                }

                // The per-type status is registered before the file lookup, so a type with no
                // files still appears in the list as FAILED. The continue below leaves the overall
                // result able to end SUCCESSFUL.
                writeStatusBean = new ImportWriteStatusBean();
                writeStatusBean.setImportType(dataType);
                statusBean.getWriteStatusList().add(writeStatusBean);
                
                Collection<File> destDataFiles = FileUtils.getFiles(destDir, entry.getKey(), ".xml");

                if (destDataFiles.isEmpty()) {
                    writeStatusBean.setResult(TaskResultEnum.FAILED.value());
                    writeStatusBean.setResultDetail(TaskResultDetailEnum.IMPORT_NO_TARGET_DEST_FILE.value());
                    logger.warn("No parsed xml file found for " + entry.getKey());
                    continue;
                }

                // Supplies the table name and the comma-separated primary key fields used by the
                // delete, merge and count steps; without it the whole import fails.
                ImportTransType importTransType = importTransTypeService.find(dataType);
                if (importTransType == null) {
                    logger.error("No database table found with import data type : " + entry.getKey());
                    fail(statusBean, writeStatusBean, TaskResultDetailEnum.IMPORT_NO_FIELD_NAME, taskExecBean);
                    // 直接返回失败
                    return statusBean;
                }

                CommonFilter filter = new CommonFilter();
                
                filter.getFilterFieldList().add(FilterFieldInfoDto.buildValueField("folderNo", 1,
                        folderNo, 0));
                filter.getFilterFieldList().add(FilterFieldInfoDto.buildValueField("contentType", 4,
                        dataType, 0));
                if (folderNo != 0 && !dataFolderService.exist(filter)) {
                    fail(statusBean, writeStatusBean, TaskResultDetailEnum.IMPORT_NO_TARGET_DATA_FOLDER, taskExecBean);
                    // 直接返回失败
                    return statusBean;
                }

                // i counts files finished for this type, so the delete-all step runs only before
                // the first one; builder joins the deleted-row strings returned for every file of
                // the type.
                int i = 0;
                StringBuilder builder = new StringBuilder();
                List<File> destDataFileList = new ArrayList<>(destDataFiles);
                List<ConfigValue> configValues = new ArrayList<>();
                List<Item> items = new ArrayList<>();
                List<ExtraText> extraTexts = new ArrayList<>();
                
                //如果：
                //A、导入设备配置数据
                //B、勾选增量导入
                //并且有多个数据文件时，只导入第一个文件，其余文件不单独导入到数据库
                if(DataTypeEnum.DEVICE_CONFIG.value().equals(dataType)||importWriteParam.isImportDiff()){
                    // Only one file of this type will be written, so the progress total drops by
                    // the rest, e.g. 6 parsed files with 3 for this type gives 6 - 3 + 1 = 4.
                    fTotal = fTotal - destDataFileList.size() + 1;
                    //跳过导入的文件，把其中的configvalue、item和extraText收集起来
                    if(destDataFileList.size()>1){
                        // Walks from the last index down to 1 so each remove leaves lower indexes
                        // in place; index 0 stays as the single file to write, with the others'
                        // config values, items and extra texts saved for it.
                        for(int j=destDataFileList.size()-1;j>0;j--){
                            Data data = (Data) unmarshaller.unmarshal(new StreamSource(destDataFileList.get(j)));
                            configValues.addAll(data.getConfigValue());
                            items.addAll(data.getItem());
                            extraTexts.addAll(data.getExtraText());
                            destDataFileList.remove(j);
                        }
                    }

                }
                
                
                //如果是导入门店预设按键数据文件的时候，需要判断文件中是否拆分出了设备配置数据文件
                //如果有，要把设备配置数据文件中的内容configvalue的值，补充到预设按键临时化的数据表中
                if (DataTypeEnum.PRESETKEY.value().equals(dataType)) {
                    // Config values from every device configuration file in the parsed folder are
                    // appended for the preset key type, whether or not the device config type is
                    // also in the map.
                    Collection<File> configDataFiles = FileUtils.getFiles(destDir, DataTypeEnum.DEVICE_CONFIG.scaleKeyType(), ".xml");
                    if (! configDataFiles.isEmpty()) {
                        for(File file:configDataFiles){
                          Data data = (Data) unmarshaller.unmarshal(new StreamSource(file));
                          configValues.addAll(data.getConfigValue());
                        }
                    }
                }

                // Set when a device config file names a scale type other than the one chosen for
                // this entry; it ends the file loop for this type only.
                boolean isScaleTypeNotMatch = false;
                for (File dataFile : destDataFileList) {

                    // Incremented before any work so calcPercent's fCount - 1 counts only files
                    // already finished.
                    ++ fCount;

                    Data data = (Data) unmarshaller.unmarshal(new StreamSource(dataFile));
                    
                    //如果是增量，把之前的item列表补到要写入数据库的数据中
                    if(importWriteParam.isImportDiff()){
                        // Items and extra texts from the files dropped above are appended to the
                        // one remaining file, so a diff import still writes all of them in one
                        // batch.
                        data.getItem().addAll(items);
                        data.getExtraText().addAll(extraTexts);
                    }

                    // 如果是导入门店设备配置文件的时候，
                    // 需要判断门店设备配置文件中记载的秤类型ID是否和用户指定的秤类型ID相匹配
                    // 不能匹配的情况下，标记失败并停止导入该类型的数据。
                    List<Object> importArgs = new ArrayList<>();
                   
                    // importArgs is built in a fixed order read by the writer: keyboard type id
                    // then keyboard name for preset keys; scale type id, region, LPS/TPS and chain
                    // store flag for device config; 0 then creator for PLU.
                    if ((DataTypeEnum.DEVICE_CONFIG.value().equals(dataType)) || DataTypeEnum.PRESETKEY.value().equals(dataType)) {
                        
                        data.getConfigValue().addAll(configValues);
                      
                        // Scans the merged config values and stops at the first entry whose name
                        // matches the current type; an unmatched name is skipped, so a missing
                        // entry leaves importArgs without the lookup result.
                        for (ConfigValue configValue : data.getConfigValue()) {
                            if ("Keyboard.Name".equals(configValue.getName())
                                    && DataTypeEnum.PRESETKEY.value().equals(dataType)) {
                                // 配置中的键盘名称
                                String typeName = configValue.getValue();
                                
                                //查询出该秤类型的所有电子秤按键名称
                                CommonFilter commonFilter = new CommonFilter();
                              
                                commonFilter.addExact("scaleTypeName", typeName);
                                
                                List<PskKeyboardType> pskKeyboardTypes = pskKeyboardTypeService.list(commonFilter, null);
                                
                                // When no keyboard type has that name, no id is added and the
                                // preset key name becomes the first argument instead of the
                                // second.
                                if(pskKeyboardTypes.size()>0) {
                                    String keyboardTypeId = pskKeyboardTypes.get(0).getId();
                                    
                                    importArgs.add(keyboardTypeId);
                                }
 
                                break;
                            }
                            
                            if ("Platform.DeviceType".equals(configValue.getName())
                                    && DataTypeEnum.DEVICE_CONFIG.value().equals(dataType)) {
                                // 从设备配置文件中导入的秤类型
                                String scaleType = configValue.getValue();
                                CommonFilter commonFilter = new CommonFilter();
                                commonFilter.addExact("scalekeyType", scaleType);
                                
                                List<ScaleType> scaleTypes = scaleTypeService.list(commonFilter, null);
                                // An unknown scale key type adds nothing to importArgs and causes
                                // no mismatch; only a found type whose id differs from the chosen
                                // one stops this type.
                                if(scaleTypes.size()>0) {
                                    String scaleTypeId = scaleTypes.get(0).getId();
                                    // The scale type from the file must equal the one the user
                                    // chose. Otherwise this type stops without writing, and the
                                    // overall result is marked failed too. The other types still
                                    // run, and the overall result stays failed.
                                    if (!scaleTypeId.equals(entry.getValue().getScaleType())) {
                                        writeStatusBean.setResult(TaskResultEnum.FAILED.value());
                                        writeStatusBean.setResultDetail(TaskResultDetailEnum.IMPORT_SCALE_TYPE_NOT_MATCH_ERROR.value());
                                        // 秤类型不匹配，标记失败
                                        statusBean.setResult(TaskResultEnum.FAILED.value());
                                        statusBean.setResultDetail(TaskResultDetailEnum.IMPORT_SCALE_TYPE_NOT_MATCH_ERROR.value());
                                        isScaleTypeNotMatch = true;
                                        break;
                                    } else {
                                        importArgs.add(scaleTypeId);//秤类型
                                        importArgs.add(entry.getValue().getRegionInfo());//地域
                                        importArgs.add(entry.getValue().getLpsTps());//LPS TPS
                                        importArgs.add(entry.getValue().getOpenmarketChainstore());//招商连锁
                                       
                                    }
                                }
                                // Only the first Platform.DeviceType entry is considered, whether
                                // or not its scale type was found.
                                break;
                            }
                        } 
                    }
                    // Leaves the file loop with nothing written for this type. The code after the
                    // loop still runs for it, so getRealUpdateCount is called and an ImportInfoDto
                    // is still added.
                    if (isScaleTypeNotMatch) {
                        break;
                    }
                    
                    // The task's creator is looked up once per file; it is passed in the PLU
                    // arguments and to touchFolder as the folder's last editor.
                    String creator = taskService.find(importWriteParam.getTaskId()).getCreator();
                    if (DataTypeEnum.PLU.value().equals(dataType)) {
                        importArgs.add(0);
                        importArgs.add(creator);
                    }
                    if (DataTypeEnum.PRESETKEY.value().equals(dataType)) {
                        importArgs.add(entry.getValue().getPskKeyboardName());//按键名称
                    }
                    // Each file reports progress at fixed stages 10, 25, 40, 50, 75 and 100 within
                    // its share of the write, with a cancel check after most stages.
                    changeProgress(statusBean, taskExecBean, 10, fCount, fTotal);
                    
                    if (isCancelled) {
                        fail(statusBean, writeStatusBean, TaskResultDetailEnum.IMPORT_CANCEL_WRITE_DATABASE, taskExecBean);
                        return statusBean;
                    }
                    
                    // Converts the Data into the writer's rows using working folder numbers -999
                    // and -998; later steps move -999 into the target folder and compare -998
                    // against it. The returned count is the number of rows expected.
                    int count = writer.convertFromProxy(data, now, -999, -998, importArgs);
                    String importAdaptorModule = importWriteParam.getImportAdaptorModule();
                    
                    changeProgress(statusBean, taskExecBean, 25, fCount, fTotal);
                    
                    if (isCancelled) {
                        fail(statusBean, writeStatusBean, TaskResultDetailEnum.IMPORT_CANCEL_WRITE_DATABASE, taskExecBean);
                        return statusBean;
                    }
                    
                    // Both working folder numbers are emptied before batchCreate inserts the
                    // converted rows.
                    writer.deleteByFolder(-999,null);
                    writer.deleteByFolder(-998,null);

                    changeProgress(statusBean, taskExecBean, 40, fCount, fTotal);
                    
                    if (isCancelled) {
                        fail(statusBean, writeStatusBean, TaskResultDetailEnum.IMPORT_CANCEL_WRITE_DATABASE, taskExecBean);
                        return statusBean;
                    }
                    
                    // Number of rows actually inserted; it may be lower than count.
                    int realCount = writer.batchCreate();
                    
                    if (importWriteParam.isImportDiff()) {
                        // For diff imports the rows are also copied into a backup under this type,
                        // folder and timestamp; importChangedDataFromBackup reads them later.
                        writer.batchCreateBackup(dataType, folderNo, now);
                    }
                    
                    // The shortfall is added to the type's delete count, e.g. count 120 and
                    // realCount 115 add 5.
                    if (count != realCount) { // 有数据未插入成功，记录差额
                        int deleteCount = writeStatusBean.getWriteDeleteSuccessCount();
                        deleteCount += count - realCount;
                        writeStatusBean.setWriteDeleteSuccessCount(deleteCount);
                    }

                    changeProgress(statusBean, taskExecBean, 50, fCount, fTotal);
                    
                    if (isCancelled) {
                        fail(statusBean, writeStatusBean, TaskResultDetailEnum.IMPORT_CANCEL_WRITE_DATABASE, taskExecBean);
                        return statusBean;
                    }
                    // 删除目标文件夹内的全部在Parsed文件内存在的数据，除了在当前隔离文件夹内存在的
                    
                    if (i == 0 && importWriteParam.isDeleteAllBeforeSave()) {
                        // Only before the first file of the type, so later files of the same type
                        // do not erase what earlier ones wrote; importArgs lets the writer narrow
                        // the delete.
                        writer.deleteByFolder(folderNo,importArgs);
                    }
                    // Key columns for matching imported rows against the target folder's rows in
                    // the intersect, backup and merge steps.
                    String[] keyFieldArray = StringUtils
                            .commaDelimitedListToStringArray(importTransType.getPkFields());
                    String deleted = "";
                    writer.deleteByAdaptor(importAdaptorModule,folderNo);
                    // Removes target-folder rows that also appear in working folder -998 and
                    // returns a description of them, which is saved as the ImportInfoDto
                    // dataToDelete.
                    deleted = writer.deleteIntersectedByFolder(importTransType.getTableName(), new ArrayList<String>(
                            Arrays.asList(keyFieldArray)), -998, folderNo);
                    // A separator goes in only when both sides are non-empty, e.g. "a" then "b"
                    // gives "a;b", while "a" then "" stays "a".
                    if (builder.length() > 0 && deleted.length() > 0) {
                        builder.append(";");
                    }
                    builder.append(deleted);

                    if (importWriteParam.isImportDiff()) {
                        // 从备份中导入有变化的数据
                        deleted = writer.importChangedDataFromBackup(dataType, folderNo, now,
                                importTransType.getTableName(), new ArrayList<String>(Arrays.asList(keyFieldArray)),
                                -999);
                        if (builder.length() > 0 && deleted.length() > 0) {
                            builder.append(";");
                        }
                        builder.append(deleted);
                    }

                    // Moves the rows staged under -999 into the real target folder.
                    writer.changeIsolatedFolderNo(-999, folderNo);

                    changeProgress(statusBean, taskExecBean, 75, fCount, fTotal);
                    
                    if (isCancelled) {
                        fail(statusBean, writeStatusBean, TaskResultDetailEnum.IMPORT_CANCEL_WRITE_DATABASE, taskExecBean);
                        return statusBean;
                    }
                    // 把在原有文件夹内的部分字段来填充本次导入的商品
                    writer.mergeFieldsByFolder(importTransType.getTableName(), new ArrayList<String>(Arrays
                            .asList(keyFieldArray)), -999, folderNo);

                    // The per-type count adds up realCount across files here and is replaced after
                    // the loop by getRealUpdateCount; the overall count starts null and is set on
                    // the first file written.
                    writeStatusBean.setWriteSuccessCount(writeStatusBean.getWriteSuccessCount() + realCount);

                    if (statusBean.getWriteSuccessCount() == null) {
                        statusBean.setWriteSuccessCount(realCount);
                    } else {
                        statusBean.setWriteSuccessCount(statusBean.getWriteSuccessCount() + realCount);
                    }

                    changeProgress(statusBean, taskExecBean, 100, fCount, fTotal);
                    
                    // 处理文件夹最近编辑人及最近编辑时间
                    writer.touchFolder(dataType, folderNo, creator);
                    // Runs after touchFolder has stamped the folder with the creator, and before
                    // the per-file cache clear.
                    writer.postBatchWrite(importWriteParam);

                    // Cleared after every file so cached state does not carry into the next file
                    // or type.
                    writer.clearCache();
                    
                    if (isCancelled) {
                        fail(statusBean, writeStatusBean, TaskResultDetailEnum.IMPORT_CANCEL_WRITE_DATABASE, taskExecBean);
                        return statusBean;
                    }
                    ++ i;
                }
                // Lets the writer recompute the type's success count from the table, folder and
                // import timestamp, starting from the summed realCount.
                writeStatusBean.setWriteSuccessCount(writer.getRealUpdateCount(folderNo, importTransType.getTableName(),
                        now, writeStatusBean.getWriteSuccessCount()));
                // Records what this type wrote for the caller: data type, folder, the import time
                // as version, and the joined deleted-row strings.
                ImportInfoDto importInfo = new ImportInfoDto();
                importInfo.setDataType(dataType);
                importInfo.setFolderNo(folderNo);
                importInfo.setVersion(DateUtils.date2String(now));
                importInfo.setDataToDelete(builder.toString());
                importWriteParam.getImportInfoList().add(importInfo);
            }
            // Reached only when no type returned early. A scale type mismatch on one type keeps
            // the overall result FAILED with its detail.
            statusBean.setWriteProgress(100);
            // Keeps a FAILED result set earlier by a scale type mismatch; a type skipped for
            // having no files does not block SUCCESSFUL.
            if (!TaskResultEnum.FAILED.value().equals(statusBean.getResult())) {
                statusBean.setResult(TaskResultEnum.SUCCESSFUL.value());
            }

        } catch (Exception e) {
            // Any exception from unmarshalling, services or the writer fails the task with a
            // database write error and marks the type that was in progress, if any.
            logger.error("Exception while importing.", e);
            fail(statusBean, writeStatusBean, TaskResultDetailEnum.IMPORT_WRITE_DATABASE_ERROR, taskExecBean);
            return statusBean;
        } finally {
            // Runs on every return path so a cancel meant for this run does not leak into the next
            // doWrite call on this shared bean.
            isCancelled = false;
            if (writer != null) {
                writer.clearCache();
            }
        }
        return statusBean;
    }

    /**
     * Sets the write-phase percent on the status bean, then maps it into the whole task's
     * progress. The parse phase's PARSE_PERCENT share comes first and the write percent is scaled
     * into the WRITE_PERCENT share.
     */
    protected void changeProgress(ImportStatusBean statusBean, TaskExecBean taskExecBean, int basePercent, int fCount, int fTotal) {
        int writeProgress = calcPercent(basePercent, fCount, fTotal);
        statusBean.setWriteProgress(writeProgress); 
        // 写库进度映射到整体进度的40%~100%区间
        int totalProgress = ImporterSubTask.PARSE_PERCENT + writeProgress * ImporterSubTask.WRITE_PERCENT / 100;
        
        sendUpdate(statusBean, taskExecBean, totalProgress);
    }
    
    /**
     * Integer share of the write done: finished files count 100 each, plus the current stage,
     * divided by the total, e.g. stage 25 on file 2 of 4 gives (25 + 100) / 4 = 31.
     */
    private int calcPercent(int basePercent, int fCount, int fTotal) {
        return (basePercent + (100 * (fCount - 1))) / fTotal;
    }

    /**
     * Only sets the flag; doWrite notices it at its next check and fails with the cancel detail.
     */
    @Override
    public void cancel() {
        isCancelled = true;

    }

    /**
     * Marks the task FAILED with the given detail, and the current type too when a per-type bean
     * is passed. It sends a final update at 100 and clears the cancel flag, leaving an earlier
     * write progress in place or 0 if none was set.
     */
    protected void fail(ImportStatusBean statusBean, ImportWriteStatusBean writeStatusBean, TaskResultDetailEnum resultDetail,
            TaskExecBean taskExecBean) {
        if (statusBean.getWriteProgress() == null) {
            statusBean.setWriteProgress(0);
        }
        statusBean.setResult(TaskResultEnum.FAILED.value());
        statusBean.setResultDetail(resultDetail.value());

        if (writeStatusBean != null) {
            writeStatusBean.setResult(TaskResultEnum.FAILED.value());
            writeStatusBean.setResultDetail(resultDetail.value());
        }
        sendUpdate(statusBean, taskExecBean, 100);
        isCancelled = false;
    }

    /**
     * Without a task exec bean the whole status bean is sent and execProgress is unused; with one,
     * only its progress is updated and it is sent instead.
     */
    protected void sendUpdate(ImportStatusBean statusBean, TaskExecBean taskExecBean, int execProgress) {
        if (taskExecBean == null) {
            jmsSender.sendImportUpdated(statusBean);
        } else {
            taskExecBean.setProgress(execProgress);
            jmsSender.sendTaskExecUpdated(taskExecBean);
        }
    }

    /**
     * Plain accessors for the cancel flag, alongside cancel().
     */
    public boolean isCancelled() {
        return isCancelled;
    }

    public void setCancelled(boolean isCancelled) {
        this.isCancelled = isCancelled;
    }
}
