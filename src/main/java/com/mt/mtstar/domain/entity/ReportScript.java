package com.mt.mtstar.domain.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Script of a transaction report: its columns, the TransactionLog properties named in order,
 * separated by commas (blank: the enabled TRANSACTION_LOG data fields in their order).
 */
@Entity
@Table(name = "t_report_script")
public class ReportScript implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    private String id;
    private String scriptName;
    /**
     * Text column, so a long property list is not limited by a varchar length. For example, five
     * comma-separated names give five columns in that order.
     */
    @Column(columnDefinition = "text")
    private String script;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getScriptName() { return scriptName; }
    public void setScriptName(String scriptName) { this.scriptName = scriptName; }
    public String getScript() { return script; }
    public void setScript(String script) { this.script = script; }
}
