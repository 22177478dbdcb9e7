/*
 * Maps one row of t_category through JPA. The application assigns the String id. The only other
 * column is a boxed category number, which may be null because nothing here requires it.
 */
package com.mt.mtstar.domain.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/** Category a scale may be restricted to. */
@Entity
@Table(name = "t_category")
public class Category implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    private String id;
    private Integer categoryNo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getCategoryNo() {
        return categoryNo;
    }

    public void setCategoryNo(Integer categoryNo) {
        this.categoryNo = categoryNo;
    }
}
