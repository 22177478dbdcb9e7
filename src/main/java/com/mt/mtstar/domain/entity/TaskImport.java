/*
 * Persists one import configuration row in t_task_import. The row links to a Task, an
 * ImportTransType and an ImportAdaptor, and also holds template and content text, Short flags,
 * source and save locations with their login settings, and adaptor connection strings. Each
 * accessor passes its value straight through, so no field is validated, defaulted or cross-checked
 * here. For instance, nothing ties the adaptor strings to the isAdaptor flag or to importAdaptor.
 * Readers must treat any field, flags included, as possibly null.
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

@Entity
@Table(name = "t_task_import")
public class TaskImport implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * No generator is declared, so id must be set before persisting because JPA needs a non-null
     * key.
     */
    @Id
    private String id;
    /**
     * All three associations are loaded eagerly, so reading one TaskImport also reads its Task,
     * ImportTransType and ImportAdaptor rows. Each may be null, which stores a null foreign key.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    private Task task;
    @ManyToOne(fetch = FetchType.EAGER)
    private ImportTransType importTransType;
    @ManyToOne(fetch = FetchType.EAGER)
    private ImportAdaptor importAdaptor;
    /**
     * A text column, so the content description is not limited to the 255-character default of an
     * ordinary String column.
     */
    @Column(columnDefinition = "text")
    private String contentInfo;
    /**
     * templateFilePath is stored as a plain string, with no existence or format check in this
     * class.
     */
    private String templateFilePath;
    /**
     * The six Short flags are wrappers, so null is a state in addition to whatever values callers
     * store. Compare them with equals or after a null check, because unboxing a null Short throws
     * a NullPointerException.
     */
    private Short isAdaptor;
    private Short isClear;
    private Short isImportDiff;
    private Short isFromArchone;
    private Short isTriggerByFileChange;
    private Short isDelSourceDatafile;
    /**
     * sourceDatafileUrlType and sourceDatafilePath use the default String column length. Paths
     * longer than the mapped column length cannot be stored.
     */
    private String sourceDatafileUrlType;
    private String sourceDatafilePath;
    /**
     * Kept with date and time of day. The getter returns the stored Date itself, so a caller that
     * modifies it changes the entity.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date sourceDatafileVersion;
    /**
     * The save-prefixed fields repeat the names and types of the remote login and transfer-mode
     * fields. The two groups are stored independently, and no method copies one into the other.
     */
    private String remoteLoginName;
    private String remoteLoginPwd;
    /**
     * remoteTransMode is an Integer code, so an unset mode reads as null rather than zero.
     */
    private Integer remoteTransMode;
    private String sourceDatafileSavePath;
    private String saveDatafileUrlType;
    private String saveRemoteLoginName;
    private String saveRemoteLoginPwd;
    private Integer saveRemoteTransMode;
    /**
     * The four adaptor connection strings are kept exactly as set, with no checks in this class,
     * in ordinary columns.
     */
    private String adaptorDatabaseDriver;
    private String adaptorDatabaseUrl;
    private String adaptorDatabaseUser;
    private String adaptorDatabasePassword;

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

    public ImportTransType getImportTransType() {
        return importTransType;
    }

    public void setImportTransType(ImportTransType importTransType) {
        this.importTransType = importTransType;
    }

    public ImportAdaptor getImportAdaptor() {
        return importAdaptor;
    }

    public void setImportAdaptor(ImportAdaptor importAdaptor) {
        this.importAdaptor = importAdaptor;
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

    public Short getIsAdaptor() {
        return isAdaptor;
    }

    public void setIsAdaptor(Short isAdaptor) {
        this.isAdaptor = isAdaptor;
    }

    public Short getIsClear() {
        return isClear;
    }

    public void setIsClear(Short isClear) {
        this.isClear = isClear;
    }

    public Short getIsImportDiff() {
        return isImportDiff;
    }

    public void setIsImportDiff(Short isImportDiff) {
        this.isImportDiff = isImportDiff;
    }

    public Short getIsFromArchone() {
        return isFromArchone;
    }

    public void setIsFromArchone(Short isFromArchone) {
        this.isFromArchone = isFromArchone;
    }

    public Short getIsTriggerByFileChange() {
        return isTriggerByFileChange;
    }

    public void setIsTriggerByFileChange(Short isTriggerByFileChange) {
        this.isTriggerByFileChange = isTriggerByFileChange;
    }

    public Short getIsDelSourceDatafile() {
        return isDelSourceDatafile;
    }

    public void setIsDelSourceDatafile(Short isDelSourceDatafile) {
        this.isDelSourceDatafile = isDelSourceDatafile;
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

    public Date getSourceDatafileVersion() {
        return sourceDatafileVersion;
    }

    public void setSourceDatafileVersion(Date sourceDatafileVersion) {
        this.sourceDatafileVersion = sourceDatafileVersion;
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

    public String getSourceDatafileSavePath() {
        return sourceDatafileSavePath;
    }

    public void setSourceDatafileSavePath(String sourceDatafileSavePath) {
        this.sourceDatafileSavePath = sourceDatafileSavePath;
    }

    public String getSaveDatafileUrlType() {
        return saveDatafileUrlType;
    }

    public void setSaveDatafileUrlType(String saveDatafileUrlType) {
        this.saveDatafileUrlType = saveDatafileUrlType;
    }

    public String getSaveRemoteLoginName() {
        return saveRemoteLoginName;
    }

    public void setSaveRemoteLoginName(String saveRemoteLoginName) {
        this.saveRemoteLoginName = saveRemoteLoginName;
    }

    public String getSaveRemoteLoginPwd() {
        return saveRemoteLoginPwd;
    }

    public void setSaveRemoteLoginPwd(String saveRemoteLoginPwd) {
        this.saveRemoteLoginPwd = saveRemoteLoginPwd;
    }

    public Integer getSaveRemoteTransMode() {
        return saveRemoteTransMode;
    }

    public void setSaveRemoteTransMode(Integer saveRemoteTransMode) {
        this.saveRemoteTransMode = saveRemoteTransMode;
    }

    public String getAdaptorDatabaseDriver() {
        return adaptorDatabaseDriver;
    }

    public void setAdaptorDatabaseDriver(String adaptorDatabaseDriver) {
        this.adaptorDatabaseDriver = adaptorDatabaseDriver;
    }

    public String getAdaptorDatabaseUrl() {
        return adaptorDatabaseUrl;
    }

    public void setAdaptorDatabaseUrl(String adaptorDatabaseUrl) {
        this.adaptorDatabaseUrl = adaptorDatabaseUrl;
    }

    public String getAdaptorDatabaseUser() {
        return adaptorDatabaseUser;
    }

    public void setAdaptorDatabaseUser(String adaptorDatabaseUser) {
        this.adaptorDatabaseUser = adaptorDatabaseUser;
    }

    public String getAdaptorDatabasePassword() {
        return adaptorDatabasePassword;
    }

    public void setAdaptorDatabasePassword(String adaptorDatabasePassword) {
        this.adaptorDatabasePassword = adaptorDatabasePassword;
    }
}
