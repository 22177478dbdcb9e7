/*
 * An ExtraText record keyed by an Integer id and tied to a store, an item group and a department.
 * Its ETText entries sit in the nested ETTexts holder.
 */
package com.mt.mtstar.domain.scaleproxy;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlType;

public class ExtraText {
    private Integer id;
    private String localStoreID;
    private Integer itemGroupID;
    private Integer departmentID;
    /**
     * This field starts null, unlike the list inside ETTexts. A caller must set an ETTexts before
     * adding texts through getETTexts().getETText().
     */
    private ETTexts etTexts;

    public Integer getID() { return id; }
    public void setID(Integer id) { this.id = id; }
    public String getLocalStoreID() { return localStoreID; }
    public void setLocalStoreID(String localStoreID) { this.localStoreID = localStoreID; }
    public Integer getItemGroupID() { return itemGroupID; }
    public void setItemGroupID(Integer itemGroupID) { this.itemGroupID = itemGroupID; }
    public Integer getDepartmentID() { return departmentID; }
    public void setDepartmentID(Integer departmentID) { this.departmentID = departmentID; }
    public ETTexts getETTexts() { return etTexts; }
    public void setETTexts(ETTexts etTexts) { this.etTexts = etTexts; }

    /**
     * The empty type name makes JAXB describe this holder inline inside ExtraText rather than as a
     * named schema type.
     */
    @XmlType(name = "")
    public static class ETTexts {
        private List<ETText> etText = new ArrayList<>();

        public List<ETText> getETText() { return etText; }
    }
}
