/*
 * Stores five String settings, each with its own getter and setter. Nothing is validated,
 * converted or defaulted, so a field stays null until it is set.
 */
package com.mt.mtstar.domain.business;

/** Transaction log settings, JSON in ContentInfoDto.extraInfo. */
public class TlogConfigDto {
    private String serverDN;
    private String forwarding;
    private String serviceType;
    /**
     * This is free text, and the class enforces no set of allowed actions.
     */
    private String overflowAction;
    /**
     * Kept as text like the other settings, so no address format is checked when it is stored.
     */
    private String serverIp;

    public String getServerDN() {
        return serverDN;
    }

    public void setServerDN(String serverDN) {
        this.serverDN = serverDN;
    }

    public String getForwarding() {
        return forwarding;
    }

    public void setForwarding(String forwarding) {
        this.forwarding = forwarding;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getOverflowAction() {
        return overflowAction;
    }

    public void setOverflowAction(String overflowAction) {
        this.overflowAction = overflowAction;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }
}
