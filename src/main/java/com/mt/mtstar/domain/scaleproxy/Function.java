/*
 * A named function paired with an ads string. Both values are stored without any checks.
 */
package com.mt.mtstar.domain.scaleproxy;

public class Function {
    private String name;
    private String ads;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getADS() { return ads; }
    public void setADS(String ads) { this.ads = ads; }
}
