/*
 * Wraps the site-data reply: a success flag, the SiteData payload of this package and a list of
 * error strings.
 */
package com.lansatec.sunsights.commissioningapp.pojo.sitedata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseSiteData {

    /**
     * Primitive, so a reply missing "returnStatus" reads as false, the same as a failure.
     */
    @SerializedName("returnStatus")
    @Expose
    private boolean returnStatus;
    @SerializedName("data")
    @Expose
    private SiteData data;
    /**
     * Stays null when the reply has no "errorList" key, so callers must check for null before they
     * read it.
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

    public SiteData getData() {
        return data;
    }

    public void setData(SiteData data) {
        this.data = data;
    }

    public List<String> getErrorList() {
        return errorList;
    }

    public void setErrorList(List<String> errorList) {
        this.errorList = errorList;
    }

}
