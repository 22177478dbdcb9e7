package com.mt.mtstar.domain.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/** Print format of a PLU date (Plu.packedDateFormat and the like). */
@Entity
@Table(name = "t_date_format_type")
public class DateFormatType implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The id is the only column and has no generated value; the caller supplies it.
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
