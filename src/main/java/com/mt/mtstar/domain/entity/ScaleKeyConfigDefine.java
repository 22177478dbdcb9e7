/*
 * A JPA entity for table t_scale_key_config_define that pairs a string id with two plain string
 * values, tableName and pkFieldValue; it has no relations and no logic beyond its accessors.
 */
package com.mt.mtstar.domain.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "t_scale_key_config_define")
public class ScaleKeyConfigDefine implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The id is not generated, so it must be set before the entity is persisted.
     */
    @Id
    private String id;
    private String tableName;
    private String pkFieldValue;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getPkFieldValue() {
        return pkFieldValue;
    }

    public void setPkFieldValue(String pkFieldValue) {
        this.pkFieldValue = pkFieldValue;
    }
}
