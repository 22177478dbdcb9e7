/*
 * Runs a transaction report export for one group sub-task by handing its id to ReportExportor and
 * mapping the boolean outcome to a sub-task result. The context map supplies the sub-task, the
 * schedule flag, the execution id and, on scheduled runs only, the execution bean. Scheduled runs
 * log a start detail before the export and an end detail with the result after it. The end detail
 * is written in a finally block, so it is recorded on success, on a false export result and on an
 * exception.
 */
package com.mt.mtstar.task.group.report.transaction;

import com.mt.mtstar.common.constant.GroupTaskLogSubTaskTypeEnum;
import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.constant.TaskResultDetailEnum;
import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.common.util.jms.JmsSender;
import com.mt.mtstar.domain.business.ExportorParamBean;
import com.mt.mtstar.domain.business.GroupTaskLogDetailBuilder;
import com.mt.mtstar.domain.business.SubTaskDto;
import com.mt.mtstar.domain.business.SubTaskResultDto;
import com.mt.mtstar.domain.jms.TaskExecBean;
import com.mt.mtstar.exportor.ReportExportor;
import com.mt.mtstar.service.log.GroupTaskLogDetailService;
import com.mt.mtstar.service.report.ReportFilterService;
import com.mt.mtstar.service.report.ReportScriptService;
import com.mt.mtstar.service.report.TransactionLogService;
import com.mt.mtstar.service.system.DataFieldsService;
import com.mt.mtstar.service.system.SystemConfigService;
import com.mt.mtstar.service.task.TaskReportService;
import com.mt.mtstar.task.group.SubTask;

import java.util.Date;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.MessageSource;

public class ReportExportSubTask implements SubTask {

	private static final Logger logger = LoggerFactory
			.getLogger(ReportExportSubTask.class);

	@Resource
	private GroupTaskLogDetailService groupTaskLogDetailService;

	@Resource
	private TaskReportService taskReportService;

	@Resource
	private ReportScriptService reportScriptService;
	
	@Resource
	private ReportFilterService reportFilterService;
	
	@Resource
	private TransactionLogService transactionLogService;
	
	@Resource
	private SystemConfigService systemConfigService;
	
	@Resource
	private DataFieldsService dataFieldsService;
	
	@Resource
	private MessageSource messageSource;

	@Resource
	private JmsSender jmsSender;

	@Resource
	private ReportExportor reportExportor;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.mt.mtstar.task.group.SubTask#execute(java.util.Map)
	 */
	@Override
	public SubTaskResultDto execute(Map<String, Object> context) {
		SubTaskDto subTask = (SubTaskDto) context
				.get("subTaskInfo");
		// A missing or different flag value counts as unscheduled, and then no detail rows are
		// written.
		boolean isScheduled = OnOffEnum.ON.value().equals(
				context.get("isScheduled"));
		// The bean is read only for scheduled runs, so otherwise the exportor gets null here.
		TaskExecBean taskExecBean = null;
		if (isScheduled) {
			taskExecBean = (TaskExecBean) context
					.get("execBean");
		}
		
		String taskExecId = (String) context
				.get("taskExecId");
		SubTaskResultDto result = new SubTaskResultDto();

		// If "subTaskInfo" is missing, subTask.getId() throws, and the catch turns that into
		// FAILED.
		try {
			if (isScheduled) {
				//write task detail(status:Starting)
				groupTaskLogDetailService
						.create(GroupTaskLogDetailBuilder.createStartDetail(
								taskExecId,
								GroupTaskLogSubTaskTypeEnum.REPORT_EXPORT,
								new Date()));
			}
			// The parameter bean is marked scheduled regardless of the flag read above.
			ExportorParamBean paramBean = new ExportorParamBean();
			paramBean.setTaskExecBean(taskExecBean);
			paramBean.setId(subTask.getId());
			paramBean.setScheduled(true);
			
			boolean isExported = reportExportor.export(paramBean);
			// A false result is recorded as FAILED with the EXPORT_FTP_WRITE_ERROR detail, and the
			// return still passes through finally, so the end detail carries that detail.
			if (!isExported) {
				result.setResult(TaskResultEnum.FAILED.value());
				result.setResultDetail(TaskResultDetailEnum.EXPORT_FTP_WRITE_ERROR.value());
				return result;
			}
			result.setResult(TaskResultEnum.SUCCESSFUL.value());
		} catch (Exception e) {
			// An exception sets FAILED but leaves the result detail unset.
			logger.error("Exception while writing report.", e);
			result.setResult(TaskResultEnum.FAILED.value());
		} finally {
			//write task detail(status:Completed)
			try {
				if (isScheduled) {
					groupTaskLogDetailService
					.create(GroupTaskLogDetailBuilder.createEndDetail(
									taskExecId, GroupTaskLogSubTaskTypeEnum.REPORT_EXPORT,
									new Date(), result.getResult(),
									result.getResultDetail()));
				}
			} catch (Exception e) {
				logger.error("Exception while logging report detail.", e);
				// A failure to log the end detail overrides a successful export with FAILED.
				result.setResult(TaskResultEnum.FAILED.value());
			}
		}

		return result;
	}
	
}
