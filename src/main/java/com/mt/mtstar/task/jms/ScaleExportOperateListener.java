/*
 * Turns a JSON text message into an ExportorParamBean and hands it to ScaleExportor.export. Before
 * the hand-off, a new ExportStatusBean carrying the request's id is attached to the parameters.
 * Messages that are not TextMessage are ignored without logging. Any Throwable from parsing or
 * exporting is logged and swallowed.
 */
package com.mt.mtstar.task.jms;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mt.mtstar.domain.business.ExportorParamBean;
import com.mt.mtstar.domain.jms.ExportStatusBean;
import com.mt.mtstar.exportor.ScaleExportor;

import java.text.SimpleDateFormat;

import javax.annotation.Resource;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <code>MessageListener</code>
 * to receive scale export commands.
 */
public class ScaleExportOperateListener implements MessageListener {
    private static final Logger logger = LoggerFactory.getLogger(ScaleExportOperateListener.class);

    @Resource
    private ScaleExportor scaleExportor;

    @Override
    public void onMessage(Message msg) {
        try {
            if (msg instanceof TextMessage) {
                TextMessage textMessage = (TextMessage) msg;
                // A new mapper is built for each message; property names match regardless of case,
                // and unknown JSON properties are skipped instead of failing.
                ObjectMapper jsonMapper = new ObjectMapper();
                jsonMapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
                jsonMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                // Dates must use a literal T between the date and the time and carry no zone; the
                // formatter is created per message, so it is never shared across threads.
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                jsonMapper.setDateFormat(fmt);

                ExportorParamBean exportorParam =
                        jsonMapper.readValue(textMessage.getText(), ExportorParamBean.class);

                ExportStatusBean exportStatusBean = new ExportStatusBean();
                // The status bean takes the request's id so the export status can be matched to
                // the request.
                exportStatusBean.setId(exportorParam.getId());

                exportorParam.setExportStatusBean(exportStatusBean);
                scaleExportor.export(exportorParam);

            }

        } catch (Throwable e) {
            // Throwable is caught, so even Errors raised during export end here instead of
            // reaching the JMS container.
            logger.error("Exception while handling export scale message.", e);
        }
    }
}
