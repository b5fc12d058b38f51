/*
 * Holds a gateway from the site-data response as Gson maps it: its cloud id, MAC, name, category,
 * active flag and a list of this package's Network entries. Unlike the sitelist Gateway, it is not
 * Parcelable and leaves meters untyped.
 */
package com.lansatec.sunsights.commissioningapp.pojo.sitedata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Gateway {

    @SerializedName("cloudId")
    @Expose
    private String cloudId;
    @SerializedName("macId")
    @Expose
    private String macId;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("networks")
    @Expose
    private List<Network> networks = null;
    /**
     * Declared as List<Object>, so Gson gives each element its generic form. JSON objects arrive
     * as maps and numbers as Double, never as Meter objects.
     */
    @SerializedName("meters")
    @Expose
    private List<Object> meters = null;
    /**
     * A boxed Integer that stays null when the key is absent. The sitelist Gateway uses a
     * primitive int here, which reads as 0 instead.
     */
    @SerializedName("gatewayCategory")
    @Expose
    private Integer gatewayCategory;
    /**
     * Primitive, so a missing "active" key reads as false.
     */
    @SerializedName("active")
    @Expose
    private boolean active;
    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public String getMacId() {
        return macId;
    }

    public void setMacId(String macId) {
        this.macId = macId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Network> getNetworks() {
        return networks;
    }

    public void setNetworks(List<Network> networks) {
        this.networks = networks;
    }

    public List<Object> getMeters() {
        return meters;
    }

    public void setMeters(List<Object> meters) {
        this.meters = meters;
    }

    public Integer getGatewayCategory() {
        return gatewayCategory;
    }

    public void setGatewayCategory(Integer gatewayCategory) {
        this.gatewayCategory = gatewayCategory;
    }

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
