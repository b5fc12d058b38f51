/*
 * Gson model for the data of ResponseGatewayReplacement. It uses the same field names as
 * RequestGatewayReplacement (espMac, replacementId, reinitiation, siteId, forceReplacement) and
 * adds an inverter list, an error code name, an error code value and an error flag.
 */
package com.lansatec.sunsights.commissioningapp.pojo.gatewayreplacement;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReplacementData {

    /**
     * Null, not empty, when the reply has no inverterList key.
     */
    @SerializedName("inverterList")
    @Expose
    private List<String> inverterList = null;
    @SerializedName("siteId")
    @Expose
    private int siteId;
    @SerializedName("espMac")
    @Expose
    private String espMac;
    /**
     * A String here but an int in GatewayBackup, so matching the two needs a conversion.
     */
    @SerializedName("replacementId")
    @Expose
    private String replacementId;
    @SerializedName("reinitiation")
    @Expose
    private boolean reinitiation;
    @SerializedName("forceReplacement")
    @Expose
    private boolean forceReplacement;
    /**
     * errorCodeEnums is a String and errorCodeEnumsValue is an int, each read from its own key.
     * Nothing here keeps the two consistent, and the int reads 0 when its key is absent.
     */
    @SerializedName("errorCodeEnums")
    @Expose
    private String errorCodeEnums;
    @SerializedName("errorCodeEnumsValue")
    @Expose
    private int errorCodeEnumsValue;
    /**
     * False both when the key is false and when it is absent, as for the other booleans here.
     */
    @SerializedName("errorData")
    @Expose
    private boolean errorData;

    /**
     * Returns the stored list itself, so changes a caller makes show up in this object.
     */
    public List<String> getInverterList() {
        return inverterList;
    }

    public void setInverterList(List<String> inverterList) {
        this.inverterList = inverterList;
    }

    public int getSiteId() {
        return siteId;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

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

    public boolean getForceReplacement() {
        return forceReplacement;
    }

    public void setForceReplacement(boolean forceReplacement) {
        this.forceReplacement = forceReplacement;
    }

    public String getErrorCodeEnums() {
        return errorCodeEnums;
    }

    public void setErrorCodeEnums(String errorCodeEnums) {
        this.errorCodeEnums = errorCodeEnums;
    }

    public int getErrorCodeEnumsValue() {
        return errorCodeEnumsValue;
    }

    public void setErrorCodeEnumsValue(int errorCodeEnumsValue) {
        this.errorCodeEnumsValue = errorCodeEnumsValue;
    }

    public boolean getErrorData() {
        return errorData;
    }

    public void setErrorData(boolean errorData) {
        this.errorData = errorData;
    }

}
