/*
 * Gson model for one gateway backup record, received as the data of ResponseGatewayBackup. It
 * pairs a cloud ID and network MAC with a block number and that block's data, plus an initiation
 * result and a replacement ID and MAC.
 */
package com.lansatec.sunsights.commissioningapp.pojo.gatewayreplacement;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GatewayBackup {

    @SerializedName("cloudId")
    @Expose
    private String cloudId;
    @SerializedName("networkMac")
    @Expose
    private String networkMac;
    /**
     * Int fields default to 0 when their key is missing.
     */
    @SerializedName("blockNo")
    @Expose
    private int blockNo;
    @SerializedName("initiationResult")
    @Expose
    private int initiationResult;
    /**
     * Typed as Object, so Gson fills it with generic values: JSON objects become maps, arrays
     * become lists and numbers become Double, and callers must cast or convert it.
     */
    @SerializedName("blockData")
    @Expose
    private Object blockData;
    /**
     * This is an int here, while ReplacementData and RequestGatewayReplacement carry replacementId
     * as a String, so passing it between them needs a conversion.
     */
    @SerializedName("replacementId")
    @Expose
    private int replacementId;
    @SerializedName("replacementNetworkMac")
    @Expose
    private String replacementNetworkMac;

    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public String getNetworkMac() {
        return networkMac;
    }

    public void setNetworkMac(String networkMac) {
        this.networkMac = networkMac;
    }

    public int getBlockNo() {
        return blockNo;
    }

    public void setBlockNo(int blockNo) {
        this.blockNo = blockNo;
    }

    public int getInitiationResult() {
        return initiationResult;
    }

    public void setInitiationResult(int initiationResult) {
        this.initiationResult = initiationResult;
    }

    public Object getBlockData() {
        return blockData;
    }

    public void setBlockData(Object blockData) {
        this.blockData = blockData;
    }

    public int getReplacementId() {
        return replacementId;
    }

    public void setReplacementId(int replacementId) {
        this.replacementId = replacementId;
    }

    public String getReplacementNetworkMac() {
        return replacementNetworkMac;
    }

    public void setReplacementNetworkMac(String replacementNetworkMac) {
        this.replacementNetworkMac = replacementNetworkMac;
    }

}
