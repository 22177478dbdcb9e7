/*
 * Maps a t_national_code_plu row that gives a national code to a PLU. The PLU is identified by its
 * folder, department and PLU numbers rather than by a JPA relation to Plu, so this mapping adds no
 * foreign key and no existence check, and callers match the numbers themselves.
 */
package com.mt.mtstar.domain.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/** National code assigned to a PLU. */
@Entity
@Table(name = "t_national_code_plu")
public class NationalCodePlu implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    private String id;
    /**
     * These three numbers have the same names as fields on Plu. Only a matching set of all three
     * points at the same PLU.
     */
    private Integer folderNo;
    private Integer deptNo;
    private Integer pluNo;
    /**
     * The code is held as text, so leading zeros survive. This class does not check its format.
     */
    private String nationalCode;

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

    public String getNationalCode() {
        return nationalCode;
    }

    public void setNationalCode(String nationalCode) {
        this.nationalCode = nationalCode;
    }
}
