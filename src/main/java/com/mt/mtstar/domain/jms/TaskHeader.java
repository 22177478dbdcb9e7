/*
 * Bundles what one scheduler request needs into a serializable header, built by one of three
 * constructors according to the source: a persisted Task, an incoming TaskBean, or a TaskExec.
 * Each constructor fills only its own subset of fields and leaves the rest at null, false or 0, so
 * the receiver must know which kind of header it has, as taskExec signals. Job and trigger keys
 * and the chain flag are filled in later through setters.
 */
package com.mt.mtstar.domain.jms;

import com.mt.mtstar.domain.entity.Task;
import com.mt.mtstar.domain.entity.TaskExec;

import java.io.Serializable;
import java.util.Date;

import org.quartz.JobKey;
import org.quartz.TriggerKey;

/**
 * What the task scheduler needs to schedule, change or stop a task, or to run a task exec. Action:
 * 0 add/schedule, 1 update, 2 stop, 3 run now. A header made from a TaskExec (taskExec = true)
 * has the exec id; it fires at startTime, or at once when startTime is null. Task headers carry
 * the task's trigger settings and its version (mDatetime); the scheduler fills in the rest.
 */
public class TaskHeader implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String taskType;
    /**
     * A primitive int, so a header whose action was never set reads 0, the add/schedule action.
     */
    private int action;
    private Integer triggerType;
    private Integer triggerExecMode;
    private Integer triggerRepeatedIntervalType;
    private String creator;
    /**
     * Set from the Task's mDatetime or from the TaskExec's taskVersion; the TaskBean constructor
     * leaves it null.
     */
    private Date taskVersion;
    /**
     * These three fields have no setters, and among the constructors only the TaskExec one sets
     * them, so headers built any other way read false, false and null.
     */
    private boolean taskExec;
    private boolean resume;
    private Date startTime;
    private boolean chainJob;
    /**
     * The scheduler keys start null in every constructor and are set only through their setters.
     */
    private JobKey jobKey;
    private TriggerKey triggerKey;
    private TriggerKey primayTrigger;
    private Date triggerRepeatedStart;
    /**
     * No constructor sets the remote source file settings; they stay null until their setters fill
     * them.
     */
    private String sourceDatafileUrlType;
    private String sourceDatafilePath;
    private String remoteLoginName;
    private String remoteLoginPwd;
    private Integer remoteTransMode;

    public TaskHeader() {}

    /**
     * Copies only the id, trigger type, exec mode and version from the Task; taskType, creator and
     * the remote settings stay null and action stays 0.
     */
    public TaskHeader(Task task) {
        this.id = task.getId();
        this.triggerType = task.getTriggerType();
        this.triggerExecMode = task.getExecMode();
        this.taskVersion = task.getmDatetime();
    }

    /**
     * Copies the id, type, trigger type and creator from the request but no version or exec mode,
     * so triggerExecMode and taskVersion stay null.
     */
    public TaskHeader(TaskBean task) {
        this.id = task.getId();
        this.taskType = task.getTaskType();
        this.triggerType = task.getTriggerType();
        this.creator = task.getCreator();
    }

    /**
     * A header that prepares (or, with task type GROUP_TASK_EXECUTE, runs) the exec: at once when
     * immediate, else at the exec's next retry time.
     */
    public TaskHeader(TaskExec exec, boolean isResume, boolean immediate) {
        // The trigger settings come from the linked task when there is one; an exec with no task
        // keeps both null instead of throwing.
        if (exec.getTask() != null) {
            this.triggerType = exec.getTask().getTriggerType();
            this.triggerExecMode = exec.getTask().getExecMode();
        }
        this.id = exec.getId();
        // Marks the header as exec-based, so the id set above is the exec's id, not the task's.
        this.taskExec = true;
        this.resume = isResume;
        this.taskVersion = exec.getTaskVersion();
        // When immediate is true, startTime is null even if the exec has a next retry time. When
        // immediate is false and no retry time is set, startTime is also null, which the class
        // comment treats as firing at once.
        this.startTime = immediate ? null : exec.getNextRetryTime();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public Integer getTriggerType() {
        return triggerType;
    }

    public void setTriggerType(Integer triggerType) {
        this.triggerType = triggerType;
    }

    public Integer getTriggerExecMode() {
        return triggerExecMode;
    }

    public void setTriggerExecMode(Integer triggerExecMode) {
        this.triggerExecMode = triggerExecMode;
    }

    public Integer getTriggerRepeatedIntervalType() {
        return triggerRepeatedIntervalType;
    }

    public void setTriggerRepeatedIntervalType(Integer triggerRepeatedIntervalType) {
        this.triggerRepeatedIntervalType = triggerRepeatedIntervalType;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public Date getTaskVersion() {
        return taskVersion;
    }

    public void setTaskVersion(Date taskVersion) {
        this.taskVersion = taskVersion;
    }

    public boolean isTaskExec() {
        return taskExec;
    }

    public boolean isResume() {
        return resume;
    }

    public Date getStartTime() {
        return startTime;
    }

    public boolean isChainJob() {
        return chainJob;
    }

    public void setChainJob(boolean chainJob) {
        this.chainJob = chainJob;
    }

    public JobKey getJobKey() {
        return jobKey;
    }

    public void setJobKey(JobKey jobKey) {
        this.jobKey = jobKey;
    }

    public TriggerKey getTriggerKey() {
        return triggerKey;
    }

    public void setTriggerKey(TriggerKey triggerKey) {
        this.triggerKey = triggerKey;
    }

    public TriggerKey getPrimayTrigger() {
        return primayTrigger;
    }

    public void setPrimayTrigger(TriggerKey primayTrigger) {
        this.primayTrigger = primayTrigger;
    }

    public void setTriggerRepeatedStart(Date triggerRepeatedStart) {
        this.triggerRepeatedStart = triggerRepeatedStart;
    }

    public String getSourceDatafileUrlType() {
        return sourceDatafileUrlType;
    }

    public void setSourceDatafileUrlType(String sourceDatafileUrlType) {
        this.sourceDatafileUrlType = sourceDatafileUrlType;
    }

    public String getSourceDatafilePath() {
        return sourceDatafilePath;
    }

    public void setSourceDatafilePath(String sourceDatafilePath) {
        this.sourceDatafilePath = sourceDatafilePath;
    }

    public String getRemoteLoginName() {
        return remoteLoginName;
    }

    public void setRemoteLoginName(String remoteLoginName) {
        this.remoteLoginName = remoteLoginName;
    }

    public String getRemoteLoginPwd() {
        return remoteLoginPwd;
    }

    public void setRemoteLoginPwd(String remoteLoginPwd) {
        this.remoteLoginPwd = remoteLoginPwd;
    }

    public Integer getRemoteTransMode() {
        return remoteTransMode;
    }

    public void setRemoteTransMode(Integer remoteTransMode) {
        this.remoteTransMode = remoteTransMode;
    }
}
