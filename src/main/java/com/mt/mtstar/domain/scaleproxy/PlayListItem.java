package com.mt.mtstar.domain.scaleproxy;

public class PlayListItem {
  private String mediaID;
  private Integer timeout;

  public String getMediaID() { return mediaID; }
  public void setMediaID(String mediaID) { this.mediaID = mediaID; }
  public Integer getTimeout() { return timeout; }
  public void setTimeout(Integer timeout) { this.timeout = timeout; }
}
