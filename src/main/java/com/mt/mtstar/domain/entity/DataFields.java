/*
 * Maps one row of t_data_fields through JPA. Each row names one field of a data type, with its
 * order and two Short flags. The String id is assigned by the application. Nothing here ties the
 * rows of one data type together or checks them against each other.
 */
package com.mt.mtstar.domain.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/** Field of a data type that is sent to scales. */
@Entity
@Table(name = "t_data_fields")
public class DataFields implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    private String id;
    private String dataType;
    private String fieldName;
    /**
     * Boxed. Nothing here keeps the orders of a data type unique or gapless.
     */
    private Integer fieldOrder;
    /**
     * Short rather than boolean, so null is possible and the column takes any numeric value. This
     * class checks neither.
     */
    private Short isCommonVisible;
    /**
     * Same nullable Short form as isCommonVisible, and independent of it.
     */
    private Short isEnabled;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public Integer getFieldOrder() {
        return fieldOrder;
    }

    public void setFieldOrder(Integer fieldOrder) {
        this.fieldOrder = fieldOrder;
    }

    public Short getIsCommonVisible() {
        return isCommonVisible;
    }

    public void setIsCommonVisible(Short isCommonVisible) {
        this.isCommonVisible = isCommonVisible;
    }

    public Short getIsEnabled() {
        return isEnabled;
    }

    public void setIsEnabled(Short isEnabled) {
        this.isEnabled = isEnabled;
    }
}
