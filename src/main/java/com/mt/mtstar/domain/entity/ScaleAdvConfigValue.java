/*
 * A JPA entity mapped to table t_scale_adv_config_value. Each row is one named configuration value
 * linked to a ScaleType, with a folder number, a timestamp and three string columns. It is the
 * only class here that supports clone, which returns a shallow copy sharing the ScaleType and Date
 * objects with the original.
 */
package com.mt.mtstar.domain.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "t_scale_adv_config_value")
public class ScaleAdvConfigValue implements Cloneable, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * String key with no generation strategy, so the caller must set id before persisting.
     */
    @Id
    private String id;
    private Integer folderNo;
    /**
     * Stored as a full timestamp, so the time of day is kept along with the date.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date mDatetime;
    /**
     * EAGER fetching loads the linked ScaleType in the same operation as this row; the link may be
     * null.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    private ScaleType scaleType;
    private String regionInfo;
    private String lpsTps;
    private String openmarketChainstore;
    private String configName;
    private String configNameOld;
    /**
     * Mapped as a text column, so the value is not limited to the default string column length
     * that the other String fields get.
     */
    @Column(columnDefinition = "text")
    private String configValue;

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

    public Date getmDatetime() {
        return mDatetime;
    }

    public void setmDatetime(Date mDatetime) {
        this.mDatetime = mDatetime;
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public String getRegionInfo() {
        return regionInfo;
    }

    public void setRegionInfo(String regionInfo) {
        this.regionInfo = regionInfo;
    }

    public String getLpsTps() {
        return lpsTps;
    }

    public void setLpsTps(String lpsTps) {
        this.lpsTps = lpsTps;
    }

    public String getOpenmarketChainstore() {
        return openmarketChainstore;
    }

    public void setOpenmarketChainstore(String openmarketChainstore) {
        this.openmarketChainstore = openmarketChainstore;
    }

    public String getConfigName() {
        return configName;
    }

    public void setConfigName(String configName) {
        this.configName = configName;
    }

    public String getConfigNameOld() {
        return configNameOld;
    }

    public void setConfigNameOld(String configNameOld) {
        this.configNameOld = configNameOld;
    }

    public String getConfigValue() {
        return configValue;
    }

    public void setConfigValue(String configValue) {
        this.configValue = configValue;
    }

    /**
     * super.clone copies each field as is, so the copy keeps the same id and refers to the same
     * ScaleType and the same mutable Date; changing that Date through either object changes both.
     * CloneNotSupportedException cannot occur because the class implements Cloneable, so it is
     * wrapped in an unchecked IllegalStateException instead of being declared.
     */
    @Override
    public ScaleAdvConfigValue clone() {
        try {
            return (ScaleAdvConfigValue) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
