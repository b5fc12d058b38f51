package com.lansatec.sunsights.commissioningapp.pojo.inspectionimage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Envelope of the inspection image calls. data is the image as Base64 text, or null when no image
 * has been uploaded yet.
 */
public class ResponseInspectionImage {

    @SerializedName("data")
    @Expose
    private String data;

    public String getData() {
        return data;
    }
}
