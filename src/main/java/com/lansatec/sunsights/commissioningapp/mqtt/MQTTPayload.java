package com.lansatec.sunsights.commissioningapp.mqtt;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Payload of an MQTT message: whether the gateway's command succeeded and its data.
 */
public class MQTTPayload {

    @SerializedName("returnStatus")
    @Expose
    private boolean returnStatus;
    @SerializedName("data")
    @Expose
    private String data;

    public boolean getReturnStatus() {
        return returnStatus;
    }

    public String getData() {
        return data;
    }
}
