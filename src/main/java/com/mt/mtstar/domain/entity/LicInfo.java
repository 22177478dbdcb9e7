/*
 * Maps a t_lic_info row holding a string key and two text values, pid and ucid. These are stored
 * as set, with no checks or formatting.
 */
package com.mt.mtstar.domain.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/** License information of this server (id "localhost"). */
@Entity
@Table(name = "t_lic_info")
public class LicInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    private String id;
    private String pid;
    private String ucid;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getUcid() {
        return ucid;
    }

    public void setUcid(String ucid) {
        this.ucid = ucid;
    }
}
