package com.lansatec.sunsights.commissioningapp.pojo.siteinspection;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lansatec.sunsights.commissioningapp.pojo.sitelist.Network;

import java.util.List;

/**
 * The assets of one gateway in the inspection data: its networks with their inverters.
 * networks is null when the JSON omits the key.
 */
public class AssetInformation {

    @SerializedName("networks")
    @Expose
    private List<Network> networks = null;

    public List<Network> getNetworks() {
        return networks;
    }
}
