/*
 * Gson envelope for a gateway-backup reply: returnStatus flags success, data holds the
 * GatewayBackup record and errorList holds any error messages.
 */
package com.lansatec.sunsights.commissioningapp.pojo.gatewayreplacement;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseGatewayBackup {

    @SerializedName("returnStatus")
    @Expose
    private boolean returnStatus;
    /**
     * data and errorList are null when their keys are absent, and nothing in this class ties
     * either of them to returnStatus.
     */
    @SerializedName("data")
    @Expose
    private GatewayBackup data;
    @SerializedName("errorList")
    @Expose
    private List<String> errorList = null;

    public boolean getReturnStatus() {
        return returnStatus;
    }

    public void setReturnStatus(boolean returnStatus) {
        this.returnStatus = returnStatus;
    }

    public GatewayBackup getData() {
        return data;
    }

    public void setData(GatewayBackup data) {
        this.data = data;
    }

    public List<String> getErrorList() {
        return errorList;
    }

    public void setErrorList(List<String> errorList) {
        this.errorList = errorList;
    }

}
