/*
 * File settings of an import template: the data source format, the title line, where CSV and Excel
 * data start, whether and which separator is used, the text format and the sheet index.
 */
package com.mt.mtstar.domain.importproxy;

public class MTFileSetting {
    private String dataSourceFormat;
    private int titleLine;
    private int csvDataStart;
    /**
     * useSeperator, seperator, sheetIndex and excelDataStart have only getters; JAXB field access
     * fills them when the template is read.
     */
    private boolean useSeperator;
    private String seperator;
    private String textFormat;
    private int sheetIndex;
    private int excelDataStart;

    public String getDataSourceFormat() { return dataSourceFormat; }
    public void setDataSourceFormat(String dataSourceFormat) {
        this.dataSourceFormat = dataSourceFormat;
    }
    public int getTitleLine() { return titleLine; }
    public void setTitleLine(int titleLine) { this.titleLine = titleLine; }
    public int getCSVDataStart() { return csvDataStart; }
    public void setCSVDataStart(int csvDataStart) { this.csvDataStart = csvDataStart; }
    public boolean isUseSeperator() { return useSeperator; }
    public String getSeperator() { return seperator; }
    public String getTextFormat() { return textFormat; }
    public void setTextFormat(String textFormat) { this.textFormat = textFormat; }
    public int getSheetIndex() { return sheetIndex; }
    public int getExcelDataStart() { return excelDataStart; }
}
