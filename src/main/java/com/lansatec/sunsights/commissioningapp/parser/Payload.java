/*
 * Gson model of the payload object inside gateway responses. One class covers every tag, so each
 * message fills only the fields it carries. Keys are mapped by SerializedName, so a Java name can
 * differ from its JSON key, as with etoday becoming eToday. Fields missing from a message keep
 * Java defaults: null for strings and the inverter list, 0 for numbers and false for booleans, so
 * a missing flag cannot be told apart from a false one.
 */
package com.lansatec.sunsights.commissioningapp.parser;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Payload {

    @SerializedName("gateway_id")
    @Expose
    private String gatewayId;
    /**
     * False both when the gateway reports failure and when the key is missing.
     */
    @SerializedName("verification_status")
    @Expose
    private boolean verificationStatus;
    @SerializedName("config_status")
    @Expose
    private int configStatus;
    @SerializedName("ssid")
    @Expose
    private String ssid;
    @SerializedName("pw")
    @Expose
    private String pw;
    @SerializedName("gateway_status")
    @Expose
    private int gatewayStatus;
    @SerializedName("network_mac")
    @Expose
    private String networkMac;
    @SerializedName("return_status")
    @Expose
    private boolean returnStatus;
    @SerializedName("inverters")
    @Expose
    private List<String> inverters = null;
    @SerializedName("etoday")
    @Expose
    private int eToday;
    @SerializedName("active_power")
    @Expose
    private int activePower;
    @SerializedName("whitelisted")
    @Expose
    private int whitelisted;
    @SerializedName("registered")
    @Expose
    private int registered;
    @SerializedName("connected")
    @Expose
    private int connected;

    public List<String> getInverters() {
        return inverters;
    }

    public void setInverters(List<String> inverters) {
        this.inverters = inverters;
    }

    public String getGatewayId() {
        return gatewayId;
    }

    public void setGatewayId(String gatewayId) {
        this.gatewayId = gatewayId;
    }

    public boolean getVerificationStatus() {
        return verificationStatus;
    }

    public void setVerificationStatus(boolean verificationStatus) {
        this.verificationStatus = verificationStatus;
    }

    public int getConfigStatus() {
        return configStatus;
    }

    public void setConfigStatus(int configStatus) {
        this.configStatus = configStatus;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPw() {
        return pw;
    }

    public void setPw(String pw) {
        this.pw = pw;
    }

    public int getGatewayStatus() {
        return gatewayStatus;
    }

    public void setGatewayStatus(int gatewayStatus) {
        this.gatewayStatus = gatewayStatus;
    }

    public String getNetworkMac() {
        return networkMac;
    }

    public void setNetworkMac(String networkMac) {
        this.networkMac = networkMac;
    }

    public boolean getReturnStatus() {
        return returnStatus;
    }

    public void setReturnStatus(boolean returnStatus) {
        this.returnStatus = returnStatus;
    }

    public int getWhitelisted() {
        return whitelisted;
    }

    public void setWhitelisted(int whitelisted) {
        this.whitelisted = whitelisted;
    }

    public int getRegistered() {
        return registered;
    }

    public void setRegistered(int registered) {
        this.registered = registered;
    }

    public int getConnected() {
        return connected;
    }

    public void setConnected(int connected) {
        this.connected = connected;
    }

    public int getActivePower() {
        return activePower;
    }

    public void setActivePower(int activePower) {
        this.activePower = activePower;
    }

    /**
     * The accessors use the name Etoday while the field is eToday. Gson reads only the field and
     * its SerializedName key, so the accessor names do not affect parsing.
     */
    public int getEtoday() {
        return eToday;
    }

    public void setEtoday(int etoday) {
        this.eToday = etoday;
    }
}
