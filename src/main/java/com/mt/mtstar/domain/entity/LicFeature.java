/*
 * Maps a t_lic_feature row with a caller-set string key, an order number and three separate enable
 * flags. Field access applies, so the accessors carry no logic and do not interpret the flags.
 */
package com.mt.mtstar.domain.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/** Licensed feature and its enable flags. */
@Entity
@Table(name = "t_lic_feature")
public class LicFeature implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    private String id;
    /**
     * This class does not sort anything by the order number, so any ordering by it has to be
     * requested when loading.
     */
    private Integer featureOrder;
    /**
     * The three flags are independent Short columns, and this class sets no rule between
     * isEnabled, isEnabledLegacy and isEnabledNew. Any of them may be null.
     */
    private Short isEnabled;
    private Short isEnabledLegacy;
    private Short isEnabledNew;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getFeatureOrder() {
        return featureOrder;
    }

    public void setFeatureOrder(Integer featureOrder) {
        this.featureOrder = featureOrder;
    }

    public Short getIsEnabled() {
        return isEnabled;
    }

    public void setIsEnabled(Short isEnabled) {
        this.isEnabled = isEnabled;
    }

    public Short getIsEnabledLegacy() {
        return isEnabledLegacy;
    }

    public void setIsEnabledLegacy(Short isEnabledLegacy) {
        this.isEnabledLegacy = isEnabledLegacy;
    }

    public Short getIsEnabledNew() {
        return isEnabledNew;
    }

    public void setIsEnabledNew(Short isEnabledNew) {
        this.isEnabledNew = isEnabledNew;
    }
}
