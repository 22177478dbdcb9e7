/*
 * Holds the per-row details of a run as a list of MTRunDetail entries, each giving a row and
 * column number, a field name, the line data and a parse code.
 */
package com.mt.mtstar.domain.importproxy;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlType;

public class MTRunDetails {
    /**
     * Initialised empty, so a result with no detail entries still returns a list; adding to the
     * returned list changes this object.
     */
    private List<MTRunDetail> mtRunDetail = new ArrayList<>();

    public List<MTRunDetail> getMTRunDetail() { return mtRunDetail; }

    @XmlType(name = "")
    public static class MTRunDetail {
        private int rowNumber;
        private int columnNumber;
        private String fieldName;
        private String lineData;
        private int parseCode;

        public int getRowNumber() { return rowNumber; }
        public void setRowNumber(int rowNumber) { this.rowNumber = rowNumber; }
        public int getColumnNumber() { return columnNumber; }
        public void setColumnNumber(int columnNumber) { this.columnNumber = columnNumber; }
        public String getFieldName() { return fieldName; }
        public void setFieldName(String fieldName) { this.fieldName = fieldName; }
        public String getLineData() { return lineData; }
        public void setLineData(String lineData) { this.lineData = lineData; }
        public int getParseCode() { return parseCode; }
        public void setParseCode(int parseCode) { this.parseCode = parseCode; }
    }
}
