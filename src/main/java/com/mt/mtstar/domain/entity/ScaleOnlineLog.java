/*
 * A JPA entity for table t_scale_online_log. Each row links one Scale to a check timestamp, to two
 * Integer online status values (lastOnlineStatus and onlineStatus), to a log moment and to a Short
 * sync status. The Scale is loaded eagerly with the row, and the id is assigned by the caller.
 */
package com.mt.mtstar.domain.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "t_scale_online_log")
public class ScaleOnlineLog implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    private String id;
    /**
     * EAGER fetching loads the referenced Scale whenever a log row is loaded, so reading many log
     * rows also reads their scales.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    private Scale scale;
    /**
     * Kept as a full timestamp, so the time of day of the check is preserved.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date checkDatetime;
    /**
     * Both status fields are boxed Integers with no range check here; any value, including null,
     * is stored as given.
     */
    private Integer lastOnlineStatus;
    private Integer onlineStatus;
    private Integer logMoment;
    private Short syncStatus;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Scale getScale() {
        return scale;
    }

    public void setScale(Scale scale) {
        this.scale = scale;
    }

    public Date getCheckDatetime() {
        return checkDatetime;
    }

    public void setCheckDatetime(Date checkDatetime) {
        this.checkDatetime = checkDatetime;
    }

    public Integer getLastOnlineStatus() {
        return lastOnlineStatus;
    }

    public void setLastOnlineStatus(Integer lastOnlineStatus) {
        this.lastOnlineStatus = lastOnlineStatus;
    }

    public Integer getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(Integer onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public Integer getLogMoment() {
        return logMoment;
    }

    public void setLogMoment(Integer logMoment) {
        this.logMoment = logMoment;
    }

    public Short getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(Short syncStatus) {
        this.syncStatus = syncStatus;
    }
}
