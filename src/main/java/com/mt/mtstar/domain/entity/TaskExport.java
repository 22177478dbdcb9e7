package com.mt.mtstar.domain.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "t_task_export")
public class TaskExport implements Serializable {
  private static final long serialVersionUID = 1L;

  @Id
  private String id;
  @ManyToOne(fetch = FetchType.EAGER)
  private Task task;
  private String scaleType;
  @Column(columnDefinition = "text")
  private String contentInfo;
  private String templateFilePath;
  private Short isToArchone;
  private String destDatafileUrlType;
  private String destDatafilePath;
  private String remoteLoginName;
  private String remoteLoginPwd;
  private Integer remoteTransMode;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public Task getTask() {
    return task;
  }

  public void setTask(Task task) {
    this.task = task;
  }

  public String getScaleType() {
    return scaleType;
  }

  public void setScaleType(String scaleType) {
    this.scaleType = scaleType;
  }

  public String getContentInfo() {
    return contentInfo;
  }

  public void setContentInfo(String contentInfo) {
    this.contentInfo = contentInfo;
  }

  public String getTemplateFilePath() {
    return templateFilePath;
  }

  public void setTemplateFilePath(String templateFilePath) {
    this.templateFilePath = templateFilePath;
  }

  public Short getIsToArchone() {
    return isToArchone;
  }

  public void setIsToArchone(Short isToArchone) {
    this.isToArchone = isToArchone;
  }

  public String getDestDatafileUrlType() {
    return destDatafileUrlType;
  }

  public void setDestDatafileUrlType(String destDatafileUrlType) {
    this.destDatafileUrlType = destDatafileUrlType;
  }

  public String getDestDatafilePath() {
    return destDatafilePath;
  }

  public void setDestDatafilePath(String destDatafilePath) {
    this.destDatafilePath = destDatafilePath;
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
