/*
 * Polls a scale middleware, reached through a JNA-bound native library, for the state of one
 * transmission task and writes the answer into the task log and its per-scale log details. query
 * marshals a query XML carrying the log id, calls the native function, and unmarshals the
 * wide-string reply. It then hands the reply to parseTaskResults, which settles times and either
 * finalises the outcome of a finished task or updates progress for one still running.
 * parseScaleResults does the per-scale work and, for finished read commands, imports the retrieved
 * data file through a BatchWriter into a temporary folder and moves it to the destination folder.
 * State flows through the PollerParam passed in (log, detail map keyed by device id, progress) and
 * the PollerResult lists being filled.
 */
package com.mt.mtstar.task.group.scaletrans.poller;

import com.mt.mtstar.common.constant.DataTypeEnum;
import com.mt.mtstar.common.constant.TaskResultDetailEnum;
import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.common.constant.TransTypeEnum;
import com.mt.mtstar.common.util.CheckUtils;
import com.mt.mtstar.common.util.DateUtils;
import com.mt.mtstar.common.util.ScaleUtils;
import com.mt.mtstar.domain.entity.ImportTransType;
import com.mt.mtstar.domain.entity.PskKeyboard;
import com.mt.mtstar.domain.entity.TaskTransLog;
import com.mt.mtstar.domain.entity.TaskTransLogDetail;
import com.mt.mtstar.domain.scaleproxy.CommandResult;
import com.mt.mtstar.domain.scaleproxy.ControlTypeEnums;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.MTTask;
import com.mt.mtstar.domain.scaleproxy.MTTaskResultType;
import com.mt.mtstar.domain.scaleproxy.MTTaskResults;
import com.mt.mtstar.domain.scaleproxy.ReturnCodeEnums;
import com.mt.mtstar.domain.scaleproxy.ScaleResult;
import com.mt.mtstar.domain.scaleproxy.TaskStatusEnums;
import com.mt.mtstar.domain.scaleproxy.converter.TaskConverter;
import com.mt.mtstar.service.system.ImportTransTypeService;
import com.mt.mtstar.task.batchwriter.BatchWriter;
import com.mt.mtstar.task.batchwriter.PluBatchWriter;
import com.mt.mtstar.task.batchwriter.PresetKeyBatchWriter;
import com.mt.mtstar.task.group.scaletrans.MtScaleKeyApi;
import com.mt.mtstar.task.group.scaletrans.PskKeyNameRetriever;
import com.mt.mtstar.task.group.scaletrans.TransResultHandler;
import com.mt.mtstar.task.group.scaletrans.bean.PollerParam;
import com.mt.mtstar.task.group.scaletrans.bean.PollerResult;
import com.mt.mtstar.task.group.scaletrans.bean.RetrieveParam;
import com.mt.mtstar.task.group.scaletrans.transmitter.AbstractGenericTransmitter;
import com.sun.jna.Pointer;
import com.sun.jna.WString;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.oxm.Marshaller;
import org.springframework.oxm.Unmarshaller;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class SimplePoller implements Poller {

	private static final Logger logger = LoggerFactory.getLogger(SimplePoller.class);
	
	@Resource(name = "jaxb2Marshaller")
    private Marshaller marshaller;
	
	@Resource(name = "jaxb2Marshaller")
    private Unmarshaller unmarshaller;
	
	@Resource
	protected TaskConverter taskConverter;
	
	/**
	 * Spring fills this with BatchWriter beans keyed by bean name; lookups use the command text
	 * reported by the middleware, so a writer is found only when its bean name equals that text.
	 */
	@Resource
	private Map<String, BatchWriter> batchWriterMap;
	
	@Resource
	private ImportTransTypeService importTransTypeService;
	
	@Resource
	private PskKeyNameRetriever pskKeyNameRetriever;


	/**
	 * Every path returns the same PollerResult; on failure its failed-id list is passed to
	 * TransResultHandler.fail together with a detail code describing where the failure happened.
	 */
	@Override
	public PollerResult query(PollerParam param) {
		PollerResult result = new PollerResult();
		
		String ret = null;
		Pointer p = null;
		try {
			MTTask xmlTask = taskConverter.createQueryTask();
			// The query carries exactly one task id, the log id, which is why parseTaskResults
			// reads only the first returned result.
			xmlTask.getTaskIDs().getTaskID().add(param.getLog().getId());
			
			StringWriter writer = new StringWriter();
			marshaller.marshal(xmlTask, new StreamResult(writer));
						
			// The native call returns a pointer to a wide string held by the library; it is read
			// before any parsing and released in the finally block.
			p = MtScaleKeyApi.INSTANCE.QueryTaskW(
					new WString(writer.toString()));
			writer.close();
			
			ret = p.getWideString(0);
			logger.debug(ret);
						
			StringReader reader = new StringReader(ret);
			MTTaskResults xmlTaskResults = (MTTaskResults) unmarshaller.unmarshal(new StreamSource(reader));		
			reader.close();
			
			if (parseTaskResults(xmlTaskResults, param, result)) {
				return result;
			} else {
				logger.error("Failed to parse task results.");
				logger.error("Returned xml from ScaleKey : " + ret);				
				// Reached when the reply unmarshals but is null or has no task result; the whole
				// log is failed as an XML parse error.
				TransResultHandler.fail(param.getLog(), param.getLogDetailMap(), 
						result.getFailedScaleIdList(), TaskResultDetailEnum.RESULT_XML_PARSE_ERROR.value());				
				return result;
			}				
		} catch (Throwable t) {
			logger.error("Exception in poller.", t);
			logger.error("Returned xml from ScaleKey : " + ret);
			TransResultHandler.fail(param.getLog(), param.getLogDetailMap(), 
					result.getFailedScaleIdList(), TaskResultDetailEnum.POLLER_ERROR.value());
			return result;
		} finally {
			// Runs on every exit path after the native call succeeded, so the library's buffer is
			// always handed back; a failure while freeing is only logged and never replaces the
			// returned result.
			if (p != null) {
				try {
					MtScaleKeyApi.INSTANCE.Free(p);
				} catch (Throwable t) {
					logger.error("Exception while freeing pointer.", t);
				}
			}
		}
	}
	
	
	/**
	 * Returns false only when there is no task result to read; any other reply, including an
	 * unknown status, returns true.
	 */
	private boolean parseTaskResults(MTTaskResults xmlTaskResults, PollerParam param, PollerResult result) {
		if (xmlTaskResults == null) {
			logger.error("MTTaskResults is null.");
			return false;
		} else if (xmlTaskResults.getMTTaskResult().isEmpty()) {
			logger.error("No MTTaskResult found in MTTaskResults.");
			return false;
		} 
		
		TaskTransLog log = param.getLog();		
		Date now = new Date();
		MTTaskResultType xmlTaskResult = xmlTaskResults.getMTTaskResult().get(0);					
		
		String startTimeText = xmlTaskResult.getStartTime();
		// The start time falls back to the log's begin time when the text is empty or cannot be
		// parsed.
		Date startTime = log.getbDatetime();
		if (!StringUtils.isEmpty(startTimeText)) {
			try {
				startTime = DateUtils.string2Date(
						startTimeText, "yyyy-MM-dd'T'HH:mm:ss");
			} catch (Exception e) {
				logger.error("Failed to parse task start time : " + startTimeText, e);
			}
		}					
		
		String endTimeText = xmlTaskResult.getEndTime();
		// An empty end time means the task has not ended and yields null; a parse failure keeps
		// the initial value now. An end time earlier than the log's begin time is replaced by now,
		// e.g. a log begun at 10:00 with a reported end of 09:58 ends at the poll time instead.
		Date endTime = now;
		if (StringUtils.isEmpty(endTimeText)) {
			endTime = null;
		} else {
			try {
				endTime = DateUtils.string2Date(
						endTimeText, "yyyy-MM-dd'T'HH:mm:ss");
			} catch (Exception e) {
				logger.error("Failed to parse task end time : " + endTimeText, e);
			}
			if (endTime.before(log.getbDatetime())) {
				endTime = now;
			}
		}				
		
		if (TaskStatusEnums.COMPLETE.equals(xmlTaskResult.getTaskStatus())
				|| TaskStatusEnums.ERROR.equals(xmlTaskResult.getTaskStatus())) {							
			// A service error returns without touching the log or its details, so their state is
			// left as it was before this poll.
			if (ReturnCodeEnums.SERVICE_ERROR.equals(xmlTaskResult.getReturnCode())) {				
				return true;
			}
			if (!ReturnCodeEnums.OK.equals(xmlTaskResult.getReturnCode())) {
				// The log keeps a detail code for any non-OK return code; the branch below reuses
				// it when failing all scales.
				log.setResultDetail(parseReturnCode(xmlTaskResult.getReturnCode()));								
			}			
			MTTaskResultType.ScaleResults xmlScaleResults = xmlTaskResult.getScaleResults();
			// Without scale results the outcome comes from the task-level return code alone: OK
			// succeeds every detail, anything else fails them with the stored detail code.
			if (xmlScaleResults == null || xmlScaleResults.getScaleResult().isEmpty()) {
				if (ReturnCodeEnums.OK.equals(xmlTaskResult.getReturnCode())) {
					logger.error("No scales in the returned task result with xml task id : " + xmlTaskResult.getTaskID());							
					TransResultHandler.succeed(log, param.getLogDetailMap(), result.getSuccessfulScaleList(), null);
				} else {
					TransResultHandler.fail(log, param.getLogDetailMap(), 
							result.getFailedScaleIdList(), log.getResultDetail());
				}
				return true;
			} 
			parseScaleResults(xmlTaskResult, param.getLogDetailMap(), startTime, endTime, result, param.getRetrieveParam());
								
			// A finished task always receives an end time, even when the reply gave none.
			if (endTime == null) {
				endTime = now;
			}
			log.seteDatetime(endTime);
			
			// A detail with no result after parsing is counted and stored as failed. For example,
			// three details with two SUCCESSFUL and one null give PARTIAL_SUCCESSFUL. With an
			// empty detail map both flags stay true and the log becomes SUCCESSFUL.
			boolean isAllFailed = true;
			boolean isAllSuccessful = true;
			for (TaskTransLogDetail logDetail : param.getLogDetailMap().values()) {
				if (logDetail.getResult() == null) {
					isAllSuccessful = false;
					logDetail.setResult(TaskResultEnum.FAILED.value());
					logger.error("No result found for scale : " + logDetail.getScale().getId());					
				} else {
					if (TaskResultEnum.SUCCESSFUL.value().equals(logDetail.getResult())) {
						isAllFailed = false;
					} else {
						isAllSuccessful = false;
					}
				}
			}
			
			if (isAllSuccessful) {
				log.setResult(TaskResultEnum.SUCCESSFUL.value());
			} else {
				if (isAllFailed) {
					log.setResult(TaskResultEnum.FAILED.value());
				} else {
					log.setResult(TaskResultEnum.PARTIAL_SUCCESSFUL.value());
				}				
			}
			
			// For a retrieve, progress is the first detail's progress, which parseScaleResults
			// sets to the read command's record total rather than a percentage. An empty detail
			// map throws here and ends in query's poller-error path.
			if (TransTypeEnum.RETRIEVE.value().equals(log.getTransType())) {				
				param.setProgress(param.getLogDetailMap().values().iterator().next().getProgress());
			} else {
				param.setProgress(xmlTaskResult.getProcessPercent());
			}
			param.setProgressChanged(true);
			
		} else if (TaskStatusEnums.EXECUTING.equals(xmlTaskResult.getTaskStatus())) {
			boolean isProgressChanged = false;
			// Progress counts as changed only when it is positive and differs from the stored
			// value; with 40 stored, a reply of 40 changes nothing and a reply of 55 triggers an
			// update.
			if (xmlTaskResult.getProcessPercent() > 0) {
				if (param.getProgress() != xmlTaskResult.getProcessPercent()) {
					isProgressChanged = true;
				}
			} 
			
			// A firmware send at 100 percent is always reprocessed, so per-scale progress messages
			// keep updating while the task is still executing.
			if (TransTypeEnum.SEND.value().equals(log.getTransType())
					&& DataTypeEnum.FIRMWARE.value().equals(log.getContentType())
					&& xmlTaskResult.getProcessPercent() == 100) {
				isProgressChanged = true;
			}
			
			// A retrieve at 0 percent is always reprocessed because its progress is a record count
			// kept in the details, which the percentage does not reflect.
			if (TransTypeEnum.RETRIEVE.value().equals(log.getTransType())
					&& xmlTaskResult.getProcessPercent() == 0) {
				isProgressChanged = true;
			}
			
			if (isProgressChanged) {
				MTTaskResultType.ScaleResults xmlScaleResults = xmlTaskResult.getScaleResults();
				if (xmlScaleResults == null || xmlScaleResults.getScaleResult().isEmpty()) {
					logger.warn("No scales in the updated task result with xml task id : " + xmlTaskResult.getTaskID());
				} else {
					parseScaleResults(xmlTaskResult, param.getLogDetailMap(), startTime, endTime, result, param.getRetrieveParam());
				}	
				
				if (TransTypeEnum.RETRIEVE.value().equals(log.getTransType())) {
					param.setProgress(param.getLogDetailMap().values().iterator().next().getProgress());
				} else {
					param.setProgress(xmlTaskResult.getProcessPercent());
				}				
				param.setProgressChanged(true);
			}						
		}
		return true;
	}
	
	
	/**
	 * Each scale result must match a detail by device id; an unmatched id gives a null detail and
	 * the resulting exception reaches query's catch.
	 */
	private void parseScaleResults(MTTaskResultType xmlTaskResult, Map<String, TaskTransLogDetail> logDetailMap, Date startTime, Date endTime, PollerResult result, RetrieveParam retrieveParam) {		
		List<ScaleResult> scaleResultList = xmlTaskResult.getScaleResults().getScaleResult();
		for (ScaleResult xmlScaleResult : scaleResultList) {				
			Date scaleStartTime = null;
			String scaleStartTimeText = xmlScaleResult.getStartTime();
			// A scale time is null when the text is empty, and falls back to the task-level start
			// or end time only when the text fails to parse.
			if (!StringUtils.isEmpty(scaleStartTimeText)) {
				try {
					scaleStartTime = DateUtils.string2Date(
							scaleStartTimeText, "yyyy-MM-dd'T'HH:mm:ss");
				} catch (Exception e) {
					logger.error("Failed to parse scale start time : " + scaleStartTimeText, e);
					scaleStartTime = startTime;
				}
			}
			
			Date scaleEndTime = null;
			String scaleEndTimeText = xmlScaleResult.getEndTime();
			if (!StringUtils.isEmpty(scaleEndTimeText)) {
				try {
					scaleEndTime = DateUtils.string2Date(
							scaleEndTimeText, "yyyy-MM-dd'T'HH:mm:ss");
				} catch (Exception e) {
					logger.error("Failed to parse scale end time : " + scaleEndTimeText, e);
					scaleEndTime = endTime;
				}
			}	
				
			TaskTransLogDetail logDetail = logDetailMap.get(xmlScaleResult.getDeviceID());
			logDetail.setbDatetime(scaleStartTime);
			logDetail.seteDatetime(scaleEndTime);
			logDetail.setSkErrorMessage(CheckUtils.checkString(xmlScaleResult.getErrorMessage()));
			
			// A null RetrieveParam means a non-retrieve task, whose outcome comes from the scale's
			// own status and return code. For a retrieve, the outcome is set in the read-command
			// branch below from the task-level return code.
			if (retrieveParam == null) {								
				logDetail.setProgress(xmlScaleResult.getProcessPercent());
				if (TaskStatusEnums.COMPLETE.value().equals(xmlScaleResult.getTaskStatus()) 
						|| TaskStatusEnums.ERROR.value().equals(xmlScaleResult.getTaskStatus())) {
					if (ReturnCodeEnums.OK.equals(xmlScaleResult.getReturnCode())) {
						logDetail.setResult(TaskResultEnum.SUCCESSFUL.value());
						result.getSuccessfulScaleList().add(logDetail.getScale());					
					} else {
						logDetail.setResultDetail(parseReturnCode(xmlScaleResult.getReturnCode())); 
						// These return codes still count the scale as successful
						if (ReturnCodeEnums.SCALE_SPACE_FULL_ERROR.equals(xmlScaleResult.getReturnCode())
								|| ReturnCodeEnums.DATA_NOT_SUPPORTED_ERROR.equals(xmlScaleResult.getReturnCode())
								|| ReturnCodeEnums.PASSWORD_ERROR.equals(xmlScaleResult.getReturnCode())
								|| ReturnCodeEnums.DATA_NOT_FOUND_ERROR.equals(xmlScaleResult.getReturnCode())) {
							logDetail.setResult(TaskResultEnum.SUCCESSFUL.value());
							result.getSuccessfulScaleList().add(logDetail.getScale());
						} else {
							logDetail.setResult(TaskResultEnum.FAILED.value());
							result.getFailedScaleIdList().add(xmlScaleResult.getDeviceID());
						}						
					}								
				}
			}									

			ScaleResult.CommandResults xmlCommandResults = xmlScaleResult.getCommandResults();	
			if (xmlCommandResults == null || xmlCommandResults.getCommandResult().isEmpty()) {
				logger.error("No command in the returned scale result with log id : " + 
						logDetail.getTaskTransLog().getId());
			} else {								
				// Succeeded, failed and total counts are summed over all commands of the scale
				// before being stored on the detail.
				int ok = 0;
				int ng = 0;
				int total = 0;
						
				for (CommandResult xmlCommandResult : xmlCommandResults.getCommandResult()) {			
					ok += xmlCommandResult.getSucceeded();
					ng += xmlCommandResult.getFailed();
					total += xmlCommandResult.getTotal();
					
					if (ControlTypeEnums.UPDATE.equals(xmlCommandResult.getControl())
						&& TaskStatusEnums.EXECUTING.equals(xmlTaskResult.getTaskStatus())
						&& DataTypeEnum.FIRMWARE.scaleKeyType().equals(xmlCommandResult.getCommandText())) {
						
						String progressMessage = CheckUtils.checkString(xmlCommandResult.getOtherMessage());						
						// Only the text after the first comma is kept, skipping the comma and one
						// more character; for example "3, Writing" becomes "Writing".
						if (progressMessage.contains(",")) {
							progressMessage = progressMessage.substring(progressMessage.indexOf(",") + 2);
						}
						logDetail.setResultText(progressMessage);
					}														
					if (ControlTypeEnums.READ_ALL.equals(xmlCommandResult.getControl())
							|| ControlTypeEnums.READ.equals(xmlCommandResult.getControl())) {
						
						// While a BRAM read is executing, the digits of the other message become
						// both ok and total, replacing the sums; "Read 1,250" yields 1250.
						if (TaskStatusEnums.EXECUTING.equals(xmlTaskResult.getTaskStatus()) 
							&& DataTypeEnum.BRAM.scaleKeyType().equals(xmlCommandResult.getCommandText())) {
							String progressMessage = CheckUtils.checkString(xmlCommandResult.getOtherMessage());
							progressMessage = progressMessage.replaceAll("[^0-9]", "");
							ok = CheckUtils.checkStringToInteger(progressMessage);
							total = ok;
						}																								
						
						// This total is the value parseTaskResults uses as retrieve progress.
						logDetail.setProgress(total);
						if (TaskStatusEnums.ERROR.equals(xmlTaskResult.getTaskStatus()) 
								|| TaskStatusEnums.COMPLETE.equals(xmlTaskResult.getTaskStatus())) {
							
							// Success depends on the task-level return code, while the stored
							// detail code comes from the scale's own return code.
							if (ReturnCodeEnums.OK.equals(xmlTaskResult.getReturnCode())) {
								logDetail.setResult(TaskResultEnum.SUCCESSFUL.value());
								result.getSuccessfulScaleList().add(logDetail.getScale());	
							} else {
								logDetail.setResult(TaskResultEnum.FAILED.value());
								logDetail.setResultDetail(parseReturnCode(xmlScaleResult.getReturnCode()));								
								result.getFailedScaleIdList().add(xmlScaleResult.getDeviceID());
							}	
							
							BatchWriter batchWriter = batchWriterMap.get(xmlCommandResult.getCommandText());
							// Without a matching writer nothing is imported, but the scale's
							// result set just above remains.
							if (batchWriter == null) {
								logger.error("No BatchWriter found for retrieve data type: " + xmlCommandResult.getCommandText());
							} else {
								// The retrieved data file sits under the task id's Output
								// directory, beneath the shared transmitter XML directory.
								String resultPath = AbstractGenericTransmitter.XML_DIR_PATH + xmlTaskResult.getTaskID()
										+ File.separator + "Output" + File.separator + xmlCommandResult.getDataFile();
								File resultFile = new File(resultPath);
								if (!resultFile.exists()) {
									logger.warn("Retrieved result file not found.");
								} else {
									Data data = null;
									try {
										data = (Data) unmarshaller.unmarshal(
												new StreamSource(resultFile));
									} catch (Exception e) {
										logger.error("Exception while parsing the retrieved data.", e);							
										// Rethrowing ends the whole poll; query's catch then fails
										// the log as a poller error.
										throw new RuntimeException(e);
									}
									
									Date now = new Date();
									String creator = logDetail.getTaskTransLog().getTask().getCreator();
									// Data is first written to the temporary folder -888 / subfolder -889
									int converted = batchWriter.convertFromProxy(data, now,
											-888, -889,
											batchWriter.prepareRetrieveArgs(logDetail, retrieveParam.getCurrentContent()));
									logger.debug(converted + " records converted.");																
									
									String scaleType = xmlScaleResult.getScaleType();
									boolean isArchOne = ScaleUtils.isArchOneScale(scaleType);
									
									// For a preset-key read on a scale that is not ArchOne, the
									// first converted keyboard is handed to the key-name
									// retriever; this assumes the conversion produced at least one
									// entity.
									if (DataTypeEnum.PRESETKEY.scaleKeyType().equals(xmlCommandResult.getCommandText()) && !isArchOne) {
										PskKeyboard keyboard =
											((PresetKeyBatchWriter) batchWriter).getEntityWrapperList().get(0).getEntity();
										pskKeyNameRetriever.startRetrieve(xmlScaleResult.getDeviceID(), keyboard, xmlTaskResult.getTaskID(), creator);
									}
									
									// For a PLU READ on a scale that is not ArchOne, key titles
									// are updated and the loop over commands ends. This skips the
									// folder import below for this and any later commands, while
									// ok, ng and total are still stored after the loop.
									if (ControlTypeEnums.READ.equals(xmlCommandResult.getControl())) {
										if (DataTypeEnum.PLU.scaleKeyType().equals(xmlCommandResult.getCommandText()) && !isArchOne){											
											pskKeyNameRetriever.updatePskKeyTitle(((PluBatchWriter) batchWriter).getEntityWrapperList());
											break;
										} 
									}									
															
									logger.debug("Clear temp folder.");					
									// The temporary folder is emptied before batchCreate, so only
									// the records converted in this run are in it when it is moved
									// to the destination.
									batchWriter.deleteByFolder(-888, null);

									int created = batchWriter.batchCreate();
									logger.debug(created + " records created.");
									
									// Clearing is optional and defaults to false; the destination
									// folder number comes from the content currently being
									// retrieved.
									boolean isClear = CheckUtils.checkShortToBoolean(retrieveParam.getIsClear(), false);
									int destFolder = CheckUtils.checkInteger(retrieveParam.getCurrentContent().getFolderNo());
									
									// Clear dest folder
									if (isClear) {
										logger.debug("Clear dest folder");
										// The destination is cleared before the temporary records
										// are moved in; reversing the order would delete the
										// records just imported.
										batchWriter.deleteByFolder(destFolder, null);
									}
									
									logger.debug("Import isolated");
									batchWriter.changeIsolatedFolderNo(-888, destFolder);
									
									// Merge fields by folder
									ImportTransType importTransType = importTransTypeService.find(
											logDetail.getTaskTransLog().getContentType());
									if (importTransType != null) {
										// Key fields come from the comma-separated pkFields
										// setting, e.g. "a,b" becomes ["a", "b"], and drive the
										// merge between the temporary and destination folders; the
										// merge and the touch below run only when an import type
										// is configured for the content type.
										String[] keyFieldArray = StringUtils.commaDelimitedListToStringArray(importTransType.getPkFields());
										batchWriter.mergeFieldsByFolder(importTransType.getTableName(), 
												new ArrayList<String>(Arrays.asList(keyFieldArray)), 
												-888, destFolder);
									} 
									batchWriter.clearCache();
									
									// After all data is persisted, touch the destination folder
									if (importTransType != null) {
										batchWriter.touchFolder(importTransType.getId(), destFolder, creator);
									}
								}
							}
						}			
					}
				}		
					
				logDetail.setOkCount(ok);
				logDetail.setNgCount(ng);
				// The total count never decreases across polls; a stored 100 stays 100 when a
				// later poll reports 80.
				if (logDetail.getTotalCount() < total) {
					logDetail.setTotalCount(total);
				}
			}
		}		
	}
	
	
	/**
	 * Maps a middleware return code to a result-detail value; OK maps to the SUCCESSFUL result
	 * value, and any code not listed, including null, maps to the other-error detail.
	 */
	private Integer parseReturnCode(ReturnCodeEnums code) {
		if (ReturnCodeEnums.OK.equals(code)) {
			return TaskResultEnum.SUCCESSFUL.value();
		} else if (ReturnCodeEnums.PROGRAM_ERROR.equals(code)) {
			return TaskResultDetailEnum.MIDDLEWARE_PROGRAM_ERROR.value();
		} else if (ReturnCodeEnums.DATA_FILE_ERROR.equals(code)) {
			return TaskResultDetailEnum.MIDDLEWARE_DATAFILE_ERROR.value();
		} else if (ReturnCodeEnums.TASK_TYPE_ERROR.equals(code)) {
			return TaskResultDetailEnum.MIDDLEWARE_TASKTYPE_ERROR.value();
		} else if (ReturnCodeEnums.TASK_REPEAT_ERROR.equals(code)) {
			return TaskResultDetailEnum.MIDDLEWARE_DUPLICATE_ERROR.value();
		} else if (ReturnCodeEnums.TASK_NOT_EXISTED_ERROR.equals(code)) {
			return TaskResultDetailEnum.MIDDLEWARE_EXPIRED.value();
		} else if (ReturnCodeEnums.TRANSFER_ERROR.equals(code)) {
			return TaskResultDetailEnum.MIDDLEWARE_TRANMISSION_ERROR.value();
		} else if (ReturnCodeEnums.SCALE_DATA_ERROR.equals(code)) {
			return TaskResultDetailEnum.MIDDLEWARE_SCALE_DATA_ERROR.value();
		} else if (ReturnCodeEnums.DATA_NOT_FOUND_ERROR.equals(code)) {
			return TaskResultDetailEnum.MIDDLEWARE_DATA_NOT_FOUND_ERROR.value();
		} else if (ReturnCodeEnums.CONNECT_ERROR.equals(code)) {
			return TaskResultDetailEnum.MIDDLEWARE_SCLAE_CONNECTION_FAILED.value();
		} else if (ReturnCodeEnums.SERVICE_ERROR.equals(code)) {
			return TaskResultDetailEnum.MIDDLEWARE_SERVICE_ERROR.value();
		} else if (ReturnCodeEnums.UNEXPECTED_STOP_ERROR.equals(code)) {
			return TaskResultDetailEnum.MIDDLEWARE_UNEXPECTED_STOP_ERROR.value();
		} else if (ReturnCodeEnums.DATA_NOT_SUPPORTED_ERROR.equals(code)) {
			return TaskResultDetailEnum.MIDDLEWARE_DATA_NOT_SUPPORTED_ERROR.value();
		} else if (ReturnCodeEnums.CANCELLED.equals(code)) {
			return TaskResultDetailEnum.MIDDLEWARE_CANCELED.value();			
		} else if (ReturnCodeEnums.READ_FILE_ERROR.equals(code)) {
			return TaskResultDetailEnum.MIDDLEWARE_READ_FILE_ERROR.value();
		} else if (ReturnCodeEnums.NEED_RESTART.equals(code)) {
			return TaskResultDetailEnum.MIDDLEWARE_NEED_RESTART.value();
		} else if (ReturnCodeEnums.SCALE_NOT_SUPPORTED_DATA_ERROR.equals(code)) {
			return TaskResultDetailEnum.MIDDLEWARE_SCALE_NOT_SUPPORTED_DATA_ERROR.value();
		} else if (ReturnCodeEnums.PASSWORD_ERROR.equals(code)) {
			return TaskResultDetailEnum.MIDDLEWARE_PASSWORD_ERROR.value();
		} else if (ReturnCodeEnums.SCALE_SPACE_FULL_ERROR.equals(code)) {
			return TaskResultDetailEnum.MIDDLEWARE_SCALE_SPACE_FULL_ERROR.value();
		} else if (ReturnCodeEnums.SCALE_TYPE_ERROR.equals(code)) {
			return TaskResultDetailEnum.MIDDLEWARE_SCALE_TYPE_ERROR.value();
		} else if (ReturnCodeEnums.DATA_REPEATED_ERROR.equals(code)) {
			return TaskResultDetailEnum.MIDDLEWARE_DATA_REPEATED_ERROR.value();
		} else if (ReturnCodeEnums.SAVE_FILE_ERROR.equals(code)) {
			return TaskResultDetailEnum.MIDDLEWARE_SAVE_FILE_ERROR.value();
		} else {
			return TaskResultDetailEnum.MIDDLEWARE_OTHER_ERROR.value();
		}
	}	
}
