/*
 * Maps one row of t_barcode_match through JPA. The String id is assigned by the application.
 * Besides the id, it holds a folder number, a modification timestamp and a barcode number.
 */
package com.mt.mtstar.domain.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/** Barcode match rule sent to scales by the generic transmitter. */
@Entity
@Table(name = "t_barcode_match")
public class BarcodeMatch implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    private String id;
    private Integer folderNo;
    /**
     * TIMESTAMP precision, so the time of day is kept as well as the date.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date mDatetime;
    /**
     * Boxed, so it may be null. Nothing here makes it unique within a folder.
     */
    private Integer barcodeNo;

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

    public Date getmDatetime() {
        return mDatetime;
    }

    public void setmDatetime(Date mDatetime) {
        this.mDatetime = mDatetime;
    }

    public Integer getBarcodeNo() {
        return barcodeNo;
    }

    public void setBarcodeNo(Integer barcodeNo) {
        this.barcodeNo = barcodeNo;
    }
}
