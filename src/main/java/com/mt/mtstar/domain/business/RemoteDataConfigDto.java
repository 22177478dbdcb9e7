/*
 * Mutable bean with no logic whose four string fields are bound from the JSON text in extraInfo;
 * all of them start null.
 */
package com.mt.mtstar.domain.business;

/** Remote data settings, JSON in ContentInfoDto.extraInfo. */
public class RemoteDataConfigDto {
    /**
     * Renaming getServerDN or setServerDN changes the property a bean mapper binds, so keep the
     * capital DN as it is.
     */
    private String serverDN;
    private String serviceType;
    private String serverIp;
    private String dataSourceForRecal;

    public String getServerDN() {
        return serverDN;
    }

    public void setServerDN(String serverDN) {
        this.serverDN = serverDN;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public String getDataSourceForRecal() {
        return dataSourceForRecal;
    }

    public void setDataSourceForRecal(String dataSourceForRecal) {
        this.dataSourceForRecal = dataSourceForRecal;
    }
}
