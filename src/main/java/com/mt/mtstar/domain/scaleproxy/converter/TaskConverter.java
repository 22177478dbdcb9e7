package com.mt.mtstar.domain.scaleproxy.converter;

import com.mt.mtstar.domain.scaleproxy.MTTask;

import java.util.UUID;

import org.springframework.stereotype.Component;

/**
 * Builds the tasks sent to the scale middleware. Each has a TaskID (a new UUID unless given) and
 * one of the task types below, with the list wrapper it is filled through already created.
 */
@Component
public class TaskConverter {
    /** Runs the commands of the devices listed in the task's data file. */
    public static final String TASK_TRANSMIT = "Transmit";
    /** Asks for the results of the tasks listed in TaskIDs. */
    public static final String TASK_QUERY = "QueryTask";
    /** Applies the middleware settings listed in Settings. */
    public static final String TASK_SET_PARAM = "SetParam";
    /** Checks whether the listed devices are online. */
    public static final String TASK_SCALE_STATUS = "ScaleStatus";
    /** Runs the listed devices' DeviceStatus reads. */
    public static final String TASK_SCALE_USE = "ScaleUse";
    /** Asks for the middleware's own status settings. */
    public static final String TASK_SCALE_KEY_STATUS = "ScaleKeyStatus";
    /** Detects the scales on the network. */
    public static final String TASK_DETECT_SCALE = "DetectScale";

    /** The transmission task whose devices are listed in the file beside the task file. */
    public MTTask convert(String xmlTaskId, String scalesFileName) {
        MTTask task = create(TASK_TRANSMIT);
        // The given id replaces the random id assigned by create().
        task.setTaskID(xmlTaskId);
        task.setDataFile(scalesFileName);
        return task;
    }

    public MTTask createQueryTask() {
        MTTask task = create(TASK_QUERY);
        // The TaskIDs list starts empty, and callers add the ids to query.
        task.setTaskIDs(new MTTask.TaskIDs());
        return task;
    }

    public MTTask createSetParamTask() {
        MTTask task = create(TASK_SET_PARAM);
        // The Settings list starts empty, and callers add the settings to apply.
        task.setSettings(new MTTask.Settings());
        return task;
    }

    public MTTask createScaleStatusTask() {
        MTTask task = create(TASK_SCALE_STATUS);
        // The Scales list starts empty, and callers add the devices to check.
        task.setScales(new MTTask.Scales());
        return task;
    }

    public MTTask createScaleUseTask() {
        MTTask task = create(TASK_SCALE_USE);
        // The Scales list starts empty, and callers add the devices to read.
        task.setScales(new MTTask.Scales());
        return task;
    }

    public MTTask createScaleKeyStatusTask() {
        // This task carries only its id and type, with no list.
        return create(TASK_SCALE_KEY_STATUS);
    }

    public MTTask createDetectScaleTask() {
        return create(TASK_DETECT_SCALE);
    }

    private MTTask create(String taskType) {
        MTTask task = new MTTask();
        // Each call draws a new random id.
        task.setTaskID(UUID.randomUUID().toString());
        task.setTaskType(taskType);
        return task;
    }
}
