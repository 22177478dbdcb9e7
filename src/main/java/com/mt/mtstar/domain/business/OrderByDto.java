/*
 * Holds one sort key with no logic; callers set either property through a constructor or
 * columnName through its setter.
 */
package com.mt.mtstar.domain.business;

/** Sort key: an entity property (or a snake_case column name), ascending unless desc. */
public class OrderByDto {

    private String property;
    private String columnName;
    private boolean desc;

    /**
     * Leaves property null and desc false; property has no setter, so only the other constructors
     * fill it.
     */
    public OrderByDto() {
    }

    public OrderByDto(String property) {
        this.property = property;
    }

    public OrderByDto(String property, boolean desc) {
        this.property = property;
        this.desc = desc;
    }

    public String getProperty() {
        return property;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public boolean isDesc() {
        return desc;
    }

    public void setDesc(boolean desc) {
        this.desc = desc;
    }
}
