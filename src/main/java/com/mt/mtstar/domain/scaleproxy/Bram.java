/*
 * Holds a single data file string with a getter and setter.
 */
package com.mt.mtstar.domain.scaleproxy;

public class Bram {
    private String dataFile;

    public String getDataFile() { return dataFile; }
    public void setDataFile(String dataFile) { this.dataFile = dataFile; }
}
