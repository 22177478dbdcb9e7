/*
 * Maps one t_play_list_item row: a media entry of a PlayList, with its name, order number, timeout
 * value and image bytes. The PlayList link is eager, so loading an item also loads its list.
 */
package com.mt.mtstar.domain.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "t_play_list_item")
public class PlayListItem implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    private String id;
    /**
     * This is the owning side of the link, with the foreign key in this table, and PlayList holds
     * no back-reference. A null link leaves the item without a list.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    private PlayList playList;
    private String mediaName;
    /**
     * The order is a stored number, and nothing here keeps it unique or gap-free within a list.
     */
    private Integer mediaOrder;
    private Integer timeOut;
    private byte[] imageBytes;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public PlayList getPlayList() {
        return playList;
    }

    public void setPlayList(PlayList playList) {
        this.playList = playList;
    }

    public String getMediaName() {
        return mediaName;
    }

    public void setMediaName(String mediaName) {
        this.mediaName = mediaName;
    }

    public Integer getMediaOrder() {
        return mediaOrder;
    }

    public void setMediaOrder(Integer mediaOrder) {
        this.mediaOrder = mediaOrder;
    }

    public Integer getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(Integer timeOut) {
        this.timeOut = timeOut;
    }

    /**
     * This returns the stored array itself, not a copy, so a caller that changes the array's
     * contents changes this entity's state.
     */
    public byte[] getImageBytes() {
        return imageBytes;
    }

    public void setImageBytes(byte[] imageBytes) {
        this.imageBytes = imageBytes;
    }
}
