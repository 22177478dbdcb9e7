/*
 * Keeps, as a JPA entity mapped to t_plu_change_log, the folder, store, department and PLU numbers
 * of a changed PLU together with a change timestamp. Every field is a nullable wrapper or Date
 * with plain getters and setters, so nothing is checked or derived here.
 */
package com.mt.mtstar.domain.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/** One PLU changed by an import merge. */
@Entity
@Table(name = "t_plu_change_log")
public class PluChangeLog implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * No generator is declared, so the caller must assign a unique id before persisting; a second
     * row with the same id clashes on the primary key.
     */
    @Id
    private String id;
    private Integer folderNo;
    private Integer storeNo;
    private Integer deptNo;
    private Integer pluNo;
    @Temporal(TemporalType.TIMESTAMP)
    private Date cDatetime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getFolderNo() {
        return folderNo;
    }

    public void setFolderNo(Integer folderNo) {
        this.folderNo = folderNo;
    }

    public Integer getStoreNo() {
        return storeNo;
    }

    public void setStoreNo(Integer storeNo) {
        this.storeNo = storeNo;
    }

    public Integer getDeptNo() {
        return deptNo;
    }

    public void setDeptNo(Integer deptNo) {
        this.deptNo = deptNo;
    }

    public Integer getPluNo() {
        return pluNo;
    }

    public void setPluNo(Integer pluNo) {
        this.pluNo = pluNo;
    }

    public Date getcDatetime() {
        return cDatetime;
    }

    public void setcDatetime(Date cDatetime) {
        this.cDatetime = cDatetime;
    }
}
