/*
 * Reports the outcome of a task on one scale: the device and scale type, the task status and
 * return code, start and end times, a progress percentage, an error message, and per-command
 * results nested under CommandResults. The result carries its command results inside that wrapper
 * instead of holding the list directly.
 */
package com.mt.mtstar.domain.scaleproxy;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlType;

public class ScaleResult {
    private String deviceID;
    private String scaleType;
    /**
     * Status kept as text, the value() of TaskStatusEnums such as EXECUTING, COMPLETE or ERROR.
     */
    private String taskStatus;
    private ReturnCodeEnums returnCode;
    /**
     * Start and end times are plain strings; nothing here parses or checks them.
     */
    private String startTime;
    private String endTime;
    /**
     * A primitive int, so a progress that was never set reads as 0 rather than null.
     */
    private int processPercent;
    private String errorMessage;
    private CommandResults commandResults;

    public String getDeviceID() { return deviceID; }
    public void setDeviceID(String deviceID) { this.deviceID = deviceID; }
    public String getScaleType() { return scaleType; }
    public void setScaleType(String scaleType) { this.scaleType = scaleType; }
    public String getTaskStatus() { return taskStatus; }
    public void setTaskStatus(String taskStatus) { this.taskStatus = taskStatus; }
    public ReturnCodeEnums getReturnCode() { return returnCode; }
    public void setReturnCode(ReturnCodeEnums returnCode) { this.returnCode = returnCode; }
    public String getStartTime() { return startTime; }
    public void setStartTime(String startTime) { this.startTime = startTime; }
    public String getEndTime() { return endTime; }
    public void setEndTime(String endTime) { this.endTime = endTime; }
    public int getProcessPercent() { return processPercent; }
    public void setProcessPercent(int processPercent) { this.processPercent = processPercent; }
    public String getErrorMessage() { return errorMessage; }
    public CommandResults getCommandResults() { return commandResults; }
    public void setCommandResults(CommandResults commandResults) {
        this.commandResults = commandResults;
    }

    /**
     * An anonymous XML type, giving the wrapper no schema type name of its own.
     */
    @XmlType(name = "")
    public static class CommandResults {
        /**
         * Starts empty and has no setter; results are added through the list the getter returns.
         */
        private List<CommandResult> commandResult = new ArrayList<>();

        public List<CommandResult> getCommandResult() { return commandResult; }
    }
}
