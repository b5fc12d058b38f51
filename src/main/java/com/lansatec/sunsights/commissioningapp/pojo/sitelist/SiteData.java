/*
 * Holds the list of sites in the site-list reply. The list is null when the JSON has no "sites"
 * key.
 */
package com.lansatec.sunsights.commissioningapp.pojo.sitelist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SiteData {
    @SerializedName("sites")
    @Expose
    private List<SiteItem> sites = null;

    public List<SiteItem> getSites() {
        return sites;
    }

    public void setSites(List<SiteItem> sites) {
        this.sites = sites;
    }

}
