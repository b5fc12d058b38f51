/*
 * Carries the energy and power figures for one site in a widgets response. Gson maps each JSON key
 * to an int field. A value the JSON leaves out stays 0.
 */
package com.lansatec.sunsights.commissioningapp.pojo.widgetsdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WidgetsData {

    /**
     * Identifies the site these figures belong to, which lets callers match an entry to a SiteItem
     * with the same siteId.
     */
    @SerializedName("siteId")
    @Expose
    private int siteId;
    @SerializedName("totalEnergy")
    @Expose
    private int totalEnergy;
    @SerializedName("thisMonthEnergy")
    @Expose
    private int thisMonthEnergy;
    @SerializedName("thisYearEnergy")
    @Expose
    private int thisYearEnergy;
    @SerializedName("powerNow")
    @Expose
    private int powerNow;

    public int getSiteId() {
        return siteId;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public int getTotalEnergy() {
        return totalEnergy;
    }

    public void setTotalEnergy(int totalEnergy) {
        this.totalEnergy = totalEnergy;
    }

    public int getThisMonthEnergy() {
        return thisMonthEnergy;
    }

    public void setThisMonthEnergy(int thisMonthEnergy) {
        this.thisMonthEnergy = thisMonthEnergy;
    }

    public int getThisYearEnergy() {
        return thisYearEnergy;
    }

    public void setThisYearEnergy(int thisYearEnergy) {
        this.thisYearEnergy = thisYearEnergy;
    }

    public int getPowerNow() {
        return powerNow;
    }

    public void setPowerNow(int powerNow) {
        this.powerNow = powerNow;
    }

}
