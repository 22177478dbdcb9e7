/*
 * Maps one row of t_data_import_backup through JPA. Each row records where one imported record
 * belongs (data type, folder, store, department and number), together with a digest of its content
 * and the import time. Keeping one row per imported record lets a later import compare its new
 * digest against the stored one. The application assigns the String id.
 */
package com.mt.mtstar.domain.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/** Digest of one imported record, compared on the next import to find changes. */
@Entity
@Table(name = "t_data_import_backup")
public class DataImportBackup implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    private String id;
    private String dataType;
    private Integer folderNo;
    /**
     * Separate from the row's own id. It refers to the imported record, while id keys this backup
     * row.
     */
    private String dataId;
    /**
     * The three boxed numbers may each be null. Nothing here requires all of them to be set.
     */
    private Integer storeNo;
    private Integer deptNo;
    private Integer dataNo;
    /**
     * Stored as text. This class fixes no digest algorithm or length, so the code that writes
     * digests and the code that compares them must use the same one.
     */
    private String dataContentDigest;
    /**
     * TIMESTAMP precision, so two imports on the same day stay distinguishable.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date importDatetime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public Integer getFolderNo() {
        return folderNo;
    }

    public void setFolderNo(Integer folderNo) {
        this.folderNo = folderNo;
    }

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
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

    public Integer getDataNo() {
        return dataNo;
    }

    public void setDataNo(Integer dataNo) {
        this.dataNo = dataNo;
    }

    public String getDataContentDigest() {
        return dataContentDigest;
    }

    public void setDataContentDigest(String dataContentDigest) {
        this.dataContentDigest = dataContentDigest;
    }

    public Date getImportDatetime() {
        return importDatetime;
    }

    public void setImportDatetime(Date importDatetime) {
        this.importDatetime = importDatetime;
    }
}
