/*
 * One indexed text value with an optional font size. The index is a primitive that reads 0 when
 * unset, while fontSize stays null when it is not given.
 */
package com.mt.mtstar.domain.scaleproxy;

public class ETText {
    private int index;
    private String value;
    private Integer fontSize;

    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public Integer getFontSize() { return fontSize; }
    public void setFontSize(Integer fontSize) { this.fontSize = fontSize; }
}
