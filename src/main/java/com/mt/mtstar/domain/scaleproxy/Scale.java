/*
 * Describes one scale device: its identity, name, type and number, its network address and port,
 * the data file it uses, and the commands addressed to it. The commands sit one level below the
 * device, inside the nested Commands wrapper, rather than directly on the device.
 */
package com.mt.mtstar.domain.scaleproxy;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlType;

/** A device as ScaleKey knows it; DeviceID is the scale id. */
public class Scale {
    private String deviceID;
    private String deviceName;
    private String deviceType;
    private Integer deviceNo;
    private String ip;
    private Integer port;
    private String dataFile;
    private Commands commands;

    public String getDeviceID() { return deviceID; }
    public void setDeviceID(String deviceID) { this.deviceID = deviceID; }
    public String getDeviceName() { return deviceName; }
    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
    public String getDeviceType() { return deviceType; }
    public void setDeviceType(String deviceType) { this.deviceType = deviceType; }
    public Integer getDeviceNo() { return deviceNo; }
    public void setDeviceNo(Integer deviceNo) { this.deviceNo = deviceNo; }
    public String getIP() { return ip; }
    public void setIP(String ip) { this.ip = ip; }
    public Integer getPort() { return port; }
    public void setPort(Integer port) { this.port = port; }
    public String getDataFile() { return dataFile; }
    public void setDataFile(String dataFile) { this.dataFile = dataFile; }
    public Commands getCommands() { return commands; }
    public void setCommands(Commands commands) { this.commands = commands; }

    /**
     * An anonymous XML type: the wrapper has no type name of its own in the schema.
     */
    @XmlType(name = "")
    public static class Commands {
        /**
         * Starts empty and has no setter, so callers add commands to the list the getter returns.
         */
        private List<Command> command = new ArrayList<>();

        public List<Command> getCommand() { return command; }
    }
}
