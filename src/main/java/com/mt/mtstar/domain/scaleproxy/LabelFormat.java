package com.mt.mtstar.domain.scaleproxy;

public class LabelFormat {
  private int labelNo;

  public int getLabelNo() { return labelNo; }
  public void setLabelNo(int labelNo) { this.labelNo = labelNo; }
}
