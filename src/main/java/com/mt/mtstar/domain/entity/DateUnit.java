package com.mt.mtstar.domain.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/** Unit of a PLU date offset (Plu.packedDateUnit and the like). */
@Entity
@Table(name = "t_date_unit")
public class DateUnit implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The id is the only column and is never generated; the caller sets it.
     */
    @Id
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
