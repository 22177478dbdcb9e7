/*
 * Stores a message for a folder in t_running_message: its text content, the time its ticker ends
 * and a ticker speed, all nullable and unchecked.
 */
package com.mt.mtstar.domain.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "t_running_message")
public class RunningMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    private String id;
    private Integer folderNo;
    /**
     * When the schema is generated, columnDefinition declares this column with the database's text
     * type instead of a length-limited varchar, so long content fits. The type name given must
     * exist in the target database.
     */
    @Column(columnDefinition = "text")
    private String content;
    /**
     * Kept with date and time; the entity does not compare it with the current time.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date tickerEndDatetime;
    private Integer tickerSpeed;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getFolderNo() {
        return folderNo;
    }

    public void setFolderNo(Integer folderNo) {
        this.folderNo = folderNo;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getTickerEndDatetime() {
        return tickerEndDatetime;
    }

    public void setTickerEndDatetime(Date tickerEndDatetime) {
        this.tickerEndDatetime = tickerEndDatetime;
    }

    public Integer getTickerSpeed() {
        return tickerSpeed;
    }

    public void setTickerSpeed(Integer tickerSpeed) {
        this.tickerSpeed = tickerSpeed;
    }
}
