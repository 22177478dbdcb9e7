/*
 * Builds a scale report spreadsheet and delivers it to the destination set for one sub-task,
 * either by uploading it to a remote folder or by copying it on the server. execute reads the
 * sub-task, the schedule flag and the execution id from the context map and loads the export
 * settings. ScaleContentExport then writes the workbook under a working export directory, and the
 * path it returns is what gets shipped. On scheduled runs, a start detail is logged before any
 * work and an end detail with the result after it, whether the export succeeded, failed or threw.
 */
package com.mt.mtstar.task.group.report.scale;

import com.mt.mtstar.common.constant.GroupTaskLogSubTaskTypeEnum;
import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.common.util.VfsTool;
import com.mt.mtstar.domain.business.GroupTaskLogDetailBuilder;
import com.mt.mtstar.domain.business.SubTaskDto;
import com.mt.mtstar.domain.business.SubTaskResultDto;
import com.mt.mtstar.domain.entity.TaskScaleReportExport;
import com.mt.mtstar.scaleonlinereport.ScaleContentExport;
import com.mt.mtstar.service.device.ScaleService;
import com.mt.mtstar.service.log.GroupTaskLogDetailService;
import com.mt.mtstar.service.org.StoreService;
import com.mt.mtstar.service.task.TaskScaleReportExportService;
import com.mt.mtstar.task.group.SubTask;

import java.io.File;
import java.util.Date;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.MessageSource;

public class ScaleReportExportSubTask implements SubTask {

	private static final Logger logger = LoggerFactory
			.getLogger(ScaleReportExportSubTask.class);

	/**
	 * Export directory path.
	 */
	public static final String EXPORT_DIR_PATH = System
			.getProperty("user.dir")
			+ File.separator
			+ "export"
			+ File.separator + "scaleReport" + File.separator;

	/**
	 * Temporary scale report name.
	 */
	public static final String TEMP_NAME = "Temp";

	/**
	 * Scale report name.
	 */
	public static final String SCALEREPORT_NAME = "Scale";

	/**
	 * File extension.
	 */
	public static final String FILE_EXTENSION = "xls";
	
	/**
	 * File extension.
	 */
	public static final String FILE_EXTENSION_XLSX = "xlsx";

	@Resource
	private GroupTaskLogDetailService groupTaskLogDetailService;

	@Resource
	private ScaleService scaleService;
	
	@Resource
	private StoreService storeService;

	@Resource
	private MessageSource messageSource;

	@Resource
	private TaskScaleReportExportService taskScaleReportExportService;
	
	@Resource
	private ScaleContentExport scaleContentExport;



	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.mt.mtstar.task.group.SubTask#execute(java.util.Map)
	 */
	@Override
	public SubTaskResultDto execute(Map<String, Object> context) {
		// If "subTaskInfo" is missing, subTask is null and the find call below throws, which the
		// outer catch turns into FAILED.
		SubTaskDto subTask = (SubTaskDto) context.get("subTaskInfo");
		// The flag is compared with the enum's value, so a missing entry reads as unscheduled and
		// no detail rows are written.
		boolean isScheduled = OnOffEnum.ON.value().equals(
				context.get("isScheduled"));
		String taskExecId = (String) context.get("taskExecId");
		SubTaskResultDto result = new SubTaskResultDto();

		// Any exception in this block, such as a null destination path reaching endsWith, ends in
		// the catch with FAILED, and the finally still writes the end detail.
		try {
			if (isScheduled) {
				//write task detail(status:Starting)
				groupTaskLogDetailService.create(GroupTaskLogDetailBuilder.createStartDetail
						(taskExecId, GroupTaskLogSubTaskTypeEnum.SCALE_REPORT_EXPORT, new Date()));
			}

			//find the report entity
			TaskScaleReportExport taskScaleReportExport = taskScaleReportExportService
					.find(subTask.getId());
			
			//write the excel file
			String filePath = taskScaleReportExport.getDestDatafilePath();
			
			// EXPORT_DIR_PATH already ends with a separator, so in the .xls and .xlsx branches the
			// file name is appended to it directly.
			String tempFilePath = EXPORT_DIR_PATH;
		
			String tempFileName ="";
			String fileExtention="";
			 // A destination naming a spreadsheet keeps its base name and extension for the
			 // working copy, e.g. "/out/daily.xlsx" gives "daily.xlsx" under the export directory
			 // and leaves filePath unchanged; the check is case-sensitive.
			 if(filePath.endsWith("." + FILE_EXTENSION)){
				 tempFileName = FilenameUtils.getBaseName(filePath);
				 fileExtention = FILE_EXTENSION;
				 // tempFilePath is replaced by the path getExcelContent returns, and that returned
				 // path is the one uploaded or copied.
				 tempFilePath = scaleContentExport.getExcelContent(tempFilePath+tempFileName+"."+fileExtention);
			 }else if(filePath.endsWith("." + FILE_EXTENSION_XLSX)){
				 tempFileName = FilenameUtils.getBaseName(filePath);
				 fileExtention = FILE_EXTENSION_XLSX;
				 tempFilePath = scaleContentExport.getExcelContent(tempFilePath+tempFileName+"."+fileExtention);
			 }else{
				 // destination is a directory: use the default report name
				 tempFileName = SCALEREPORT_NAME;
				 fileExtention = FILE_EXTENSION;
				 tempFilePath = scaleContentExport.getExcelContent(tempFilePath +File.separator
						 +tempFileName+"."+fileExtention);
				 // Any other destination is treated as a directory, so the default name is
				 // appended, e.g. "/out" becomes "/out" + separator + "Scale.xls", and the same
				 // name is used for the remote upload.
				 filePath = filePath +File.separator
						 +tempFileName+"."+fileExtention;
			 }
			 
			 // Only the local copy below uses this File.
			 File tempfile = new File(tempFilePath);
			 
		
			if ("REMOTE".equals(taskScaleReportExport.getDestDatafileUrlType())) {
				// transfer remotely
				
				filePath = filePath.replace("\\", "/");
				// Backslashes have already been turned into forward slashes so the destination is
				// given to VfsTool in URL form.
				VfsTool vfsTool = VfsTool.create(filePath, taskScaleReportExport.getRemoteLoginName(),
						taskScaleReportExport.getRemoteLoginPwd(),taskScaleReportExport.getRemoteTransMode());
				try {
					if (vfsTool != null && vfsTool.tryConnect()) {
						// The upload target is the folder VfsTool resolved from the destination
						// plus the report file name, e.g. folder + "/Scale.xls" in the directory
						// case.
						String remotePath = vfsTool.getVfsBean()
								.getFolderPath()
								+ "/"
								+ tempFileName
								+ "."
								+ fileExtention;
						boolean uploadResult = vfsTool.upload(tempFilePath,
								remotePath);
						if (uploadResult) {
							// upload succeeded
							result.setResult(TaskResultEnum.SUCCESSFUL.value());
						} else {
							//upload failed
							logger.error("Failed to upload to {}", remotePath);
							result.setResult(TaskResultEnum.FAILED.value());
						}	
					} else {
						logger.error("Failed to connect to {}", filePath);
						result.setResult(TaskResultEnum.FAILED.value());
					}
				} finally {
					// Disconnect runs after success, failure or an exception from upload; an
					// exception then still reaches the outer catch.
					if (vfsTool != null) {
						vfsTool.disconnect();
					}
				}
			} else if ("LOCAL_SERVER".equals(taskScaleReportExport
					.getDestDatafileUrlType())) {
				// copy to server local directories
				try {
					// If the returned path is a directory, the whole tree is copied to filePath;
					// otherwise the single workbook is copied there.
					if(tempfile.isDirectory()){
						FileUtils.copyDirectory(tempfile, new File(filePath));
					}else{
						FileUtils.copyFile(tempfile, new File(filePath));
					}
				
					result.setResult(TaskResultEnum.SUCCESSFUL.value());
				} catch (Exception e) {
					// Copy errors are caught here so they are logged with their own message before
					// the result is set to FAILED.
					logger.error("Exception while copy export file.", e);
					result.setResult(TaskResultEnum.FAILED.value());
				}
			}
			
		} catch (Exception e) {
			logger.error("Exception while export scale online report.", e);
			result.setResult(TaskResultEnum.FAILED.value());
		} finally {
			//write task detail(status:Completed)
			try {
				// This also runs after any failure above, so the logged end detail carries the
				// final result and detail.
				if (isScheduled) {
					groupTaskLogDetailService
							.create(GroupTaskLogDetailBuilder.createEndDetail(
									taskExecId,
									GroupTaskLogSubTaskTypeEnum.SCALE_REPORT_EXPORT,
									new Date(), result.getResult(),
									result.getResultDetail()));
				}
			} catch (Exception e) {
				logger.error("Exception while logging report detail.", e);
				// If writing the end detail fails, the result becomes FAILED even when the export
				// itself succeeded.
				result.setResult(TaskResultEnum.FAILED.value());
			}
		}

		return result;
	}

}
