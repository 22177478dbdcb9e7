/*
 * Holds a trace record in t_private_trace, scoped by folder, store and department. It carries
 * trace and lot numbers, a short code, a national-code flag, a description, generation and
 * sequence timestamps and one user data field. Besides plain accessors it offers clone, which
 * copies every field including the id. A copy therefore maps to the same row until it gets a new
 * id.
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
@Table(name = "t_private_trace")
public class PrivateTrace implements Cloneable, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * No generator is declared, so callers assign the id; a clone must receive a fresh one before
     * being persisted as a separate row.
     */
    @Id
    private String id;
    private Integer folderNo;
    @Temporal(TemporalType.TIMESTAMP)
    private Date mDatetime;
    private Integer storeNo;
    private Integer deptNo;
    private String traceNo;
    private String lotNo;
    private String shortCode;
    private Short isNationalCode;
    private String description;
    /**
     * mDatetime, generateDatetime and seqDatetime are all TIMESTAMP columns and keep date and
     * time.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date generateDatetime;
    @Temporal(TemporalType.TIMESTAMP)
    private Date seqDatetime;
    private String userData1;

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

    public String getTraceNo() {
        return traceNo;
    }

    public void setTraceNo(String traceNo) {
        this.traceNo = traceNo;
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

    public Short getIsNationalCode() {
        return isNationalCode;
    }

    public void setIsNationalCode(Short isNationalCode) {
        this.isNationalCode = isNationalCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public String getUserData1() {
        return userData1;
    }

    public void setUserData1(String userData1) {
        this.userData1 = userData1;
    }

    /**
     * Gives a shallow copy. Strings and wrappers are immutable, but the three Date objects are
     * shared with the original. Calling setTime on a copied Date therefore changes both objects;
     * give the copy new Date instances instead.
     */
    @Override
    public PrivateTrace clone() {
        try {
            return (PrivateTrace) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
