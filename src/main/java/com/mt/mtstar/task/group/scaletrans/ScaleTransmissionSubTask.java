/*
 * Runs one scale-transmission sub-task: loads the transmission definition, parses its content
 * entries, picks target scales and, for each content, sends, deletes or retrieves data through the
 * transmitter for that content's data type, polling when the result is not immediate. A first run
 * recreates the execution record and selects scales by id, department and store; a retry reuses
 * that record and its saved failed content. processTransmission handles one content and hands its
 * log to processTransmissionResult, which saves logs and statistics, pushes status, folds the
 * outcome into the shared result and asks the iterator for the next content. Scales that succeed
 * for one content become the targets of the next.
 */
package com.mt.mtstar.task.group.scaletrans;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.mt.mtstar.common.constant.GroupTaskLogSubTaskTypeEnum;
import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.constant.ScaleSelectTypeEnum;
import com.mt.mtstar.common.constant.ScaleTransmitClassificationEnum;
import com.mt.mtstar.common.constant.SyncStatusEnum;
import com.mt.mtstar.common.constant.TaskResultDetailEnum;
import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.common.constant.TaskTypeEnum;
import com.mt.mtstar.common.constant.TransTypeEnum;
import com.mt.mtstar.common.util.CheckUtils;
import com.mt.mtstar.common.util.jms.JmsSender;
import com.mt.mtstar.domain.business.ContentInfoDto;
import com.mt.mtstar.domain.business.ImportInfoDto;
import com.mt.mtstar.domain.business.SubTaskDto;
import com.mt.mtstar.domain.business.SubTaskResultDto;
import com.mt.mtstar.domain.business.SystemConfigSettings;
import com.mt.mtstar.domain.entity.GroupTaskLog;
import com.mt.mtstar.domain.entity.GroupTaskLogDetail;
import com.mt.mtstar.domain.entity.Scale;
import com.mt.mtstar.domain.entity.Task;
import com.mt.mtstar.domain.entity.TaskExec;
import com.mt.mtstar.domain.entity.TaskTransLog;
import com.mt.mtstar.domain.entity.TaskTransLogDetail;
import com.mt.mtstar.domain.entity.TaskTransmission;
import com.mt.mtstar.domain.entity.TransExec;
import com.mt.mtstar.domain.entity.TransExecScale;
import com.mt.mtstar.domain.entity.User;
import com.mt.mtstar.domain.filter.ScaleFilter;
import com.mt.mtstar.domain.jms.TaskExecBean;
import com.mt.mtstar.domain.jms.TransScaleStatusBean;
import com.mt.mtstar.domain.jms.TransStatusBean;
import com.mt.mtstar.service.auth.UserService;
import com.mt.mtstar.service.device.ScaleService;
import com.mt.mtstar.service.log.GroupTaskLogDetailService;
import com.mt.mtstar.service.task.TaskExecService;
import com.mt.mtstar.service.task.TaskTransLogDetailService;
import com.mt.mtstar.service.task.TaskTransLogService;
import com.mt.mtstar.service.task.TaskTransmissionService;
import com.mt.mtstar.service.task.TransExecScaleService;
import com.mt.mtstar.service.task.TransExecService;
import com.mt.mtstar.task.group.SubTask;
import com.mt.mtstar.task.group.scaletrans.bean.PollerParam;
import com.mt.mtstar.task.group.scaletrans.bean.PollerResult;
import com.mt.mtstar.task.group.scaletrans.bean.RetrieveParam;
import com.mt.mtstar.task.group.scaletrans.bean.TransmissionParam;
import com.mt.mtstar.task.group.scaletrans.bean.TransmissionResult;
import com.mt.mtstar.task.group.scaletrans.bean.TransmissionResultProcessParam;
import com.mt.mtstar.task.group.scaletrans.bean.TransmitterParam;
import com.mt.mtstar.task.group.scaletrans.bean.TransmitterResult;
import com.mt.mtstar.task.group.scaletrans.poller.Poller;
import com.mt.mtstar.task.group.scaletrans.transmitter.Transmitter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class ScaleTransmissionSubTask implements SubTask {

	private static final Logger logger = LoggerFactory.getLogger(
			ScaleTransmissionSubTask.class);

	/**
	 * 最大约60分钟
	 */
	private static final int RESULT_POLLING_MAX_COUNT = 18000;
	
	/**
	 * 轮询间隔
	 */
	private static final int RESULT_POLLING_INTERVAL = 200;
	
	@Resource
	private Map<String, Transmitter> transmitterMap;
	
	@Resource
	private Poller poller;

	@Resource
	private TaskTransmissionService taskTransmissionService;
	
	@Resource
	private TransExecService transExecService;
	
	@Resource
	private TaskExecService taskExecService;
	
	@Resource
	private TransExecScaleService transExecScaleService;
	
	@Resource
	private TaskTransLogService taskTransLogService;
	
	@Resource
	private TaskTransLogDetailService taskTransLogDetailService;
	
	@Resource
	private GroupTaskLogDetailService groupTaskLogDetailService;
	
	@Resource
	private ScaleService scaleService;
	
	@Resource
	private JmsSender jmsSender;
	
	@Resource
	private PskKeyNameRetriever pskKeyNameRetriever;

	@Resource
	private UserService userService;
	
	/**
	 * Set from the context at the start of each execute and read by processTransmission to build
	 * the operator of scheduled runs; as instance state it holds the value of the latest execute
	 * call.
	 */
	private String creator;
	
	/**
	 * Reads taskId, taskExecId, importInfo, subTaskInfo, retryCount, isScheduled and creator from
	 * the context, and execBean only for scheduled runs; retryCount must be present because it is
	 * unboxed. Returns the folded result; an exception outside the per-content handling marks it
	 * FAILED with an unknown-error detail and clears the retry limits.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public SubTaskResultDto execute(Map<String, Object> context) {

		String taskId = (String)context.get("taskId");
		String taskExecId = (String)context.get("taskExecId");
		Map<String, ImportInfoDto> importInfoMap = 
				(Map<String, ImportInfoDto>)context.get("importInfo");
		SubTaskDto subTask = (SubTaskDto)context.get("subTaskInfo");
		Integer retryCount = (Integer)context.get("retryCount");
		Short isScheduled = (Short)context.get("isScheduled");
		
		
		creator = (String)context.get("creator");
		

		TaskExecBean taskExecBean = null;
		// taskExecBean stays null for manual runs, and every later step uses that null to choose
		// web status pushes over task-exec progress updates.
		if (OnOffEnum.ON.value().equals(isScheduled)) {
			taskExecBean = (TaskExecBean)context.get("execBean");
		}

		// Any positive retry count takes the retry path; 0 takes the first-run path.
		boolean isRetry = retryCount.intValue() > 0;
		
		SubTaskResultDto result = new SubTaskResultDto();
		
		TransmissionParam transParam = new TransmissionParam();
		transParam.setRetryCount(retryCount);
		transParam.setTaskExecBean(taskExecBean);
		transParam.setImportInfoMap(importInfoMap);
		transParam.setResult(result);
		
		try {
			TaskTransmission trans =
					taskTransmissionService.find(subTask.getId());
			if (taskExecBean != null) {
				taskExecBean.setTransType(trans.getTransType());
			}
			transParam.setTrans(trans);
			
			// Retry settings are copied into the result only when the transmission allows retries;
			// missing values are only logged, so the result may carry nulls. The strategy key is
			// set only when the IsDisableFailed flag is also on.
			if (OnOffEnum.ON.value().equals(trans.getCanRetry())) {
				Integer retryInterval = trans.getRetryInterval();
				Integer retryCountLimit = trans.getRetryCountLimit();
				Integer retryDurationLimit = trans.getRetryDurationLimit();
				if (retryInterval == null || retryCountLimit == null || 
						retryDurationLimit == null) {
					logger.warn("Interval or count limit or duration limit should not be null "
							+ "if transmission can be retried.");
				}
				
				result.setRetryCountLimit(retryCountLimit);
				result.setRetryDurationLimit(retryDurationLimit);
				result.setRetryInterval(retryInterval);
				if (OnOffEnum.ON.value().equals(trans.getIsDisableFailed())) {
					result.setRetryStrategyKey(TaskTypeEnum.SCALE_TRANSMISSION.value());
				}
			}
			
			// Content info parsing.
			ObjectMapper jsonMapper = new ObjectMapper();
			// Content JSON is matched to ContentInfoDto ignoring property case, and properties the
			// DTO lacks are skipped instead of failing the parse.
			jsonMapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
			jsonMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			TypeFactory typeFactory = jsonMapper.getTypeFactory();
			
			// The content info must be a JSON array; each element becomes one content that the
			// iterator can hand out.
			List<ContentInfoDto> contentList = jsonMapper.readValue(trans.getContentInfo(), 
						typeFactory.constructCollectionType(ArrayList.class, ContentInfoDto.class));

			// The same list instance is stored in the retry strategy parameters and in transParam,
			// so failed scale ids added during processing appear in the returned result.
			List<String> failedScaleIdList = new ArrayList<String>();
			result.getRetryThresholdStrategyParam().put("failedScaleIdList", failedScaleIdList);
			transParam.setFailedScaleIdList(failedScaleIdList);
			
			// Collects each content whose log did not end successful; after the last content it is
			// stored on the TransExec as JSON and read back by the next retry.
			List<ContentInfoDto> retryContentList = new ArrayList<ContentInfoDto>();
			transParam.setRetryContentList(retryContentList);
			
			ContentIterator iterator = null;
			if (isRetry) {
				// A retry reuses the TransExec of the earlier attempt and its saved failed
				// content; an empty or missing saved value leaves the failed list empty.
				TransExec transExec =
					transExecService.find(taskId, taskExecId, trans.getId());
				transParam.setTransExec(transExec);
				
				List<ContentInfoDto> failedContentList = new ArrayList<>();
				String failedContentInfo = transExec.getRetryContentInfo();
				if (!StringUtils.isEmpty(failedContentInfo)) {
					failedContentList = jsonMapper.readValue(failedContentInfo, 
							typeFactory.constructCollectionType(ArrayList.class, ContentInfoDto.class));
				}
				
				// The iterator gets both the full and the failed content lists and decides which
				// content comes first and next; no first content ends the sub-task as FAILED with
				// an unknown-error detail.
				iterator = new RetryContentIterator(contentList, failedContentList);
				ContentInfoDto currentContent = iterator.first();
				if (currentContent == null) {
					logger.error("Unable to find the 1st content info.");
					result.setResult(TaskResultEnum.FAILED.value());
					result.setResultDetail(TaskResultDetailEnum.UNKNOWN_ERROR_TYPE.value());
					return result;
				}
				transParam.setIterator(iterator);
				
				List<Scale> targetScaleList = new ArrayList<>();
				// For each content the targets are the scales the filter selects for this
				// TransExec id and content index, added to the scales that succeeded for the
				// previous content. Example: content 0 targets A and B and only A succeeds;
				// content 1 then targets A plus the scales selected for index 1.
				while (currentContent != null) {
					transParam.setCurrentContent(currentContent);
					
					// 过滤Scale
					ScaleFilter sFilter = ScaleFilter.buildEnabledFromDefaultFolder();
					sFilter.setFailedTransExecId(transExec.getId());
					sFilter.setContentIndex(currentContent.getIndex());
					
					List<Scale> scaleList = scaleService.list(sFilter, null);
					targetScaleList.addAll(scaleList);
					transParam.setTargetScaleList(targetScaleList);
					TransmissionResult transResult = processTransmission(transParam);
					
					// 取下一个Content
					currentContent = transResult.getNextContent();
					
					targetScaleList = transResult.getSuccessfulScaleList();
				}
			} else {
				// Make sure that no previous execution record exists.
				transExecService.delete(taskId, taskExecId, trans.getId());
				
				// A fresh TransExec with store number 0 is created before any content runs so that
				// logs and per-scale statistics can refer to it.
				TransExec transExec = new TransExec();
				transExec.setTaskTransmission(trans);
				
				Task t = new Task();
				t.setId(taskId);
				transExec.setTask(t);
				
				TaskExec taskExec = taskExecService.find(taskExecId);
				transExec.setTaskExec(taskExec);
				transExec.setStoreNo(0);
				
				transExecService.create(transExec);
				transParam.setTransExec(transExec);
				
				iterator = new NormalContentIterator(contentList);
				ContentInfoDto currentContent = iterator.first();
				if (currentContent == null) {
					logger.error("Unable to find the 1st content info.");
					result.setResult(TaskResultEnum.FAILED.value());
					result.setResultDetail(TaskResultDetailEnum.UNKNOWN_ERROR_TYPE.value());
					return result;
				}
				transParam.setIterator(iterator);
				
				String[] deptIdArray = null;
				// Department ids are used only when a scope type is set and the scope string is
				// non-empty.
				if (trans.getTransScopeType() != null && 
						!StringUtils.isEmpty(trans.getTransScope())) {
					deptIdArray = StringUtils.commaDelimitedListToStringArray(
								trans.getTransScope());
				}
					
				ScaleFilter sFilter = ScaleFilter.buildEnabledFromDefaultFolder();
				// Selecting by id ignores departments and stores; an empty id list leaves the
				// filter as built, with no id condition.
				if (ScaleSelectTypeEnum.BY_ID.value().equals(trans.getScaleSelectType())) {
					if (!StringUtils.isEmpty(trans.getScales())) {
						String[] idArray = StringUtils.commaDelimitedListToStringArray(trans.getScales());
						sFilter.addWithin("id", idArray);
					}
				} else {
					if (deptIdArray != null && deptIdArray.length > 0) {
						sFilter.addWithin("depts.id", deptIdArray);
					}
					// In a multi-store setup scales are restricted to the task's store numbers;
					// entries that do not parse as integers are skipped, so "1,2,x" gives [1, 2].
					if (!SystemConfigSettings.getInstance().isSingleStore()) {
						//固定只能在当前任务的店铺中传输数据
						String[] storeNoArray = StringUtils.commaDelimitedListToStringArray(
							trans.getTask().getStores());
						List<Object> storeNoList = new ArrayList<>();
						for (String sn : storeNoArray) {
							try {
								int storeNo = Integer.parseInt(sn);
								storeNoList.add(storeNo);
							} catch (Exception e) {
								//Ignore.
							}
						}
						sFilter.addWithin("storeNo", storeNoList);
					}
				}
				
				String transClassification = SystemConfigSettings.getInstance().
						getScaleTransClassification();
				// Decides below whether a by-department transmission keeps scales that have PLU
				// groups or scales that have departments.
				boolean isByGroup = ScaleTransmitClassificationEnum.
						CLASSIFY_IN_GROUP.value().equals(transClassification);
				
				List<Scale> targetScaleList = scaleService.list(sFilter, null);
				
				// With the by-department flag on, scales with no PLU groups (group classification)
				// or no departments (otherwise) are dropped before the first content.
				if (OnOffEnum.ON.value().equals(trans.getIsByDept())) {
					List<Scale> deptScaleList = new ArrayList<Scale>();
					if (isByGroup) {
						for (Scale scale : targetScaleList) {
							if (!scale.getPluGroups().isEmpty()) {
								deptScaleList.add(scale);
							}
						}
					} else {
						for (Scale scale : targetScaleList) {
							if (!scale.getDepts().isEmpty()) {
								deptScaleList.add(scale);
							}
						}
					}
					targetScaleList = deptScaleList;
				}

				// After each content only the scales it reported successful remain targets, so a
				// scale that fails one content receives none of the later contents in this run.
				while (currentContent != null) {
					transParam.setCurrentContent(currentContent);
					transParam.setTargetScaleList(targetScaleList);
					TransmissionResult transResult = processTransmission(transParam);
					
					// Next content.
					currentContent = transResult.getNextContent();
					
					targetScaleList = transResult.getSuccessfulScaleList();
				}
			}
			
		} catch (Exception e) {
			logger.error("Exception while executing scale transmission sub-task", e);
			// A failure here, such as unparsable content JSON, overrides any result already folded
			// in from earlier contents.
			result.setResult(TaskResultEnum.FAILED.value());
			result.setResultDetail(TaskResultDetailEnum.UNKNOWN_ERROR_TYPE.value());
			
			// 不能再重试
			if (result.getRetryCountLimit() != null) {
				logger.warn("Retry has been cancelled due to a fatal error.");
			}
			result.setRetryCountLimit(null);
			result.setRetryDurationLimit(null);
			result.setRetryInterval(null);
		}
		return result;
	}
	
	/**
	 * 执行传输操作，并返回需要处理的下一个内容记录。
	 */
	private TransmissionResult processTransmission(TransmissionParam transParam) {
		// Builds one TaskTransLog for the current content plus one detail per target scale, runs
		// the transmitter, polls if the transmitter left the log without a result, and ends by
		// calling processTransmissionResult, whose returned content becomes nextContent.
		TransmissionResult transResult = new TransmissionResult();

		TaskTransmission trans = transParam.getTrans();
		TransExec transExec = transParam.getTransExec();
		ContentInfoDto currentContent = transParam.getCurrentContent();
		List<Scale> targetScaleList = transParam.getTargetScaleList();
		TaskExecBean taskExecBean = transParam.getTaskExecBean();
		
		// For scheduled runs the data type being transmitted is shown as the sub-task detail.
		if (taskExecBean != null) {
			taskExecBean.setSubTaskDetail(currentContent.getDataType());
		}
		
		TaskTransLog log = new TaskTransLog();
		log.setTask(trans.getTask());
		log.setTaskExec(transExec.getTaskExec());
		log.setTransExec(transExec);
		log.setContentType(currentContent.getDataType());
		log.setTransType(trans.getTransType());
		log.setIsByDept(trans.getIsByDept());
		log.setIsByCategory(trans.getIsByCategory());
		log.setIsClear(trans.getIsClear());
		log.setRetryCount(transParam.getRetryCount());
		// DataCount starts at 0, and ScaleCount counts list entries rather than distinct scale
		// ids.
		log.setDataCount(0);
		log.setScaleCount(targetScaleList.size());
		log.setbDatetime(new Date());
		
		
		// 是否同步后台
		// 默认不同步
		log.setSyncStatus(OnOffEnum.OFF.value());
		
		// 执行人
		// 如为定时任务，则在创建者后拼接（）；
		// 如为手动执行，则用任务创建者
		if (taskExecBean != null) {
			// Scheduled runs show "Scheduled(login)" when the context creator is a known user,
			// "Scheduled(creator)" when not, or just "Scheduled" when it is empty; manual runs use
			// the task creator's login name, falling back to the stored creator value.
			if (!StringUtils.isEmpty(creator)) {
				User user = userService.find(creator);
				log.setOperator("Scheduled(" + (user != null ? user.getLoginName() : creator) + ")");
			} else {
				log.setOperator("Scheduled");
			}
		} else {
			String creatorName = trans.getTask().getCreator();
			User user = userService.find(creatorName);
			if (user != null) {
				creatorName = user.getLoginName();
			}
			log.setOperator(creatorName);
		}
		
		log.setFolderNo(CheckUtils.checkInteger(currentContent.getFolderNo()));
		
		
		TransmissionResultProcessParam resultProcessParam = new TransmissionResultProcessParam();
		resultProcessParam.setCurrentContent(currentContent);
		resultProcessParam.setIterator(transParam.getIterator());
		resultProcessParam.setLog(log);
		resultProcessParam.setResult(transParam.getResult());
		resultProcessParam.setRetryContentList(transParam.getRetryContentList());
		resultProcessParam.setTaskExecBean(taskExecBean);
		
		// A TreeSet sorts and removes duplicate store numbers: scales in stores 3, 1, 3 give
		// "1,3", and no scales give "0".
		TreeSet<Integer> storeSet = new TreeSet<>();
		
		for (Scale scale : targetScaleList) {
			TaskTransLogDetail logDetail = new TaskTransLogDetail();
			logDetail.setTaskTransLog(log);
			logDetail.setScale(scale);
			logDetail.setStoreNo(scale.getStoreNo());
			logDetail.setScaleNo(scale.getScaleNo());
			logDetail.setScaleIp(scale.getScaleIp());
			logDetail.setScalePort(scale.getScalePort());
			logDetail.setScaleType(scale.getScaleType());
			logDetail.setPskKeyboardType(scale.getSubType());
			logDetail.setWanCustomerNo(scale.getWanCustomerNo());
			logDetail.setConnType(scale.getConnType());
			logDetail.setSyncStatus(SyncStatusEnum.UNSYNCHRONIZED.value().shortValue());
			
			// The map holds one detail per scale id, so a repeated id replaces the earlier detail;
			// the same map is shared with the transmitter, the poller and result processing.
			resultProcessParam.getLogDetailMap().put(scale.getId(), logDetail);
			storeSet.add(scale.getStoreNo());
		}
		
		if (!storeSet.isEmpty()) {
			log.setStores(StringUtils.collectionToCommaDelimitedString(storeSet));
		} else {
			log.setStores(String.valueOf(0));
		}
		
		try {
			// With no target scales nothing is sent: the content is marked successful with a
			// no-scale detail and passed straight to result processing, and the iterator is told
			// about it through the empty flag.
			if (targetScaleList.isEmpty()) {
				// On fast enough machine the duration may be 0 milliseconds, so we sleep for
				// 1 millisecond to avoid this.
				Thread.sleep(1L);
				
				log.seteDatetime(new Date());
				log.setResult(TaskResultEnum.SUCCESSFUL.value());
				log.setResultDetail(TaskResultDetailEnum.NO_SCALE.value());
				
				resultProcessParam.setEmptyTargetScales(true);
				
				ContentInfoDto next = processTransmissionResult(resultProcessParam, 0);
				transResult.setNextContent(next);
				
				return transResult;
			}

			// Manual runs push a status showing every scale as preparing data; scheduled runs
			// reset progress to 0.
			if (taskExecBean == null) {
				TransStatusBean transStatusBean = new TransStatusBean(log, 
						resultProcessParam.getLogDetailMap().values());
				
				// 所有秤先显示为数据准备中
				for (TransScaleStatusBean bean : transStatusBean.getScales().values()) {
					bean.setResultText("ui_enum_task_result_data_prepare");
				}
				jmsSender.sendTransmissionUpdated(transStatusBean);
			} else {
				taskExecBean.setProgress(0);
				jmsSender.sendTaskExecUpdated(taskExecBean);
			}
			
			// 传输数据
			Transmitter transmitter = transmitterMap.get(currentContent.getDataType());
			
			TransmitterParam tp = new TransmitterParam();
			tp.setCurrentContent(currentContent);
			tp.setImportInfoMap(transParam.getImportInfoMap());
			tp.setLog(log);
			tp.setLogDetailMap(resultProcessParam.getLogDetailMap());
			tp.setTargetScaleList(targetScaleList);
			tp.setTrans(trans);
			
			Integer transType = trans.getTransType();
			
			TransmitterResult tr = null;
			// Only send calls preSend before the transfer and postSend with the successful scales
			// after polling; a transfer type outside send, delete and retrieve leaves tr null and
			// ends in the catch below.
			if (transType.equals(TransTypeEnum.SEND.value())) {
				transmitter.preSend(targetScaleList);
				tr = transmitter.send(tp);
				
			} else if (transType.equals(TransTypeEnum.DELETE.value())) {
				tr = transmitter.delete(tp);
			} else if (transType.equals(TransTypeEnum.RETRIEVE.value())) {
				tr = transmitter.retrieve(tp);
			}
			
			if (taskExecBean == null) {
				TransStatusBean transStatusBean = new TransStatusBean(log, 
						resultProcessParam.getLogDetailMap().values());
				jmsSender.sendTransmissionUpdated(transStatusBean);
			}
			
			// The transmitter's successful list becomes the base of this content's result; the
			// poller's successful scales are appended to it after polling.
			transResult.setSuccessfulScaleList(tr.getSuccessfulScaleList());
			
			transParam.getFailedScaleIdList().addAll(tr.getFailedScaleIdList());
			
			// A result already on the log means the transmitter finished synchronously, so polling
			// is skipped.
			if (log.getResult() != null) {
				ContentInfoDto next = processTransmissionResult(resultProcessParam, 0);
				transResult.setNextContent(next);
				
				return transResult;
			}
			
			if (taskExecBean == null) {
				jmsSender.sendTransmissionUpdated(new TransStatusBean(log, 
						resultProcessParam.getLogDetailMap().values()));
			} else {
				taskExecBean.setProgress(0);
				jmsSender.sendTaskExecUpdated(taskExecBean);
			}

			PollerParam pp = new PollerParam();
			pp.setLog(log);
			pp.setLogDetailMap(resultProcessParam.getLogDetailMap());
			
			// Retrieve polling also receives the content and the clear flag.
			if (TransTypeEnum.RETRIEVE.value().equals(transType)) {
				RetrieveParam retrieveParam = new RetrieveParam();
				retrieveParam.setCurrentContent(currentContent);
				retrieveParam.setIsClear(trans.getIsClear());
				pp.setRetrieveParam(retrieveParam);
			}
			
			// 轮询结果
			PollerResult pr = null;
			// Each pass queries once, stops as soon as the log has a result, pushes progress only
			// when the poller reports a change, then sleeps the interval.
			for (int count = 1; count <= RESULT_POLLING_MAX_COUNT; count++) {
				pr = poller.query(pp);
				if (log.getResult() != null) {
					break;
				}
				
				if (pp.isProgressChanged()) {
					// Send a push to the web server.
					if (taskExecBean == null) {
						jmsSender.sendTransmissionUpdated(new TransStatusBean(log, 
								resultProcessParam.getLogDetailMap().values()));
					} else {
						taskExecBean.setProgress(pp.getProgress());
						jmsSender.sendTaskExecUpdated(taskExecBean);
					}
				}
				
				Thread.sleep(RESULT_POLLING_INTERVAL);
			}
			
			// pr holds the result of the last query made.
			transResult.getSuccessfulScaleList().addAll(pr.getSuccessfulScaleList());
			
			// Still no result after the maximum count means a timeout: the scales the last query
			// reported as failed are passed to the fail handler with the polling-timeout detail.
			if (log.getResult() == null) {
				TransResultHandler.fail(
						log, 
						resultProcessParam.getLogDetailMap(), 
						pr.getFailedScaleIdList(), 
						TaskResultDetailEnum.POLLING_TIMEOUT_ERROR.value());
			}
			
			
			transParam.getFailedScaleIdList().addAll(pr.getFailedScaleIdList());
			
			if (transType.equals(TransTypeEnum.SEND.value())) {
				transmitter.postSend(transResult.getSuccessfulScaleList());
			}
			
			// The poller's last progress value is passed on for the scheduled progress update.
			ContentInfoDto next = processTransmissionResult(resultProcessParam, pp.getProgress());
			transResult.setNextContent(next);
			
			return transResult;
		} catch (Exception e) {
			logger.error("Exception while processing one of the transmissions.", e);
			
			// Any exception fails the content with an unknown-error detail, passing every failed
			// scale id gathered so far in this sub-task, and still asks the iterator so later
			// content can be attempted.
			TransResultHandler.fail(
					log, 
					resultProcessParam.getLogDetailMap(), 
					transParam.getFailedScaleIdList(), 
					TaskResultDetailEnum.UNKNOWN_ERROR_TYPE.value());
			
			ContentInfoDto next = processTransmissionResult(resultProcessParam, 0);
			transResult.setNextContent(next);
		}
		return transResult;
	}
	
	/**
	 * Processes the results of a transmission, returns the next content information to
	 * be processed.
	 */
	private ContentInfoDto processTransmissionResult(
			TransmissionResultProcessParam param, int progress) {
		// Requires both begin and end times on the log, since the elapsed time is their difference
		// in milliseconds; the log is saved before its details are.
		ContentInfoDto currentContent = param.getCurrentContent();
		List<ContentInfoDto> retryContentList = param.getRetryContentList();
		SubTaskResultDto result = param.getResult();
		TaskExecBean taskExecBean = param.getTaskExecBean();
		
		TaskTransLog log = param.getLog();
		
		log.setElapsed((int)(log.geteDatetime().getTime() - log.getbDatetime().getTime()));
		
		taskTransLogService.create(log);
		
		TransExec transExec = log.getTransExec();
		
		int successScaleCount = 0;
		
		List<TransExecScale> transExecScaleList = new ArrayList<TransExecScale>();
		
		// Each detail is copied into a TransExecScale for the current content index, and details
		// whose result is SUCCESSFUL are counted.
		if (!param.getLogDetailMap().isEmpty()) {
			for (TaskTransLogDetail logDetail : param.getLogDetailMap().values()) {
				TransExecScale execScale = new TransExecScale();
				execScale.setScale(logDetail.getScale());
				execScale.setTransExec(transExec);
				execScale.setContentIndex(currentContent.getIndex());
				execScale.setTotalCount(logDetail.getTotalCount());
				execScale.setOkCount(logDetail.getOkCount());
				execScale.setNgCount(logDetail.getNgCount());
				execScale.setbDatetime(logDetail.getbDatetime());
				execScale.seteDatetime(logDetail.geteDatetime());
				execScale.setResult(logDetail.getResult());
				execScale.setResultDetail(logDetail.getResultDetail());
				transExecScaleList.add(execScale);
				if (TaskResultEnum.SUCCESSFUL.value().equals(logDetail.getResult())) {
					successScaleCount++;
				}
			}
			taskTransLogDetailService.create(param.getLogDetailMap().values());
		}
		
		
		// Scheduled tasks also get two group-task log entries, a start entry and an end entry with
		// scale counts; for example 4 details with 3 successful give "Scale(Success:3, Failed:1)".
		if (OnOffEnum.ON.value().equals(log.getTask().getIsScheduled())) {
			// The details are attached to the log so createGroupTaskLogDetail can read a retrieve
			// count from them.
			log.setTaskTransLogDetails(new HashSet<>(param.getLogDetailMap().values()));
			
			// 生成组任务执行明细
			groupTaskLogDetailService.create(createGroupTaskLogDetail(true,
					log, 0, 0));
			groupTaskLogDetailService.create(createGroupTaskLogDetail(false,
					log, successScaleCount, transExecScaleList.size() - successScaleCount));
		}
		
		// Per-scale statistics rows are inserted on the first attempt of each content. A retry
		// updates the existing rows by content, scale and exec.
		if (log.getRetryCount() == 0) {
			//只在首次传输时，创建执行计量统计记录
			transExecScaleService.create(transExecScaleList);
		} else {
			//非首次传输，更新执行计量统计记录
			transExecScaleService.updateByContentScaleAndExec(transExecScaleList);
		}
		
		
		// Manual runs hand the final status to the PSK key name retriever while it waits on this
		// log and push it otherwise; scheduled runs send the progress instead.
		if (taskExecBean == null) {
			TransStatusBean resultBean = new TransStatusBean(log, 
					param.getLogDetailMap().values());
			
			if (pskKeyNameRetriever.isWaitingForPlus(log.getId())) {
				pskKeyNameRetriever.setTransStatusBean(resultBean);
			} else {
				// Send a push to the web server.
				jmsSender.sendTransmissionUpdated(resultBean);
			}
		} else {
			taskExecBean.setProgress(progress);
			jmsSender.sendTaskExecUpdated(taskExecBean);
		}
		
		// Success if all content is successful.
		if (TaskResultEnum.SUCCESSFUL.value().equals(log.getResult())) {
			if (!TaskResultEnum.FAILED.value().equals(result.getResult())) {
				result.setResult(TaskResultEnum.SUCCESSFUL.value());
				result.setResultDetail(log.getResultDetail());
			}
		} else {
			// Any content that did not end SUCCESSFUL, including one with no result at all, is
			// queued for retry.
			retryContentList.add(currentContent);
			
			// Fail if any of the content is failed.
			result.setResult(TaskResultEnum.FAILED.value());
			result.setResultDetail(log.getResultDetail());
		}
		
		
		// Next content.
		ContentInfoDto nextContent = param.getIterator().
				next(log.getResult(), param.isEmptyTargetScales());
		
		// After the last content, save the failed content for a later retry.
		if (nextContent == null) {
			// Failed content is saved as JSON for the next retry, and a run with none clears the
			// saved value; a JSON error is only logged and leaves the value as it was, and the
			// TransExec is updated in every case.
			if (!retryContentList.isEmpty()) {
				ObjectMapper jsonMapper = new ObjectMapper();
				try {
					transExec.setRetryContentInfo(jsonMapper.writeValueAsString(retryContentList));
				} catch (Exception e) {
					logger.error("Exception writing json.", e);
				}
			} else {
				transExec.setRetryContentInfo(null);
			}
			transExecService.update(transExec);
		}
		
		return nextContent;
	}
	
	/**
	 * Builds an unsaved group-task log entry keyed by the task exec id. The subtask type is
	 * clear-send for send with the clear flag on, send, retrieve, or delete for any other type. A
	 * start entry carries only the begin time; an end entry links the log and carries end time,
	 * result, detail and a remark: for retrieve, the progress of the first detail in the log's
	 * set, skipped when there are none, otherwise the success and failure scale counts.
	 */
	private GroupTaskLogDetail createGroupTaskLogDetail(
			boolean isStart, TaskTransLog log,  int successScaleCount, int failScaleCount) {
		
		GroupTaskLogDetail groupTaskLogDetail = new GroupTaskLogDetail();
		
		GroupTaskLog groupTaskLog = new GroupTaskLog();
		groupTaskLog.setId(log.getTaskExec().getId());
		groupTaskLogDetail.setGroupTaskLog(groupTaskLog);
		
		groupTaskLogDetail.setIsOpLog(OnOffEnum.OFF.value());
		if (TransTypeEnum.SEND.value().equals(log.getTransType())) {
			if(OnOffEnum.ON.value().equals(log.getIsClear())){
				groupTaskLogDetail.setSubtaskType(GroupTaskLogSubTaskTypeEnum.CLEAR_SEND_SCALE.value());
			} else {
				groupTaskLogDetail.setSubtaskType(GroupTaskLogSubTaskTypeEnum.SEND_SCALE.value());
			}
		} else if (TransTypeEnum.RETRIEVE.value().equals(log.getTransType())) {
			groupTaskLogDetail.setSubtaskType(GroupTaskLogSubTaskTypeEnum.RETRIEVE_SCALE.value());
		} else {
			groupTaskLogDetail.setSubtaskType(GroupTaskLogSubTaskTypeEnum.DELETE_SCALE.value());
		}
		
		groupTaskLogDetail.setContentType(log.getContentType());
		
		if (isStart) {
			groupTaskLogDetail.setLogDatetime(log.getbDatetime());
			groupTaskLogDetail.setIsSubtaskStart(OnOffEnum.ON.value());
		} else {
			groupTaskLogDetail.setTaskTransLog(log);
			groupTaskLogDetail.setLogDatetime(log.geteDatetime());
			groupTaskLogDetail.setIsSubtaskStart(OnOffEnum.OFF.value());
			if (TransTypeEnum.RETRIEVE.value().equals(log.getTransType())) {
				if (!log.getTaskTransLogDetails().isEmpty()) {
					groupTaskLogDetail.setRemark("Retrieve Count:" + 
							log.getTaskTransLogDetails().iterator().next().getProgress());
				}
			} else {
				groupTaskLogDetail.setRemark("Scale(Success:" + successScaleCount +
						", Failed:" + failScaleCount + ")");
			}
			
			groupTaskLogDetail.setResult(log.getResult());
			groupTaskLogDetail.setResultDetail(log.getResultDetail());
		}
		
		// Start and end entries are both created unsynchronized, like the log details.
		groupTaskLogDetail.setSyncStatus(SyncStatusEnum.UNSYNCHRONIZED.value().shortValue());
		
		return groupTaskLogDetail;
	}
}
