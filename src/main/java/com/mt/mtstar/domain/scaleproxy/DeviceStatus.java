/*
 * Holds one scale's status report as plain properties, each read and written through its own
 * getter and setter with no checks or conversions. The Integer ones (currentPrintMiles, the record
 * and capacity counts, presetKeyImageMissed) are boxed, so a value that was never reported stays
 * null. The rest are strings.
 */
package com.mt.mtstar.domain.scaleproxy;

public class DeviceStatus {
    private String scaleMac;
    /**
     * Unboxing a null Integer from any of these getters into an int, as in int n =
     * getPluRecords(), throws NullPointerException.
     */
    private Integer currentPrintMiles;
    private String applicationVersion;
    /**
     * Records and capacity are separate values, and nothing here keeps pluRecords at or below
     * pluCapacity.
     */
    private Integer pluRecords;
    private Integer etRecords;
    private Integer pluCapacity;
    private Integer etCapacity;
    private Integer presetKeyImageMissed;
    private String countryName;
    private String imageVersion;
    private String ucid;
    private String usid;
    /**
     * The calibration is kept as a string and is not parsed here.
     */
    private String calibration;

    public String getScaleMac() { return scaleMac; }
    public void setScaleMac(String scaleMac) { this.scaleMac = scaleMac; }
    public Integer getCurrentPrintMiles() { return currentPrintMiles; }
    public void setCurrentPrintMiles(Integer currentPrintMiles) {
        this.currentPrintMiles = currentPrintMiles;
    }
    public String getApplicationVersion() { return applicationVersion; }
    public void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }
    public Integer getPluRecords() { return pluRecords; }
    public void setPluRecords(Integer pluRecords) { this.pluRecords = pluRecords; }
    /**
     * The accessors for etRecords, etCapacity, ucid and usid use upper-case spellings such as
     * getETRecords and getUCID, so callers must match that case exactly.
     */
    public Integer getETRecords() { return etRecords; }
    public void setETRecords(Integer etRecords) { this.etRecords = etRecords; }
    public Integer getPluCapacity() { return pluCapacity; }
    public void setPluCapacity(Integer pluCapacity) { this.pluCapacity = pluCapacity; }
    public Integer getETCapacity() { return etCapacity; }
    public void setETCapacity(Integer etCapacity) { this.etCapacity = etCapacity; }
    public Integer getPresetKeyImageMissed() { return presetKeyImageMissed; }
    public void setPresetKeyImageMissed(Integer presetKeyImageMissed) {
        this.presetKeyImageMissed = presetKeyImageMissed;
    }
    public String getCountryName() { return countryName; }
    public void setCountryName(String countryName) { this.countryName = countryName; }
    public String getImageVersion() { return imageVersion; }
    public void setImageVersion(String imageVersion) { this.imageVersion = imageVersion; }
    public String getUCID() { return ucid; }
    public void setUCID(String ucid) { this.ucid = ucid; }
    public String getUSID() { return usid; }
    public void setUSID(String usid) { this.usid = usid; }
    public String getCalibration() { return calibration; }
    public void setCalibration(String calibration) { this.calibration = calibration; }
}
