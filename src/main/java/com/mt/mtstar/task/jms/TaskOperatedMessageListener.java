/*
 * Translates task operation commands from JMS into TaskHeader requests for TaskScheduler. The
 * TaskOperationBean comes from JSON in a TextMessage or from a serialised ObjectMessage, and other
 * message types are ignored. ADD and START schedule a full header for each task and remove its id
 * from StopScheduledTaskSet. STOP schedules a stop header with action 2 and records the id as
 * stopped. RUN_NOW schedules action 3, and EDIT schedules a full header with action 1. Any other
 * operation string does nothing, and every exception is logged.
 */
package com.mt.mtstar.task.jms;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mt.mtstar.domain.business.StopScheduledTaskSet;
import com.mt.mtstar.domain.jms.TaskBean;
import com.mt.mtstar.domain.jms.TaskHeader;
import com.mt.mtstar.domain.jms.TaskOperationBean;
import com.mt.mtstar.task.scheduler.TaskScheduler;

import java.text.SimpleDateFormat;

import javax.annotation.Resource;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <code>MessageListener</code>
 * to receive task schedule command.
 */
public class TaskOperatedMessageListener implements MessageListener {
    private static final Logger logger = LoggerFactory.getLogger(TaskOperatedMessageListener.class);

    @Resource
    private TaskScheduler taskScheduler;

    @Override
    public void onMessage(Message msg) {
        try {
            TaskOperationBean op = null;
            if (msg instanceof TextMessage) {
                TextMessage tm = (TextMessage) msg;
                ObjectMapper jsonMapper = new ObjectMapper();
                jsonMapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
                jsonMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                // This date pattern uses a space between date and time, unlike the export
                // listener's T separator.
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                jsonMapper.setDateFormat(fmt);

                String json = tm.getText();

                op = jsonMapper.readValue(json, TaskOperationBean.class);
            } else if (msg instanceof ObjectMessage) {
                ObjectMessage om = (ObjectMessage) msg;
                // The object must be a TaskOperationBean; anything else throws ClassCastException
                // and is logged.
                op = (TaskOperationBean) om.getObject();
            } else {
                return;
            }
            // Operation names match exactly and case-sensitively; a null op or a null task list
            // throws NullPointerException and is logged.
            if ("ADD".equals(op.getOperation())
                    || "START".equals(op.getOperation())) {
                for (TaskBean t : op.getTaskList()) {
                    taskScheduler.schedule(new TaskHeader(t));

                    // The id is removed only after scheduling, so the stop marker is cleared once
                    // the task is back in the scheduler.
                    StopScheduledTaskSet.removeTask(t.getId());
                }
            } else if ("STOP".equals(op.getOperation())) {
                for (TaskBean t : op.getTaskList()) {
                    // A stop header carries only id, task type and trigger type, which is all that
                    // action 2 is given.
                    TaskHeader th = new TaskHeader();
                    // 2: stop
                    th.setAction(2);
                    th.setId(t.getId());
                    th.setTaskType(t.getTaskType());
                    th.setTriggerType(t.getTriggerType());
                    taskScheduler.schedule(th);
                    // The id is recorded as stopped after the stop request is scheduled.
                    StopScheduledTaskSet.stopTask(t.getId());
                }
            } else if ("RUN_NOW".equals(op.getOperation())) {
                for (TaskBean t : op.getTaskList()) {
                    // Run-now headers carry the creator but no trigger type.
                    TaskHeader th = new TaskHeader();
                    // 3: run now
                    th.setAction(3);
                    th.setId(t.getId());
                    th.setTaskType(t.getTaskType());
                    th.setCreator(t.getCreator());
                    taskScheduler.schedule(th);
                }
            } else if ("EDIT".equals(op.getOperation())) {
                for (TaskBean t : op.getTaskList()) {
                    // EDIT copies every field from the bean, then overrides the action to 1.
                    TaskHeader th = new TaskHeader(t);
                    // 1: update
                    th.setAction(1);
                    taskScheduler.schedule(th);
                }
            }
        } catch (Exception e) {
            logger.error("Exception while handling the JMS message.", e);
        }
    }
}
