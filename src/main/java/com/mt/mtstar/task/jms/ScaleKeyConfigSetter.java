/*
 * Pushes a list of name/value settings to the native scale key library and restarts the scale key
 * when the library asks for it. setScaleKeyParams appends each bean to a set-parameter task as a
 * Setting, marshals the task to XML, calls SetParamsInStringW, and unmarshals the reply. On
 * failure, on an exception, or when a requested restart fails, it sets every bean's value to null
 * in the caller's list. Whatever the outcome, it finally sends a run-now SCALEKEY_STATUS_CHECK
 * task through JmsSender. restartScaleKey closes the process and polls ScaleKeyStatusChecker until
 * it reports the scale key again.
 */
package com.mt.mtstar.task.jms;

import com.mt.mtstar.common.constant.TaskTypeEnum;
import com.mt.mtstar.common.util.jms.JmsSender;
import com.mt.mtstar.domain.jms.ScaleKeyConfigBean;
import com.mt.mtstar.domain.jms.TaskBean;
import com.mt.mtstar.domain.jms.TaskOperationBean;
import com.mt.mtstar.domain.scaleproxy.MTTask;
import com.mt.mtstar.domain.scaleproxy.MTTaskResult;
import com.mt.mtstar.domain.scaleproxy.ReturnCodeEnums;
import com.mt.mtstar.domain.scaleproxy.Setting;
import com.mt.mtstar.domain.scaleproxy.TaskStatusEnums;
import com.mt.mtstar.domain.scaleproxy.converter.TaskConverter;
import com.mt.mtstar.task.group.scaletrans.MtScaleKeyApi;
import com.mt.mtstar.task.scalekeystatus.ScaleKeyStatusChecker;
import com.sun.jna.Pointer;
import com.sun.jna.WString;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

import javax.annotation.Resource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.oxm.Marshaller;
import org.springframework.oxm.Unmarshaller;
import org.springframework.stereotype.Component;

/**
 * <code>ScaleKeyConfigSetter</code>
 * sets scale key parameters.
 */
@Component
public class ScaleKeyConfigSetter {

    private static final Logger logger = LoggerFactory.getLogger(ScaleKeyConfigSetter.class);

    /**
     * Milliseconds to sleep between restart status polls.
     */
    private static final Integer INTERVAL = 5000;

    /**
     * Maximum number of polls; with INTERVAL this bounds the wait at about 50 × 5000 ms = 250 s,
     * plus the time each checkStatus call takes.
     */
    private static final Integer MAX_COUNT = 50;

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
     * Set configured scale key parameters.
     */
    public void setScaleKeyParams(List<ScaleKeyConfigBean> beanList) {

        Pointer pointer = null;
        try {
            MTTask xmlTask = taskConverter.createSetParamTask();

            // Settings are appended after any settings the task already holds, and the marshal
            // call below serialises the task with them included.
            List<Setting> settings = xmlTask.getSettings().getSetting();

            for (ScaleKeyConfigBean config : beanList) {
                Setting setting = new Setting();
                setting.setName(config.getName());
                setting.setValue(config.getValue());
                settings.add(setting);
            }

            // Convert task model to xml string.
            StringWriter writer = new StringWriter();
            marshaller.marshal(xmlTask, new StreamResult(writer));

            logger.debug("Start to config scale key.");

            // The native call returns a pointer to a wide-string reply; the pointer is kept
            // outside the try so finally can free it.
            pointer = MtScaleKeyApi.INSTANCE.SetParamsInStringW(new WString(writer.toString()));
            writer.close();

            // Copied before Free runs in finally, because the memory is released afterwards.
            String ret = pointer.getWideString(0);
            logger.debug("Receive scale key config result : " + ret);

            // Convert xml string to task model.
            StringReader reader = new StringReader(ret);
            MTTaskResult xmlTaskResult = (MTTaskResult) unmarshaller.unmarshal(new StreamSource(reader));
            reader.close();

            // MTTask finished successfully.
            if (TaskStatusEnums.COMPLETE.equals(xmlTaskResult.getTaskStatus())) {
                // COMPLETE alone counts as success here; the return code is checked only to decide
                // whether a restart is needed.
                logger.debug("Config scale key successfully: " + ret);

                if (ReturnCodeEnums.NEED_RESTART.equals(xmlTaskResult.getReturnCode()))

                {
                    // Need to restart Scale Key.
                    if (restartScaleKey()) {
                        logger.info("Scale key is restarted successfully.");
                    } else {
                        logger.error("Failed to restart scale key.");
                        // A failed restart is reported to the caller by nulling every bean value,
                        // even though the parameters were accepted.
                        setNullForScaleKeyConfigList(beanList);
                    }
                }
            }

            // MTTask failed.
            else {
                logger.error("Failed to config scale key. MTTask failed : " + ret);
                // Each failure path clears the values the same way.
                setNullForScaleKeyConfigList(beanList);
            }
        }

        catch (Throwable t) {
            logger.error("Exception while configuring scale key.", t);
            setNullForScaleKeyConfigList(beanList);

        }

        finally {
            if (pointer != null) {
                try {
                    // An error while freeing is logged only, so the status-check request below is
                    // still sent.
                    MtScaleKeyApi.INSTANCE.Free(pointer);
                } catch (Throwable t) {
                    logger.error("Exception while freeing pointer.", t);
                }
            }
        }

        // Runs after every outcome, including exceptions; the task's id and type are both the
        // SCALEKEY_STATUS_CHECK value.
        TaskBean tb = new TaskBean();
        tb.setId(TaskTypeEnum.SCALEKEY_STATUS_CHECK.value());
        tb.setTaskType(TaskTypeEnum.SCALEKEY_STATUS_CHECK.value());
        jmsSender.sendTaskOperated(TaskOperationBean.buildRunNowTask(tb));
    }

    /**
     * Stop Scale Key and wait until it is running again.
     */
    private boolean restartScaleKey() {

        try {
            // Stop Scale Key.
            byte result = MtScaleKeyApi.INSTANCE.CloseProcess();
            // A result of 0 from CloseProcess is treated as failure, and the status is then never
            // polled.
            if (0 == result) {
                logger.error("Failed to stop scale key.");

                return false;
            }

            // Poll the Scale Key status until it reports back.
            for (int i = 0; i < MAX_COUNT; i++) {

                // A non-empty status list is taken to mean the scale key is reachable again after
                // the restart.
                List<ScaleKeyConfigBean> beanList = scaleKeyStatusChecker.checkStatus();
                if (!beanList.isEmpty()) {
                    return true;
                } else {
                    Thread.sleep(INTERVAL);
                }
            }

            // Reached after MAX_COUNT empty polls; an interrupted sleep also ends in false,
            // through the catch below.
            return false;
        } catch (Throwable t) {
            logger.error("Exception while stopping scale key.", t);

            return false;
        }
    }

    /**
     * Sets every bean's value to null in place, so any caller still holding these beans sees that
     * the settings failed.
     */
    private void setNullForScaleKeyConfigList(List<ScaleKeyConfigBean> beanList) {
        for (ScaleKeyConfigBean bean : beanList) {
            bean.setValue(null);
        }
    }
}
