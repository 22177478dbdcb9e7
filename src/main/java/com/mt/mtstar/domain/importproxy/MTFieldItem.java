/*
 * One field mapping of an import template: a field name with its column index, start position and
 * length, plus convert and relation strings.
 */
package com.mt.mtstar.domain.importproxy;

public class MTFieldItem {
    private String fieldName;
    private int columnIndex;
    /**
     * startPosition and fieldLength have no setters; JAXB fills them through field access when a
     * template is read.
     */
    private int startPosition;
    private int fieldLength;
    private String fieldConvert;
    private String fieldRelation;

    public String getFieldName() { return fieldName; }
    public void setFieldName(String fieldName) { this.fieldName = fieldName; }
    public int getColumnIndex() { return columnIndex; }
    public void setColumnIndex(int columnIndex) { this.columnIndex = columnIndex; }
    public int getStartPosition() { return startPosition; }
    public int getFieldLength() { return fieldLength; }
    public String getFieldConvert() { return fieldConvert; }
    public void setFieldConvert(String fieldConvert) { this.fieldConvert = fieldConvert; }
    public String getFieldRelation() { return fieldRelation; }
    public void setFieldRelation(String fieldRelation) { this.fieldRelation = fieldRelation; }
}
