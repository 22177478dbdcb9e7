/*
 * One play list entry: a media id string and an optional Integer timeout.
 */
package com.mt.mtstar.domain.scaleproxy;

public class PlayListItem {
    private String mediaID;
    private Integer timeout;

    public void setMediaID(String mediaID) { this.mediaID = mediaID; }
    public void setTimeout(Integer timeout) { this.timeout = timeout; }
}
