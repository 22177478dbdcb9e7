/*
 * A JPA entity for table t_store describing one store by folder number, store number and store
 * code, plus a Short status value for ScaleKey. All fields are plain columns with no relations.
 */
package com.mt.mtstar.domain.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "t_store")
public class Store implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * String primary key chosen by the caller; JPA does not generate it.
     */
    @Id
    private String id;
    /**
     * folderNo and storeNo are separate boxed Integers, so either may be null, and no unique
     * constraint is declared on them here.
     */
    private Integer folderNo;
    private Integer storeNo;
    private String storeCode;
    /** Whether ScaleKey answers (OnOffEnum value). */
    private Short scaleKeyStatus;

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

    public String getStoreCode() {
        return storeCode;
    }

    public void setStoreCode(String storeCode) {
        this.storeCode = storeCode;
    }

    public Short getScaleKeyStatus() {
        return scaleKeyStatus;
    }

    public void setScaleKeyStatus(Short scaleKeyStatus) {
        this.scaleKeyStatus = scaleKeyStatus;
    }
}
