/*
 * Maps a t_import_trans_type row that pairs a data-type key with a display name, a target table
 * name and a text list of key fields. The class stores these strings as given and does not parse
 * them.
 */
package com.mt.mtstar.domain.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/** Data type (id = DataTypeEnum value) with its table and key columns. */
@Entity
@Table(name = "t_import_trans_type")
public class ImportTransType implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    private String id;
    private String typeName;
    private String tableName;
    /**
     * pkFields is a single string, and this class neither splits it into field names nor checks it
     * against tableName.
     */
    private String pkFields;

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

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getPkFields() {
        return pkFields;
    }

    public void setPkFields(String pkFields) {
        this.pkFields = pkFields;
    }
}
