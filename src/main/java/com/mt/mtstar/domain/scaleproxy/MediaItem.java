/*
 * A media entry holding a string id and a destination string, both stored exactly as given.
 */
package com.mt.mtstar.domain.scaleproxy;

public class MediaItem {
    private String id;
    private String destination;

    public String getID() { return id; }
    public void setID(String id) { this.id = id; }
    public void setDestination(String destination) { this.destination = destination; }
}
