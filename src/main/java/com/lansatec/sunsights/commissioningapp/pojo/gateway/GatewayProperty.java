/*
 * Gson model for a gateway's reported properties, arriving as the data member of
 * ResponseGatewayProperty. Each field is bound to the JSON key named in its @SerializedName. The
 * class holds identity and version strings, radio settings and device counts, with plain getters
 * and setters and no other logic.
 */
package com.lansatec.sunsights.commissioningapp.pojo.gateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GatewayProperty {

    /**
     * String fields stay null when their key is absent from the JSON.
     */
    @SerializedName("networkId")
    @Expose
    private String networkId;
    @SerializedName("fwVersion")
    @Expose
    private String fwVersion;
    @SerializedName("hwVersion")
    @Expose
    private String hwVersion;
    /**
     * Int fields read 0 when their key is absent, so 0 cannot be told apart from a missing value.
     */
    @SerializedName("txPower")
    @Expose
    private int txPower;
    /**
     * This is declared as int, so a JSON number beyond int range makes Gson fail the whole parse
     * with an exception.
     */
    @SerializedName("systemUptime")
    @Expose
    private int systemUptime;
    /**
     * panId is kept as a String here, while radioChannel is an int. Gateway.JNInformation stores
     * both its PAN ID and its channel as Strings, so copying radioChannel across needs a
     * conversion.
     */
    @SerializedName("panId")
    @Expose
    private String panId;
    @SerializedName("radioChannel")
    @Expose
    private int radioChannel;
    @SerializedName("appType")
    @Expose
    private int appType;

    /**
     * This count, whitelistedDevices, registeredDevices and noOfEndDevices come from separate
     * keys, and nothing here checks them against each other.
     */
    @SerializedName("neighbourCount")
    @Expose
    private int neighbourCount;
    @SerializedName("rplRank")
    @Expose
    private int rplRank;
    @SerializedName("rplLQIThreshold")
    @Expose
    private int rplLQIThreshold;
    @SerializedName("whitelistedDevices")
    @Expose
    private int whitelistedDevices;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("rplDioDoublingInterval")
    @Expose
    private int rplDioDoublingInterval;
    @SerializedName("registeredDevices")
    @Expose
    private int registeredDevices;
    @SerializedName("noOfEndDevices")
    @Expose
    private int noOfEndDevices;

    /**
     * Read as a String like fwVersion and hwVersion, so any version format passes through
     * unchanged.
     */
    @SerializedName("sdkVersion")
    @Expose
    private String sdkVersion;

    /**
     * The accessors copy and validate nothing; setters take any value, including null for the
     * String fields.
     */
    public String getNetworkId() {
        return networkId;
    }

    public void setNetworkId(String networkId) {
        this.networkId = networkId;
    }

    public String getFwVersion() {
        return fwVersion;
    }

    public void setFwVersion(String fwVersion) {
        this.fwVersion = fwVersion;
    }

    public String getHwVersion() {
        return hwVersion;
    }

    public void setHwVersion(String hwVersion) {
        this.hwVersion = hwVersion;
    }

    public int getTxPower() {
        return txPower;
    }

    public void setTxPower(int txPower) {
        this.txPower = txPower;
    }

    public int getSystemUptime() {
        return systemUptime;
    }

    public void setSystemUptime(int systemUptime) {
        this.systemUptime = systemUptime;
    }

    public String getPanId() {
        return panId;
    }

    public void setPanId(String panId) {
        this.panId = panId;
    }

    public int getRadioChannel() {
        return radioChannel;
    }

    public void setRadioChannel(int radioChannel) {
        this.radioChannel = radioChannel;
    }

    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public int getNeighbourCount() {
        return neighbourCount;
    }

    public void setNeighbourCount(int neighbourCount) {
        this.neighbourCount = neighbourCount;
    }

    public int getRplRank() {
        return rplRank;
    }

    public void setRplRank(int rplRank) {
        this.rplRank = rplRank;
    }

    public int getRplLQIThreshold() {
        return rplLQIThreshold;
    }

    public void setRplLQIThreshold(int rplLQIThreshold) {
        this.rplLQIThreshold = rplLQIThreshold;
    }

    public int getWhitelistedDevices() {
        return whitelistedDevices;
    }

    public void setWhitelistedDevices(int whitelistedDevices) {
        this.whitelistedDevices = whitelistedDevices;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRplDioDoublingInterval() {
        return rplDioDoublingInterval;
    }

    public void setRplDioDoublingInterval(int rplDioDoublingInterval) {
        this.rplDioDoublingInterval = rplDioDoublingInterval;
    }

    public int getRegisteredDevices() {
        return registeredDevices;
    }

    public void setRegisteredDevices(int registeredDevices) {
        this.registeredDevices = registeredDevices;
    }

    public int getNoOfEndDevices() {
        return noOfEndDevices;
    }

    public void setNoOfEndDevices(int noOfEndDevices) {
        this.noOfEndDevices = noOfEndDevices;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

}
