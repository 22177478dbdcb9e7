/*
 * Declares shared columns for subtask destinations as a mapped superclass. It has no table of its
 * own: each entity that extends it, such as TaskDatabaseBackup, gets these columns in its own
 * table. Being abstract and not itself an entity, it cannot be instantiated or queried directly.
 */
package com.mt.mtstar.domain.entity;

import java.io.Serializable;

import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * The id and the destination of a subtask that writes or deletes a file: a local path
 * (LOCAL_SERVER) or a remote URL (REMOTE) with its login and transfer mode.
 */
@MappedSuperclass
public abstract class TaskDestination implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Every subclass inherits this id as its primary key, and the caller assigns it.
     */
    @Id
    private String id;
    /**
     * The URL type is a free String; nothing here checks that the path matches it or that the
     * remote login fields are set only for a remote destination.
     */
    private String destDatafileUrlType;
    private String destDatafilePath;
    private String remoteLoginName;
    private String remoteLoginPwd;
    /**
     * Boxed Integer, so an unset mode stays null rather than 0.
     */
    private Integer remoteTransMode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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
