/*
 * Holds an int label number, 0 by default, set through setLabelNo.
 */
package com.mt.mtstar.domain.scaleproxy;

public class LabelFormat {
    private int labelNo;

    public void setLabelNo(int labelNo) { this.labelNo = labelNo; }
}
