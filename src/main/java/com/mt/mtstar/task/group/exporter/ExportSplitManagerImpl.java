/*
 * Runs the split phase of an export. It loads the requested data from the scale data services,
 * converts it in batches to proxy Data objects, and marshals each batch to its own XML file in the
 * parsed folder. ExportParseManagerImpl later lists and watches that folder for files of
 * EXPORT_SPLIT_FILE_TYPE. Batches are first collected in a map keyed by scale key type plus batch
 * number, then written one by one, with split progress moving from 10 to 100. The cancel set is
 * checked before and after loading, after each file and at the end; failures and cancels are
 * reported through fail.
 */
package com.mt.mtstar.task.group.exporter;

import com.mt.mtstar.common.constant.DataTypeEnum;
import com.mt.mtstar.common.constant.PskPageTypeEnum;
import com.mt.mtstar.common.constant.TaskResultDetailEnum;
import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.common.util.CheckUtils;
import com.mt.mtstar.common.util.FileUtils;
import com.mt.mtstar.common.util.ListUtils;
import com.mt.mtstar.common.util.ScaleUtils;
import com.mt.mtstar.common.util.jms.JmsSender;
import com.mt.mtstar.domain.business.ExportCancelTaskSet;
import com.mt.mtstar.domain.business.ImportExportContentInfoDto;
import com.mt.mtstar.domain.entity.Et;
import com.mt.mtstar.domain.entity.Plu;
import com.mt.mtstar.domain.entity.PskKeyboard;
import com.mt.mtstar.domain.entity.PskKeyboardType;
import com.mt.mtstar.domain.entity.PskPage;
import com.mt.mtstar.domain.jms.ExportStatusBean;
import com.mt.mtstar.domain.jms.TaskExecBean;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.service.ScaleDataService;
import com.mt.mtstar.service.basicdata.PskKeyboardService;
import com.mt.mtstar.service.basicdata.PskKeyboardTypeService;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.oxm.Marshaller;
import org.springframework.stereotype.Component;

@Component
public class ExportSplitManagerImpl implements ExportSplitManager {
    /**
     * Extension shared with the parse phase, which counts files of this type in the parsed folder.
     */
    public static final String EXPORT_SPLIT_FILE_TYPE = "xml";
    private static final Logger logger = LoggerFactory.getLogger(ExportSplitManagerImpl.class);
    @Resource
    private Map<String, ScaleDataService<?, ? extends Serializable, ?>> scaleDataServiceMap;
    @Resource
    private JmsSender jmsSender;
    @Resource(name = "jaxb2Marshaller")
    private Marshaller marshaller;
    @Resource
    private PskKeyboardTypeService pskKeyboardTypeService;

    @Override
    public ExportStatusBean doSplit(ExportParam exportParam) {
        ExportStatusBean statusBean = new ExportStatusBean();

        statusBean.setId(exportParam.getTaskId());
        try {
            // Keys become file names, so a key plus batch 2 is written as that key followed by
            // 2.xml; a repeated key would replace the earlier batch. HashMap iteration gives no
            // fixed write order.
            Map<String, Data> dataMap = new HashMap<String, Data>();
            if (ExportCancelTaskSet.isCancelled(exportParam.getTaskId())) {
                fail(statusBean, TaskResultDetailEnum.EXPORT_CANCEL, exportParam.getTaskExecBean());
                ExportCancelTaskSet.tryRemove(exportParam.getTaskId());
                return statusBean;
            }
            // ArchOne exports and single-type exports handle each requested type on its own. The
            // other branch reads only the PLU and ET entries of the map, and a missing one throws
            // and ends as EXPORT_SPLIT_ERROR.
            if (exportParam.isToArchOne() || exportParam.getDataTypeFolderMap().size() <= 1) {
                for (Map.Entry<String, ImportExportContentInfoDto> entry : exportParam.getDataTypeFolderMap().entrySet()) {
                    ScaleDataService<?, ? extends Serializable, ?> service = scaleDataServiceMap.get(entry.getKey());
                    // An unknown data type aborts the whole split before any file is written.
                    if (service == null) {
                        logger.error("No service found with export data type ：" + entry.getKey());
                        fail(statusBean, TaskResultDetailEnum.IMPORT_NO_TARGET_WRITER, exportParam.getTaskExecBean());
                        return statusBean;
                    }
                    List<Object> objects;
                    // The named keyboard's pages are split in two. Self-service pages go to a
                    // second keyboard, created only when such a page exists, and all other pages
                    // go to the first. Both keep the source keyboard type, so objects holds one or
                    // two keyboards.
                    if (DataTypeEnum.PRESETKEY.value().equals(entry.getKey())) {
                        //自助服务页面单独放入另一个键盘中导出
                        objects = new ArrayList<Object>();
                        PskKeyboard pskKeyboard = ((PskKeyboardService) service).find(entry.getValue().getPskKeyboardName());
                        PskKeyboard ssPkBoard = null;
                        PskKeyboard pkBoard = new PskKeyboard();
                        pkBoard.setKeyboardType(pskKeyboard.getKeyboardType());
                        for(PskPage p : pskKeyboard.getPskPages()){
                            if (PskPageTypeEnum.PLU_SELF_SERVICE.value().equals(p.getPageType())) {
                                if (ssPkBoard == null) {
                                   ssPkBoard = new PskKeyboard();
                                   ssPkBoard.setKeyboardType(pskKeyboard.getKeyboardType());
                                }
                                ssPkBoard.getPskPages().add(p);
                            } else {
                                pkBoard.getPskPages().add(p);
                            }
                        }
                        objects.add(pkBoard);
                        if (ssPkBoard != null) {
                            objects.add(ssPkBoard);
                        }
                        // When device config is not requested as its own type, the extra config
                        // derived from the keyboard type is still written, as batch 1 under the
                        // device config key.
                        if (!exportParam.getDataTypeFolderMap().containsKey(DataTypeEnum.DEVICE_CONFIG.value())) {
                            Collection scaleConfigs = new ArrayList<>();
                            PskKeyboardType pskKeyboardType = pskKeyboardTypeService
                                    .find(pskKeyboard.getKeyboardType().getId());
                            scaleConfigs.addAll(ScaleUtils.getAdditionalConfig(pskKeyboardType));
                            Data data = scaleDataServiceMap.get(DataTypeEnum.DEVICE_CONFIG.value()).convertToProxy(scaleConfigs);
                            dataMap.put(DataTypeEnum.DEVICE_CONFIG.scaleKeyType() + 1, data);
                        }
                    } else if (DataTypeEnum.DEVICE_CONFIG.value().equals(entry.getKey())) {
                        // Device config is also filtered by the entry's region, lpsTps and
                        // openmarketChainstore values, besides folder and scale type.
                        objects = service.listByScaleInfo(CheckUtils.checkInteger(entry.getValue().getFolderNo()),
                                exportParam.getScaleType(), entry.getValue().getRegionInfo(), entry.getValue().getLpsTps(),
                                entry.getValue().getOpenmarketChainstore());
                    } else {
                        objects = service.listByFolder(CheckUtils.checkInteger(entry.getValue().getFolderNo()),
                                exportParam.getScaleType());
                    }
                    // Chunk i becomes key importScaleKeyType + (i + 1), so numbering starts at 1
                    // for each type. For example, 250 objects at a batch size of 100 give keys
                    // ending 1, 2 and 3.
                    List<List<Object>> splitObjects = ListUtils.partition(objects, ExporterSubTask.BATCH_SIZE);
                    for (int i = 0; i < splitObjects.size(); i++) {
                        Collection split = splitObjects.get(i);
                        Data data = service.convertToProxy(split);
                        dataMap.put(entry.getValue().getImportScaleKeyType() + (i + 1), data);
                    }
                }
            } else {
                // The combined export writes only PLU batch files. Each one also carries the extra
                // texts its own PLUs reference, so no separate ET files are written.
                ScaleDataService<?, ? extends Serializable, ?> pluService =
                        scaleDataServiceMap.get(DataTypeEnum.PLU.value());
                List<Object> pluObjects = pluService.listByFolder(exportParam.getDataTypeFolderMap().get(DataTypeEnum.PLU.value()).getFolderNo(),
                        exportParam.getScaleType());
                List<List<Object>> splitPlusObjects = ListUtils.partition(pluObjects, ExporterSubTask.BATCH_SIZE);
                ScaleDataService<?, ? extends Serializable, ?> etService =
                        scaleDataServiceMap.get(DataTypeEnum.ET.value());
                List<Object> etObjects = etService.listByFolder(exportParam.getDataTypeFolderMap().get(DataTypeEnum.ET.value()).getFolderNo(),
                        exportParam.getScaleType());
                for (int i = 0; i < splitPlusObjects.size(); i++) {
                    Collection split = splitPlusObjects.get(i);

                    Data data = pluService.convertToProxy(split);
                    Set<Integer> etNos = new HashSet<Integer>();
                    for (Object obj : split) {
                        Plu plu = (Plu) obj;
                        Integer etNo = plu.getEtNo();
                        if (etNo != null) {
                            etNos.add(etNo);
                        }
                    }
                    Set<Object> ets = new HashSet<Object>();
                    // The ET list is scanned once per batch, so each ET is added at most once per
                    // batch. An ET used by PLUs in two batches is written into both files.
                    for (Object o : etObjects) {
                        Et et = (Et) o;
                        if (etNos.contains(et.getEtNo())) {
                            ets.add(et);
                        }
                    }
                    if (!ets.isEmpty()) {
                        Data etData = etService.convertToProxy(ets);
                        // Only the extra-text list of the converted ET data is appended to the PLU
                        // batch's Data.
                        data.getExtraText().addAll(etData.getExtraText());
                    }
                    dataMap.put(DataTypeEnum.PLU.scaleKeyType() + (i + 1), data);
                }
            }

            if (ExportCancelTaskSet.isCancelled(exportParam.getTaskId())) {
                fail(statusBean, TaskResultDetailEnum.EXPORT_CANCEL, exportParam.getTaskExecBean());
                ExportCancelTaskSet.tryRemove(exportParam.getTaskId());
                return statusBean;
            }
            // Loading and conversion count as the first 10% of the split range, and writing counts
            // as the remaining 90%.
            changeProgress(statusBean, exportParam.getTaskExecBean(), 10);

            String dirPath = ExporterSubTask.EXPORT_DIR_PATH + "parsed";
            int index = 0;
            // With an empty map the loop never runs, so the division below never sees zero. The
            // split then ends successful with no files, and the parse phase finds none.
            int totalFileCount = dataMap.size();
            for (Map.Entry<String, Data> entry : dataMap.entrySet()) {
                Writer writer = null;
                try {
                    String filePath = dirPath + File.separator + entry.getKey() + "." + EXPORT_SPLIT_FILE_TYPE;
                    File file = FileUtils.createFile(new File(filePath));
                    // FileOutputStream truncates an existing file of the same name before the
                    // batch is marshalled into it.
                    writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
                    marshaller.marshal(entry.getValue(), new StreamResult(writer));
                    // Cancel is checked after the file is written, so that batch file stays in the
                    // folder. The finally block still closes the writer before returning.
                    if (ExportCancelTaskSet.isCancelled(exportParam.getTaskId())) {
                        fail(statusBean, TaskResultDetailEnum.EXPORT_CANCEL, exportParam.getTaskExecBean());
                        ExportCancelTaskSet.tryRemove(exportParam.getTaskId());
                        return statusBean;
                    }
                    index++;
                    // Integer progress: with 3 files it goes 10 + 90 * 1 / 3 = 40, then 70, then
                    // 100.
                    int progress = 10 + 90 * index / totalFileCount;
                    changeProgress(statusBean, exportParam.getTaskExecBean(), progress);
                } finally {
                    if (writer != null) {
                        writer.close();
                    }
                }
            }
            if (ExportCancelTaskSet.isCancelled(exportParam.getTaskId())) {
                fail(statusBean, TaskResultDetailEnum.EXPORT_CANCEL, exportParam.getTaskExecBean());
                ExportCancelTaskSet.tryRemove(exportParam.getTaskId());
                return statusBean;
            }
            statusBean.setSplitProgress(100);
            statusBean.setResult(TaskResultEnum.SUCCESSFUL.value());
            changeProgress(statusBean, exportParam.getTaskExecBean(), 100);
        } catch (Exception e) {
            logger.error("Exception...", e);
            fail(statusBean, TaskResultDetailEnum.EXPORT_SPLIT_ERROR, exportParam.getTaskExecBean());
        }

        return statusBean;
    }

    /**
     * Maps split progress onto the task's total. With the 60 share named below, split progress 40
     * gives 40 * 60 / 100 = 24.
     */
    private void changeProgress(ExportStatusBean statusBean, TaskExecBean taskExecBean, int progress) {
        statusBean.setSplitProgress(progress);
        // 拆分进度是0~60%，即拆分进度乘以0.6
        int totalProgress = progress * ExporterSubTask.SPLIT_PERCENT / 100;
        sendUpdate(statusBean, taskExecBean, totalProgress);
    }

    /**
     * Unlike success, the failure message sends execProgress 100 directly and leaves split
     * progress where it was, defaulting to 0 when none was recorded.
     */
    private void fail(ExportStatusBean statusBean, TaskResultDetailEnum resultDetail, TaskExecBean taskExecBean) {
        if (statusBean.getSplitProgress() == null) {
            statusBean.setSplitProgress(0);
        }
        statusBean.setResult(TaskResultEnum.FAILED.value());
        statusBean.setResultDetail(resultDetail.value());
        sendUpdate(statusBean, taskExecBean, 100);
    }

    /**
     * Routes updates the same way as the parse phase: the status bean as an export update when
     * there is no TaskExecBean, otherwise the TaskExecBean with its progress set.
     */
    private void sendUpdate(ExportStatusBean statusBean, TaskExecBean taskExecBean, int execProgress) {
        if (taskExecBean == null) {
            jmsSender.sendExportUpdated(statusBean);
        } else {
            taskExecBean.setProgress(execProgress);
            jmsSender.sendTaskExecUpdated(taskExecBean);
        }
    }
}
