/*
 * One ticker line: its text and a line type, both settable strings.
 */
package com.mt.mtstar.domain.scaleproxy;

public class TickerLine {
    private String lineType;
    private String line;

    public void setLineType(String lineType) { this.lineType = lineType; }
    public void setLine(String line) { this.line = line; }
}
