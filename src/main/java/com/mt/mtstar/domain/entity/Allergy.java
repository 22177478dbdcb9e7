/*
 * Maps one row of t_allergy through JPA. The String id is assigned by the application. Besides the
 * id, it holds a folder number, the allergen name and two independent emphasis flags.
 */
package com.mt.mtstar.domain.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/** Allergen name and the emphasis applied to it in extra texts. */
@Entity
@Table(name = "t_allergy")
public class Allergy implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    private String id;
    private Integer folderNo;
    private String allergyName;
    /**
     * Stored as a boxed Short rather than a boolean, so null is possible. No range of values is
     * enforced here.
     */
    private Short boldFlag;
    /**
     * Set and read independently of boldFlag. It is likewise nullable and unchecked.
     */
    private Short italicFlag;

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

    public String getAllergyName() {
        return allergyName;
    }

    public void setAllergyName(String allergyName) {
        this.allergyName = allergyName;
    }

    public Short getBoldFlag() {
        return boldFlag;
    }

    public void setBoldFlag(Short boldFlag) {
        this.boldFlag = boldFlag;
    }

    public Short getItalicFlag() {
        return italicFlag;
    }

    public void setItalicFlag(Short italicFlag) {
        this.italicFlag = italicFlag;
    }
}
