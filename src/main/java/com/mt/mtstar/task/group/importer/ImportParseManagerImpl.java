/*
 * Runs every native import API in the given map and gathers the counts and per-row details from
 * each run's ParseResult.xml into one ImportStatusBean. While the imports run, an optional
 * directory watcher polls the parsed folder for .xml files through XmlListener. When the imports
 * finish, the watcher is stopped and the final status is sent over JMS, either as an import update
 * or as a task-execution progress update.
 */
package com.mt.mtstar.task.group.importer;

import com.mt.mtstar.common.constant.TaskResultDetailEnum;
import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.common.util.jms.JmsSender;
import com.mt.mtstar.domain.importproxy.MTRunDetails;
import com.mt.mtstar.domain.importproxy.MTRunResult;
import com.mt.mtstar.domain.jms.ImportParseStatusBean;
import com.mt.mtstar.domain.jms.ImportStatusBean;
import com.mt.mtstar.domain.jms.TaskExecBean;
import com.mt.mtstar.task.group.importer.api.MtImportApi;
import com.sun.jna.WString;

import java.io.File;
import java.util.Map;

import javax.annotation.Resource;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.monitor.FileAlterationMonitor;
import org.apache.commons.io.monitor.FileAlterationObserver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.oxm.Unmarshaller;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class ImportParseManagerImpl implements ImportParseManager {
	private static final Logger logger = LoggerFactory.getLogger(ImportParseManagerImpl.class);

	@Resource(name = "importJaxb2Marshaller")
	private Unmarshaller unmarshaller;

	@Resource
	private JmsSender jmsSender;

	@Override
	public ImportStatusBean doParse(int xmlCount, Map<MtImportApi, String> apiMap, String templateFilePath,
			final String taskId, final TaskExecBean taskExecBean) {
		ImportStatusBean statusBean = new ImportStatusBean();
		statusBean.setId(taskId);

		// With an empty taskId, the bean is returned with only its id set. No import runs and no
		// JMS message is sent.
		if (StringUtils.isEmpty(taskId)) {
			return statusBean;
		}

		FileAlterationMonitor monitor = null;
		// The watcher is started only when xmlCount is positive, and it polls every 300 ms. If it
		// fails to start, the error is only logged and parsing continues without progress
		// tracking.
		if (xmlCount > 0) {
			try {
				File destDir = new File(ImporterSubTask.IMPORT_DIR_PATH + "parsed");
				IOFileFilter filter = FileFilterUtils.and(FileFilterUtils.fileFileFilter(),
						FileFilterUtils.suffixFileFilter(".xml"));
				FileAlterationObserver observer = new FileAlterationObserver(destDir, filter);
				observer.addListener(new XmlListener(taskId, xmlCount, jmsSender, destDir, filter, taskExecBean));
				monitor = new FileAlterationMonitor(300);
				monitor.addObserver(observer);
				monitor.start();
			} catch (Exception e) {
				logger.error("Exception while starting the file system watcher.", e);
			}
		}

		boolean isFailed = false;
		int parseTotal = 0;
		int parseSuccessful = 0;
		int parseFail = 0;

		try {
			for (Map.Entry<MtImportApi, String> api : apiMap.entrySet()) {
				// A null or empty template path is turned into an empty string before it is
				// wrapped as a WString for the native call.
				if (StringUtils.isEmpty(templateFilePath)) {
					templateFilePath = "";
				}
				int result = api.getKey().ImportW(new WString(api.getValue()), new WString(templateFilePath));
				// A non-zero return code maps to a result detail and stops the loop, so any
				// remaining entries never run. Counts already added from earlier entries are kept.
				if (result != 0) {
					isFailed = true;
					statusBean.setResultDetail(ImportExportUtils.parseReturnCode(result));
					logger.info("Import failed with result code: " + result);
					break;
				}
				// The result file is expected after each call. If it is missing, the task fails
				// with the no-parse-result detail.
				File parseResultFile = new File(ImporterSubTask.IMPORT_DIR_PATH + "ParseResult.xml");
				if (!parseResultFile.exists()) {
					logger.error("Export result file ParseResult.xml not found in " + parseResultFile);
					statusBean.setResultDetail(TaskResultDetailEnum.IMPORT_NO_PARSE_RESULT_XML_ERROR.value());
					isFailed = true;
					break;
				}

				MTRunResult mtRunResult = (MTRunResult) unmarshaller.unmarshal(new StreamSource(parseResultFile));

				// Counts add up across entries. For example, runs of 10/8/2 and 5/5/0
				// (total/succeeded/failed) give 15/13/2.
				parseTotal += mtRunResult.getMTResult().getTotalCount();
				parseSuccessful += mtRunResult.getMTResult().getSucceededCount();
				parseFail += mtRunResult.getMTResult().getFailedCount();

				for (MTRunDetails.MTRunDetail detail : mtRunResult.getMTRunDetails().getMTRunDetail()) {
					ImportParseStatusBean parseStatusBean = new ImportParseStatusBean();
					parseStatusBean.setColumnNumber(detail.getColumnNumber());
					parseStatusBean.setFieldName(detail.getFieldName());
					parseStatusBean.setLineData(detail.getLineData());
					parseStatusBean.setParseCode(detail.getParseCode());
					parseStatusBean.setRowNumber(detail.getRowNumber());
					statusBean.getParseStatusList().add(parseStatusBean);
				}
			}
		} catch (Throwable e) {
			logger.error("Exception while parsing with MTImport.", e);
			isFailed = true;
			statusBean.setResultDetail(TaskResultDetailEnum.IMPORT_PARSE_ERROR.value());
		}

		// The watcher is stopped on both the success and the failure paths before the final status
		// is sent.
		if (monitor != null) {
			try {
				monitor.stop();
			} catch (Exception e) {
				logger.error("Exception while stopping the file system watcher.", e);
			}
		}

		statusBean.setTotalCount(parseTotal);
		statusBean.setParseSuccessCount(parseSuccessful);
		statusBean.setParseFailCount(parseFail);

		// Progress is reported as 100 even when the import failed. The result field is what tells
		// failure apart from success.
		statusBean.setParseProgress(100);
		if (isFailed) {
			statusBean.setResult(TaskResultEnum.FAILED.value());
		} else {
			statusBean.setResult(TaskResultEnum.SUCCESSFUL.value());
		}
		// When there is no taskExecBean, the status bean itself is sent. When there is one, only
		// its progress is set to PARSE_PERCENT and sent, and the status bean is just returned.
		if (taskExecBean == null) {
			jmsSender.sendImportUpdated(statusBean);
		} else {
			taskExecBean.setProgress(ImporterSubTask.PARSE_PERCENT);
			jmsSender.sendTaskExecUpdated(taskExecBean);
		}

		return statusBean;
	}
}
