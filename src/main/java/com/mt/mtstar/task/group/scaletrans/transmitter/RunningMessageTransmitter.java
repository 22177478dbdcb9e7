/*
 * Builds running-message transfers to scales and hands them off for transmission. send groups the
 * target scales by store, asks generateCommandDataByStore for each store's commands and data
 * files, merges the per-store results, then writes the scale list and task files and transmits
 * them if the task version is still current. The message for a store is chosen from the first
 * scale's sub type; display-engine sub types get settings and ticker data, and all others get a
 * plain running message. delete writes one data-less delete command per online scale. The log and
 * log detail objects in the parameter are updated in place to record outcomes.
 */
package com.mt.mtstar.task.group.scaletrans.transmitter;

import com.mt.mtstar.common.constant.DataSelectTypeEnum;
import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.constant.TaskResultDetailEnum;
import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.common.constant.TransTypeEnum;
import com.mt.mtstar.common.util.DateUtils;
import com.mt.mtstar.domain.entity.ImportTransType;
import com.mt.mtstar.domain.entity.RunningMessage;
import com.mt.mtstar.domain.entity.Scale;
import com.mt.mtstar.domain.entity.TaskTransLog;
import com.mt.mtstar.domain.entity.TaskTransLogDetail;
import com.mt.mtstar.domain.entity.TaskTransmission;
import com.mt.mtstar.domain.filter.CommonFilter;
import com.mt.mtstar.domain.scaleproxy.Command;
import com.mt.mtstar.domain.scaleproxy.Commands;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.Devices;
import com.mt.mtstar.domain.scaleproxy.DisplayEngineSettings;
import com.mt.mtstar.domain.scaleproxy.DisplayEngineTickers;
import com.mt.mtstar.domain.scaleproxy.EngineSetting;
import com.mt.mtstar.domain.scaleproxy.EngineSettings;
import com.mt.mtstar.domain.scaleproxy.MTTask;
import com.mt.mtstar.domain.scaleproxy.ObjectFactory;
import com.mt.mtstar.domain.scaleproxy.Ticker;
import com.mt.mtstar.domain.scaleproxy.TickerLine;
import com.mt.mtstar.domain.scaleproxy.TickerLines;
import com.mt.mtstar.domain.scaleproxy.Tickers;
import com.mt.mtstar.domain.scaleproxy.converter.DataWrapperBean;
import com.mt.mtstar.domain.scaleproxy.converter.RunningMessageConverter;
import com.mt.mtstar.domain.scaleproxy.converter.ScaleConverter;
import com.mt.mtstar.service.Service;
import com.mt.mtstar.service.device.RunningMessageService;
import com.mt.mtstar.task.group.scaletrans.TransResultHandler;
import com.mt.mtstar.task.group.scaletrans.bean.DataDeleteWrapperBean;
import com.mt.mtstar.task.group.scaletrans.bean.StoreSendParam;
import com.mt.mtstar.task.group.scaletrans.bean.StoreSendResult;
import com.mt.mtstar.task.group.scaletrans.bean.TransmitterParam;
import com.mt.mtstar.task.group.scaletrans.bean.TransmitterResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Future;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.oxm.XmlMappingException;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.AsyncResult;
import org.springframework.util.StringUtils;

/**
 * The generic parent supplies the service, converter and Data wrapper hooks; send, delete and the
 * per-store builder are overridden here with running-message specific logic.
 */
public class RunningMessageTransmitter extends AbstractGenericTransmitter<RunningMessage, com.mt.mtstar.domain.scaleproxy.RunningMessage> implements Transmitter {

	private static final Logger logger = LoggerFactory.getLogger(RunningMessageTransmitter.class);
	/**
	 * Name of the single engine setting written into display-engine settings data; its value is
	 * the message's ticker speed.
	 */
	private static final String ATTRIBUTE_VALUE_TICKER_SPEED = "TickerSpeed";
	/**
	 * Line type given to the single ticker line built for each message.
	 */
	private static final String ATTRIBUTE_VALUE_LINE_TYPE = "ltLine";

	@Resource
	private RunningMessageService runningMessageService;

	@Override
	protected Service<RunningMessage, String> getDataService() {
		return runningMessageService;
	}
	
	@Override
	protected Logger getLogger() {
		return logger;
	}
	/**
	 * A new converter is created on every call, and the field set is passed through to it
	 * unchanged.
	 */
	@Override
	protected DataWrapperBean<com.mt.mtstar.domain.scaleproxy.RunningMessage> convert(RunningMessage data, Set<String> fields) {
		RunningMessageConverter converter = new RunningMessageConverter();
		return converter.convertToProxy(data, fields);
	}
	
	/**
	 * Wraps the converted proxies in one Data element's running message list.
	 */
	@Override
	protected Data createData(List<com.mt.mtstar.domain.scaleproxy.RunningMessage> xmlDataList) {
		ObjectFactory xmlObjFactory = new ObjectFactory();
		Data d = xmlObjFactory.createData();
		d.getRunningMessage().addAll(xmlDataList);
		return d;
	}

	/**
	 * Returns a new empty map on every call, so no per-item delete data is produced for this data
	 * type.
	 */
	@Override
	protected Map<Integer, DataDeleteWrapperBean> getDataToDelete(Integer dataSelectionType, String contentData) {
		return new HashMap<Integer, DataDeleteWrapperBean>();
	}
	
	/**
	 * Returns the merged failed and successful scale lists; the overall outcome is written into
	 * the log from the parameter rather than into the result.
	 */
	@Override
	public TransmitterResult send(TransmitterParam param) {
		TransmitterResult result = new TransmitterResult();
		TaskTransmission trans = param.getTrans();
		TaskTransLog log = param.getLog();
		Integer folderNo = param.getCurrentContent().getFolderNo();
		Map<String, TaskTransLogDetail> logDetailMap = param.getLogDetailMap();
		
		try {
			// Department splitting needs both the transmission flag and isDataUseDept(); category
			// and clear depend only on their flags.
			boolean isByDept = OnOffEnum.ON.value().equals(trans.getIsByDept()) && isDataUseDept();
			boolean isByCat = OnOffEnum.ON.value().equals(trans.getIsByCategory());
			boolean isClear = OnOffEnum.ON.value().equals(trans.getIsClear());
			// Because shouldMatchScaleType() returns false here, this is true exactly when neither
			// department nor category splitting applies.
			boolean shouldUseCommonDataFile = !isByDept && !isByCat && !shouldMatchScaleType();
			
			List<Scale> scales = param.getTargetScaleList();
			
			// Groups scales by store number. For example, scales A and B in store 1 and C in store
			// 2 give two StoreSendParam entries, holding {A,B} and {C}, each with its own log
			// details.
			Map<Integer, StoreSendParam> storeSendParamMap = new HashMap<Integer, StoreSendParam>();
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
			
			CommonFilter filter = new CommonFilter();
			// A null folder number is filtered as folder 0.
			filter.addExact("folderNo", folderNo != null ? folderNo : 0);

			// The log id becomes the task id for every exported file and for transmit, so all
			// stores write under the same task.
			String xmlTaskId = log.getId();
			ImportTransType importTransType = importTransTypeService.find(param.getCurrentContent().getDataType());
			
			List<Future<StoreSendResult>> storeSendResultList = new ArrayList<Future<StoreSendResult>>(); 
			
			// Each store gets a new filter holding copies of the folder field entries, because
			// getRunningMessageToSend adds an id field to the filter it receives; sharing one
			// filter would pile up id conditions across stores.
			for (Integer storeNo : storeSendParamMap.keySet()) {
				StoreSendParam ssp = storeSendParamMap.get(storeNo);
				CommonFilter storeDataFilter = new CommonFilter();
				storeDataFilter.getFilterFieldList().addAll(filter.getFilterFieldList());
				ssp.setDataFilter(storeDataFilter);
				ssp.setXmlTaskId(xmlTaskId);
				ssp.setByDept(isByDept);
				ssp.setByCat(isByCat);
				ssp.setClear(isClear);
				ssp.setShouldUseCommonDataFile(shouldUseCommonDataFile);
				ssp.setDataTypeResourceName(importTransType != null ? importTransType.getTypeName() : null);
				ssp.setTrans(trans);
				ssp.setCurrentContent(param.getCurrentContent());
				
				storeSendResultList.add(generateCommandDataByStore(ssp));
			}
			
			ObjectFactory xmlObjFactory = new ObjectFactory();
			Devices xmlScales = xmlObjFactory.createDevices();
			int dataCount = 0;
			Integer okResultDetail = null;
			Integer ngResultDetail = null;
			// get() blocks until each store's result is ready; an exception it throws falls
			// through to the Throwable handler below.
			for (Future<StoreSendResult> fssr : storeSendResultList) {
				StoreSendResult ssr = fssr.get();

				dataCount+= ssr.getDataCount();
				
				// Only stores whose result is still unset contribute scale entries to the combined
				// scale list.
				if (ssr.getResult() == null && ssr.getXmlScales() != null && !ssr.getXmlScales().getScale().isEmpty()) {
					xmlScales.getScale().addAll(ssr.getXmlScales().getScale());
				}
				
				if (!ssr.getFailedScaleIdList().isEmpty()) {
					result.getFailedScaleIdList().addAll(ssr.getFailedScaleIdList());
				}
				if (!ssr.getSuccessfulScaleList().isEmpty()) {
					result.getSuccessfulScaleList().addAll(ssr.getSuccessfulScaleList());
				}
				// A failed detail takes priority over a successful one: the last failed store's
				// detail wins, and continue stops a later check from treating it as success.
				if (ssr.getResultDetail() != null) {
					if (TaskResultEnum.FAILED.value().equals(ssr.getResult())) {
						ngResultDetail = ssr.getResultDetail();
						continue;
					}
					if (TaskResultEnum.SUCCESSFUL.value().equals(ssr.getResult())) {
						okResultDetail = ssr.getResultDetail();
					}
				}
			}
			
			// The failure detail always overwrites the log; a success detail is applied only when
			// the log has no detail yet.
			if (ngResultDetail != null) {
				log.setResultDetail(ngResultDetail);
			} else if (log.getResultDetail() == null && okResultDetail != null) {
				log.setResultDetail(okResultDetail);
			}
			
			// With no scale entries there is nothing to transmit, so the log is closed here. For
			// example, with 4 scales: 4 successful gives SUCCESSFUL, 4 failed gives FAILED, and 2
			// successful plus 1 failed gives PARTIAL_SUCCESSFUL. NO_MATCH replaces the detail only
			// when all scales succeeded and at least one store found a message.
			if (xmlScales.getScale().isEmpty()) {
				int successfulCount = result.getSuccessfulScaleList().size();
				int failedCount = result.getFailedScaleIdList().size();
				log.seteDatetime(new Date());
				if (scales.size() == successfulCount) {
					log.setResult(TaskResultEnum.SUCCESSFUL.value());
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
			// Scale count is the number of scales with command files; data count adds 1 for each
			// store that found a message.
			log.setScaleCount(xmlScales.getScale().size());
			log.setDataCount(dataCount);
			MTTask xmlTask = taskConverter.convert(xmlTaskId, "scalelist.xml");
			
			// The scale list and task files are written before the version check, so they exist
			// even when the task is then canceled.
			exportXml(xmlScales, xmlTaskId, "scalelist.xml");
			exportXml(xmlTask, xmlTaskId, "task.xml");
			
			//この振分けタスクが変更されていないかを確認する。
			//変更された場合は最初からやり直してもらう。
			if (!isTaskUpToDate(log.getTask().getId(), log.getTaskExec().getTaskVersion())) {
				// A changed task version fails every scale as canceled, and the task must be rerun
				// from the start.
				TransResultHandler.fail(log, logDetailMap, result.getFailedScaleIdList(), TaskResultDetailEnum.MIDDLEWARE_CANCELED.value());
				return result;
			}
			
			// On a successful hand-off the log result is left for later stages to set.
			if (transmit(xmlTaskId)) {
				return result;
			}
			// A failed hand-off marks every scale as failed with a middleware communication
			// detail.
			TransResultHandler.fail(log, logDetailMap, result.getFailedScaleIdList(), TaskResultDetailEnum.MIDDLEWARE_COMMUNICATION_FAILED.value());
			
			
		} catch (XmlMappingException me) {
			// XML mapping and IO faults map to FILE_OUTPUT_ERROR; any other Throwable maps to
			// TRANSMITTER_ERROR.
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
	 * Builds one store's per-scale command files and returns them wrapped in an AsyncResult.
	 * Failures are recorded in the store result and its log details rather than thrown, so send
	 * can always read the future.
	 */
	@Override
	@Async
	protected Future<StoreSendResult> generateCommandDataByStore(final StoreSendParam param) {
		
		StoreSendResult result = new StoreSendResult(param.getStoreNo());
		Map<String, TaskTransLogDetail> logDetailMap = param.getLogDetailMap();
		
		try {
			TaskTransmission trans = param.getTrans();
			// Flags are computed again from the transmission itself, not read back from the values
			// send stored in the parameter.
			boolean isByDept = OnOffEnum.ON.value().equals(trans.getIsByDept()) && isDataUseDept();
			boolean isByCat = OnOffEnum.ON.value().equals(trans.getIsByCategory());
			boolean isClear = OnOffEnum.ON.value().equals(trans.getIsClear());
			boolean shouldUseCommonDataFile = !isByDept && !isByCat && !shouldMatchScaleType();

			// The message is looked up once from the store's first scale and reused for every
			// scale in that store.
			RunningMessage runningMessage = getRunningMessageToSend(param.getTargetScaleList(), param.getDataFilter());
			// With no matching message, the whole store is marked successful with NO_DATA and
			// returns without scale entries or a data count.
			if (runningMessage == null) {
				TransResultHandler.storeSucceed(result, logDetailMap, TaskResultDetailEnum.NO_DATA.value());
				return new AsyncResult<StoreSendResult>(result);
			}
			ObjectFactory xmlObjFactory = new ObjectFactory();
			Devices xmlScales = xmlObjFactory.createDevices();
			ScaleConverter scaleConverter = new ScaleConverter();
			
			String dataTypeResourceName = param.getDataTypeResourceName();
			String xmlTaskId = param.getXmlTaskId();
			
			List<Scale> scales = param.getTargetScaleList();
			
			for (Scale scale : scales) {
				
				// Each target scale must have a detail entry; a missing one throws at setProgress,
				// and the whole store then fails through the Throwable handler.
				TaskTransLogDetail logDetail = logDetailMap.get(scale.getId());
				logDetail.setProgress(0);
				// Scales that cannot be reached online are skipped; the check receives the failed
				// list so it can record them.
				if (!checkScaleOnlineTransmitable(scale, logDetail, result.getFailedScaleIdList())) {
					continue;
				}
				
				Commands xmlCommands = xmlObjFactory.createCommands();
				int totalCount = 0;
				if (runningMessage != null) {
					String subTypeId = scale.getSubType().getId();
					// Display-engine sub types get two commands, engine settings and tickers, each
					// with its own data file.
					if (isSupportDisplayEngineTickersCommand(subTypeId)) {
						// settings and ticker commands for display engine scales
						String scaleId = shouldUseCommonDataFile ? null : scale.getId();
						// The scale id is null when a common data file is used, and the scale's
						// own id otherwise; this lets the converter choose the data file name.
						Command commandPlayList = commandConverter.convert(DisplayEngineSettings.class, dataTypeResourceName, TransTypeEnum.SEND, isClear, false, scaleId, scale.getScaleIp(), scale.getScaleNo(), param.getStoreNo());
						Data xmlPlayListData = createDisplayEngineSettings(runningMessage);
						exportXml(xmlPlayListData, xmlTaskId, commandPlayList.getDataFile());
						xmlCommands.getCommand().add(commandPlayList);
						Command commandMedia = commandConverter.convert(DisplayEngineTickers.class, dataTypeResourceName, TransTypeEnum.SEND, isClear, false, scaleId, scale.getScaleIp(), scale.getScaleNo(), param.getStoreNo());
						Data xmlPlayListItemData = createDisplayEngineTickers(runningMessage);
						exportXml(xmlPlayListItemData, xmlTaskId, commandMedia.getDataFile());
						xmlCommands.getCommand().add(commandMedia);
						// totalCount counts the message once even though two commands were added.
						totalCount++;
					} else {
						//running massageコマンド
						String scaleId = shouldUseCommonDataFile ? null : scale.getId();
						// Other sub types get a single running-message command carrying the text.
						Command commandPlayList = commandConverter.convert(com.mt.mtstar.domain.scaleproxy.RunningMessage.class, dataTypeResourceName, TransTypeEnum.SEND, isClear, false, scaleId, scale.getScaleIp(), scale.getScaleNo(), param.getStoreNo());
						Data xmlPlayListData = createRunningMessage(runningMessage);
						exportXml(xmlPlayListData, xmlTaskId, commandPlayList.getDataFile());
						xmlCommands.getCommand().add(commandPlayList);
						totalCount++;
					}
				}
				
				logDetail.setTotalCount(totalCount);
				// A scale with no commands is closed as successful with NO_MATCH, with equal start
				// and end times and zero counts, and gets no command file.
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
				// The scale proxy's data file name decides where this scale's command list is
				// written.
				com.mt.mtstar.domain.scaleproxy.Scale xmlScale = scaleConverter.convertToProxy(scale, null).getData();
				exportXml(xmlCommands, xmlTaskId, xmlScale.getDataFile());
				xmlScales.getScale().add(xmlScale);
			}
			// A store that reaches this point always reports a data count of 1, because it sends
			// exactly one message.
			result.setDataCount(1);
			result.setXmlScales(xmlScales);
			return new AsyncResult<StoreSendResult>(result);
			
		} catch (XmlMappingException me) {
			// The same exception mapping as in send, applied to every scale of this store.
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

	/**
	 * Returns an empty Data when given null; otherwise it holds one running message whose text is
	 * the content.
	 */
	private Data createRunningMessage(RunningMessage runningMessage) {
		com.mt.mtstar.domain.scaleproxy.ObjectFactory objectFactory = new com.mt.mtstar.domain.scaleproxy.ObjectFactory();

		Data data = objectFactory.createData();
		if (runningMessage != null) {
			com.mt.mtstar.domain.scaleproxy.RunningMessage runningMessageProxy = objectFactory.createRunningMessage();
			runningMessageProxy.setText(runningMessage.getContent());
			data.getRunningMessage().add(runningMessageProxy);
		}
		return data;
	}

	/**
	 * Nests the content as Data > DisplayEngineTickers > Tickers > Ticker > TickerLines >
	 * TickerLine, one of each level. Null input gives an empty Data.
	 */
	private Data createDisplayEngineTickers(RunningMessage runningMessage) {
		com.mt.mtstar.domain.scaleproxy.ObjectFactory objectFactory = new com.mt.mtstar.domain.scaleproxy.ObjectFactory();

		Data data = objectFactory.createData();
		if (runningMessage != null) {
			DisplayEngineTickers displayEngineTickers = objectFactory.createDisplayEngineTickers();
			Tickers tickers = objectFactory.createTickers();
			Ticker ticker = objectFactory.createTicker();
			// A random id makes each generated ticker distinct, even for the same message.
			ticker.setID(UUID.randomUUID().toString());
			// The ticker starts at the current local time; an end time is written only when the
			// message has an end datetime.
			ticker.setStartTime(DateUtils.date2String(new Date(), "yyyy-MM-dd'T'HH:mm:ss"));
			if (runningMessage.getTickerEndDatetime() != null) {
				ticker.setEndTime(DateUtils.date2String(runningMessage.getTickerEndDatetime(), "yyyy-MM-dd'T'HH:mm:ss"));
			}
			TickerLines tickerLines = objectFactory.createTickerLines();
			TickerLine tickerLine = objectFactory.createTickerLine();
			tickerLine.setLineType(ATTRIBUTE_VALUE_LINE_TYPE);
			// Null or empty content becomes an empty line rather than a missing one.
			if (!StringUtils.isEmpty(runningMessage.getContent())) {
				tickerLine.setLine(runningMessage.getContent());
			} else {
				tickerLine.setLine("");				
			}
			tickerLines.getTickerLine().add(tickerLine);
			ticker.getTickerLines().add(tickerLines);
			tickers.getTicker().add(ticker);
			displayEngineTickers.getTickers().add(tickers);

			data.getDisplayEngineTickers().add(displayEngineTickers);
	
		}
		return data;
	}

	/**
	 * Builds one settings block holding a single TickerSpeed setting; null input gives an empty
	 * Data.
	 */
	private Data createDisplayEngineSettings(RunningMessage runningMessage) {
		com.mt.mtstar.domain.scaleproxy.ObjectFactory objectFactory = new com.mt.mtstar.domain.scaleproxy.ObjectFactory();

		Data data = objectFactory.createData();
		if (runningMessage != null) {
			DisplayEngineSettings displayEngineSettings = objectFactory.createDisplayEngineSettings();
			EngineSettings engineSettings = objectFactory.createEngineSettings();
			EngineSetting engineSetting = objectFactory.createEngineSetting();
			engineSetting.setName(ATTRIBUTE_VALUE_TICKER_SPEED);
			// With no ticker speed, the setting is written with its name but no value.
			if (runningMessage.getTickerSpeed() != null) {
				engineSetting.setValue(runningMessage.getTickerSpeed().toString());
			}
			engineSettings.getSetting().add(engineSetting);
			displayEngineSettings.getSettings().add(engineSettings);
			runningMessage.getTickerSpeed();
			data.getDisplayEngineSettings().add(displayEngineSettings);
		}
		return data;
	}

	/**
	 * Returns the first message whose id matches the key derived from the first scale's sub type,
	 * or null when the scale list is empty or nothing matches.
	 */
	private RunningMessage getRunningMessageToSend(List<Scale> targetScaleList, CommonFilter commonFilter) {
		if (targetScaleList == null || targetScaleList.size() == 0) {
			return null;
		}
		Scale scale = targetScaleList.get(0);
		String subType = scale.getSubType().getId();
		String runningMessageId = "";
		
		// Several sub type ids share one message id. For example, "0019" gives "bPlus", and an
		// unlisted sub type such as "0027" uses its own id as the message id.
		if ("0002".equals(subType) || "0005".equals(subType) || "0006".equals(subType)
				|| "0007".equals(subType) || "0008".equals(subType) || "0009".equals(subType)
				|| "0010".equals(subType)) {
			runningMessageId = "bPro";
		} else if ("0019".equals(subType) || "0030".equals(subType) || "0035".equals(subType)){
			runningMessageId = "bPlus";
		} else if ("0033".equals(subType)){
			runningMessageId = "Rider5000";
		} else if ("0037".equals(subType)){
			runningMessageId = "bComS";
		} else {
			runningMessageId = subType;
		}
		
		// This adds to the caller's filter, which is why send passes each store its own copy.
		commonFilter.addExact("id", runningMessageId);
		List<RunningMessage> rms = runningMessageService.list(commonFilter, null);
		return rms.isEmpty() ? null : rms.get(0);
	}

	@Override
	public TransmitterResult delete(TransmitterParam param) {
		TransmitterResult result = new TransmitterResult();
		TaskTransmission trans = param.getTrans();
		TaskTransLog log = param.getLog();
		Map<String, TaskTransLogDetail> logDetailMap = param.getLogDetailMap();
		
		try {
			boolean isClear = OnOffEnum.ON.value().equals(trans.getIsClear());
			boolean isRange = false;
			
			// Selecting ALL forces a clear, BY_RANGE sets the range flag, and any other selection
			// keeps the configured clear flag with no range.
			if (DataSelectTypeEnum.ALL.value().equals(trans.getDataSelectType())) {
				isClear = true;
			} else if (DataSelectTypeEnum.BY_RANGE.value().equals(trans.getDataSelectType())) {
				isRange = true;
			}
			
			List<Scale> scales = param.getTargetScaleList();
			
			int delCount = 0;
			String xmlTaskId = log.getId();
			
			ImportTransType importTransType = importTransTypeService.find(param.getCurrentContent().getDataType());
			String dataTypeResourceName = null;
			if (importTransType != null) {
				dataTypeResourceName = importTransType.getTypeName();
			}
			
			ObjectFactory xmlObjFactory = new ObjectFactory();
			Devices xmlScales = xmlObjFactory.createDevices();
			ScaleConverter scaleConverter = new ScaleConverter();
			
			for (Scale scale : scales) {
				
				TaskTransLogDetail logDetail = logDetailMap.get(scale.getId());
				logDetail.setProgress(0);
				
				if (!checkScaleOnlineTransmitable(scale, logDetail, result.getFailedScaleIdList())) {
					continue;
				}
				
				Class<?> commandClass = null;
				// Like the send path, the delete path checks the sub type id.
				if (isSupportDisplayEngineTickersCommand(scale.getSubType().getId())) {
					commandClass = DisplayEngineSettings.class;
				} else {
					commandClass = com.mt.mtstar.domain.scaleproxy.RunningMessage.class;					
				}
				
				Commands xmlCommands = xmlObjFactory.createCommands();
				// Delete commands always carry the scale's own id and a null store number.
				Command commandPlayList = commandConverter.convert(commandClass, dataTypeResourceName, TransTypeEnum.DELETE, isClear, isRange, scale.getId(), scale.getScaleIp(), scale.getScaleNo(), null);
				
				xmlCommands.getCommand().add(commandPlayList);
				
				// The data file is cleared after conversion, so the delete command refers to no
				// data file.
				commandPlayList.setDataFile(null);
				
				// The total count and the log data count are both 0 for deletes.
				logDetail.setTotalCount(delCount);
				
				com.mt.mtstar.domain.scaleproxy.Scale xmlScale = scaleConverter.convertToProxy(scale, null).getData();
				exportXml(xmlCommands, xmlTaskId, xmlScale.getDataFile());
				xmlScales.getScale().add(xmlScale);
			}
			
			// Unlike send, an empty scale list here always marks the log as FAILED.
			if (xmlScales.getScale().isEmpty()) {
				log.seteDatetime(new Date());
				log.setResult(TaskResultEnum.FAILED.value());
				return result;
			}
			log.setScaleCount(xmlScales.getScale().size());
			log.setDataCount(delCount);
			
			MTTask xmlTask = taskConverter.convert(xmlTaskId, "scalelist.xml");
			
			exportXml(xmlScales, xmlTaskId, "scalelist.xml");
			exportXml(xmlTask, xmlTaskId, "task.xml");
			
			//この振分けタスクが変更されていないかを確認する。
			//変更された場合は最初からやり直してもらう。
			if (!isTaskUpToDate(log.getTask().getId(), log.getTaskExec().getTaskVersion())) {
				// As in send, the files are already written when the version check cancels the
				// task.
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
	
	// sub types that take DisplayEngineSettings/DisplayEngineTickers commands
	private boolean isSupportDisplayEngineTickersCommand(String subTypeId) {
		// Only these two sub type ids get display-engine commands, in both send and delete.
		if ("0027".equals(subTypeId) || "0034".equals(subTypeId)) {
			return  true;
		}
		return  false;
	}

	@Override
	protected com.mt.mtstar.domain.scaleproxy.RunningMessage matchScaleType(Scale s, DataWrapperBean<com.mt.mtstar.domain.scaleproxy.RunningMessage> wrapper) {
		String scaleType = s.getSubType().getId();
		if(s.getScaleType().getId().equals("bPro")) scaleType="bPro";
		if(s.getScaleType().getId().equals("bPlus")) scaleType="bPlus";
		if(s.getScaleType().getId().equals("bComS")) scaleType="bComS";
		if(s.getScaleType().getId().equals("Rider5000")) scaleType="Rider5000";
		
		
		if (wrapper.getScaleType().equals(scaleType)) {
			return wrapper.getData();
		}
		return null;
	}

	@Override
	protected boolean shouldMatchScaleType() {
		return false;
	}

}
