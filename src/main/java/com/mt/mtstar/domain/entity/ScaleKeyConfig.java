/*
 * A JPA entity for table t_scale_key_config that holds one text value and an Integer configType
 * under each caller-assigned string id.
 */
package com.mt.mtstar.domain.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "t_scale_key_config")
public class ScaleKeyConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    private String id;
    /**
     * Boxed Integer, so it may be null; unboxing it to int without a check throws
     * NullPointerException.
     */
    private Integer configType;
    @Column(columnDefinition = "text")
    private String configValue;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getConfigType() {
        return configType;
    }

    public void setConfigType(Integer configType) {
        this.configType = configType;
    }

    public String getConfigValue() {
        return configValue;
    }

    public void setConfigValue(String configValue) {
        this.configValue = configValue;
    }
}
