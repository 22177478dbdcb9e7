/*
 * Holds an int status plus a Details wrapper that lists CheckOnlineDetail entries.
 */
package com.mt.mtstar.domain.scaleproxy;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlType;

public class CheckOnline {
    private int status;
    private Details details;

    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public Details getDetails() { return details; }

    /**
     * An empty type name makes Details an anonymous XML schema type; its detail list starts empty
     * and is filled through the getter.
     */
    @XmlType(name = "")
    public static class Details {
        private List<CheckOnlineDetail> detail = new ArrayList<>();

        public List<CheckOnlineDetail> getDetail() { return detail; }
    }
}
