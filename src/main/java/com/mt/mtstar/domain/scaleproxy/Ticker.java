/*
 * A ticker with a string id, start and end times, and its lines; each TickerLines entry groups
 * several TickerLine items.
 */
package com.mt.mtstar.domain.scaleproxy;

import java.util.ArrayList;
import java.util.List;

public class Ticker {
    private String id;
    private String startTime;
    private String endTime;
    /**
     * Starts empty and has no setter; line groups are added to the list the getter returns.
     */
    private List<TickerLines> tickerLines = new ArrayList<>();

    public String getID() { return id; }
    public void setID(String id) { this.id = id; }
    public String getStartTime() { return startTime; }
    public void setStartTime(String startTime) { this.startTime = startTime; }
    public String getEndTime() { return endTime; }
    public void setEndTime(String endTime) { this.endTime = endTime; }
    public List<TickerLines> getTickerLines() { return tickerLines; }
}
