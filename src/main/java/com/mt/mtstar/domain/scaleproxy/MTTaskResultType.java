/*
 * Carries a task's status, its return code, start and end times, a progress percentage, and three
 * optional nested lists: scales, setting results and scale results. MTTaskResult extends this
 * class to serve as a root element, and MTTaskResults keeps a list of instances of this base type.
 * The wrapper fields start null, while each wrapper's list starts empty and is filled through its
 * getter.
 */
package com.mt.mtstar.domain.scaleproxy;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlType;

/** The result of one ScaleKey task. */
public class MTTaskResultType {
    private String taskID;
    private TaskStatusEnums taskStatus;
    private ReturnCodeEnums returnCode;
    /**
     * The start and end times are kept as raw strings, and no parsing or format check happens
     * here.
     */
    private String startTime;
    private String endTime;
    /**
     * This is an int, so it reads 0 when no progress was reported. Nothing in this class limits it
     * to 0 through 100.
     */
    private int processPercent;
    private Scales scales;
    private SettingResults settingResults;
    private ScaleResults scaleResults;

    public String getTaskID() { return taskID; }
    public void setTaskID(String taskID) { this.taskID = taskID; }
    public TaskStatusEnums getTaskStatus() { return taskStatus; }
    public void setTaskStatus(TaskStatusEnums taskStatus) { this.taskStatus = taskStatus; }
    public ReturnCodeEnums getReturnCode() { return returnCode; }
    public void setReturnCode(ReturnCodeEnums returnCode) { this.returnCode = returnCode; }
    public String getStartTime() { return startTime; }
    public void setStartTime(String startTime) { this.startTime = startTime; }
    public String getEndTime() { return endTime; }
    public void setEndTime(String endTime) { this.endTime = endTime; }
    public int getProcessPercent() { return processPercent; }
    public void setProcessPercent(int processPercent) { this.processPercent = processPercent; }
    public Scales getScales() { return scales; }
    public void setScales(Scales scales) { this.scales = scales; }
    public SettingResults getSettingResults() { return settingResults; }
    public void setSettingResults(SettingResults settingResults) {
        this.settingResults = settingResults;
    }
    public ScaleResults getScaleResults() { return scaleResults; }
    public void setScaleResults(ScaleResults scaleResults) { this.scaleResults = scaleResults; }

    /**
     * This is a separate class from MTTask.Scales, though it has the same shape. The two wrapper
     * types cannot be used in place of each other, but both hold a List<Scale>, so Scale objects
     * can be copied across.
     */
    @XmlType(name = "")
    public static class Scales {
        private List<Scale> scale = new ArrayList<>();

        public List<Scale> getScale() { return scale; }
    }

    @XmlType(name = "")
    public static class SettingResults {
        private List<SettingResult> settingResult = new ArrayList<>();

        public List<SettingResult> getSettingResult() { return settingResult; }
    }

    @XmlType(name = "")
    public static class ScaleResults {
        private List<ScaleResult> scaleResult = new ArrayList<>();

        public List<ScaleResult> getScaleResult() { return scaleResult; }
    }
}
