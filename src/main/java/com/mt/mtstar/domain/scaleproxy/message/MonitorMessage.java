/*
 * JAXB root of a monitor-port message: a list of requests plus an optional notify part, with
 * elements bound straight from the fields.
 */
package com.mt.mtstar.domain.scaleproxy.message;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/** A message on the ScaleKey monitor port. */
@XmlRootElement(name = "MonitorMessage")
public class MonitorMessage {
    /**
     * Created up front with no setter, so callers add requests to the returned live list.
     */
    private List<Request> requestList = new ArrayList<>();
    private Notify notifyField;

    public List<Request> getRequestList() { return requestList; }
    public Notify getNotifyField() { return notifyField; }
    public void setNotifyField(Notify notifyField) { this.notifyField = notifyField; }
}
