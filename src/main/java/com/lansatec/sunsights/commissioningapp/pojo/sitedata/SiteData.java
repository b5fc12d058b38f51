package com.lansatec.sunsights.commissioningapp.pojo.sitedata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Wraps the sites returned by the site data call. Null, not empty, when the key is absent.
 */
public class SiteData {

    @SerializedName("sites")
    @Expose
    private List<Site> sites = null;

    public List<Site> getSites() {
        return sites;
    }
}
