/*
 * Describes one scale device in t_scale: where it belongs (folder, store, scale number), how it is
 * reached (IP, port, connection type, WAN customer number), and state read from it. That state
 * includes online status, log-on and log-off times, counts, capacities, versions and calibration
 * data. Loading a scale eagerly brings in its ScaleType, its PskKeyboardType sub type, its
 * Category and the full sets of linked Dept and PluGroup rows. One load can therefore fetch many
 * rows. Setters only store values; none of them checks or derives anything.
 */
package com.mt.mtstar.domain.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "t_scale")
public class Scale implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized Scale objects readable after recompiling, as long
     * as the field changes stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * No generator is declared, so the caller assigns the id before persisting.
     */
    @Id
    private String id;
    @Temporal(TemporalType.TIMESTAMP)
    private Date mDatetime;
    private Integer folderNo;
    private Integer storeNo;
    private Integer scaleNo;
    private String scaleName;
    private String scaleIp;
    /**
     * The port is a nullable Integer; code that opens a connection must check it for null before
     * unboxing it to int.
     */
    private Integer scalePort;
    @ManyToOne(fetch = FetchType.EAGER)
    private ScaleType scaleType;
    /**
     * Although named subType, this refers to a PskKeyboardType, the same table that
     * PskKeyboard.keyboardType points to.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    private PskKeyboardType subType;
    @ManyToOne(fetch = FetchType.EAGER)
    private Category category;
    /**
     * Each link is a (scale_id, dept_id) row in t_scale_depts. With no cascade, saving the scale
     * writes only these link rows and does not persist or delete Dept entities. Clearing the set
     * removes the links but keeps the departments. The HashSet drops duplicates using Dept's own
     * equals and hashCode.
     */
    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(name = "t_scale_depts", joinColumns = @JoinColumn(name = "scale_id"),
            inverseJoinColumns = @JoinColumn(name = "dept_id"))
    private Set<Dept> depts = new HashSet<>();
    /**
     * Groups are linked through (scale_id, plu_group_id) rows in t_scale_plu_groups. PluGroup
     * keeps Object's equals, so two separate objects for one row count as two entries. Within one
     * persistence context Hibernate returns one instance per row, so this matters mainly for
     * detached or newly built groups.
     */
    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(name = "t_scale_plu_groups", joinColumns = @JoinColumn(name = "scale_id"),
            inverseJoinColumns = @JoinColumn(name = "plu_group_id"))
    private Set<PluGroup> pluGroups = new HashSet<>();
    private Integer connType;
    private String wanCustomerNo;
    /**
     * These Short flags can be null. Unboxing a null flag, as in comparing it with a short
     * literal, throws NullPointerException, so callers should test for null first.
     */
    private Short isEnabled;
    private Short deleteFlag;
    private Short isTransmit;
    private Short isNameSync;
    private Short monitorFlag;
    private Integer onlineStatus;
    /**
     * checkDatetime, lastLogonTime, lastLogoffTime and getInfoDatetime are TIMESTAMP columns and
     * keep date and time.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date checkDatetime;
    @Temporal(TemporalType.TIMESTAMP)
    private Date lastLogonTime;
    @Temporal(TemporalType.TIMESTAMP)
    private Date lastLogoffTime;
    @Temporal(TemporalType.TIMESTAMP)
    private Date getInfoDatetime;
    private String mac;
    private Integer printLen;
    private String softVersion;
    private Integer usedPluCount;
    private Integer usedEtCount;
    private Integer pluCapacity;
    private Integer etCapacity;
    private Integer presetkeyImageMissed;
    private String countryInfo;
    private String regionInfo;
    private String imageVersion;
    private String lpsTps;
    private String ucid;
    private String openmarketChainstore;
    private String serialNo;
    private Integer calibrationCount;
    /**
     * Unlike the Date fields, this is a String, so its format is whatever the caller writes and
     * the database does not store it as a timestamp.
     */
    private String calibrationDate;

    public Date getmDatetime() {
        return mDatetime;
    }

    public void setmDatetime(Date mDatetime) {
        this.mDatetime = mDatetime;
    }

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

    public Integer getStoreNo() {
        return storeNo;
    }

    public void setStoreNo(Integer storeNo) {
        this.storeNo = storeNo;
    }

    public Integer getScaleNo() {
        return scaleNo;
    }

    public void setScaleNo(Integer scaleNo) {
        this.scaleNo = scaleNo;
    }

    public String getScaleName() {
        return scaleName;
    }

    public void setScaleName(String scaleName) {
        this.scaleName = scaleName;
    }

    public String getScaleIp() {
        return scaleIp;
    }

    public void setScaleIp(String scaleIp) {
        this.scaleIp = scaleIp;
    }

    public Integer getScalePort() {
        return scalePort;
    }

    public void setScalePort(Integer scalePort) {
        this.scalePort = scalePort;
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public PskKeyboardType getSubType() {
        return subType;
    }

    public void setSubType(PskKeyboardType subType) {
        this.subType = subType;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    /**
     * Returns the live set. Adding or removing elements on a managed scale changes its
     * t_scale_depts rows at flush.
     */
    public Set<Dept> getDepts() {
        return depts;
    }

    /**
     * Replacing the set on a managed scale makes Hibernate rewrite this scale's link rows in
     * t_scale_depts at flush.
     */
    public void setDepts(Set<Dept> depts) {
        this.depts = depts;
    }

    /**
     * Also live: changes to the returned set become inserts or deletes in t_scale_plu_groups.
     */
    public Set<PluGroup> getPluGroups() {
        return pluGroups;
    }

    public void setPluGroups(Set<PluGroup> pluGroups) {
        this.pluGroups = pluGroups;
    }

    public Integer getConnType() {
        return connType;
    }

    public void setConnType(Integer connType) {
        this.connType = connType;
    }

    public String getWanCustomerNo() {
        return wanCustomerNo;
    }

    public void setWanCustomerNo(String wanCustomerNo) {
        this.wanCustomerNo = wanCustomerNo;
    }

    public Short getIsEnabled() {
        return isEnabled;
    }

    public void setIsEnabled(Short isEnabled) {
        this.isEnabled = isEnabled;
    }

    public Short getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(Short deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public Short getIsTransmit() {
        return isTransmit;
    }

    public void setIsTransmit(Short isTransmit) {
        this.isTransmit = isTransmit;
    }

    public Short getIsNameSync() {
        return isNameSync;
    }

    public void setIsNameSync(Short isNameSync) {
        this.isNameSync = isNameSync;
    }

    public Short getMonitorFlag() {
        return monitorFlag;
    }

    public void setMonitorFlag(Short monitorFlag) {
        this.monitorFlag = monitorFlag;
    }

    public Integer getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(Integer onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public Date getCheckDatetime() {
        return checkDatetime;
    }

    public void setCheckDatetime(Date checkDatetime) {
        this.checkDatetime = checkDatetime;
    }

    public Date getLastLogonTime() {
        return lastLogonTime;
    }

    public void setLastLogonTime(Date lastLogonTime) {
        this.lastLogonTime = lastLogonTime;
    }

    public Date getLastLogoffTime() {
        return lastLogoffTime;
    }

    public void setLastLogoffTime(Date lastLogoffTime) {
        this.lastLogoffTime = lastLogoffTime;
    }

    public Date getGetInfoDatetime() {
        return getInfoDatetime;
    }

    public void setGetInfoDatetime(Date getInfoDatetime) {
        this.getInfoDatetime = getInfoDatetime;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public Integer getPrintLen() {
        return printLen;
    }

    public void setPrintLen(Integer printLen) {
        this.printLen = printLen;
    }

    public String getSoftVersion() {
        return softVersion;
    }

    public void setSoftVersion(String softVersion) {
        this.softVersion = softVersion;
    }

    public Integer getUsedPluCount() {
        return usedPluCount;
    }

    public void setUsedPluCount(Integer usedPluCount) {
        this.usedPluCount = usedPluCount;
    }

    public Integer getUsedEtCount() {
        return usedEtCount;
    }

    public void setUsedEtCount(Integer usedEtCount) {
        this.usedEtCount = usedEtCount;
    }

    public Integer getPluCapacity() {
        return pluCapacity;
    }

    public void setPluCapacity(Integer pluCapacity) {
        this.pluCapacity = pluCapacity;
    }

    public Integer getEtCapacity() {
        return etCapacity;
    }

    public void setEtCapacity(Integer etCapacity) {
        this.etCapacity = etCapacity;
    }

    public Integer getPresetkeyImageMissed() {
        return presetkeyImageMissed;
    }

    public void setPresetkeyImageMissed(Integer presetkeyImageMissed) {
        this.presetkeyImageMissed = presetkeyImageMissed;
    }

    public String getCountryInfo() {
        return countryInfo;
    }

    public void setCountryInfo(String countryInfo) {
        this.countryInfo = countryInfo;
    }

    public String getRegionInfo() {
        return regionInfo;
    }

    public void setRegionInfo(String regionInfo) {
        this.regionInfo = regionInfo;
    }

    public String getImageVersion() {
        return imageVersion;
    }

    public void setImageVersion(String imageVersion) {
        this.imageVersion = imageVersion;
    }

    public String getLpsTps() {
        return lpsTps;
    }

    public void setLpsTps(String lpsTps) {
        this.lpsTps = lpsTps;
    }

    public String getUcid() {
        return ucid;
    }

    public void setUcid(String ucid) {
        this.ucid = ucid;
    }

    public String getOpenmarketChainstore() {
        return openmarketChainstore;
    }

    public void setOpenmarketChainstore(String openmarketChainstore) {
        this.openmarketChainstore = openmarketChainstore;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public Integer getCalibrationCount() {
        return calibrationCount;
    }

    public void setCalibrationCount(Integer calibrationCount) {
        this.calibrationCount = calibrationCount;
    }

    public String getCalibrationDate() {
        return calibrationDate;
    }

    public void setCalibrationDate(String calibrationDate) {
        this.calibrationDate = calibrationDate;
    }
}
