/*
 * Builds the XML files that tell scales, through a middleware process, to delete or receive
 * playlists and their media items. `send` groups the target scales by store number and calls
 * `generateCommandDataByStore` once per store. Each store call loads the playlists and item ids,
 * writes each item's image bytes to a local temp folder, uploads them to the scale over FTP, and
 * writes per-scale command and data files. `send` then waits on every store's `Future`, merges the
 * scales and counts, and settles the log result. Only when scales remain does it write
 * scalelist.xml and task.xml, check the task version and call `transmit`. `delete` writes playlist
 * and media delete commands, with no data files, for each online scale.
 */
package com.mt.mtstar.task.group.scaletrans.transmitter;

import com.mt.mtstar.common.constant.DataSelectTypeEnum;
import com.mt.mtstar.common.constant.FtpTransModeEnum;
import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.constant.TaskResultDetailEnum;
import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.common.constant.TransTypeEnum;
import com.mt.mtstar.common.constant.VirtualFileSystemEnum;
import com.mt.mtstar.common.util.DateUtils;
import com.mt.mtstar.common.util.VfsTool;
import com.mt.mtstar.domain.business.ContentInfoDto;
import com.mt.mtstar.domain.business.OrderByDto;
import com.mt.mtstar.domain.entity.ImportTransType;
import com.mt.mtstar.domain.entity.PlayList;
import com.mt.mtstar.domain.entity.PlayListItem;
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
import com.mt.mtstar.domain.scaleproxy.DisplayEngineMedia;
import com.mt.mtstar.domain.scaleproxy.DisplayEnginePlayLists;
import com.mt.mtstar.domain.scaleproxy.MTTask;
import com.mt.mtstar.domain.scaleproxy.Media;
import com.mt.mtstar.domain.scaleproxy.MediaItem;
import com.mt.mtstar.domain.scaleproxy.ObjectFactory;
import com.mt.mtstar.domain.scaleproxy.PlayListItems;
import com.mt.mtstar.domain.scaleproxy.PlayLists;
import com.mt.mtstar.domain.scaleproxy.converter.DataWrapperBean;
import com.mt.mtstar.domain.scaleproxy.converter.ScaleConverter;
import com.mt.mtstar.service.Service;
import com.mt.mtstar.service.basicdata.PlayListItemService;
import com.mt.mtstar.service.basicdata.PlayListService;
import com.mt.mtstar.task.group.scaletrans.TransResultHandler;
import com.mt.mtstar.task.group.scaletrans.bean.DataDeleteWrapperBean;
import com.mt.mtstar.task.group.scaletrans.bean.StoreSendParam;
import com.mt.mtstar.task.group.scaletrans.bean.StoreSendResult;
import com.mt.mtstar.task.group.scaletrans.bean.TransmitterParam;
import com.mt.mtstar.task.group.scaletrans.bean.TransmitterResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

import javax.annotation.Resource;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.oxm.XmlMappingException;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.AsyncResult;
import org.springframework.util.StringUtils;

/**
 * PlayList data transmitter
 */
public class PlayListTransmitter extends
		AbstractGenericTransmitter<PlayList, DisplayEnginePlayLists> implements
		Transmitter {

	/**
	 * Returned by `getLogger`, so logging in the inherited transmitter code also goes to this
	 * class's logger.
	 */
	private static final Logger logger = LoggerFactory.getLogger(PlayListTransmitter.class);
	/**
	 * Local folder under the working directory where item images are written before upload. The
	 * trailing separator lets a file name be appended directly, and a file is named id.ext, so
	 * writing the same item again overwrites its earlier file.
	 */
	private static final String IMAGE_DIR_PATH = System.getProperty("user.dir") + File.separator + "xmldump" + File.separator + "imageTemp" + File.separator;
	private static final String UPLOAD_SCALE_LOCAL_URL = "/UC3DisplayEngine";
	/**
	 * User name handed to `VfsTool.create` together with a null password.
	 */
	private static final String SCALE_FTP_USER_NAME = "anonymous";

	/**
	 * Used by `getDataService` and by both playlist queries.
	 */
	@Resource
	private PlayListService playListService;
	/**
	 * Lists and checks item ids, and loads full items with their image bytes for upload.
	 */
	@Resource
	private PlayListItemService playListItemService;
	
	@Override
	protected Service<PlayList, String> getDataService() {
		return playListService;
	}

	@Override
	protected Logger getLogger() {
		return logger;
	}

	/**
	 * Hands back a new empty map on every call, so no record-level delete data is produced for
	 * this type.
	 */
	@Override
	protected Map<Integer, DataDeleteWrapperBean> getDataToDelete(
			Integer dataSelectionType, String contentData) {
		// no data-level deletion for playlists;
		// the delete commands clear this data type on each scale.
		return new HashMap<Integer, DataDeleteWrapperBean>();
	}

	/**
	 * Writes a delete command for the playlist type and one for the media type into each online
	 * scale's command file. It then adds the scale to scalelist.xml, writes task.xml and hands the
	 * task to the middleware. Failures are written into the log and its details, and the method
	 * always returns the result rather than throwing.
	 */
	@Override
	public TransmitterResult delete(TransmitterParam param) {
		TransmitterResult result = new TransmitterResult();
		TaskTransmission trans = param.getTrans();
		TaskTransLog log = param.getLog();
		Map<String, TaskTransLogDetail> logDetailMap = param.getLogDetailMap();

		try {

			// initialization of flags.
			boolean isClear = OnOffEnum.ON.value().equals(trans.getIsClear());
			// A data select type of ALL forces clear whatever the transmission flag says, and
			// BY_RANGE turns on range. Any other type keeps the flag's clear value with range off.
			// Example: type ALL with the clear flag OFF gives clear=true and range=false.
			boolean isRange = false;
			if (DataSelectTypeEnum.ALL.value().equals(trans.getDataSelectType())) {
				isClear = true;
			} else if (DataSelectTypeEnum.BY_RANGE.value().equals(
					trans.getDataSelectType())) {
				isRange = true;
			}

			// Every scale here needs an entry in the log detail map under its id, since the detail
			// is used without a null check just below.
			List<Scale> scales = param.getTargetScaleList();

			// A delete gathers no per-record count, so this zero is what goes into each detail's
			// total and into the log's data count.
			int delCount = 0;
			// The log id serves as the XML task id for every exportXml call and for `transmit`,
			// which ties all files of one run together.
			String xmlTaskId = log.getId();

			// When no import type record exists, the resource name stays null and is passed to the
			// command converter as is.
			ImportTransType importTransType = importTransTypeService
					.find(param.getCurrentContent().getDataType());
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

				// check scale transmitable.
				if (!checkScaleOnlineTransmitable(scale, logDetail,
						result.getFailedScaleIdList())) {
					// The check is given the detail and the result's failed-id list to record
					// into. A skipped scale gets no command file and is left out of scalelist.xml.
					continue;
				}

				// collect display engine list data and media item data in one
				// command.
				Commands xmlCommands = xmlObjFactory.createCommands();
				
				// add playlist command
				Command commandPlayList = commandConverter.convert(
						DisplayEnginePlayLists.class, dataTypeResourceName,
						TransTypeEnum.DELETE, isClear, isRange, scale.getId(),
						scale.getScaleIp(), scale.getScaleNo(), null);
				// The playlist delete goes into the list before the media delete, and that list
				// order is the order written to XML. The data file is cleared after adding, which
				// still affects the listed command because the list holds the same object.
				xmlCommands.getCommand().add(commandPlayList);
				commandPlayList.setDataFile(null);

				// add media item command followed by playlist command
				Command commandPlayListItem = commandConverter.convert(
						DisplayEngineMedia.class, dataTypeResourceName,
						TransTypeEnum.DELETE, isClear, isRange, scale.getId(),
						scale.getScaleIp(), scale.getScaleNo(), null);
				xmlCommands.getCommand().add(commandPlayListItem);
				commandPlayListItem.setDataFile(null);

				// Set per scale to the zero count above.
				logDetail.setTotalCount(delCount);

				// convert to xml object and output.
				com.mt.mtstar.domain.scaleproxy.Scale xmlScale = scaleConverter
						.convertToProxy(scale, null).getData();
				// The converted proxy scale supplies the file name for this scale's command file.
				// Only after that file is written is the scale listed for scalelist.xml.
				exportXml(xmlCommands, xmlTaskId, xmlScale.getDataFile());

				xmlScales.getScale().add(xmlScale);
			}

			// if there is no scale that can be connected, update log and return
			// failure.
			if (xmlScales.getScale().isEmpty()) {
				// No scale could be reached, so the log ends as failed here. scalelist.xml and
				// task.xml are not written and the middleware is not contacted.
				log.seteDatetime(new Date());
				log.setResult(TaskResultEnum.FAILED.value());

				return result;
			}

			// update log
			log.setScaleCount(xmlScales.getScale().size());
			// The scale count is the number of scales that actually received a command file, not
			// the number of targets.
			log.setDataCount(delCount);

			// convert to xml object and output.
			MTTask xmlTask = taskConverter.convert(xmlTaskId,
					"scalelist.xml");
			// task.xml is built to reference scalelist.xml by the same name, so both files are
			// written before the middleware is asked to run the task.
			exportXml(xmlScales, xmlTaskId, "scalelist.xml");
			exportXml(xmlTask, xmlTaskId, "task.xml");

			// check task is deleted.
			if (!isTaskUpToDate(log.getTask().getId(), log.getTaskExec()
					.getTaskVersion())) {
				// The task was deleted or changed since this execution began, so every scale is
				// failed as canceled before `transmit` runs. The files written above are left in
				// place.
				TransResultHandler.fail(log, logDetailMap,
						result.getFailedScaleIdList(),
						TaskResultDetailEnum.MIDDLEWARE_CANCELED.value());

				return result;
			}

			// communicate with middleware process.
			if (!transmit(xmlTaskId)) {
				// A false return from `transmit` fails the whole log with a communication error.
				TransResultHandler
						.fail(log, logDetailMap,
								result.getFailedScaleIdList(),
								TaskResultDetailEnum.MIDDLEWARE_COMMUNICATION_FAILED
										.value());
			}

		} catch (XmlMappingException me) {
			// The catches run from the narrowest type to Throwable, so output errors get
			// FILE_OUTPUT_ERROR and anything else, errors included, gets TRANSMITTER_ERROR.
			getLogger().error("Exception while parsing and outputing xml.", me);
			TransResultHandler.fail(log, logDetailMap,
					result.getFailedScaleIdList(),
					TaskResultDetailEnum.FILE_OUTPUT_ERROR.value());
		} catch (IOException ioe) {
			getLogger().error("Exception while parsing and outputing xml.", ioe);
			TransResultHandler.fail(log, logDetailMap,
					result.getFailedScaleIdList(),
					TaskResultDetailEnum.FILE_OUTPUT_ERROR.value());
		} catch (Throwable t) {
			getLogger().error("Exception in transmitter.", t);
			TransResultHandler.fail(log, logDetailMap,
					result.getFailedScaleIdList(),
					TaskResultDetailEnum.TRANSMITTER_ERROR.value());
		}

		return result;
	}

	/**
	 * Groups scales by store, starts one `generateCommandDataByStore` per store and blocks on each
	 * result in turn. The merged outcome decides the log result and whether task files are written
	 * and transmitted. Like `delete`, it records failures in the log rather than throwing.
	 */
	@Override
	public TransmitterResult send(TransmitterParam param) {

		TransmitterResult result = new TransmitterResult();
		TaskTransmission trans = param.getTrans();
		TaskTransLog log = param.getLog();
		Integer folderNo = param.getCurrentContent().getFolderNo();
		Map<String, TaskTransLogDetail> logDetailMap = param.getLogDetailMap();

		try {
			// initialization of flags.
			// check system master has department and category
			// and check the transmission settings.
			boolean isByDept = OnOffEnum.ON.value()
					.equals(trans.getIsByDept()) && isDataUseDept();
			// By-department needs both the transmission flag and `isDataUseDept()`, while
			// by-category depends only on its flag. When neither is on and
			// `shouldMatchScaleType()` is false, one data file serves all scales.
			boolean isByCat = OnOffEnum.ON.value().equals(
					trans.getIsByCategory());
			boolean isClear = OnOffEnum.ON.value().equals(trans.getIsClear());

			/*
			 * shouldUseCommonDataFile<TRUE> --> one data file for all scales,
			 * diffrent -> one data file for each scale.
			 */
			boolean shouldUseCommonDataFile = !isByDept && !isByCat
					&& !shouldMatchScaleType();

			// classify scales according store no. 
			List<Scale> scales = param.getTargetScaleList();
			// Keyed by store number, and a null store number is a valid HashMap key, so scales
			// without a store form their own group. Store iteration order is not defined.
			Map<Integer, StoreSendParam> storeSendParamMap = new HashMap<Integer, StoreSendParam>();

			for (Scale scale : scales) {

				Integer storeNo = scale.getStoreNo();
				// create a param for each store scenario.
				StoreSendParam storeSendParam = null;
				// The first scale of a store creates its parameter object, and later scales of the
				// same store join it.
				if (storeSendParamMap.containsKey(storeNo)) {
					storeSendParam = storeSendParamMap.get(storeNo);
				} else {
					storeSendParam = new StoreSendParam(storeNo);
					storeSendParamMap.put(storeNo, storeSendParam);
				}

				// add scale to it param.
				storeSendParam.getTargetScaleList().add(scale);
				// The per-store map holds the same detail objects as the shared map, so updates
				// made during the store call show up in the log details here.
				storeSendParam.getLogDetailMap().put(scale.getId(),
						logDetailMap.get(scale.getId()));
			}

			// filtering of data according to folder no.
			CommonFilter filter = new CommonFilter();
			// A null folder number filters on folder 0.
			filter.addExact("folderNo", folderNo != null ? folderNo : 0);

			String xmlTaskId = log.getId();
			ImportTransType importTransType = importTransTypeService.find(param.getCurrentContent().getDataType());
			// asynchronous start
			List<Future<StoreSendResult>> storeSendResultList = new ArrayList<Future<StoreSendResult>>();
			for (Integer storeNo : storeSendParamMap.keySet()) {
				StoreSendParam ssp = storeSendParamMap.get(storeNo);

				// reuse filter
				CommonFilter storeDataFilter = new CommonFilter();
				// Each store gets its own filter copy because `getPlayListToSend` adds an id
				// clause to the filter it receives. A shared filter would collect one such clause
				// per store.
				storeDataFilter.getFilterFieldList().addAll(
						filter.getFilterFieldList());
				ssp.setDataFilter(storeDataFilter);

				ssp.setXmlTaskId(xmlTaskId);
				ssp.setByDept(isByDept);
				ssp.setByCat(isByCat);
				ssp.setClear(isClear);
				ssp.setShouldUseCommonDataFile(shouldUseCommonDataFile);
				// A null resource name is passed on when no import type record was found.
				ssp.setDataTypeResourceName(importTransType != null ? importTransType.getTypeName() : null);
				ssp.setTrans(trans);
				ssp.setCurrentContent(param.getCurrentContent());
				// Each store's work returns a `Future`, which is collected and read in the loop
				// below.
				storeSendResultList.add(generateCommandDataByStore(ssp));
			}

			// collect info.
			ObjectFactory xmlObjFactory = new ObjectFactory();
			Devices xmlScales = xmlObjFactory.createDevices();
			// Sums the data counts reported by all stores.
			int dataCount = 0;
			// the result detail of successful substate.
			Integer okResultDetail = null;
			// the result detail of failed substate.
			Integer ngResultDetail = null;

			for (Future<StoreSendResult> fssr : storeSendResultList) {

				// `get()` blocks until that store finishes. An execution or interrupt exception
				// goes to the Throwable catch and fails the whole log.
				StoreSendResult ssr = fssr.get();

				dataCount += ssr.getDataCount();

				// Scales are merged only from stores whose result is still null. The normal end of
				// `generateCommandDataByStore` sets scales and a data count but no result.
				if (ssr.getResult() == null) {
					if (ssr.getXmlScales() != null
							&& !ssr.getXmlScales().getScale().isEmpty()) {
						xmlScales.getScale().addAll(
								ssr.getXmlScales().getScale());
					}
				}
				
				if (!ssr.getFailedScaleIdList().isEmpty()) {
					result.getFailedScaleIdList().addAll(
							ssr.getFailedScaleIdList());
				}

				if (!ssr.getSuccessfulScaleList().isEmpty()) {
					result.getSuccessfulScaleList().addAll(
							ssr.getSuccessfulScaleList());
				}

				// A later store overwrites an earlier store's detail, so the last FAILED detail
				// and the last SUCCESSFUL detail in Future order are the ones kept.
				if (ssr.getResultDetail() != null) {
					if (TaskResultEnum.FAILED.value().equals(ssr.getResult())) {
						ngResultDetail = ssr.getResultDetail();
					} else if (TaskResultEnum.SUCCESSFUL.value().equals(
							ssr.getResult())) {
						okResultDetail = ssr.getResultDetail();
					}
				}
			}

			// decide result detail.
			// failed is first,
			// then decided according to the order of reception.
			if (ngResultDetail != null) {
				// A failure detail always replaces the log's detail. A success detail is used only
				// when the log has none, for example when `uploadFtpToScale` has not already
				// copied an upload or connect error onto the log.
				log.setResultDetail(ngResultDetail);
			} else {
				if (log.getResultDetail() == null && okResultDetail != null) {
					log.setResultDetail(okResultDetail);
				}
			}
			
			// if there is no scale that can be connected, update log and return
			// failure.
			if (xmlScales.getScale().isEmpty()) {
				// get result.
				int successfulCount = result.getSuccessfulScaleList().size();
				// Example with 3 target scales: 3 successful gives SUCCESSFUL, 3 failed gives
				// FAILED, and 1 successful with 2 failed gives PARTIAL_SUCCESSFUL.
				int failedCount = result.getFailedScaleIdList().size();

				log.seteDatetime(new Date());

				if (scales.size() == successfulCount) {
					// all data are not matched by dept, category and store.
					log.setResult(TaskResultEnum.SUCCESSFUL.value());

					// if there is data can be sent, set result detail with
					// no-match.
					// otherwise no change.
					if (dataCount != 0) {
						// NO_MATCH is set only when some store reported data. With a zero data
						// count, the detail already chosen above is kept.
						log.setResultDetail(TaskResultDetailEnum.NO_MATCH
								.value());
					}

				} else if (scales.size() == failedCount) {
					log.setResult(TaskResultEnum.FAILED.value());
				} else {
					log.setResult(TaskResultEnum.PARTIAL_SUCCESSFUL.value());
				}

				// Returns without writing scalelist.xml or task.xml and without contacting the
				// middleware.
				return result;
			}

			// update log
			log.setScaleCount(xmlScales.getScale().size());
			// The log's data count is the summed item-id count from all stores, not a count of
			// playlists.
			log.setDataCount(dataCount);

			// convert to xml object and output.
			MTTask xmlTask = taskConverter.convert(xmlTaskId,
					"scalelist.xml");
			// Written only now, after every store has finished producing its per-scale command
			// files.
			exportXml(xmlScales, xmlTaskId, "scalelist.xml");
			exportXml(xmlTask, xmlTaskId, "task.xml");

			// check task is deleted.
			if (!isTaskUpToDate(log.getTask().getId(), log.getTaskExec()
					.getTaskVersion())) {
				// The task version check comes after all files are written and before any contact
				// with the middleware.
				TransResultHandler.fail(log, logDetailMap,
						result.getFailedScaleIdList(),
						TaskResultDetailEnum.MIDDLEWARE_CANCELED.value());

				return result;
			}

			// communicate with middleware process.
			if (!transmit(xmlTaskId)) {
				TransResultHandler
						.fail(log, logDetailMap,
								result.getFailedScaleIdList(),
								TaskResultDetailEnum.MIDDLEWARE_COMMUNICATION_FAILED
										.value());
			}

		} catch (XmlMappingException me) {
			// Same mapping as in `delete`: XML and IO errors give FILE_OUTPUT_ERROR and everything
			// else gives TRANSMITTER_ERROR.
			getLogger().error("Exception while parsing and outputing xml.", me);
			TransResultHandler.fail(log, logDetailMap,
					result.getFailedScaleIdList(),
					TaskResultDetailEnum.FILE_OUTPUT_ERROR.value());
		} catch (IOException ioe) {
			getLogger().error("Exception while parsing and outputing xml.", ioe);
			TransResultHandler.fail(log, logDetailMap,
					result.getFailedScaleIdList(),
					TaskResultDetailEnum.FILE_OUTPUT_ERROR.value());
		} catch (Throwable t) {
			getLogger().error("Exception in transmitter.", t);
			TransResultHandler.fail(log, logDetailMap,
					result.getFailedScaleIdList(),
					TaskResultDetailEnum.TRANSMITTER_ERROR.value());
		}

		return result;
	}

	@Override
	@Async
	protected Future<StoreSendResult> generateCommandDataByStore(
			StoreSendParam param) {

		StoreSendResult result = new StoreSendResult(param.getStoreNo());
		Map<String, TaskTransLogDetail> logDetailMap = param.getLogDetailMap();

		try {

			TaskTransmission trans = param.getTrans();
			// initialization of flags.
			boolean isByDept = OnOffEnum.ON.value()
					.equals(trans.getIsByDept()) && isDataUseDept();
			boolean isByCat = OnOffEnum.ON.value().equals(
					trans.getIsByCategory());
			boolean isClear = OnOffEnum.ON.value().equals(trans.getIsClear());
			boolean shouldUseCommonDataFile = !isByDept && !isByCat
					&& !shouldMatchScaleType();

			// list playlists and playlist item ids to send.
			List<PlayList> playLists = getPlayListToSend(param.getCurrentContent(), param.getDataFilter());

			// Item ids come from the transmission's content data, not from the chosen playlists,
			// so each store in a run gets the same id list.
			List<String> playListItems = getPlayListItemToSend(trans.getContentData());
			
			// if no playlist or medias, finish init and return.
			if (playLists.isEmpty() || playListItems.isEmpty()) {
				// Every scale of the store is marked successful with NO_DATA when either list is
				// empty, and no FTP connection is made.
				TransResultHandler.storeSucceed(result, logDetailMap,
						TaskResultDetailEnum.NO_DATA.value());

				return new AsyncResult<StoreSendResult>(result);
			}

			ObjectFactory xmlObjFactory = new ObjectFactory();
			Devices xmlScales = xmlObjFactory.createDevices();
			ScaleConverter scaleConverter = new ScaleConverter();
			String dataTypeResourceName = param.getDataTypeResourceName();
			String xmlTaskId = param.getXmlTaskId();

			List<Scale> scales = param.getTargetScaleList();

			for (Scale scale : scales) {
				
				// Filled by `uploadFtpToScale` with only the items whose image files were written
				// for this scale. Only those items go into this scale's data files.
				List<PlayListItem> tempItemList = new ArrayList<PlayListItem>();

				TaskTransLogDetail logDetail = logDetailMap.get(scale.getId());
				// The progress reset happens before the online check, so a skipped scale also
				// starts at zero.
				logDetail.setProgress(0);

				// check scale transmitable.
				if (!checkScaleOnlineTransmitable(scale, logDetail,
						result.getFailedScaleIdList())) {
					continue;
				}
				
				// ftp upload to scale
				boolean uploadResult = uploadFtpToScale(playListItems, scale, logDetail, result.getFailedScaleIdList(), tempItemList);
				// if input image data or ftp upload failed, skip to next scale
				if (!uploadResult) {
					// `uploadFtpToScale` has already written the failed detail and added the scale
					// to the failed list.
					continue;
				}

				// collect display engine list data and media item data in one command.
				Commands xmlCommands = xmlObjFactory.createCommands();
				
				int totalCount = 0;

				if (!playLists.isEmpty() && !playListItems.isEmpty()) {
					// When one data file serves all scales, null is passed in place of the scale
					// id. The data file name the converter returns is then used by both exportXml
					// calls.
					String scaleId = shouldUseCommonDataFile ? null
							: scale.getId();

					// add playlist command
					Command commandPlayList = commandConverter.convert(
							DisplayEnginePlayLists.class, dataTypeResourceName,
							TransTypeEnum.SEND, isClear, false, scaleId,
							scale.getScaleIp(), scale.getScaleNo(), param.getStoreNo());

					// add playlist data
					Data xmlPlayListData = createPlayListData(playLists, tempItemList);
					exportXml(xmlPlayListData, xmlTaskId, commandPlayList.getDataFile());
					xmlCommands.getCommand().add(commandPlayList);

					// add media command
					Command commandMedia = commandConverter.convert(
							DisplayEngineMedia.class, dataTypeResourceName,
							TransTypeEnum.SEND, isClear, false, scaleId,
							scale.getScaleIp(), scale.getScaleNo(), param.getStoreNo());
					
					// add playlistitem data
					Data xmlPlayListItemData = createPlayListItemData(tempItemList);
					exportXml(xmlPlayListItemData, xmlTaskId, commandMedia.getDataFile());
					xmlCommands.getCommand().add(commandMedia);
					
					// Counts item ids, not playlists. Example: 2 playlists holding 5 items give a
					// total of 5.
					totalCount += playListItems.size();
				}

				logDetail.setTotalCount(totalCount);

				// if there is nothing to send to scale, update
				// log.result<SUCCESSFUL>. result detail<NO_MATCH>.
				// include PlayList and MediaItem
				if (xmlCommands.getCommand().isEmpty()) {
					// A scale with no commands counts as a success with no match. Its begin and
					// end time are set to the same instant.
					logDetail.setOkCount(0);
					logDetail.setNgCount(0);
					logDetail.setbDatetime(new Date());
					logDetail.seteDatetime(logDetail.getbDatetime());
					logDetail.setResult(TaskResultEnum.SUCCESSFUL.value());
					logDetail.setResultDetail(TaskResultDetailEnum.NO_MATCH
							.value());

					result.getSuccessfulScaleList().add(logDetail.getScale());

					continue;
				}

				// create dataFile
				// convert to xml object and output.
				com.mt.mtstar.domain.scaleproxy.Scale xmlScale = scaleConverter
						.convertToProxy(scale, null).getData();
				// The command file is written before the scale is added to the store's scale list.
				exportXml(xmlCommands, xmlTaskId, xmlScale.getDataFile());
				xmlScales.getScale().add(xmlScale);
			}

			// The full item-id count is reported once per store, so 2 stores with 5 items add 10
			// to the total in `send`.
			result.setDataCount(playListItems.size());
			result.setXmlScales(xmlScales);

			return new AsyncResult<StoreSendResult>(result);

		} catch (XmlMappingException me) {
			// Any exception fails every scale of this store through `storeFail`. The method then
			// returns through the final return below.
			getLogger().error("Exception while parsing and outputing xml.", me);
			TransResultHandler.storeFail(result, logDetailMap,
					TaskResultDetailEnum.FILE_OUTPUT_ERROR.value());
		} catch (IOException ioe) {
			getLogger().error("Exception while parsing and outputing xml.", ioe);
			TransResultHandler.storeFail(result, logDetailMap,
					TaskResultDetailEnum.FILE_OUTPUT_ERROR.value());
		} catch (Throwable t) {
			getLogger().error("Exception in transmitter.", t);
			TransResultHandler.storeFail(result, logDetailMap,
					TaskResultDetailEnum.TRANSMITTER_ERROR.value());
		}

		return new AsyncResult<StoreSendResult>(result);
	}
	
	/**
	 * 指定したディレクトリに、対象の画像ファイルを作成
	 * スケールに、ファイルをアップロード
	 * @param playListItems
	 * @param scale
	 * @return
	 */
	synchronized private boolean uploadFtpToScale(List<String> playListItems, Scale scale, TaskTransLogDetail logDetail, List<String> failedScaleIdList, List<PlayListItem> tempItemList){
		
		// The method is synchronized on the transmitter, so concurrent store calls upload to one
		// scale at a time. The map is keyed by file name, so a repeated id yields one file.
		Map<String, String> pathMap = new HashMap<String, String>();
		// Holds only successful uploads, and its size is compared with the number of written
		// files.
		List<Boolean> uploadResults = new ArrayList<Boolean>(); 
		
		for(String itemId : playListItems) {
			
			// テーブル「PlayListItem」から全ての項目を取得する。
			PlayListItem item = playListItemService.find(itemId);
			// The found item is used without a null check. `getPlayListItemToSend` returns only
			// ids that passed an existence check.
			String id = item.getId();
			// The extension is taken from the media name, so "clip.mp4" with id X becomes "X.mp4".
			// With no extension, commons-io returns an empty string and the name ends in a dot.
			String extensionName = FilenameUtils.getExtension(item.getMediaName());
			String fileName = id + "." + extensionName;
			String imagePath = IMAGE_DIR_PATH + fileName;
			File file = new File(imagePath);
			
			// バイトデータを画像ファイルに変換する。
			try {
				// Commons-io creates missing parent folders. Files are rewritten for every scale,
				// since each call loads the items again.
				FileUtils.writeByteArrayToFile(file, item.getImageBytes());
				pathMap.put(fileName, imagePath);
				//不要になった画像のバイトデータを解放させるため、一旦nullにする
				item.setImageBytes(null);
				// A write failure is only logged, and that item is left out of both the upload map
				// and the item list.
				tempItemList.add(item);
			} catch (IOException e) {
				logger.error("Failed to create image file.", e);
			}
		}

		boolean connectResult = false;  //接続結果
		boolean uploadResult = false;  //アップロード結果

		Boolean uploadSucceed = false;
		// If no file was written, no connection is tried and the method fails with
		// FTP_CONNECT_ERROR, because the connect result stays false.
		if (pathMap.size() > 0) {
			// スケールに接続する
			VfsTool vfsTool = VfsTool.create(
					VirtualFileSystemEnum.FTP.value() 
							+ "://" + scale.getScaleIp()
							+ UPLOAD_SCALE_LOCAL_URL, 
					SCALE_FTP_USER_NAME,
					null,
					FtpTransModeEnum.PASSIVE.value());

			try {
				// A null tool from `VfsTool.create` counts as a failed connection.
				connectResult = vfsTool != null && vfsTool.tryConnect();
				if (connectResult) {
					// Each file goes to the tool's folder path plus "/" plus the file name.
					for(Map.Entry<String, String> entry : pathMap.entrySet()){
						// スケールに画像ファイルをアップロードする
						uploadSucceed = vfsTool.upload(entry.getValue(),
								vfsTool.getVfsBean().getFolderPath() + "/"
										+ entry.getKey());
						if (uploadSucceed) {
							uploadResults.add(uploadSucceed);
						}
					}
					
					// Every written file must upload. Example: 3 files with 2 uploaded falls
					// through to the failure path.
					if (uploadResults.size() == pathMap.size()) {
						return true;
					}
				}

			} finally {
				// Disconnect runs on every path, including the early return of true.
				if (vfsTool != null)
					vfsTool.disconnect();
			}
		}
		
		// ftpアップロード失敗の場合、皆0。
		logDetail.setTotalCount(0);
		logDetail.setOkCount(0);
		logDetail.setNgCount(0);
		logDetail.setProgress(0);
		logDetail.setbDatetime(new Date());
		logDetail.seteDatetime(logDetail.getbDatetime());
		logDetail.setResult(TaskResultEnum.FAILED.value());
		
		// Adds the scale to the failed list shared with the caller's store result.
		failedScaleIdList.add(scale.getId());
		
		// After a successful connection the detail becomes FILE_UPLOAD_ERROR. Without one,
		// including when no file was written, it becomes FTP_CONNECT_ERROR.
		if (connectResult) {
			if (!uploadResult) {
				logDetail.setResultDetail(TaskResultDetailEnum.FILE_UPLOAD_ERROR
						.value());
			}
		} else {
			logDetail
					.setResultDetail(TaskResultDetailEnum.FTP_CONNECT_ERROR
							.value());
		}
		// The detail is copied onto the parent log, so the last failing scale's detail is the one
		// `send` sees when choosing the log's detail.
		logDetail.getTaskTransLog().setResultDetail(logDetail.getResultDetail());
		
		return false;
	}
	
	/**
	 * Builds one `DisplayEngineMedia` holding a single `Media` with one `MediaItem` per item. A
	 * null or empty list gives an empty `Data`.
	 */
	private Data createPlayListItemData(List<PlayListItem> playListItems) {
		ObjectFactory objectFactory = new ObjectFactory();
		Data data = objectFactory.createData();
		if (playListItems != null && playListItems.size() > 0) {
			// create DisplayEngineMedia tag
			DisplayEngineMedia displayEngineMedia = objectFactory.createDisplayEngineMedia();
			// create Media tag
			Media media = objectFactory.createMedia();
			
			for(PlayListItem listItem : playListItems){
				MediaItem mediaItem = objectFactory.createMediaItem();
				String extensionName = FilenameUtils.getExtension(listItem.getMediaName());
				mediaItem.setID(listItem.getId());
				// The destination is built like the upload file name in `uploadFtpToScale`,
				// id.ext, so the scale can find the uploaded file.
				mediaItem.setDestination(listItem.getId() + "." + extensionName);
				media.getMediaItem().add(mediaItem);
			}
						
			displayEngineMedia.getMedia().add(media);
			data.getDisplayEngineMedia().add(displayEngineMedia);
		}
		
		return data;
	}

	/**
	 * Gives each playlist its own `PlayLists` wrapper inside one `DisplayEnginePlayLists`. A null
	 * or empty playlist list gives an empty `Data`.
	 */
	private Data createPlayListData(List<PlayList> playLists, List<PlayListItem> playListItems) {

		ObjectFactory objectFactory = new ObjectFactory();
		Data data = objectFactory.createData();

		if (playLists != null && playLists.size() > 0) {

			DisplayEnginePlayLists displayEnginePlayLists = objectFactory
					.createDisplayEnginePlayLists();
			// Taken once, so every playlist in this data file gets the same start time.
			Date now = new Date();
			
			for(PlayList pl : playLists){

				PlayLists playListsProxy = objectFactory.createPlayLists();
				com.mt.mtstar.domain.scaleproxy.PlayList playList = objectFactory.createPlayList();
				
				// set values
				playList.setID(pl.getId());
				playList.setStartTime(DateUtils.date2String(now,"yyyy-MM-dd'T'HH:mm:ss"));
				// The end time comes from the entity in the same pattern as the start time.
				playList.setEndTime(DateUtils.date2String(pl.getEndTime(),"yyyy-MM-dd'T'HH:mm:ss"));
				
				PlayListItems listItems = objectFactory.createPlayListItems();
				if (playListItems != null && playListItems.size() > 0) {
					for(PlayListItem listItem : playListItems){
						// Items are matched to a playlist by the id of their parent playlist, so
						// an item whose playlist is not in the list appears nowhere. Each item
						// must have a non-null parent playlist.
						if (pl.getId().equals(listItem.getPlayList().getId())) {
							com.mt.mtstar.domain.scaleproxy.PlayListItem listItemProxy = objectFactory.createPlayListItem();
							listItemProxy.setMediaID(listItem.getId());
							listItemProxy.setTimeout(listItem.getTimeOut());
							listItems.getPlayListItem().add(listItemProxy);
						}
					}
				}
				
				// set to parent tag
				playList.setPlayListItems(listItems);
				playListsProxy.getPlayList().add(playList);
				displayEnginePlayLists.getPlayLists().add(playListsProxy);				

			}
			data.getDisplayEnginePlayLists().add(displayEnginePlayLists);
		}

		return data;
	}
	
	/**
	 * Returns item ids ordered by mediaOrder. Empty content data or "0" applies no id restriction,
	 * while "a,b" limits the list to those two ids.
	 */
	private List<String> getPlayListItemToSend(String contentData) {

		OrderByDto orderByDto = new OrderByDto("mediaOrder", false);
		List<OrderByDto> orderByDtos = new ArrayList<OrderByDto>();
		orderByDtos.add(orderByDto);

		List<String> fieldList = new ArrayList<String>();
		fieldList.add("id");

		List<String> items = new ArrayList<String>();
		CommonFilter dFilter = new CommonFilter();
		if(!StringUtils.isEmpty(contentData) && !"0".equals(contentData)){
			String[] idArray = StringUtils.commaDelimitedListToStringArray(contentData);
			dFilter.addWithin("id", idArray);
		}
		List<Map<String, Object>> mapList = playListItemService.listProjection(
				fieldList, dFilter, orderByDtos, null);

		// Each listed id is checked again with its own existence query, and only ids that pass are
		// returned.
		for (Map<String, Object> map : mapList) {
			String id = (String) map.get("id");
			CommonFilter idFilter = new CommonFilter();
			idFilter.addExact("id", id);
			boolean isExist = playListItemService.exist(idFilter);
			if(isExist){
				items.add(id);
			}
		}
		
		return items;
	}

	/**
	 * @param currentContent 
	 * @param commonFilter 
	 * @return
	 */
	private List<PlayList> getPlayListToSend(ContentInfoDto currentContent, CommonFilter commonFilter) {
		
		// Non-empty extra info adds an id clause to the caller's filter, and both branches then
		// list with that filter. Empty extra info lists by folder alone.
		String extraInfo = currentContent.getExtraInfo();
		if (!StringUtils.isEmpty(extraInfo)) {
			String[] idArray = StringUtils.commaDelimitedListToStringArray(extraInfo);
			commonFilter.addWithin("id", idArray);
			return playListService.list(commonFilter, null);
		}
		
		return playListService.list(commonFilter, null);
	}

	@Override
	protected List<PlayList> getDataToSend(TaskTransmission trans, DataFilter filter, ContentInfoDto currentContent) {
		// Lists playlists by the ids in extra info, ignoring the filter and transmission passed
		// in. Returns null when extra info is empty.
		String extraInfo = currentContent.getExtraInfo();
		if (!StringUtils.isEmpty(extraInfo)) {
			String[] idArray = StringUtils.commaDelimitedListToStringArray(extraInfo);
			CommonFilter playListFilter = new CommonFilter();
			playListFilter.addWithin("id", idArray);
			return playListService.list(playListFilter, null);
		} else {
			return null;
		} 
	}

	@Override
	protected Data createData(List<DisplayEnginePlayLists> xmlDataList) {
		// Puts all given playlist elements into one new `Data`.
		ObjectFactory xmlObjFactory = new ObjectFactory();
		Data d = xmlObjFactory.createData();
		d.getDisplayEnginePlayLists().addAll(xmlDataList);
		return d;
	}

	@Override
	protected DataWrapperBean<DisplayEnginePlayLists> convert(
			PlayList data, Set<String> fields) {
		// Returns null for every playlist. `send` and `delete` in this class build their XML
		// without calling it.
		return null;
	}

}
