package com.mt.mtstar.domain.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Transaction report sub-task: the script, the period (the last reportDays days, all rows when
 * null or 0; its ReportFilter rows narrow it further) and the destination of the report file
 * (.xls/.xlsx: a workbook, else CSV).
 */
@Entity
@Table(name = "t_task_report")
public class TaskReport implements Serializable {
  private static final long serialVersionUID = 1L;

  @Id
  private String id;
  @ManyToOne(fetch = FetchType.EAGER)
  private ReportScript reportScript;
  private Integer reportDays;
  private String destDatafileUrlType;
  private String destDatafilePath;
  private String remoteLoginName;
  private String remoteLoginPwd;
  private Integer remoteTransMode;

  public String getId() { return id; }
  public void setId(String id) { this.id = id; }
  public ReportScript getReportScript() { return reportScript; }
  public void setReportScript(ReportScript reportScript) { this.reportScript = reportScript; }
  public Integer getReportDays() { return reportDays; }
  public void setReportDays(Integer reportDays) { this.reportDays = reportDays; }
  public String getDestDatafileUrlType() { return destDatafileUrlType; }
  public void setDestDatafileUrlType(String urlType) { this.destDatafileUrlType = urlType; }
  public String getDestDatafilePath() { return destDatafilePath; }
  public void setDestDatafilePath(String path) { this.destDatafilePath = path; }
  public String getRemoteLoginName() { return remoteLoginName; }
  public void setRemoteLoginName(String remoteLoginName) { this.remoteLoginName = remoteLoginName; }
  public String getRemoteLoginPwd() { return remoteLoginPwd; }
  public void setRemoteLoginPwd(String remoteLoginPwd) { this.remoteLoginPwd = remoteLoginPwd; }
  public Integer getRemoteTransMode() { return remoteTransMode; }
  public void setRemoteTransMode(Integer mode) { this.remoteTransMode = mode; }
}
