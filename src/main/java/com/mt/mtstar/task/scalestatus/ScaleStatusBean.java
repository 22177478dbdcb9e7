/*
 * Plain holder of a scale id, the check time and the online status; the status is a boxed Integer,
 * so it reads null until it is set.
 */
package com.mt.mtstar.task.scalestatus;

import java.util.Date;

/** The online status of one scale at one check. */
public class ScaleStatusBean {
    private String id;
    private Date checkDatetime;
    private Integer onlineStatus;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getCheckDatetime() {
        return checkDatetime;
    }

    public void setCheckDatetime(Date checkDatetime) {
        this.checkDatetime = checkDatetime;
    }

    public Integer getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(Integer onlineStatus) {
        this.onlineStatus = onlineStatus;
    }
}
