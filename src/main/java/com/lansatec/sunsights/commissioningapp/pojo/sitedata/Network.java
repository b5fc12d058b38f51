/*
 * Holds one network under a site-data gateway: its MAC, its type string and an inverter count.
 * Unlike the sitelist Network, it carries no inverter list.
 */
package com.lansatec.sunsights.commissioningapp.pojo.sitedata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Network {

    @SerializedName("networkMac")
    @Expose
    private String networkMac;
    @SerializedName("type")
    @Expose
    private String type;
    /**
     * This number comes straight from the JSON. This class holds no inverters, so nothing checks
     * it against them. It reads as 0 when the key is absent.
     */
    @SerializedName("inverterCount")
    @Expose
    private int inverterCount;


    public String getNetworkMac() {
        return networkMac;
    }

    public void setNetworkMac(String networkMac) {
        this.networkMac = networkMac;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getInverterCount() {
        return inverterCount;
    }

    public void setInverterCount(int inverterCount) {
        this.inverterCount = inverterCount;
    }

}
