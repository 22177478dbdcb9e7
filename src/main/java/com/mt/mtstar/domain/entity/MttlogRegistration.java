/*
 * Maps t_mttlog_registration through its string primary key alone. Any further columns in the
 * table are outside this mapping and stay untouched by it.
 */
package com.mt.mtstar.domain.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/** Registration row of a scale transaction ticket. */
@Entity
@Table(name = "t_mttlog_registration")
public class MttlogRegistration implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
