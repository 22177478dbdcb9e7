/*
 * Runs scale detection whenever any JMS message arrives and sends the detected scales back through
 * JmsSender; the message content is never read. detectScale builds a detect task, marshals it to
 * XML, passes it to the native scale key library through ExecuteTaskInStringW, and unmarshals the
 * wide-string XML reply into an MTTaskResult. It then converts each reported proxy scale into an
 * entity. detectScale catches every Throwable, so a failure yields an empty or partly filled list
 * rather than an exception. The native reply buffer is released in a finally block once its text
 * has been copied out.
 */
package com.mt.mtstar.task.jms;

import com.mt.mtstar.common.util.jms.JmsSender;
import com.mt.mtstar.domain.entity.Scale;
import com.mt.mtstar.domain.scaleproxy.MTTask;
import com.mt.mtstar.domain.scaleproxy.MTTaskResult;
import com.mt.mtstar.domain.scaleproxy.MTTaskResultType;
import com.mt.mtstar.domain.scaleproxy.ReturnCodeEnums;
import com.mt.mtstar.domain.scaleproxy.TaskStatusEnums;
import com.mt.mtstar.domain.scaleproxy.converter.ScaleConverter;
import com.mt.mtstar.domain.scaleproxy.converter.TaskConverter;
import com.mt.mtstar.task.group.scaletrans.MtScaleKeyApi;
import com.mt.mtstar.task.scalekeystatus.ScaleKeyStatusChecker;
import com.sun.jna.Pointer;
import com.sun.jna.WString;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.oxm.Marshaller;
import org.springframework.oxm.Unmarshaller;

/**
 * <code>ScaleDetectMessageListener</code>
 * Receive the scale detect command and send back the detect result.
 * 
 */
public class ScaleDetectMessageListener implements MessageListener {

    private static final Logger logger = LoggerFactory.getLogger(ScaleDetectMessageListener.class);

    /**
     * The marshaller and the unmarshaller are the same "jaxb2Marshaller" bean, injected under two
     * interfaces.
     */
    @Resource(name = "jaxb2Marshaller")
    private Marshaller marshaller;

    @Resource(name = "jaxb2Marshaller")
    private Unmarshaller unmarshaller;

    @Resource
    private ScaleKeyStatusChecker scaleKeyStatusChecker;

    @Resource
    protected TaskConverter taskConverter;

    @Resource
    private JmsSender jmsSender;

    /**
     * Any message type triggers a detection, and each one produces exactly one send attempt.
     */
    @Override
    public void onMessage(Message msg) {
        try {
            // Detect the connected scales.
            List<Scale> scales = detectScale();

            // Send back detect result.
            jmsSender.sendScaleDetectedResult(scales);
        } catch (Exception e) {
            // Only errors from sending reach this handler, because detectScale catches everything
            // itself.
            logger.error("Exception while detecting scales.", e);
        }
    }

    /**
     * Detect connected scales.
     */
    private List<Scale> detectScale() {

        // Result list; it stays empty when the task fails or reports no scales, and it keeps any
        // scales converted before an exception.
        List<Scale> scales = new ArrayList<>();

        // Stays null if the native call is never reached or fails, and the finally block frees
        // only a non-null pointer.
        Pointer pointer = null;
        try {
            MTTask xmlTask = taskConverter.createDetectScaleTask();

            // Convert task model to xml string.
            StringWriter writer = new StringWriter();
            marshaller.marshal(xmlTask, new StreamResult(writer));

            logger.debug("Start to detect scales.");

            // The task id is passed both as its own argument and inside the XML; the final byte
            // argument is passed as 1.
            pointer = MtScaleKeyApi.INSTANCE.ExecuteTaskInStringW(new WString(xmlTask.getTaskID()),
                    new WString(writer.toString()), (byte) 1);
            writer.close();

            // Copies the wide string at offset 0 into a Java String, which must happen before Free
            // releases the native memory in finally.
            String ret = pointer.getWideString(0);
            logger.debug("Receive scales : " + ret);

            // Convert xml string to task model.
            StringReader reader = new StringReader(ret);
            // The cast requires the reply's root element to map to MTTaskResult; any other root
            // throws ClassCastException, which the Throwable catch logs.
            MTTaskResult xmlTaskResult = (MTTaskResult) unmarshaller.unmarshal(new StreamSource(reader));
            reader.close();

            // MTTask finished successfully.
            if (TaskStatusEnums.COMPLETE.equals(xmlTaskResult.getTaskStatus())
                    && ReturnCodeEnums.OK.equals(xmlTaskResult.getReturnCode())) {
                // Reached only when the status is COMPLETE and the return code is OK; every other
                // combination is logged as a failure.
                MTTaskResultType.Scales s = xmlTaskResult.getScales();
                // A missing Scales element and an empty one are both treated as "no scales".
                if (s != null && s.getScale().size() > 0) {

                    // One converter is reused for every scale, and entities are added in the order
                    // the reply lists them.
                    ScaleConverter converter = new ScaleConverter();
                    for (com.mt.mtstar.domain.scaleproxy.Scale data : s.getScale()) {
                        scales.add(converter.convertFromProxy(data).getEntity());
                    }
                } else {
                    logger.info("Empty scales : " + ret);
                }
            }

            // MTTask failed.
            else {
                logger.error("Failed to detect scales. MTTask failed : " + ret);
            }
        } catch (Throwable t) {
            logger.error("Exception while detecting scales.", t);
        } finally {
            if (pointer != null) {
                try {
                    // Free has its own try, so an error while freeing is logged and the scales are
                    // still returned.
                    MtScaleKeyApi.INSTANCE.Free(pointer);
                } catch (Throwable t) {
                    logger.error("Exception while freeing pointer.", t);
                }
            }
        }

        return scales;
    }
}
