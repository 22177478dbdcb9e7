/*
 * Maps one row of t_dept through JPA. A department is identified by a folder number, a store
 * number and a department number, and the application assigns the String id. Nothing here enforces
 * that combination as unique.
 */
package com.mt.mtstar.domain.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/** Department of a store. */
@Entity
@Table(name = "t_dept")
public class Dept implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    private String id;
    private Integer folderNo;
    /**
     * Boxed numbers may be null. No relation to a store entity is mapped; only the number is
     * stored.
     */
    private Integer storeNo;
    private Integer deptNo;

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
}
