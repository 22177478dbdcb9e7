/*
 * A JPA entity for table t_task holding a whole task definition in one row: Short flags, identity
 * and naming fields, scheduling fields, resume settings, and where and how results are saved.
 * Subtasks and stores are text columns rather than relations, so loading a task loads no other
 * rows and their contents are only strings here. Every field is a boxed type with a plain getter
 * and setter, so any field may be null. Nothing in this class checks values or consistency between
 * fields.
 */
package com.mt.mtstar.domain.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "t_task")
public class Task implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Caller-assigned key; without a generated value strategy the id must be set before persist.
     */
    @Id
    private String id;
    private String creator;
    /**
     * All six Short flags are boxed, so they may be null; comparing one with a primitive such as 1
     * unboxes it and throws NullPointerException on null.
     */
    private Short isEnabled;
    private Short deleteFlag;
    private Short isSystem;
    private Short isFinished;
    private Short isScheduled;
    private Short canRetry;
    private String taskComponent;
    /**
     * subTasks and stores use the text column type, so long strings are not limited to the default
     * column length. They are not entity relations, so no foreign keys or cascades apply to them.
     */
    @Column(columnDefinition = "text")
    private String subTasks;
    @Column(columnDefinition = "text")
    private String stores;
    /**
     * taskNo is separate from the string id; no unique constraint is declared on it.
     */
    private Integer taskNo;
    private String taskName;
    private String taskType;
    /**
     * triggerType, the repeat interval and its type, execMode and execCount are raw Integers with
     * no range checks in this class.
     */
    private Integer triggerType;
    private Integer repeatedInterval;
    private Integer repeatedIntervalType;
    private Integer execMode;
    private Integer execCount;
    /**
     * fixedDatetime and nextExecTime both keep date and time; their setters store the passed Date
     * object itself, so later mutation of it changes the task.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date fixedDatetime;
    @Temporal(TemporalType.TIMESTAMP)
    private Date nextExecTime;
    /**
     * scheduleEndType, scheduleEndCount and scheduleEndDate are three independent columns; nothing
     * here requires one to be set when another is.
     */
    private Integer scheduleEndType;
    private Integer scheduleEndCount;
    @Temporal(TemporalType.TIMESTAMP)
    private Date scheduleEndDate;
    /**
     * resumeStrategy and resumeHours are stored exactly as given, with no unit conversion.
     */
    private Integer resumeStrategy;
    private Integer resumeHours;
    /**
     * sourceDatafileVersion is typed as a Date and mapped as a TIMESTAMP, so any comparison with
     * it is a comparison of points in time.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date sourceDatafileVersion;
    /**
     * The result fields hold the same kind of destination data that TaskDestination declares for
     * subtasks, but Task does not extend TaskDestination, so changes to one set of fields are not
     * mirrored in the other.
     */
    private Integer resultHandleType;
    private String resultTemplatePath;
    private String resultSavedUrlType;
    private String resultSavedPath;
    private String resultSavedRemoteLoginName;
    private String resultSavedRemoteLoginPwd;
    private Integer resultSavedRemoteTransMode;
    /**
     * Timestamp column with both date and time.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date mDatetime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public Short getIsEnabled() {
        return isEnabled;
    }

    public void setIsEnabled(Short isEnabled) {
        this.isEnabled = isEnabled;
    }

    public Short getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(Short deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public Short getIsSystem() {
        return isSystem;
    }

    public void setIsSystem(Short isSystem) {
        this.isSystem = isSystem;
    }

    public Short getIsFinished() {
        return isFinished;
    }

    public void setIsFinished(Short isFinished) {
        this.isFinished = isFinished;
    }

    public Short getIsScheduled() {
        return isScheduled;
    }

    public void setIsScheduled(Short isScheduled) {
        this.isScheduled = isScheduled;
    }

    public Short getCanRetry() {
        return canRetry;
    }

    public void setCanRetry(Short canRetry) {
        this.canRetry = canRetry;
    }

    public String getTaskComponent() {
        return taskComponent;
    }

    public void setTaskComponent(String taskComponent) {
        this.taskComponent = taskComponent;
    }

    public String getSubTasks() {
        return subTasks;
    }

    public void setSubTasks(String subTasks) {
        this.subTasks = subTasks;
    }

    public String getStores() {
        return stores;
    }

    public void setStores(String stores) {
        this.stores = stores;
    }

    public Integer getTaskNo() {
        return taskNo;
    }

    public void setTaskNo(Integer taskNo) {
        this.taskNo = taskNo;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public Integer getRepeatedInterval() {
        return repeatedInterval;
    }

    public void setRepeatedInterval(Integer repeatedInterval) {
        this.repeatedInterval = repeatedInterval;
    }

    public Integer getRepeatedIntervalType() {
        return repeatedIntervalType;
    }

    public void setRepeatedIntervalType(Integer repeatedIntervalType) {
        this.repeatedIntervalType = repeatedIntervalType;
    }

    public Integer getTriggerType() {
        return triggerType;
    }

    public void setTriggerType(Integer triggerType) {
        this.triggerType = triggerType;
    }

    public Integer getExecMode() {
        return execMode;
    }

    public void setExecMode(Integer execMode) {
        this.execMode = execMode;
    }

    public Integer getExecCount() {
        return execCount;
    }

    public void setExecCount(Integer execCount) {
        this.execCount = execCount;
    }

    public Date getFixedDatetime() {
        return fixedDatetime;
    }

    public void setFixedDatetime(Date fixedDatetime) {
        this.fixedDatetime = fixedDatetime;
    }

    public Date getNextExecTime() {
        return nextExecTime;
    }

    public void setNextExecTime(Date nextExecTime) {
        this.nextExecTime = nextExecTime;
    }

    public Integer getScheduleEndType() {
        return scheduleEndType;
    }

    public void setScheduleEndType(Integer scheduleEndType) {
        this.scheduleEndType = scheduleEndType;
    }

    public Integer getScheduleEndCount() {
        return scheduleEndCount;
    }

    public void setScheduleEndCount(Integer scheduleEndCount) {
        this.scheduleEndCount = scheduleEndCount;
    }

    public Date getScheduleEndDate() {
        return scheduleEndDate;
    }

    public void setScheduleEndDate(Date scheduleEndDate) {
        this.scheduleEndDate = scheduleEndDate;
    }

    public Integer getResumeStrategy() {
        return resumeStrategy;
    }

    public void setResumeStrategy(Integer resumeStrategy) {
        this.resumeStrategy = resumeStrategy;
    }

    public Integer getResumeHours() {
        return resumeHours;
    }

    public void setResumeHours(Integer resumeHours) {
        this.resumeHours = resumeHours;
    }

    public Date getSourceDatafileVersion() {
        return sourceDatafileVersion;
    }

    public void setSourceDatafileVersion(Date sourceDatafileVersion) {
        this.sourceDatafileVersion = sourceDatafileVersion;
    }

    public Integer getResultHandleType() {
        return resultHandleType;
    }

    public void setResultHandleType(Integer resultHandleType) {
        this.resultHandleType = resultHandleType;
    }

    public String getResultTemplatePath() {
        return resultTemplatePath;
    }

    public void setResultTemplatePath(String resultTemplatePath) {
        this.resultTemplatePath = resultTemplatePath;
    }

    public String getResultSavedUrlType() {
        return resultSavedUrlType;
    }

    public void setResultSavedUrlType(String resultSavedUrlType) {
        this.resultSavedUrlType = resultSavedUrlType;
    }

    public String getResultSavedPath() {
        return resultSavedPath;
    }

    public void setResultSavedPath(String resultSavedPath) {
        this.resultSavedPath = resultSavedPath;
    }

    public String getResultSavedRemoteLoginName() {
        return resultSavedRemoteLoginName;
    }

    public void setResultSavedRemoteLoginName(String resultSavedRemoteLoginName) {
        this.resultSavedRemoteLoginName = resultSavedRemoteLoginName;
    }

    public String getResultSavedRemoteLoginPwd() {
        return resultSavedRemoteLoginPwd;
    }

    public void setResultSavedRemoteLoginPwd(String resultSavedRemoteLoginPwd) {
        this.resultSavedRemoteLoginPwd = resultSavedRemoteLoginPwd;
    }

    public Integer getResultSavedRemoteTransMode() {
        return resultSavedRemoteTransMode;
    }

    public void setResultSavedRemoteTransMode(Integer resultSavedRemoteTransMode) {
        this.resultSavedRemoteTransMode = resultSavedRemoteTransMode;
    }

    public Date getmDatetime() {
        return mDatetime;
    }

    public void setmDatetime(Date mDatetime) {
        this.mDatetime = mDatetime;
    }
}
