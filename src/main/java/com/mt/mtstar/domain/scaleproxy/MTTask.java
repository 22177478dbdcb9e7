/*
 * A task request made of its id, type and data file, plus three optional groups held in nested
 * wrapper classes: task ids, target scales and settings. The wrapper fields start null and must be
 * set before their lists can be filled. Each wrapper's list starts empty and is reached through
 * its getter, as in task.getScales().getScale().add(scale).
 */
package com.mt.mtstar.domain.scaleproxy;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/** A task sent to ScaleKey. */
@XmlRootElement(name = "MTTask")
public class MTTask {
    private String taskID;
    private String taskType;
    private String dataFile;
    /**
     * This field is null until setTaskIDs is called, so getTaskIDs().getTaskID() throws
     * NullPointerException before that call.
     */
    private TaskIDs taskIDs;
    private Scales scales;
    private Settings settings;

    public String getTaskID() { return taskID; }
    public void setTaskID(String taskID) { this.taskID = taskID; }
    public String getTaskType() { return taskType; }
    public void setTaskType(String taskType) { this.taskType = taskType; }
    public String getDataFile() { return dataFile; }
    public void setDataFile(String dataFile) { this.dataFile = dataFile; }
    public TaskIDs getTaskIDs() { return taskIDs; }
    public void setTaskIDs(TaskIDs taskIDs) { this.taskIDs = taskIDs; }
    public Scales getScales() { return scales; }
    public void setScales(Scales scales) { this.scales = scales; }
    public Settings getSettings() { return settings; }
    public void setSettings(Settings settings) { this.settings = settings; }

    /**
     * The empty name makes this an anonymous type, so JAXB declares the wrapper inline within
     * MTTask instead of as a named global type.
     */
    @XmlType(name = "")
    public static class TaskIDs {
        private List<String> taskID = new ArrayList<>();

        public List<String> getTaskID() { return taskID; }
    }

    @XmlType(name = "")
    public static class Scales {
        private List<Scale> scale = new ArrayList<>();

        public List<Scale> getScale() { return scale; }
    }

    @XmlType(name = "")
    public static class Settings {
        private List<Setting> setting = new ArrayList<>();

        public List<Setting> getSetting() { return setting; }
    }
}
