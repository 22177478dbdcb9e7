/*
 * Maps one row of t_group_task_log_detail through JPA. Each row belongs to a GroupTaskLog and may
 * reference an ImportLog or a TaskTransLog. All three relations load eagerly, so reading a detail
 * row also brings its parent log and those logs. A Short flag marks whether the row is a start or
 * an end entry, and other fields carry result codes, a free-text remark and a sync status. The
 * application assigns the String id.
 */
package com.mt.mtstar.domain.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/** Start or end entry of one subtask in a group task log. */
@Entity
@Table(name = "t_group_task_log_detail")
public class GroupTaskLogDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    private String id;
    /**
     * EAGER loads the parent GroupTaskLog with every detail row. Listing many details therefore
     * pulls in their parent log each time.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    private GroupTaskLog groupTaskLog;
    /**
     * Like taskTransLog, this is an optional ManyToOne by default, so either may be null. Nothing
     * here requires exactly one of them to be set.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    private ImportLog importLog;
    @ManyToOne(fetch = FetchType.EAGER)
    private TaskTransLog taskTransLog;
    /**
     * Boxed code with no meaning defined in this class.
     */
    private Integer subtaskType;
    private String contentType;
    /**
     * The flags are Short rather than boolean, so they can be null or any number. No range is
     * enforced here.
     */
    private Short isOpLog;
    /**
     * Distinguishes the start entry from the end entry, so one subtask produces two rows under the
     * same GroupTaskLog.
     */
    private Short isSubtaskStart;
    @Temporal(TemporalType.TIMESTAMP)
    private Date logDatetime;
    /**
     * Both result codes are boxed and may be null, for example on an entry written before the
     * subtask finishes.
     */
    private Integer result;
    private Integer resultDetail;
    /**
     * Mapped to the database text type, so the remark is not limited by a varchar length when the
     * schema is generated.
     */
    @Column(columnDefinition = "text")
    private String remark;
    /**
     * Nullable Short. The values it may take are not defined in this class.
     */
    private Short syncStatus;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public GroupTaskLog getGroupTaskLog() {
        return groupTaskLog;
    }

    public void setGroupTaskLog(GroupTaskLog groupTaskLog) {
        this.groupTaskLog = groupTaskLog;
    }

    public ImportLog getImportLog() {
        return importLog;
    }

    public void setImportLog(ImportLog importLog) {
        this.importLog = importLog;
    }

    public TaskTransLog getTaskTransLog() {
        return taskTransLog;
    }

    public void setTaskTransLog(TaskTransLog taskTransLog) {
        this.taskTransLog = taskTransLog;
    }

    public Integer getSubtaskType() {
        return subtaskType;
    }

    public void setSubtaskType(Integer subtaskType) {
        this.subtaskType = subtaskType;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public Short getIsOpLog() {
        return isOpLog;
    }

    public void setIsOpLog(Short isOpLog) {
        this.isOpLog = isOpLog;
    }

    public Short getIsSubtaskStart() {
        return isSubtaskStart;
    }

    public void setIsSubtaskStart(Short isSubtaskStart) {
        this.isSubtaskStart = isSubtaskStart;
    }

    public Date getLogDatetime() {
        return logDatetime;
    }

    public void setLogDatetime(Date logDatetime) {
        this.logDatetime = logDatetime;
    }

    public Integer getResult() {
        return result;
    }

    public void setResult(Integer result) {
        this.result = result;
    }

    public Integer getResultDetail() {
        return resultDetail;
    }

    public void setResultDetail(Integer resultDetail) {
        this.resultDetail = resultDetail;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Short getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(Short syncStatus) {
        this.syncStatus = syncStatus;
    }
}
