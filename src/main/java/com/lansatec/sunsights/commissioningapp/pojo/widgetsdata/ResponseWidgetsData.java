/*
 * Wraps the widgets response: a status flag, a list of per-site energy figures, and a list of
 * error strings. Gson fills these by their serialized names.
 */
package com.lansatec.sunsights.commissioningapp.pojo.widgetsdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseWidgetsData {


    @SerializedName("returnStatus")
    @Expose
    private boolean returnStatus;
    /**
     * Stays null when the JSON has no data key, so callers must check it before iterating.
     */
    @SerializedName("data")
    @Expose
    private List<WidgetsData> data = null;
    /**
     * Like data, this stays null if the key is missing.
     */
    @SerializedName("errorList")
    @Expose
    private List<String> errorList = null;

    public boolean getReturnStatus() {
        return returnStatus;
    }

    public void setReturnStatus(boolean returnStatus) {
        this.returnStatus = returnStatus;
    }

    public List<WidgetsData> getData() {
        return data;
    }

    public void setData(List<WidgetsData> data) {
        this.data = data;
    }

    public List<String> getErrorList() {
        return errorList;
    }

    public void setErrorList(List<String> errorList) {
        this.errorList = errorList;
    }

}
