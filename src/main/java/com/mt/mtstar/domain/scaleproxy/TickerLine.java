package com.mt.mtstar.domain.scaleproxy;

public class TickerLine {
  private String lineType;
  private String line;

  public String getLineType() { return lineType; }
  public void setLineType(String lineType) { this.lineType = lineType; }
  public String getLine() { return line; }
  public void setLine(String line) { this.line = line; }
}
