/*
 * One item record: an int PLU and department, an optional item group and extraTextID, a store id,
 * a name and an optional unit price.
 */
package com.mt.mtstar.domain.scaleproxy;

public class Item {
    private int plu;
    private int departmentID;
    /**
     * The boxed fields, from here down to unitPrice, can be null. By contrast, plu and
     * departmentID default to 0 when they are never set.
     */
    private Integer itemGroupID;
    private String localStoreID;
    private Integer extraTextID;
    private String name;
    /**
     * A null unitPrice means no price was given. Unboxing it into a double, as in double p =
     * getUnitPrice(), throws NullPointerException.
     */
    private Double unitPrice;

    public int getPLU() { return plu; }
    public void setPLU(int plu) { this.plu = plu; }
    public int getDepartmentID() { return departmentID; }
    public void setDepartmentID(int departmentID) { this.departmentID = departmentID; }
    public Integer getItemGroupID() { return itemGroupID; }
    public void setItemGroupID(Integer itemGroupID) { this.itemGroupID = itemGroupID; }
    public String getLocalStoreID() { return localStoreID; }
    public void setLocalStoreID(String localStoreID) { this.localStoreID = localStoreID; }
    public Integer getExtraTextID() { return extraTextID; }
    public void setExtraTextID(Integer extraTextID) { this.extraTextID = extraTextID; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public Double getUnitPrice() { return unitPrice; }
    public void setUnitPrice(Double unitPrice) { this.unitPrice = unitPrice; }
}
