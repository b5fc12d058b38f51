/*
 * Holds the fields Gson fills from one site object of the site data response and exposes them only
 * through getters, so a Site is read-only once parsed; its gateways nest as Gateway models.
 */
package com.lansatec.sunsights.commissioningapp.pojo.sitedata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of one site in the site data response, with its gateways.
 */
public class Site {

    @SerializedName("siteName")
    @Expose
    private String siteName;
    @SerializedName("ownerName")
    @Expose
    private String ownerName;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("address")
    @Expose
    private String address;
    /**
     * A primitive, so it stays 0 when the JSON lacks the key instead of becoming null.
     */
    @SerializedName("siteInstallationType")
    @Expose
    private int siteInstallationType;
    /**
     * Null, not empty, when the key is absent, so callers check for null before iterating.
     */
    @SerializedName("gateways")
    @Expose
    private List<Gateway> gateways = null;

    public String getSiteName() {
        return siteName;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }

    public int getSiteInstallationType() {
        return siteInstallationType;
    }

    public List<Gateway> getGateways() {
        return gateways;
    }
}
