/*
 * Holds one PV module asset as Gson maps it from JSON. It records its manufacturer, serial number,
 * model, type, numeric capacity and the MAC of the inverter it belongs to. Inverter's flat module
 * list and MpptSpecification's per-MPPT list both refer to it, and mpptId says which MPPT the
 * module is tied to, if any.
 */
package com.lansatec.sunsights.commissioningapp.pojo.pvmodulespecification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PvModuleSpecification {
    @SerializedName("manufacturerName")
    @Expose
    private String manufacturerName;
    @SerializedName("inverterMac")
    @Expose
    private String inverterMac;
    /**
     * A primitive int, so a missing "assetsId" key leaves it at 0.
     */
    @SerializedName("assetsId")
    @Expose
    private int assetsId;
    @SerializedName("assetsSerialNumber")
    @Expose
    private String assetsSerialNumber;
    /**
     * A double, unlike Inverter's text capacity. It reads as 0.0 when the key is absent.
     */
    @SerializedName("assetsCapacity")
    @Expose
    private double assetsCapacity;
    @SerializedName("assetsType")
    @Expose
    private int assetsType;
    @SerializedName("manufacturerId")
    @Expose
    private int manufacturerId;
    @SerializedName("modelNumber")
    @Expose
    private String modelNumber;
    @SerializedName("assetsTypeName")
    @Expose
    private String assetsTypeName;
    /**
     * Boxed Integer, so a module with no MPPT reads as null rather than 0.
     */
    @SerializedName("mpptId")
    @Expose
    private Integer mpptId;

    public String getManufacturerName() {
        return manufacturerName;
    }

    public void setManufacturerName(String manufacturerName) {
        this.manufacturerName = manufacturerName;
    }

    public String getInverterMac() {
        return inverterMac;
    }

    public void setInverterMac(String inverterMac) {
        this.inverterMac = inverterMac;
    }

    public int getAssetsId() {
        return assetsId;
    }

    public void setAssetsId(int assetsId) {
        this.assetsId = assetsId;
    }

    public String getAssetsSerialNumber() {
        return assetsSerialNumber;
    }

    public void setAssetsSerialNumber(String assetsSerialNumber) {
        this.assetsSerialNumber = assetsSerialNumber;
    }

    public double getAssetsCapacity() {
        return assetsCapacity;
    }

    public void setAssetsCapacity(double assetsCapacity) {
        this.assetsCapacity = assetsCapacity;
    }

    public int getAssetsType() {
        return assetsType;
    }

    public void setAssetsType(int assetsType) {
        this.assetsType = assetsType;
    }

    public int getManufacturerId() {
        return manufacturerId;
    }

    public void setManufacturerId(int manufacturerId) {
        this.manufacturerId = manufacturerId;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public String getAssetsTypeName() {
        return assetsTypeName;
    }

    public void setAssetsTypeName(String assetsTypeName) {
        this.assetsTypeName = assetsTypeName;
    }

    /**
     * May return null. Unboxing the result straight into an int then throws NullPointerException.
     */
    public Integer getMpptId() {
        return mpptId;
    }

    public void setMpptId(Integer mpptId) {
        this.mpptId = mpptId;
    }
}
