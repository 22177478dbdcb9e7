/*
 * Pairs the run totals in MTResult with the per-row MTRunDetails; either stays null when its
 * element is absent from the file being read.
 */
package com.mt.mtstar.domain.importproxy;


import javax.xml.bind.annotation.XmlRootElement;

/** The run result file an engine writes. */
@XmlRootElement(name = "MTRunResult")
public class MTRunResult {
    private MTResult mtResult;
    private MTRunDetails mtRunDetails;

    public MTResult getMTResult() { return mtResult; }
    public void setMTResult(MTResult mtResult) { this.mtResult = mtResult; }
    public MTRunDetails getMTRunDetails() { return mtRunDetails; }
    public void setMTRunDetails(MTRunDetails mtRunDetails) { this.mtRunDetails = mtRunDetails; }
}
