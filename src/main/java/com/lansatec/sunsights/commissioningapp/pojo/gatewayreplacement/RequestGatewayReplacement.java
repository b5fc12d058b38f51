/*
 * Gson model for a gateway-replacement request, filled through setters and serialized by Gson: the
 * gateway MAC, replacement ID, site ID and the reinitiation and forceReplacement flags.
 */
package com.lansatec.sunsights.commissioningapp.pojo.gatewayreplacement;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RequestGatewayReplacement {

    @SerializedName("espMac")
    @Expose
    private String espMac;
    /**
     * A String here, matching ReplacementData, whereas GatewayBackup holds replacementId as an
     * int.
     */
    @SerializedName("replacementId")
    @Expose
    private String replacementId;
    /**
     * Primitive fields are always written, so an unset siteId goes out as 0 and unset flags as
     * false. Null Strings are left out under Gson's default settings.
     */
    @SerializedName("reinitiation")
    @Expose
    private boolean reinitiation;
    @SerializedName("siteId")
    @Expose
    private int siteId;
    @SerializedName("forceReplacement")
    @Expose
    private boolean forceReplacement;

    public String getEspMac() {
        return espMac;
    }

    public void setEspMac(String espMac) {
        this.espMac = espMac;
    }

    public String getReplacementId() {
        return replacementId;
    }

    public void setReplacementId(String replacementId) {
        this.replacementId = replacementId;
    }

    public boolean getReinitiation() {
        return reinitiation;
    }

    public void setReinitiation(boolean reinitiation) {
        this.reinitiation = reinitiation;
    }

    public int getSiteId() {
        return siteId;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public boolean getForceReplacement() {
        return forceReplacement;
    }

    public void setForceReplacement(boolean forceReplacement) {
        this.forceReplacement = forceReplacement;
    }

}
