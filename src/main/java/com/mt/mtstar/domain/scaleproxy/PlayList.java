/*
 * A play list made of a string id, start and end times kept as unparsed strings, and a
 * PlayListItems holder. The holder stays null until setPlayListItems is called.
 */
package com.mt.mtstar.domain.scaleproxy;

public class PlayList {
    private String id;
    private String startTime;
    private String endTime;
    private PlayListItems playListItems;

    public String getID() { return id; }
    public void setID(String id) { this.id = id; }
    public String getStartTime() { return startTime; }
    public void setStartTime(String startTime) { this.startTime = startTime; }
    public String getEndTime() { return endTime; }
    public void setEndTime(String endTime) { this.endTime = endTime; }
    public void setPlayListItems(PlayListItems playListItems) { this.playListItems = playListItems; }
}
