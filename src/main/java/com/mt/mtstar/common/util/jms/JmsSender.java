/*
 * Turns each notice body into JSON text with one shared Jackson mapper and hands it to a JMS
 * session borrowed through the Spring JmsTemplate. The public methods only choose the destination
 * name and whether it is a topic. Every one of them funnels into send, which builds the
 * destination, sends one text message and closes its producer. Only sendTaskOperated targets a
 * queue; the rest publish to topics. Callers never see a failure, so a lost notice shows only in
 * the log.
 */
package com.mt.mtstar.common.util.jms;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.mt.mtstar.domain.entity.Scale;
import com.mt.mtstar.domain.entity.TaskExec;
import com.mt.mtstar.domain.jms.AllergenSyncStatusBean;
import com.mt.mtstar.domain.jms.DatabaseOperateBean;
import com.mt.mtstar.domain.jms.ExportStatusBean;
import com.mt.mtstar.domain.jms.FtpConnectionResultBean;
import com.mt.mtstar.domain.jms.ImportStatusBean;
import com.mt.mtstar.domain.jms.LicenseBean;
import com.mt.mtstar.domain.jms.ScaleKeyConfigBean;
import com.mt.mtstar.domain.jms.ScaleKeyMonitorBean;
import com.mt.mtstar.domain.jms.ScaleListChangedBean;
import com.mt.mtstar.domain.jms.ScaleUpdatedBean;
import com.mt.mtstar.domain.jms.TaskExecBean;
import com.mt.mtstar.domain.jms.TaskOperationBean;
import com.mt.mtstar.domain.jms.TransStatusBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.stereotype.Component;

/**
 * Sends the task server's notices to the web console: each notice goes as JSON text to its own
 * topic "mtstar.&lt;notice&gt;" (the README lists them). A task operation goes to the queue the
 * TaskOperatedMessageListener reads. A send failure is only logged.
 */
@Component
public class JmsSender {
    private static final Logger logger = LoggerFactory.getLogger(JmsSender.class);
    public static final String PREFIX = "mtstar.";

    /**
     * Setting a date format also switches Jackson from epoch numbers to text, so Date values such
     * as taskVersion and nextExecTime go out in this pattern.
     */
    private final ObjectMapper mapper =
            new ObjectMapper().setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));

    /**
     * Injected by Spring and used by every send, so the class only works as a container-managed
     * bean.
     */
    @Resource
    private JmsTemplate jmsTemplate;

    public void sendTaskExecUpdated(TaskExecBean bean) {
        send("TaskExecUpdated", bean, true);
    }

    /**
     * Wraps the entity in its JMS bean first, so both overloads publish the same JSON shape on the
     * same topic.
     */
    public void sendTaskExecUpdated(TaskExec exec) {
        sendTaskExecUpdated(new TaskExecBean(exec));
    }

    public void sendTaskNextExecUpdated(String taskId, Date taskVersion, Date nextExecTime,
            boolean isFinished, TaskExec exec) {
        // A LinkedHashMap keeps insertion order, so the JSON object lists the keys in the order
        // they are put here.
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("taskId", taskId);
        body.put("taskVersion", taskVersion);
        body.put("nextExecTime", nextExecTime);
        body.put("isFinished", isFinished);
        // A null exec is still written, as a JSON null under the exec key, rather than left out.
        body.put("exec", exec == null ? null : new TaskExecBean(exec));
        send("TaskNextExecUpdated", body, true);
    }

    public void sendTaskOperated(TaskOperationBean bean) {
        // The one point-to-point send: false makes send create the queue mtstar.TaskOperated
        // instead of a topic, so each operation goes to one consumer.
        send("TaskOperated", bean, false);
    }

    public void sendTransmissionUpdated(TransStatusBean bean) {
        send("TransmissionUpdated", bean, true);
    }

    public void sendImportUpdated(ImportStatusBean bean) {
        send("ImportUpdated", bean, true);
    }

    public void sendExportUpdated(ExportStatusBean bean) {
        send("ExportUpdated", bean, true);
    }

    public void sendScaleUpdated(ScaleUpdatedBean bean) {
        send("ScaleUpdated", bean, true);
    }

    public void sendScaleListChanged(ScaleListChangedBean bean) {
        send("ScaleListChanged", bean, true);
    }

    public void sendScaleDetectedResult(List<Scale> scales) {
        // The list is written as a JSON array; an empty list sends [].
        send("ScaleDetectedResult", scales, true);
    }

    public void sendScaleKeyStatusUpdated(List<ScaleKeyConfigBean> beans) {
        send("ScaleKeyStatusUpdated", beans, true);
    }

    public void sendScaleKeyMonitorRetrieve(ScaleKeyMonitorBean bean) {
        send("ScaleKeyMonitorRetrieve", bean, true);
    }

    public void sendDatabaseOperatedResult(DatabaseOperateBean bean) {
        send("DatabaseOperatedResult", bean, true);
    }

    public void sendDatabaseTestResult(boolean result) {
        // The body is a bare JSON boolean, so the text message is just true or false.
        send("DatabaseTestResult", result, true);
    }

    public void sendFtpTestResult(FtpConnectionResultBean bean) {
        send("FtpTestResult", bean, true);
    }

    public void sendLicenseRegisteredResult(LicenseBean bean) {
        send("LicenseRegisteredResult", bean, true);
    }

    public void sendAllergenProgress(AllergenSyncStatusBean bean) {
        send("AllergenProgress", bean, true);
    }

    private void send(String name, Object body, boolean toTopic) {
        try {
            // Serializing before a session is opened means a mapping error is caught below and
            // nothing is sent.
            String json = mapper.writeValueAsString(body);
            // execute hands the callback a session that the template opens and releases
            // afterwards; the callback's null return is discarded.
            jmsTemplate.execute(session -> {
                javax.jms.MessageProducer producer = session.createProducer(
                        toTopic ? session.createTopic(PREFIX + name) : session.createQueue(PREFIX + name));
                producer.send(session.createTextMessage(json));
                producer.close();
                return null;
            });
        } catch (Exception e) {
            // Any exception, from Jackson or JMS, ends here; it is logged with the notice name and
            // not rethrown, so callers carry on as if the notice were sent.
            logger.error("Exception while sending " + name + " message.", e);
        }
    }
}
