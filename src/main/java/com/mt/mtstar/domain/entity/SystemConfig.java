/*
 * A JPA entity for table t_system_config that stores one text value per string id, a simple key to
 * value table.
 */
package com.mt.mtstar.domain.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "t_system_config")
public class SystemConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    private String id;
    /**
     * The text column type means long values are not limited to the default string column length.
     */
    @Column(columnDefinition = "text")
    private String configValue;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getConfigValue() {
        return configValue;
    }

    public void setConfigValue(String configValue) {
        this.configValue = configValue;
    }
}
