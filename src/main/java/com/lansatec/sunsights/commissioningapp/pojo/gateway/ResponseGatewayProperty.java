/*
 * Gson envelope for a gateway-property reply: returnStatus flags success, data holds the
 * GatewayProperty payload and errorList holds any error messages.
 */
package com.lansatec.sunsights.commissioningapp.pojo.gateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseGatewayProperty {

    @SerializedName("returnStatus")
    @Expose
    private boolean returnStatus;
    /**
     * data and errorList are null when their keys are absent, and nothing in this class ties
     * either of them to returnStatus.
     */
    @SerializedName("data")
    @Expose
    private GatewayProperty data;
    @SerializedName("errorList")
    @Expose
    private List<String> errorList = null;

    public boolean getReturnStatus() {
        return returnStatus;
    }

    public void setReturnStatus(boolean returnStatus) {
        this.returnStatus = returnStatus;
    }

    public GatewayProperty getData() {
        return data;
    }

    public void setData(GatewayProperty data) {
        this.data = data;
    }

    public List<String> getErrorList() {
        return errorList;
    }

    public void setErrorList(List<String> errorList) {
        this.errorList = errorList;
    }

}
