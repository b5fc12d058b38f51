/*
 * Holds one inverter as Gson maps it from JSON, with text fields for firmware, type name,
 * manufacturer, MAC, serial number and capacity, and int codes for asset type and manufacturer. It
 * can hold PV modules in two places: in its own flat list, and in the list inside each
 * MpptSpecification entry. Neither list is filled or kept in step by this class. Only Gson or the
 * setters do that. The class has no logic; each getter returns the stored reference as it is.
 */
package com.lansatec.sunsights.commissioningapp.pojo.pvmodulespecification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lansatec.sunsights.commissioningapp.pojo.siteinspection.MpptSpecification;

import java.util.List;

public class Inverter {

    @SerializedName("inverterFwVersion")
    @Expose
    private String inverterFwVersion;
    @SerializedName("assetsTypeName")
    @Expose
    private String assetsTypeName;
    @SerializedName("manufacturerName")
    @Expose
    private String manufacturerName;
    @SerializedName("inverterMac")
    @Expose
    private String inverterMac;
    @SerializedName("assetsSerialNumber")
    @Expose
    private String assetsSerialNumber;
    /**
     * Capacity is kept as text here but as a double in PvModuleSpecification. Gson reads a JSON
     * number such as 5.5 into this field as the string "5.5", so callers must parse it before any
     * arithmetic.
     */
    @SerializedName("assetsCapacity")
    @Expose
    private String assetsCapacity;
    /**
     * This is a primitive int, so when the key is absent from the JSON it stays 0 and can't be
     * told apart from a real 0. The same holds for manufacturerId.
     */
    @SerializedName("assetsType")
    @Expose
    private int assetsType;
    @SerializedName("manufacturerId")
    @Expose
    private int manufacturerId;
    /**
     * Stays null when the JSON has no "mpptSpecifications" key, so callers must check for null
     * before they iterate.
     */
    @SerializedName("mpptSpecifications")
    @Expose
    private List<MpptSpecification> mpptSpecifications = null;
    /**
     * A flat module list held apart from the per-MPPT lists. It is null when the key is absent.
     */
    @SerializedName("pvModuleSpecifications")
    @Expose
    private List<PvModuleSpecification> pvModuleSpecifications = null;

    /**
     * Returns the stored list itself, not a copy, so changes made through it alter this inverter.
     */
    public List<MpptSpecification> getMpptSpecifications() {
        return mpptSpecifications;
    }

    public void setMpptSpecifications(List<MpptSpecification> mpptSpecifications) {
        this.mpptSpecifications = mpptSpecifications;
    }

    public String getInverterFwVersion() {
        return inverterFwVersion;
    }

    /**
     * The parameter is named fwVersion, but it is written to inverterFwVersion, which Gson reads
     * and writes under the key "inverterFwVersion".
     */
    public void setInverterFwVersion(String fwVersion) {
        this.inverterFwVersion = fwVersion;
    }

    public String getAssetsTypeName() {
        return assetsTypeName;
    }

    public void setAssetsTypeName(String assetsTypeName) {
        this.assetsTypeName = assetsTypeName;
    }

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

    public String getAssetsSerialNumber() {
        return assetsSerialNumber;
    }

    public void setAssetsSerialNumber(String assetsSerialNumber) {
        this.assetsSerialNumber = assetsSerialNumber;
    }

    public String getAssetsCapacity() {
        return assetsCapacity;
    }

    public void setAssetsCapacity(String assetsCapacity) {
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

    public List<PvModuleSpecification> getPvModuleSpecifications() {
        return pvModuleSpecifications;
    }

    public void setPvModuleSpecifications(List<PvModuleSpecification> pvModuleSpecifications) {
        this.pvModuleSpecifications = pvModuleSpecifications;
    }

}
