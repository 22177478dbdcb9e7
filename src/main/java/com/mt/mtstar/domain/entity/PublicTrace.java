/*
 * Holds a trace record in t_public_trace with a folder number, lot number and short code, plus
 * modification, generation and sequence timestamps. Unlike PrivateTrace it has no store,
 * department, trace number or description, and it offers no clone. Each value is a nullable
 * wrapper, String or Date with plain accessors.
 */
package com.mt.mtstar.domain.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "t_public_trace")
public class PublicTrace implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The caller assigns the key, since no generator is declared.
     */
    @Id
    private String id;
    private Integer folderNo;
    /**
     * All three Date fields are TIMESTAMP columns holding date and time. Their getters return the
     * stored Date objects, so mutating one changes the entity.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date mDatetime;
    private String lotNo;
    private String shortCode;
    @Temporal(TemporalType.TIMESTAMP)
    private Date generateDatetime;
    @Temporal(TemporalType.TIMESTAMP)
    private Date seqDatetime;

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

    public String getLotNo() {
        return lotNo;
    }

    public void setLotNo(String lotNo) {
        this.lotNo = lotNo;
    }

    public String getShortCode() {
        return shortCode;
    }

    public void setShortCode(String shortCode) {
        this.shortCode = shortCode;
    }

    public Date getGenerateDatetime() {
        return generateDatetime;
    }

    public void setGenerateDatetime(Date generateDatetime) {
        this.generateDatetime = generateDatetime;
    }

    public Date getSeqDatetime() {
        return seqDatetime;
    }

    public void setSeqDatetime(Date seqDatetime) {
        this.seqDatetime = seqDatetime;
    }
}
