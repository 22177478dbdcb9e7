/*
 * A trace record for one PLU. It holds a string id, a trace number and trace text, a creation
 * date, a description, two user-data strings and a store id.
 */
package com.mt.mtstar.domain.scaleproxy;

public class PrivateTraceInfo {
    private String id;
    /**
     * This is a primitive int, so a record built without calling setPLU reports PLU 0.
     */
    private int plu;
    private String traceNo;
    /**
     * The creation date is stored exactly as given, and no date format is parsed or checked here.
     */
    private String creationDate;
    private String traceText;
    private String description;
    private String userData1;
    private String userData2;
    private String localStoreID;

    public String getID() { return id; }
    public void setID(String id) { this.id = id; }
    public int getPLU() { return plu; }
    public void setPLU(int plu) { this.plu = plu; }
    public String getTraceNo() { return traceNo; }
    public void setTraceNo(String traceNo) { this.traceNo = traceNo; }
    public String getCreationDate() { return creationDate; }
    public void setCreationDate(String creationDate) { this.creationDate = creationDate; }
    public void setTraceText(String traceText) { this.traceText = traceText; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getUserData1() { return userData1; }
    public void setUserData1(String userData1) { this.userData1 = userData1; }
    public String getUserData2() { return userData2; }
    public void setUserData2(String userData2) { this.userData2 = userData2; }
    public String getLocalStoreID() { return localStoreID; }
    public void setLocalStoreID(String localStoreID) { this.localStoreID = localStoreID; }
}
