/*
 * A JPA entity for table t_scale_type with a type name and a scalekeyType string.
 * ScaleAdvConfigValue refers to it through an eager many-to-one link, so each such config value
 * loads its ScaleType with it.
 */
package com.mt.mtstar.domain.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "t_scale_type")
public class ScaleType implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Caller-assigned string key, and the target of the foreign key from ScaleAdvConfigValue.
     */
    @Id
    private String id;
    private String typeName;
    private String scalekeyType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getScalekeyType() {
        return scalekeyType;
    }

    public void setScalekeyType(String scalekeyType) {
        this.scalekeyType = scalekeyType;
    }
}
