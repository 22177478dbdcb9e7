/*
 * Builds XML task files for scale transmissions and hands them to a native scale API, as a generic
 * base whose subclasses supply the data service, record conversion and the delete and retrieve
 * payloads. send groups the target scales by store and builds one record filter from the
 * transmission's selection type. generateCommandDataByStore then fetches, converts and matches
 * records for each store and writes per-scale command and data files, and send merges the store
 * results into the log. delete and retrieve write one command per online scale directly. When any
 * scale remains, each of the three writes scalelist.xml and task.xml, checks that the task is
 * still at the execution's version, then calls transmit, recording failures through
 * TransResultHandler.
 */
package com.mt.mtstar.task.group.scaletrans.transmitter;

import com.mt.mtstar.common.constant.DataSelectTypeEnum;
import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.constant.ScaleOnlineStatusEnum;
import com.mt.mtstar.common.constant.ScaleTransmitClassificationEnum;
import com.mt.mtstar.common.constant.TaskResultDetailEnum;
import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.common.constant.TransTypeEnum;
import com.mt.mtstar.common.util.CheckUtils;
import com.mt.mtstar.common.util.DateUtils;
import com.mt.mtstar.common.util.FileUtils;
import com.mt.mtstar.domain.business.ContentInfoDto;
import com.mt.mtstar.domain.business.FilterFieldInfoDto;
import com.mt.mtstar.domain.business.ImportInfoDto;
import com.mt.mtstar.domain.business.OrderByDto;
import com.mt.mtstar.domain.business.SystemConfigSettings;
import com.mt.mtstar.domain.entity.Category;
import com.mt.mtstar.domain.entity.DataFields;
import com.mt.mtstar.domain.entity.Dept;
import com.mt.mtstar.domain.entity.ImportTransType;
import com.mt.mtstar.domain.entity.PluGroup;
import com.mt.mtstar.domain.entity.Scale;
import com.mt.mtstar.domain.entity.TaskTransLog;
import com.mt.mtstar.domain.entity.TaskTransLogDetail;
import com.mt.mtstar.domain.entity.TaskTransmission;
import com.mt.mtstar.domain.filter.CommonFilter;
import com.mt.mtstar.domain.filter.DataFilter;
import com.mt.mtstar.domain.scaleproxy.Command;
import com.mt.mtstar.domain.scaleproxy.Commands;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.Devices;
import com.mt.mtstar.domain.scaleproxy.MTTask;
import com.mt.mtstar.domain.scaleproxy.ObjectFactory;
import com.mt.mtstar.domain.scaleproxy.converter.CommandConverter;
import com.mt.mtstar.domain.scaleproxy.converter.DataWrapperBean;
import com.mt.mtstar.domain.scaleproxy.converter.ScaleConverter;
import com.mt.mtstar.domain.scaleproxy.converter.TaskConverter;
import com.mt.mtstar.service.Service;
import com.mt.mtstar.service.basicdata.DeptService;
import com.mt.mtstar.service.basicdata.PluGroupService;
import com.mt.mtstar.service.device.ScaleService;
import com.mt.mtstar.service.system.DataFieldsService;
import com.mt.mtstar.service.system.ImportTransTypeService;
import com.mt.mtstar.service.task.TaskService;
import com.mt.mtstar.task.group.scaletrans.MtScaleKeyApi;
import com.mt.mtstar.task.group.scaletrans.TransResultHandler;
import com.mt.mtstar.task.group.scaletrans.bean.DataDeleteWrapperBean;
import com.mt.mtstar.task.group.scaletrans.bean.StoreSendParam;
import com.mt.mtstar.task.group.scaletrans.bean.StoreSendResult;
import com.mt.mtstar.task.group.scaletrans.bean.TransmitterParam;
import com.mt.mtstar.task.group.scaletrans.bean.TransmitterResult;
import com.sun.jna.WString;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

import javax.annotation.Resource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.springframework.oxm.Marshaller;
import org.springframework.oxm.XmlMappingException;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.AsyncResult;
import org.springframework.util.StringUtils;

/**
 * T is the stored record type read through getDataService, and U is the XML element type that
 * convert produces and createData wraps into a data file. Subclasses override the protected hooks
 * below to switch on store, department, category or scale-type handling.
 */
public abstract class AbstractGenericTransmitter<T, U> implements Transmitter {
    public static final String XML_DIR_PATH = System.getProperty("user.dir") + File.separator + "xmldump" + File.separator;
    private static final String INPUT_DIR_NAME = "Input";
    public static final String OUTPUT_DIR_NAME = "Output";
    public static final String SCALES_FILE_NAME = "scalelist.xml";
    public static final String TASK_FILE_NAME = "task.xml";
    private static final String TASK_RESULT_FILE_NAME = "taskresult.xml";

    /**
     * Class of the second type argument, set by the constructor. It stays null when the runtime
     * class does not directly declare AbstractGenericTransmitter with concrete arguments.
     */
    private Class<U> uType;

    @Resource(name = "jaxb2Marshaller")
    private Marshaller marshaller;
    @Resource
    protected DeptService deptService;
    @Resource
    protected PluGroupService pluGroupService;
    @Resource
    protected ScaleService scaleService;
    @Resource
    private TaskService taskService;
    @Resource
    protected DataFieldsService dataFieldsService;
    @Resource
    protected TaskConverter taskConverter;
    @Resource
    protected CommandConverter commandConverter;
    @Resource
    protected ImportTransTypeService importTransTypeService;

    /**
     * Reads the generic superclass of the runtime class. For a subclass declared as "extends
     * AbstractGenericTransmitter<Entity, XmlItem>", getActualTypeArguments() returns [Entity,
     * XmlItem], so uType becomes XmlItem.class. A subclass of such a subclass sees a non-generic
     * superclass, so uType is left null.
     */
    @SuppressWarnings("unchecked")
    public AbstractGenericTransmitter() {
        Type t = getClass().getGenericSuperclass();
        if (t instanceof ParameterizedType) {
            uType = (Class<U>) ((ParameterizedType) t).getActualTypeArguments()[1];
        }
    }

    /**
     * Exposes the U class found by the constructor; null under the same conditions as uType.
     */
    protected Class getCustomCommand() {
        return uType;
    }

    protected abstract Service<T, String> getDataService();

    protected abstract Logger getLogger();

    /**
     * Turns one stored record into its XML element together with the department, group and
     * category numbers used for matching. Returning null drops the record from every send path.
     */
    protected abstract DataWrapperBean<U> convert(T data, Set<String> fields);

    protected abstract Data createData(List<U> dataList);

    /**
     * Builds delete payloads keyed by store number from the selection type and content text. send
     * uses the entry for each store, while delete uses only the first entry. Callers call
     * containsKey, isEmpty and values() on the result, so it must not be null.
     */
    protected abstract Map<Integer, DataDeleteWrapperBean> getDataToDelete(Integer dataSelectType, String contentData);

    /**
     * Default fetch: every record matching the filter, with no ordering. The transmission and
     * current content are ignored unless a subclass overrides this.
     */
    protected List<T> getDataToSend(TaskTransmission trans, DataFilter filter, ContentInfoDto currentContent) {
        return getDataService().list(filter, null);
    }

    /**
     * Payload for a targeted read. The default null makes retrieve send its command with no data
     * file.
     */
    protected Data getDataToRetrieve(String contentData) {
        return null;
    }

    /**
     * When true, each store's filter is narrowed to that store's number, unless the system runs as
     * a single store.
     */
    protected boolean isDataUseStore() {
        return false;
    }

    /**
     * Department handling in send requires both this and the transmission's by-department flag. It
     * also gates the department and group scoping for the ALL selection type.
     */
    protected boolean isDataUseDept() {
        return false;
    }

    /**
     * When true, only records with isEnabled ON are sent.
     */
    protected boolean canDataDisable() {
        return false;
    }

    /**
     * Used only on the per-scale path, taken when there is no department or category handling and
     * shouldMatchScaleType makes the shared data file unusable. A null return leaves the record
     * out for that scale.
     */
    protected U matchScaleType(Scale scale, DataWrapperBean<U> wrapper) {
        return wrapper.getData();
    }

    /**
     * Returning true forces per-scale data files in send, because shouldUseCommonDataFile becomes
     * false.
     */
    protected boolean shouldMatchScaleType() {
        return false;
    }

    /**
     * Empty hook.
     */
    public void preSend(List<Scale> targetScaleList) {
    }

    // data class used for the command of the given transmission type
    protected Class<?> getDataClassType(TransTypeEnum transType) {
        // The default ignores the transmission type and always returns uType.
        return uType;
    }

    /**
     * When true, retrieve marks every read as specified, whatever the selection type.
     */
    protected boolean useCommandRead() {
        return false;
    }

    /**
     * Works on the log and log details passed in param. It returns only the lists of failed and
     * successful scales, while results and counts are written into the TaskTransLog.
     */
    public TransmitterResult send(TransmitterParam param) {
        TransmitterResult result = new TransmitterResult();

        TaskTransmission trans = param.getTrans();
        TaskTransLog log = param.getLog();
        Integer folderNo = param.getCurrentContent().getFolderNo();
        String dataType = param.getCurrentContent().getDataType();
        Map<String, TaskTransLogDetail> logDetailMap = param.getLogDetailMap();

        try {
            // Department splitting needs both the transmission's flag and subclass support;
            // category matching needs only the flag.
            boolean isByDept = OnOffEnum.ON.value().equals(trans.getIsByDept()) && isDataUseDept();
            boolean isByCat = OnOffEnum.ON.value().equals(trans.getIsByCategory());
            boolean isClear = OnOffEnum.ON.value().equals(trans.getIsClear());
            // With no department, category or scale-type matching, every scale of a store gets
            // identical records, so one data file can serve all of them.
            boolean shouldUseCommonDataFile = !isByDept && !isByCat && !shouldMatchScaleType();

            String[] deptIdArray = null;
            // The scope text is split on commas, so "d1,d2" gives ["d1","d2"]. It is read only by
            // the ALL branch below, and a null array there means no department scoping.
            if (trans.getTransScopeType() != null && !StringUtils.isEmpty(trans.getTransScope())) {
                deptIdArray = StringUtils.commaDelimitedListToStringArray(trans.getTransScope());
            }

            List<Scale> scales = param.getTargetScaleList();
            // Groups the scales by store number, keeping the order in which the stores first
            // appear in this map. Each StoreSendParam carries its store's scales and their log
            // details, so store results can later be marked without touching other stores.
            Map<Integer, StoreSendParam> storeSendParamMap = new HashMap<>();
            for (Scale scale : scales) {
                Integer storeNo = scale.getStoreNo();

                StoreSendParam storeSendParam = null;
                if (storeSendParamMap.containsKey(storeNo)) {
                    storeSendParam = storeSendParamMap.get(storeNo);
                } else {
                    storeSendParam = new StoreSendParam(storeNo);
                    storeSendParamMap.put(storeNo, storeSendParam);
                }

                storeSendParam.getTargetScaleList().add(scale);
                storeSendParam.getLogDetailMap().put(scale.getId(), logDetailMap.get(scale.getId()));
            }

            Integer dataSelectType = trans.getDataSelectType();
            String contentData = trans.getContentData();
            CommonFilter filter = new CommonFilter();
            String dataToDeleteText = null;

            // BY_ID: content such as "a,b,c" limits the records to those three ids. With empty
            // content the id limit is skipped, and only the common filters added below apply.
            if (DataSelectTypeEnum.BY_ID.value().equals(dataSelectType)) {
                if (!StringUtils.isEmpty(contentData)) {
                    String[] idArray = StringUtils.commaDelimitedListToStringArray(contentData);

                    filter.addWithin("id", idArray);
                } else {
                    getLogger().error("Data selection type [" + dataSelectType + "] is ignored because the data content of transmission detail is empty.");
                }
            } else if (DataSelectTypeEnum.BY_VERSION.value().equals(dataSelectType)) {
                // The import info for this content is keyed by the data type joined with
                // CheckUtils.checkInteger(folderNo).
                String key = dataType + CheckUtils.checkInteger(folderNo);
                Map<String, ImportInfoDto> importInfoMap = param.getImportInfoMap();

                if (importInfoMap != null && importInfoMap.containsKey(key)) {
                    ImportInfoDto importInfo = importInfoMap.get(key);

                    // This deletion text is the only source of the delete payloads that send
                    // builds below; for every other selection type it stays null.
                    dataToDeleteText = importInfo.getDataToDelete();

                    String versionText = importInfo.getVersion();

                    try {
                        // The version must match the pattern exactly, for example "2020-01-31
                        // 08:15:00.000". On a parse failure the error is logged and records are
                        // then selected without any version limit.
                        Date version = DateUtils.string2Date(versionText, "yyyy-MM-dd HH:mm:ss.SSS");

                        filter.addExact("mDatetime", version);
                    } catch (Exception e) {
                        getLogger().error("Exception while parsing the data version : " + contentData + " . Data selection type is ignored.", e);
                    }
                } else {
                    getLogger().error("Data selection type [" + dataSelectType + "] is ignored because the data content of transmission detail is empty.");

                    // With no import entry, every scale of this content counts as succeeded with
                    // NO_DATA, and send returns before any filter or file is built.
                    TransResultHandler.succeed(log, logDetailMap, result.getSuccessfulScaleList(), TaskResultDetailEnum.NO_DATA.value());

                    return result;
                }
            } else if (DataSelectTypeEnum.ALL.value().equals(dataSelectType)) {
                // Department scoping applies only when the subclass uses departments and the
                // transmission names scope ids. The same scope ids are looked up both as
                // department ids and as group ids.
                if (isDataUseDept() && deptIdArray != null && deptIdArray.length > 0) {
                    CommonFilter deptFilter = new CommonFilter();
                    deptFilter.addWithin("id", deptIdArray);

                    List<Dept> deptList = deptService.list(deptFilter, null);
                    List<PluGroup> groupList = pluGroupService.list(deptFilter, null);

                    List<Object> deptNoList = new ArrayList<>();
                    for (Dept d : deptList) {
                        deptNoList.add(d.getDeptNo());
                    }
                    // Number 0 is always allowed alongside the scoped numbers. For scoped
                    // departments numbered 3 and 5, the filter becomes deptNo within [3, 5, 0].
                    deptNoList.add(0);

                    List<Object> groupNoList = new ArrayList<>();
                    for (PluGroup p : groupList) {
                        groupNoList.add(p.getGroupNo());
                    }
                    groupNoList.add(0);

                    String transClassification = SystemConfigSettings.getInstance().getScaleTransClassification();

                    // The system-wide classification decides whether records are scoped by group
                    // number or by department number. generateCommandDataByStore uses the same
                    // setting when it indexes records.
                    if (ScaleTransmitClassificationEnum.CLASSIFY_IN_GROUP.value().equals(transClassification)) {
                        filter.addWithin("groupNo", groupNoList);
                    } else {
                        filter.addWithin("deptNo", deptNoList);
                    }
                }
            } else {
                // The error is only logged. The run goes on, and only the folder and enabled
                // filters below limit the records.
                getLogger().error("Unsupported data selection type [" + dataSelectType + "]");
            }

            // common filter for all types
            filter.addExact("folderNo", folderNo != null ? folderNo : 0);

            if (canDataDisable()) {
                filter.addExact("isEnabled", OnOffEnum.ON.value());
            }

            // OrderByDto
            OrderByDto orderByDto = new OrderByDto("fieldOrder", false);
            List<OrderByDto> orderByDtos = new ArrayList<>();
            orderByDtos.add(orderByDto);

            // fields
            CommonFilter dataFieldsFilter = new CommonFilter();
            // Selects the field definitions for this data type that are both visible and enabled.
            // Their normalized names are passed to convert.
            dataFieldsFilter.addExact("dataType", dataType);
            dataFieldsFilter.addExact("isCommonVisible", OnOffEnum.ON.value());
            dataFieldsFilter.addExact("isEnabled", OnOffEnum.ON.value());

            List<DataFields> dataFieldsList = dataFieldsService.list(dataFieldsFilter, orderByDtos);

            Set<String> fields = new HashSet<>();
            for (DataFields dataFields : dataFieldsList) {
                // Normalizes field names by dropping underscores and lowercasing with the English
                // locale, so "Unit_Price" becomes "unitprice". The fixed locale keeps the result
                // the same on every platform.
                fields.add(dataFields.getFieldName().replaceAll("_", "").toLowerCase(Locale.ENGLISH));
            }

            // The log id serves both as the task id inside the XML and as the name of the dump
            // directory.
            String xmlTaskId = log.getId();

            // import tran types
            ImportTransType importTransType = importTransTypeService.find(dataType);
            // Stays null when no import type is registered for this data type. It is passed to
            // every command built below.
            String dataTypeResourceName = null;
            if (importTransType != null) {
                dataTypeResourceName = importTransType.getTypeName();
            }

            // Deletion text is parsed as natural ids whatever the transmission's selection type.
            // The result has one entry per store that has something to delete.
            Map<Integer, DataDeleteWrapperBean> xmlDataToDelWrapperMap = getDataToDelete(DataSelectTypeEnum.BY_NATURAL_ID.value(), dataToDeleteText);

            List<Future<StoreSendResult>> storeSendResultList = new ArrayList<>();

            for (Integer storeNo : storeSendParamMap.keySet()) {
                StoreSendParam ssp = storeSendParamMap.get(storeNo);

                // Each store gets its own copy of the filter field list, because
                // generateCommandDataByStore may add a storeNo condition to it. A shared list
                // would leak that condition into the filters of the other stores.
                CommonFilter storeDataFilter = new CommonFilter();
                storeDataFilter.getFilterFieldList().addAll(filter.getFilterFieldList());
                ssp.setDataFilter(storeDataFilter);

                if (xmlDataToDelWrapperMap.containsKey(storeNo)) {
                    ssp.setXmlDataToDelWrapper(xmlDataToDelWrapperMap.get(storeNo));
                }

                ssp.setFields(fields);
                ssp.setXmlTaskId(xmlTaskId);

                ssp.setByDept(isByDept);
                ssp.setByCat(isByCat);
                ssp.setClear(isClear);
                ssp.setShouldUseCommonDataFile(shouldUseCommonDataFile);
                ssp.setDataTypeResourceName(dataTypeResourceName);
                ssp.setTrans(trans);
                ssp.setCurrentContent(param.getCurrentContent());

                // One Future is collected per store, and the loop below reads them in this same
                // order.
                storeSendResultList.add(generateCommandDataByStore(ssp));
            }

            // Object Factory for xml
            ObjectFactory xmlObjFactory = new ObjectFactory();

            Devices xmlScales = xmlObjFactory.createDevices();
            int dataCount = 0;
            Integer okResultDetail = null;
            Integer ngResultDetail = null;
            for (Future<StoreSendResult> fssr : storeSendResultList) {
                // get() waits for the store's result. Any exception it throws lands in the
                // Throwable handler and fails the whole content with TRANSMITTER_ERROR.
                StoreSendResult ssr = fssr.get();

                dataCount += ssr.getDataCount();
                // Scales are merged only from stores whose result was left unset. Stores finished
                // as a whole, for example with NO_DATA or a store failure, add nothing to the
                // scale list, although their failed and successful scales are still collected
                // below.
                if (ssr.getResult() == null && ssr.getXmlScales() != null && !ssr.getXmlScales().getScale().isEmpty()) {
                    xmlScales.getScale().addAll(ssr.getXmlScales().getScale());
                }
                if (!ssr.getFailedScaleIdList().isEmpty()) {
                    result.getFailedScaleIdList().addAll(ssr.getFailedScaleIdList());
                }
                if (!ssr.getSuccessfulScaleList().isEmpty()) {
                    result.getSuccessfulScaleList().addAll(ssr.getSuccessfulScaleList());
                }
                // Within each kind the last store read wins. A failure detail from any store later
                // takes precedence over a success detail.
                if (ssr.getResultDetail() != null) {
                    if (TaskResultEnum.FAILED.value().equals(ssr.getResult())) {
                        ngResultDetail = ssr.getResultDetail();
                    } else if (TaskResultEnum.SUCCESSFUL.value().equals(ssr.getResult())) {
                        okResultDetail = ssr.getResultDetail();
                    }
                }
            }

            // A failure detail overwrites whatever the log holds. A success detail is used only
            // when the log has no detail yet.
            if (ngResultDetail != null) {
                log.setResultDetail(ngResultDetail);
            } else if (log.getResultDetail() == null && okResultDetail != null){
                log.setResultDetail(okResultDetail);
            }

            // No scale has anything to run, so the task ends here without native work. With 4
            // scales: 4 successful gives SUCCESSFUL, 4 failed gives FAILED, and any mix such as 3
            // and 1 gives PARTIAL_SUCCESSFUL.
            if (xmlScales.getScale().isEmpty()) {
                int successfulCount = result.getSuccessfulScaleList().size();
                int failedCount = result.getFailedScaleIdList().size();

                log.seteDatetime(new Date());

                if (scales.size() == successfulCount) {
                    log.setResult(TaskResultEnum.SUCCESSFUL.value());
                    // Records existed but no scale took any of them, so the detail becomes
                    // NO_MATCH.
                    if (dataCount != 0) {
                        log.setResultDetail(TaskResultDetailEnum.NO_MATCH.value());
                    }
                } else if (scales.size() == failedCount) {
                    log.setResult(TaskResultEnum.FAILED.value());
                } else {
                    log.setResult(TaskResultEnum.PARTIAL_SUCCESSFUL.value());
                }

                return result;
            }

            // The scale count covers only scales that have commands to run, and the data count is
            // the sum of the stores' counts.
            log.setScaleCount(xmlScales.getScale().size());

            log.setDataCount(dataCount);

            // The task XML points at scalelist.xml. Both files are written next to the per-scale
            // files that the store calls already wrote under the same task id.
            MTTask xmlTask = taskConverter.convert(xmlTaskId, SCALES_FILE_NAME);

            exportXml(xmlScales, xmlTaskId, SCALES_FILE_NAME);

            exportXml(xmlTask, xmlTaskId, TASK_FILE_NAME);

            // Checked after all files are written and just before the native call. A task whose
            // version no longer matches the execution is not run, and its scales fail with
            // MIDDLEWARE_CANCELED.
            if (!isTaskUpToDate(log.getTask().getId(), log.getTaskExec().getTaskVersion())) {
                TransResultHandler.fail(log, logDetailMap, result.getFailedScaleIdList(), TaskResultDetailEnum.MIDDLEWARE_CANCELED.value());

                return result;
            }
            // On success the method returns with the lists it gathered. No final log result is set
            // here for that case.
            if (transmit(xmlTaskId)) {
                return result;
            }

            TransResultHandler.fail(log, logDetailMap, result.getFailedScaleIdList(), TaskResultDetailEnum.MIDDLEWARE_COMMUNICATION_FAILED.value());
        } catch (XmlMappingException me) {
            getLogger().error("Exception while parsing and outputing xml.", me);
            TransResultHandler.fail(log, logDetailMap, result.getFailedScaleIdList(), TaskResultDetailEnum.FILE_OUTPUT_ERROR.value());
        } catch (IOException ioe) {
            getLogger().error("Exception while parsing and outputing xml.", ioe);
            TransResultHandler.fail(log, logDetailMap, result.getFailedScaleIdList(), TaskResultDetailEnum.FILE_OUTPUT_ERROR.value());
        } catch (Throwable t) {
            getLogger().error("Exception in transmitter.", t);
            TransResultHandler.fail(log, logDetailMap, result.getFailedScaleIdList(), TaskResultDetailEnum.TRANSMITTER_ERROR.value());
        }

        return result;
    }

    /**
     * Produces one store's StoreSendResult. The result is left unset when scales have commands to
     * run, and set through storeSucceed or storeFail when the store finishes early or fails. It
     * writes the per-scale command files and the data and delete files, and returns the proxy
     * scales for send to merge.
     */
    @Async
    protected Future<StoreSendResult> generateCommandDataByStore(StoreSendParam param) {
        StoreSendResult result = new StoreSendResult(param.getStoreNo());
        Map<String, TaskTransLogDetail> logDetailMap = param.getLogDetailMap();

        try {
            TaskTransmission trans = param.getTrans();

            CommonFilter filter = param.getDataFilter();
            // In a single-store system the store number is not added to the filter.
            if (isDataUseStore() && !SystemConfigSettings.getInstance().isSingleStore()) {
                filter.addExact("storeNo", param.getStoreNo());
            }

            List<T> dataList = getDataToSend(trans, filter, param.getCurrentContent());

            int delCount = 0;
            Data xmlDataToDel = null;
            // The delete payload and its count come only from the per-store entry that send
            // attached, which exists only for BY_VERSION content with deletion text.
            if (param.getXmlDataToDelWrapper() != null) {
                delCount = param.getXmlDataToDelWrapper().getDelCount();
                xmlDataToDel = param.getXmlDataToDelWrapper().getData();
            }

            // Nothing to send or delete for this store, so all its scales succeed with NO_DATA.
            if (dataList.isEmpty() && xmlDataToDel == null) {
                TransResultHandler.storeSucceed(result, logDetailMap, TaskResultDetailEnum.NO_DATA.value());

                return new AsyncResult<StoreSendResult>(result);
            }

            boolean isByDept = param.isByDept();
            boolean isByCat = param.isByCat();
            boolean isClear = param.isClear();
            boolean shouldUseCommonDataFile = param.isShouldUseCommonDataFile();

            Set<String> fields = param.getFields();

            String transClassification = SystemConfigSettings.getInstance().getScaleTransClassification();
            // Same classification setting as in send, so records are indexed by the same number
            // that the scope filter used.
            boolean isByGroup = ScaleTransmitClassificationEnum.CLASSIFY_IN_GROUP.value().equals(transClassification);

            Map<Integer, List<DataWrapperBean<U>>> deptDataWrapperMap = null;
            List<DataWrapperBean<U>> dataWrapperList = null;
            List<U> commonXmlDataList = null;

            // Records are indexed by group or department number, and records with no number, or
            // that convert filters out (null), are dropped from the by-department path.
            if (isByDept) {
                deptDataWrapperMap = new HashMap<Integer, List<DataWrapperBean<U>>>();

                for (T data : dataList) {
                    DataWrapperBean<U> wrapper = convert(data, fields);
                    if (wrapper == null) {
                        continue;
                    }

                    if (isByGroup) {
                        if (wrapper.getGroupNo() != null) {
                            List<DataWrapperBean<U>> wrapperList = null;

                            if (deptDataWrapperMap.containsKey(wrapper.getGroupNo())) {
                                wrapperList = deptDataWrapperMap.get(wrapper.getGroupNo());
                            } else {
                                wrapperList = new ArrayList<DataWrapperBean<U>>();
                                deptDataWrapperMap.put(wrapper.getGroupNo(), wrapperList);
                            }

                            wrapperList.add(wrapper);
                        }
                    } else {
                        if (wrapper.getDeptNo() != null) {
                            List<DataWrapperBean<U>> wrapperList = null;

                            if (deptDataWrapperMap.containsKey(wrapper.getDeptNo())) {
                                wrapperList = deptDataWrapperMap.get(wrapper.getDeptNo());
                            } else {
                                wrapperList = new ArrayList<DataWrapperBean<U>>();
                                deptDataWrapperMap.put(wrapper.getDeptNo(), wrapperList);
                            }

                            wrapperList.add(wrapper);
                        }
                    }
                }
            } else {
                // Both paths skip null wrappers from convert.
                if (shouldUseCommonDataFile) {
                    // only common xmlData & xmlDataToDel
                    commonXmlDataList = new ArrayList<U>();

                    for (T data : dataList) {
                        DataWrapperBean<U> wrapper = convert(data, fields);
                        if (wrapper != null) {
                            commonXmlDataList.add(wrapper.getData());
                        }
                    }

                    // Every fetched record was dropped by convert and there are no deletions, so
                    // the store succeeds with NO_DATA, as in the empty-fetch case above.
                    if (commonXmlDataList.isEmpty() && xmlDataToDel == null) {
                        TransResultHandler.storeSucceed(result, logDetailMap, TaskResultDetailEnum.NO_DATA.value());

                        return new AsyncResult<StoreSendResult>(result);
                    }
                } else {
                    // Wrappers are kept rather than bare data because category and scale-type
                    // matching need each record's numbers for every scale.
                    dataWrapperList = new ArrayList<DataWrapperBean<U>>();

                    for (T data : dataList) {
                        DataWrapperBean<U> wrapper = convert(data, fields);
                        if (wrapper != null) {
                            dataWrapperList.add(wrapper);
                        }
                    }
                }
            }

            ObjectFactory xmlObjFactory = new ObjectFactory();

            Devices xmlScales = xmlObjFactory.createDevices();
            ScaleConverter scaleConverter = new ScaleConverter();

            boolean isCommonXmlDataGenerated = false;
            boolean isCommonXmlDelDataGenerated = false;

            String dataTypeResourceName = param.getDataTypeResourceName();
            String xmlTaskId = param.getXmlTaskId();

            List<Scale> scales = param.getTargetScaleList();

            // Each scale gets its own command file. Offline or non-transmitting scales are marked
            // failed and skipped.
            for (Scale scale : scales) {
                TaskTransLogDetail logDetail = logDetailMap.get(scale.getId());

                // Progress is reset before each scale is checked, so a skipped scale also shows 0.
                logDetail.setProgress(0);

                if (!checkScaleOnlineTransmitable(scale, logDetail, result.getFailedScaleIdList())) {
                    continue;
                }

                Commands xmlCommands = xmlObjFactory.createCommands();

                List<U> xmlDataList = new ArrayList<U>();

                if (isByDept) {

                    if (isByGroup) {
                        Set<PluGroup> groups = scale.getPluGroups();

                        // A group numbered 0 is added to the scale's own group set, so records
                        // filed under group 0 go to every scale as well as to the scales that hold
                        // their group.
                        PluGroup zeroGroup = new PluGroup();
                        zeroGroup.setGroupNo(0);

                        groups.add(zeroGroup);

                        for (PluGroup p : groups) {
                            if (!deptDataWrapperMap.containsKey(p.getGroupNo())) {
                                continue;
                            }

                            List<DataWrapperBean<U>> tempList = deptDataWrapperMap.get(p.getGroupNo());

                            for (DataWrapperBean<U> wrapper : tempList) {
                                U data = wrapper.getData();

                                // With category matching on, a record is kept only if matchCat
                                // accepts it for this scale's category.
                                if (isByCat) {
                                    data = matchCat(scale, wrapper);
                                    if (data != null) {
                                        xmlDataList.add(data);
                                    }
                                } else {
                                    xmlDataList.add(data);
                                }
                            }
                        }
                    } else {
                        Set<Dept> depts = scale.getDepts();

                        // As with groups, department 0 is added to the scale's own department set,
                        // so records under department 0 reach every scale.
                        Dept zeroDept = new Dept();
                        zeroDept.setDeptNo(0);

                        depts.add(zeroDept);

                        for (Dept d : depts) {
                            if (!deptDataWrapperMap.containsKey(d.getDeptNo())) {
                                continue;
                            }

                            List<DataWrapperBean<U>> tempList = deptDataWrapperMap.get(d.getDeptNo());

                            for (DataWrapperBean<U> wrapper : tempList) {
                                U data = wrapper.getData();

                                if (isByCat) {
                                    data = matchCat(scale, wrapper);
                                    if (data != null) {
                                        xmlDataList.add(data);
                                    }
                                } else {
                                    xmlDataList.add(data);
                                }
                            }
                        }
                    }
                } else {
                    if (isByCat) {
                        for (DataWrapperBean<U> wrapper : dataWrapperList) {
                            U data = matchCat(scale, wrapper);
                            if (data != null) {
                                xmlDataList.add(data);
                            }
                        }
                    } else if (shouldUseCommonDataFile) {
                        // Every scale of the store shares one list instance, which is built once
                        // before this loop.
                        xmlDataList = commonXmlDataList;
                    } else {
                        for (DataWrapperBean<U> wrapper : dataWrapperList) {
                            U data = matchScaleType(scale, wrapper);
                            if (data != null) {
                                xmlDataList.add(data);
                            }
                        }
                    }
                }

                int totalCount = 0;

                if (!xmlDataList.isEmpty()) {
                    // a shared data file carries no scale id
                    String scaleId = shouldUseCommonDataFile ? null : scale.getId();

                    // The clear flag goes only on the send command, so clearing happens before new
                    // data and never on the delete command below.
                    Command command = commandConverter.convert(getDataClassType(TransTypeEnum.SEND), dataTypeResourceName,
                            TransTypeEnum.SEND, isClear, false, scaleId, scale.getScaleIp(), scale.getScaleNo(), param.getStoreNo());

                    // With a shared file the data is written only for the first scale that has
                    // data; later scales reuse its file name through their own commands. Otherwise
                    // each scale writes its own file.
                    if (!shouldUseCommonDataFile || !isCommonXmlDataGenerated) {
                        Data xmlData = createData(xmlDataList);

                        exportXml(xmlData, xmlTaskId, command.getDataFile());

                        isCommonXmlDataGenerated = true;
                    }

                    totalCount += xmlDataList.size();

                    xmlCommands.getCommand().add(command);
                }

                if (xmlDataToDel != null) {
                    // The delete command carries no scale id and no clear flag.
                    Command command = commandConverter.convert(getDataClassType(TransTypeEnum.DELETE), dataTypeResourceName,
                            TransTypeEnum.DELETE, false, false, null, scale.getScaleIp(), scale.getScaleNo(), param.getStoreNo());

                    // the delete data file is shared by all scales of the store
                    if (!isCommonXmlDelDataGenerated) {
                        exportXml(xmlDataToDel, xmlTaskId, command.getDataFile());

                        isCommonXmlDelDataGenerated = true;
                    }

                    // A scale that gets 10 records and 2 deletions has a total count of 12.
                    totalCount += delCount;

                    xmlCommands.getCommand().add(command);
                }

                logDetail.setTotalCount(totalCount);

                // No command for this scale, so it succeeds at once with NO_MATCH and gets no
                // command file or entry in scalelist.xml.
                if (xmlCommands.getCommand().isEmpty()) {
                    logDetail.setOkCount(0);
                    logDetail.setNgCount(0);

                    logDetail.setbDatetime(new Date());
                    logDetail.seteDatetime(logDetail.getbDatetime());

                    logDetail.setResult(TaskResultEnum.SUCCESSFUL.value());
                    logDetail.setResultDetail(TaskResultDetailEnum.NO_MATCH.value());

                    result.getSuccessfulScaleList().add(logDetail.getScale());

                    continue;
                }

                // The command file is named after the proxy scale's data file, which is how
                // scalelist.xml links each scale to its commands.
                com.mt.mtstar.domain.scaleproxy.Scale xmlScale = scaleConverter.convertToProxy(scale, null).getData();

                exportXml(xmlCommands, xmlTaskId, xmlScale.getDataFile());

                xmlScales.getScale().add(xmlScale);
            }

            // result
            result.setDataCount(dataList.size() + delCount);
            result.setXmlScales(xmlScales);

            return new AsyncResult<StoreSendResult>(result);
        } catch (XmlMappingException me) {
            getLogger().error("Exception while parsing and outputing xml.", me);
            TransResultHandler.storeFail(result, logDetailMap, TaskResultDetailEnum.FILE_OUTPUT_ERROR.value());
        } catch (IOException ioe) {
            getLogger().error("Exception while parsing and outputing xml.", ioe);
            TransResultHandler.storeFail(result, logDetailMap, TaskResultDetailEnum.FILE_OUTPUT_ERROR.value());
        } catch (Throwable t) {
            getLogger().error("Exception in transmitter.", t);
            TransResultHandler.storeFail(result, logDetailMap, TaskResultDetailEnum.TRANSMITTER_ERROR.value());
        }

        return new AsyncResult<StoreSendResult>(result);
    }

    public void postSend(List<Scale> successfulScaleList) {
    }

    /**
     * The ALL selection in delete clears the scale, unless a subclass returns false.
     */
    protected boolean handleIsClear() {
        return true;
    }

    /**
     * Sends the same delete command to every online scale. That is either a clear with no data
     * file, or a delete by the payload from getDataToDelete, written under the command's data file
     * name.
     */
    public TransmitterResult delete(TransmitterParam param) {
        TransmitterResult result = new TransmitterResult();

        TaskTransmission trans = param.getTrans();
        TaskTransLog log = param.getLog();
        Map<String, TaskTransLogDetail> logDetailMap = param.getLogDetailMap();

        try {
            boolean isClear = OnOffEnum.ON.value().equals(trans.getIsClear());
            boolean isRange = false;

            // ALL uses the subclass's clear setting instead of the transmission flag. BY_RANGE
            // passes the range flag to the command converter. Other types keep the transmission's
            // clear flag.
            if (DataSelectTypeEnum.ALL.value().equals(trans.getDataSelectType())) {
                isClear = handleIsClear();
            } else if (DataSelectTypeEnum.BY_RANGE.value().equals(trans.getDataSelectType())) {
                isRange = true;
            }

            List<Scale> scales = param.getTargetScaleList();

            Map<Integer, DataDeleteWrapperBean> xmlDataToDelWrapperMap = getDataToDelete(trans.getDataSelectType(), trans.getContentData());

            int delCount = 0;
            Data xmlDataToDel = null;

            // only the first entry is used
            if (!xmlDataToDelWrapperMap.isEmpty()) {
                for (DataDeleteWrapperBean xmlDataToDelWrapper : xmlDataToDelWrapperMap.values()) {
                    delCount = xmlDataToDelWrapper.getDelCount();
                    xmlDataToDel = xmlDataToDelWrapper.getData();

                    break;
                }
            }

            String xmlTaskId = log.getId();
            // import tran types
            ImportTransType importTransType = importTransTypeService.find(param.getCurrentContent().getDataType());
            String dataTypeResourceName = null;
            if (importTransType != null) {
                dataTypeResourceName = importTransType.getTypeName();
            }

            // Object Factory for xml
            ObjectFactory xmlObjFactory = new ObjectFactory();

            Devices xmlScales = xmlObjFactory.createDevices();
            ScaleConverter scaleConverter = new ScaleConverter();

            for (Scale scale : scales) {
                TaskTransLogDetail logDetail = logDetailMap.get(scale.getId());

                logDetail.setProgress(0);

                if (!checkScaleOnlineTransmitable(scale, logDetail, result.getFailedScaleIdList())) {
                    continue;
                }

                Commands xmlCommands = xmlObjFactory.createCommands();

                Class<?> dataClassType = getDataClassType(TransTypeEnum.DELETE);

                // No store number is passed here, unlike send, and the scale's id is always
                // included.
                Command command = commandConverter.convert(dataClassType, dataTypeResourceName,
                        TransTypeEnum.DELETE, isClear, isRange, scale.getId(), scale.getScaleIp(), scale.getScaleNo(), null);

                xmlCommands.getCommand().add(command);

                if (isClear) {
                    // A clear needs no payload, so the command's data file name is removed.
                    command.setDataFile(null);
                } else {
                    // Without data to delete nothing is sent, and the content fails with NO_DATA.
                    if (xmlDataToDel == null) {
                        getLogger().error("Data to delete should not be null.");
                        // The whole content fails at the first scale that needs the payload, even
                        // if earlier scales' command files were already written.
                        TransResultHandler.fail(log, logDetailMap, result.getFailedScaleIdList(), TaskResultDetailEnum.NO_DATA.value());
                        return result;
                    }

                    exportXml(xmlDataToDel, xmlTaskId, command.getDataFile());
                }

                // Every scale counts the full delete count, while the log counts it only once.
                logDetail.setTotalCount(delCount);

                com.mt.mtstar.domain.scaleproxy.Scale xmlScale = scaleConverter.convertToProxy(scale, null).getData();

                exportXml(xmlCommands, xmlTaskId, xmlScale.getDataFile());

                xmlScales.getScale().add(xmlScale);
            }

            // Every scale was offline or not transmitting, so the content fails without any native
            // call.
            if (xmlScales.getScale().isEmpty()) {
                log.seteDatetime(new Date());
                log.setResult(TaskResultEnum.FAILED.value());

                return result;
            }

            log.setScaleCount(xmlScales.getScale().size());

            log.setDataCount(delCount);

            MTTask xmlTask = taskConverter.convert(xmlTaskId, SCALES_FILE_NAME);

            exportXml(xmlScales, xmlTaskId, SCALES_FILE_NAME);

            exportXml(xmlTask, xmlTaskId, TASK_FILE_NAME);

            if (!isTaskUpToDate(log.getTask().getId(), log.getTaskExec().getTaskVersion())) {
                TransResultHandler.fail(log, logDetailMap, result.getFailedScaleIdList(), TaskResultDetailEnum.MIDDLEWARE_CANCELED.value());

                return result;
            }
            if (transmit(xmlTaskId)) {
                return result;
            }

            TransResultHandler.fail(log, logDetailMap, result.getFailedScaleIdList(), TaskResultDetailEnum.MIDDLEWARE_COMMUNICATION_FAILED.value());
        } catch (XmlMappingException me) {
            getLogger().error("Exception while parsing and outputing xml.", me);
            TransResultHandler.fail(log, logDetailMap, result.getFailedScaleIdList(), TaskResultDetailEnum.FILE_OUTPUT_ERROR.value());
        } catch (IOException ioe) {
            getLogger().error("Exception while parsing and outputing xml.", ioe);
            TransResultHandler.fail(log, logDetailMap, result.getFailedScaleIdList(), TaskResultDetailEnum.FILE_OUTPUT_ERROR.value());
        } catch (Throwable t) {
            getLogger().error("Exception in transmitter.", t);
            TransResultHandler.fail(log, logDetailMap, result.getFailedScaleIdList(), TaskResultDetailEnum.TRANSMITTER_ERROR.value());
        }

        return result;
    }

    /**
     * Sends one read command per online scale. The per-scale total is 0 and the log's data count
     * is 0, because the number of records returned is not known when the task is built.
     */
    public TransmitterResult retrieve(TransmitterParam param) {
        TransmitterResult result = new TransmitterResult();

        TaskTransLog log = param.getLog();
        Map<String, TaskTransLogDetail> logDetailMap = param.getLogDetailMap();

        try {
            List<Scale> scales = param.getTargetScaleList();

            String xmlTaskId = log.getId();

            // import tran types
            ImportTransType importTransType = importTransTypeService.find(param.getCurrentContent().getDataType());
            String dataTypeResourceName = null;
            if (importTransType != null) {
                dataTypeResourceName = importTransType.getTypeName();
            }

            // Object Factory for xml
            ObjectFactory xmlObjFactory = new ObjectFactory();

            Devices xmlScales = xmlObjFactory.createDevices();
            ScaleConverter scaleConverter = new ScaleConverter();

            for (Scale scale : scales) {
                TaskTransLogDetail logDetail = logDetailMap.get(scale.getId());

                logDetail.setProgress(0);

                if (!checkScaleOnlineTransmitable(scale, logDetail, result.getFailedScaleIdList())) {
                    continue;
                }

                Commands xmlCommands = xmlObjFactory.createCommands();

                // A specific read is requested when selecting by natural id, or when the subclass
                // always reads by command; with no select type, everything is read.
                boolean isRetrieveSpecified = DataSelectTypeEnum.BY_NATURAL_ID.value().equals(param.getTrans().getDataSelectType()) || useCommandRead();

                Command command = commandConverter.convert(getDataClassType(TransTypeEnum.RETRIEVE), dataTypeResourceName,
                        TransTypeEnum.RETRIEVE, false, isRetrieveSpecified, scale.getId(),
                        scale.getScaleIp(), scale.getScaleNo(), null);

                // The payload is built once per scale from the same content text.
                Data xmlData = getDataToRetrieve(param.getTrans().getContentData());

                // A payload file is written only for a specified read that has a payload; in any
                // other case the command has no data file.
                if (isRetrieveSpecified && xmlData != null) {
                    exportXml(xmlData, xmlTaskId, command.getDataFile());
                } else {
                    command.setDataFile(null);
                }

                xmlCommands.getCommand().add(command);

                logDetail.setTotalCount(0);

                com.mt.mtstar.domain.scaleproxy.Scale xmlScale = scaleConverter.convertToProxy(scale, null).getData();

                exportXml(xmlCommands, xmlTaskId, xmlScale.getDataFile());

                xmlScales.getScale().add(xmlScale);
            }

            // Every scale was offline or not transmitting, so the read fails without any native
            // call.
            if (xmlScales.getScale().isEmpty()) {
                log.seteDatetime(new Date());
                log.setResult(TaskResultEnum.FAILED.value());

                return result;
            }

            log.setScaleCount(xmlScales.getScale().size());

            log.setDataCount(0);

            MTTask xmlTask = taskConverter.convert(xmlTaskId, SCALES_FILE_NAME);

            exportXml(xmlScales, xmlTaskId, SCALES_FILE_NAME);

            exportXml(xmlTask, xmlTaskId, TASK_FILE_NAME);

            if (!isTaskUpToDate(log.getTask().getId(), log.getTaskExec().getTaskVersion())) {
                TransResultHandler.fail(log, logDetailMap, result.getFailedScaleIdList(), TaskResultDetailEnum.MIDDLEWARE_CANCELED.value());

                return result;
            }
            if (transmit(xmlTaskId)) {
                return result;
            }

            TransResultHandler.fail(log, logDetailMap, result.getFailedScaleIdList(), TaskResultDetailEnum.MIDDLEWARE_COMMUNICATION_FAILED.value());
        } catch (XmlMappingException me) {
            getLogger().error("Exception while parsing and outputing xml.", me);
            TransResultHandler.fail(log, logDetailMap, result.getFailedScaleIdList(), TaskResultDetailEnum.FILE_OUTPUT_ERROR.value());
        } catch (IOException ioe) {
            getLogger().error("Exception while parsing and outputing xml.", ioe);
            TransResultHandler.fail(log, logDetailMap, result.getFailedScaleIdList(), TaskResultDetailEnum.FILE_OUTPUT_ERROR.value());
        } catch (Throwable t) {
            getLogger().error("Exception in transmitter.", t);
            TransResultHandler.fail(log, logDetailMap, result.getFailedScaleIdList(), TaskResultDetailEnum.TRANSMITTER_ERROR.value());
        }

        return result;
    }

    /**
     * Returns true only for a scale that is online and has transmitting switched on. Otherwise it
     * fills in a complete failed log detail and adds the scale to failedScaleIdList. The method is
     * synchronized on this transmitter, so concurrent callers update the list and the parent log
     * one at a time.
     */
    protected synchronized boolean checkScaleOnlineTransmitable(Scale scale, TaskTransLogDetail logDetail, List<String> failedScaleIdList) {
        if (ScaleOnlineStatusEnum.ONLINE.value().equals(scale.getOnlineStatus()) && OnOffEnum.ON.value().equals(scale.getIsTransmit())) {
            return true;
        }

        logDetail.setTotalCount(0);
        logDetail.setOkCount(0);
        logDetail.setNgCount(0);

        logDetail.setProgress(0);

        logDetail.setbDatetime(new Date());
        logDetail.seteDatetime(logDetail.getbDatetime());

        logDetail.setResult(TaskResultEnum.FAILED.value());
        failedScaleIdList.add(scale.getId());

        // Not transmitting takes precedence over offline, so a scale that is both gets
        // SCALE_NOT_TRANSMITABLE_ERROR.
        if (!OnOffEnum.ON.value().equals(scale.getIsTransmit())) {
            logDetail.setResultDetail(TaskResultDetailEnum.SCALE_NOT_TRANSMITABLE_ERROR.value());
        } else {
            logDetail.setResultDetail(TaskResultDetailEnum.SCALE_OFFLINE_ERROR.value());
        }

        // The parent log takes each failing scale's detail, so the last failing scale decides it.
        logDetail.getTaskTransLog().setResultDetail(logDetail.getResultDetail());

        return false;
    }

    /**
     * A record is dropped only when the scale has a category and the record's category is set,
     * non-zero and different. For scale category 5, records in 5, in 0 or with none are kept, and
     * a record in 7 is dropped.
     */
    private U matchCat(Scale scale, DataWrapperBean<U> wrapper) {
        Category category = scale.getCategory();

        if (category == null) {
            return wrapper.getData();
        }

        if (wrapper.getCategoryNo() == null || wrapper.getCategoryNo() == 0) {
            return wrapper.getData();
        }

        if (category.getCategoryNo() != wrapper.getCategoryNo().intValue()) {
            return null;
        }

        return wrapper.getData();
    }

    /**
     * Marshals obj as UTF-8 XML to XML_DIR_PATH/<task id>/Input/<fileName>, using the
     * jaxb2Marshaller bean. A null object or an empty task id or file name writes nothing and
     * raises no error, which is why the callers clear data file names they do not want written.
     */
    protected void exportXml(Object obj, String xmlTaskId, String fileName) throws XmlMappingException, IOException {
        if (obj == null || StringUtils.isEmpty(xmlTaskId) || StringUtils.isEmpty(fileName)) {
            return;
        }

        String filePath = XML_DIR_PATH + xmlTaskId + File.separator + INPUT_DIR_NAME + File.separator + fileName;

        Writer writer = null;
        try {
            File f = FileUtils.createFile(new File(filePath));

            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f), "UTF-8"));

            // Marshalling and IO exceptions go to the caller, which maps them to
            // FILE_OUTPUT_ERROR. The finally block closes the writer in either case.
            marshaller.marshal(obj, new StreamResult(writer));
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    /**
     * Asks taskService whether a task exists that matches both the given id and, on mDatetime, the
     * version recorded for the execution. send, delete and retrieve treat false as a cancelled
     * task.
     */
    protected boolean isTaskUpToDate(String taskId, Date version) {
        CommonFilter filter = new CommonFilter();
        filter.getFilterFieldList().add(FilterFieldInfoDto.buildValueField("id", 4, taskId, 0));
        filter.getFilterFieldList().add(FilterFieldInfoDto.buildValueField("mDatetime", 5, version, 0));

        return taskService.exist(filter);
    }

    /**
     * Calls the native API through JNA with wide strings for the task id, the input task.xml path
     * and the output taskresult.xml path, plus a final byte of 0. It returns true only when the
     * call returns 1.
     */
    protected boolean transmit(String xmlTaskId) {
        String inputTaskFilePath = XML_DIR_PATH + xmlTaskId + File.separator + INPUT_DIR_NAME + File.separator + TASK_FILE_NAME;
        String outputTaskFilePath = XML_DIR_PATH + xmlTaskId + File.separator + OUTPUT_DIR_NAME + File.separator + TASK_RESULT_FILE_NAME;

        byte result = MtScaleKeyApi.INSTANCE.ExecuteTaskInFileW(new WString(xmlTaskId), new WString(inputTaskFilePath),
                new WString(outputTaskFilePath), (byte) 0);

        if (result == 1) {
            return true;
        }

        return false;
    }
}
