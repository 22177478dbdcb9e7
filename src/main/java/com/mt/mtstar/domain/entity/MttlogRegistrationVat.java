/*
 * Maps t_mttlog_registration_vat through its string primary key only. Other table columns are
 * neither loaded nor saved by this entity.
 */
package com.mt.mtstar.domain.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/** VAT row of a ticket registration. */
@Entity
@Table(name = "t_mttlog_registration_vat")
public class MttlogRegistrationVat implements Serializable {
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
