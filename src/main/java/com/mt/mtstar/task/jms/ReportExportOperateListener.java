/*
 * Starts a report export on request. The JSON body is mapped to an ExportorParamBean, a new
 * ExportStatusBean with the same id is attached to it, and ReportExportor.export runs with it.
 * Parse and export failures are logged and swallowed.
 */
package com.mt.mtstar.task.jms;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mt.mtstar.domain.business.ExportorParamBean;
import com.mt.mtstar.domain.jms.ExportStatusBean;
import com.mt.mtstar.exportor.ReportExportor;

import java.text.SimpleDateFormat;

import javax.annotation.Resource;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportExportOperateListener implements MessageListener {

	private static final Logger logger = LoggerFactory.getLogger(ReportExportOperateListener.class);

	@Resource
	private ReportExportor reportExportor;

	@Override
	public void onMessage(Message msg) {
		try {
			if (msg instanceof TextMessage) {
				TextMessage textMessage = (TextMessage) msg;
				ObjectMapper jsonMapper = new ObjectMapper();
				jsonMapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
				jsonMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
				// Date fields in the body must match this pattern, which has no zone or
				// milliseconds. A new format is built for each message, so the non-thread-safe
				// SimpleDateFormat is never shared between messages.
				SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				jsonMapper.setDateFormat(fmt);
				ExportorParamBean exportorParam = jsonMapper.readValue(textMessage.getText(), ExportorParamBean.class);
				// The status bean is bound to the export's id before export is called, so the
				// exporter gets it together with the parameters.
				ExportStatusBean exportStatusBean = new ExportStatusBean();
				exportStatusBean.setId(exportorParam.getId());
				exportorParam.setExportStatusBean(exportStatusBean);
				reportExportor.export(exportorParam);
			}
		} catch (Throwable e) {
			logger.error("Exception while handling export report message.", e);
		}
	}
}
