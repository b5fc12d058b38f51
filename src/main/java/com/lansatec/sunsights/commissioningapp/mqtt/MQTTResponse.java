/*
 * Gson model of a JSON message received over MQTT. It holds a tag, an integer timestamp, a header
 * MAC, a nested MQTTPayload object and a payload string, each mapped from the JSON key with the
 * same name.
 */
package com.lansatec.sunsights.commissioningapp.mqtt;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MQTTResponse {

    @SerializedName("tag")
    @Expose
    private String tag;
    @SerializedName("timestamp")
    @Expose
    private int timestamp;
    @SerializedName("headerMac")
    @Expose
    private String headerMac;
    @SerializedName("payload")
    @Expose
    private MQTTPayload payload;
    @SerializedName("payloadString")
    @Expose
    private String payloadString;


    /**
     * No argument constructor
     */
    public MQTTResponse() {
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public String getHeaderMac() {
        return headerMac;
    }

    public void setHeaderMac(String headerMac) {
        this.headerMac = headerMac;
    }

    public MQTTPayload getPayload() {
        return payload;
    }

    public void setPayload(MQTTPayload payload) {
        this.payload = payload;
    }

    public String getPayloadString() {
        return payloadString;
    }

    public void setPayloadString(String payloadString) {
        this.payloadString = payloadString;
    }
}
