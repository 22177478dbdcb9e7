/*
 * Stores one stagger-price rule in t_plu_stagger_price: an index choosing a unit price, a
 * condition value and the replacement unit price, all nullable and unchecked.
 */
package com.mt.mtstar.domain.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "t_plu_stagger_price")
public class PluStaggerPrice implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The key must be set by the caller before persisting, because no generator is declared.
     */
    @Id
    private String id;
    private Integer unitPriceIndex;
    private Double condition;
    /**
     * Double keeps the price in binary floating point, so a value such as 0.1 is held only
     * approximately.
     */
    private Double newUnitPrice;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getUnitPriceIndex() {
        return unitPriceIndex;
    }

    public void setUnitPriceIndex(Integer unitPriceIndex) {
        this.unitPriceIndex = unitPriceIndex;
    }

    public Double getCondition() {
        return condition;
    }

    public void setCondition(Double condition) {
        this.condition = condition;
    }

    public Double getNewUnitPrice() {
        return newUnitPrice;
    }

    public void setNewUnitPrice(Double newUnitPrice) {
        this.newUnitPrice = newUnitPrice;
    }
}
