package com.lansatec.sunsights.commissioningapp.parser;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One reply of the gateway: the tag of the request it answers and its payload.
 */
public class ResponsePayload {

    @SerializedName("tag")
    @Expose
    private String tag;
    @SerializedName("payload")
    @Expose
    private Payload payload;

    public String getTag() {
        return tag;
    }

    public Payload getPayload() {
        return payload;
    }
}
