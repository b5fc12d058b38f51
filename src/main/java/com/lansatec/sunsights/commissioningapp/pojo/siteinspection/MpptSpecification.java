/*
 * Groups PV module specifications under one MPPT id. Inverter holds a list of these as its
 * per-MPPT view of its modules.
 */
package com.lansatec.sunsights.commissioningapp.pojo.siteinspection;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lansatec.sunsights.commissioningapp.pojo.pvmodulespecification.PvModuleSpecification;

import java.util.List;

public class MpptSpecification {
    /**
     * A boxed Integer, null when the key is absent. It should match the mpptId in each module of
     * the list below, though nothing here enforces that.
     */
    @SerializedName("mpptId")
    @Expose
    private Integer mpptId;
    /**
     * Null when the JSON has no "pvModuleSpecifications" key.
     */
    @SerializedName("pvModuleSpecifications")
    @Expose
    private List<PvModuleSpecification> pvModuleSpecifications = null;

    public Integer getMpptId() {
        return mpptId;
    }

    public void setMpptId(Integer mpptId) {
        this.mpptId = mpptId;
    }

    public List<PvModuleSpecification> getPvModuleSpecifications() {
        return pvModuleSpecifications;
    }

    public void setPvModuleSpecifications(List<PvModuleSpecification> pvModuleSpecifications) {
        this.pvModuleSpecifications = pvModuleSpecifications;
    }

}
