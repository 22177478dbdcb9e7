package com.mt.mtstar.domain.scaleproxy.converter;

/**
 * A proxy record converted from an entity, with the values the transmitters use to pick the
 * scales it goes to: department, group and category numbers, and the scale type key together with
 * the region, LPS/TPS and market settings of configuration values.
 */
public class DataWrapperBean<U> {
    /**
     * Set only at construction; there is no setter.
     */
    private U data;
    /**
     * Null means the value is unset. Converters fill only what applies: PluConverter sets
     * department, group and category, and PluGroupConverter sets only the group.
     */
    private Integer deptNo;
    private Integer groupNo;
    private Integer categoryNo;
    /**
     * Set by AbstractConverter.wrap() to the entity id for configuration-like records.
     */
    private String scaleType;
    private String regionInfo;
    private String lpsTps;
    private String openmarketChainstore;

    public DataWrapperBean(U data) {
        this.data = data;
    }

    public U getData() {
        return data;
    }

    public Integer getDeptNo() {
        return deptNo;
    }

    public void setDeptNo(Integer deptNo) {
        this.deptNo = deptNo;
    }

    public Integer getGroupNo() {
        return groupNo;
    }

    public void setGroupNo(Integer groupNo) {
        this.groupNo = groupNo;
    }

    public Integer getCategoryNo() {
        return categoryNo;
    }

    public void setCategoryNo(Integer categoryNo) {
        this.categoryNo = categoryNo;
    }

    public String getScaleType() {
        return scaleType;
    }

    public void setScaleType(String scaleType) {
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
}
