/*
 * Maps one row of t_data_folder through JPA. It holds a folder number, a content type, who changed
 * the row, a system mode and two timestamps. The id is a String that the application assigns. The
 * two timestamp columns are also written outside JPA, so their names are shared with that raw SQL.
 */
package com.mt.mtstar.domain.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Data folder per folder number and content type; DatabaseManager touches
 * t_data_folder(c_datetime, m_datetime) in raw SQL.
 */
@Entity
@Table(name = "t_data_folder")
public class DataFolder implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    private String id;
    private Integer folderNo;
    /**
     * Plain String with no fixed set of values enforced here.
     */
    private String contentType;
    private String modifier;
    private String systemMode;
    /**
     * The raw SQL writes these columns directly. Renaming this field, its column mapping or the
     * naming strategy must be matched in that SQL.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date cDatetime;
    /**
     * TIMESTAMP precision. The value can change through raw SQL without this entity being loaded,
     * so an instance already in memory can hold an older value.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date mDatetime;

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

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getModifier() {
        return modifier;
    }

    public void setModifier(String modifier) {
        this.modifier = modifier;
    }

    public String getSystemMode() {
        return systemMode;
    }

    public void setSystemMode(String systemMode) {
        this.systemMode = systemMode;
    }

    public Date getcDatetime() {
        return cDatetime;
    }

    public void setcDatetime(Date cDatetime) {
        this.cDatetime = cDatetime;
    }

    public Date getmDatetime() {
        return mDatetime;
    }

    public void setmDatetime(Date mDatetime) {
        this.mDatetime = mDatetime;
    }
}
