/*
 * Maps t_price_unit with one column, its assigned string id, so a price unit is identified by that
 * key alone and carries no other data.
 */
package com.mt.mtstar.domain.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/** Price unit a PLU price refers to (Plu.priceUnitA..F). */
@Entity
@Table(name = "t_price_unit")
public class PriceUnit implements Serializable {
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
