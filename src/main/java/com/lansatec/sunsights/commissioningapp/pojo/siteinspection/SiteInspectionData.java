/*
 * Holds one site inspection record as flat fields and converts to and from JSON with Gson. The
 * fields cover wiring, lightning arrester, earthing, mounting structure, inverter and PV module
 * readings, plus a list of AssetInformation entries and three error fields. Each field's JSON key
 * comes from its @SerializedName annotation, and Gson reads and writes the fields directly, so the
 * getters and setters play no part in the wire format. The accessors only copy values in and out,
 * with no checks, conversion or defaults, so any range, unit or consistency rule must be kept by
 * the code that fills or reads the object. No call order is needed, and instances share no state.
 */
package com.lansatec.sunsights.commissioningapp.pojo.siteinspection;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Mutable holder with only the implicit no-argument constructor, so Gson can create an instance
 * before filling it. A key missing from the JSON leaves its field at the Java default: 0, 0.0,
 * false or null. A missing yes/no answer therefore reads the same as a recorded false, and a
 * missing measurement reads the same as a measured zero.
 */
public class SiteInspectionData {

    /**
     * Stored as an int. When Gson reads a JSON number with a fractional part, such as 12.5, or one
     * outside the int range, it throws instead of truncating, so one bad site id fails parsing of
     * the whole record.
     */
    @SerializedName("siteId")
    @Expose
    private int siteId;
    /**
     * The unit appears only in the name and the JSON key, and nothing here converts it. A length
     * of 3.5 is kept as 3.5 whether the inspector meant metres or not, and negative values are
     * stored as given.
     */
    @SerializedName("phaseWireLengthInMeter")
    @Expose
    private double phaseWireLengthInMeter;
    @SerializedName("neutralWireLengthInMeter")
    @Expose
    private double neutralWireLengthInMeter;
    @SerializedName("earthingLengthInMeter")
    @Expose
    private double earthingLengthInMeter;
    /**
     * First of the wiring checklist flags. Each boolean is written under the key in its
     * annotation, which keeps the "is" prefix, while its Java accessors are named getIsX and
     * setIsX.
     */
    @SerializedName("isWiresRoutedInsideRPVCPipe")
    @Expose
    private boolean isWiresRoutedInsideRPVCPipe;
    /**
     * The JSON key and field say isPipesProperlyFixed, but the accessors are
     * getIsPipesProperlyFixedWithSeddle and setIsPipesProperlyFixedWithSeddle. Renaming either
     * side does not touch the other, and a search by accessor name will not find the key.
     */
    @SerializedName("isPipesProperlyFixed")
    @Expose
    private boolean isPipesProperlyFixed;
    @SerializedName("isACDBMountedProperly")
    @Expose
    private boolean isACDBMountedProperly;
    /**
     * Stored and serialized exactly like the other flags. Nothing in this class decides whether
     * true counts as a pass or a fail, so any scoring over these flags must treat this one by its
     * own meaning.
     */
    @SerializedName("isVisibleWireJointsWithoutInsulation")
    @Expose
    private boolean isVisibleWireJointsWithoutInsulation;
    @SerializedName("isWarningMarkingProvidedOnACDB")
    @Expose
    private boolean isWarningMarkingProvidedOnACDB;
    @SerializedName("isSPDInstalledInsideACDB")
    @Expose
    private boolean isSPDInstalledInsideACDB;
    @SerializedName("isACDBProtectedFromDirectSunlight")
    @Expose
    private boolean isACDBProtectedFromDirectSunlight;
    @SerializedName("isOpenWiresRoutedInsideFlexiblePipeNearACDB")
    @Expose
    private boolean isOpenWiresRoutedInsideFlexiblePipeNearACDB;
    /**
     * Free-text remark for the wiring section. It is null when the key is absent or the setter was
     * never called, so readers that print or trim it must allow for null.
     */
    @SerializedName("wiringSpecificationsComments")
    @Expose
    private String wiringSpecificationsComments;
    /**
     * The field and JSON key spell this one way, and the accessors
     * getIsLighteningArrestorInstalled and setIsLighteningArrestorInstalled spell it another. The
     * key sent over the wire is the annotation value, not the accessor name.
     */
    @SerializedName("isLightningArresterInstalled")
    @Expose
    private boolean isLightningArresterInstalled;
    /**
     * The La length, size and distance values are independent doubles. No rule here ties them to
     * isLightningArresterInstalled, so they may hold non-zero values while that flag is false, or
     * stay 0.0 while it is true.
     */
    @SerializedName("laLengthInMeter")
    @Expose
    private double laLengthInMeter;
    @SerializedName("laSizeInSqMM")
    @Expose
    private double laSizeInSqMM;
    /**
     * Unit in the name is metres. No conversion or range check is applied.
     */
    @SerializedName("distanceOfLaFromMountedStructureInMeter")
    @Expose
    private double distanceOfLaFromMountedStructureInMeter;
    /**
     * Single earthing cable size and length used in the lightning protection section. These are
     * separate from the AC and DC earthing cable pairs further down, and nothing keeps the sets in
     * agreement.
     */
    @SerializedName("earthingCableSizeOfInSqMM")
    @Expose
    private double earthingCableSizeOfInSqMM;
    @SerializedName("earthingCableLengthInMeter")
    @Expose
    private double earthingCableLengthInMeter;
    @SerializedName("isSeparateEarthingForLaProvided")
    @Expose
    private boolean isSeparateEarthingForLaProvided;
    @SerializedName("isLaProperlyMountedOnGround")
    @Expose
    private boolean isLaProperlyMountedOnGround;
    /**
     * The field name spells the word differently from the JSON key. Gson uses the annotation value
     * lightningProtectionComments, and the accessors use a third spelling,
     * getLightingProtectionComments and setLightingProtectionComments. A change to any one of
     * these three names leaves the other two as they are.
     */
    @SerializedName("lightningProtectionComments")
    @Expose
    private String lighteningProtectionComments;
    /**
     * First of the earthing section flags. Like every boolean here, it defaults to false when the
     * key is absent.
     */
    @SerializedName("isEarthingToArrayStructureProvided")
    @Expose
    private boolean isEarthingToArrayStructureProvided;
    @SerializedName("isEarthingToInverterProvided")
    @Expose
    private boolean isEarthingToInverterProvided;
    @SerializedName("isEarthingToLaProvided")
    @Expose
    private boolean isEarthingToLaProvided;
    /**
     * Counts are plain ints with no lower bound, so a negative count passes through unchanged.
     * Nothing checks the electrode count against the pit count; for example, 3 electrodes with 2
     * pits is stored as given.
     */
    @SerializedName("numberOfEarthingElectrodes")
    @Expose
    private int numberOfEarthingElectrodes;
    @SerializedName("numberOfEarthingPits")
    @Expose
    private int numberOfEarthingPits;
    /**
     * Single flag covering AC, DC and La pits together. Finer detail lives only in the separate AC
     * and DC cable fields below.
     */
    @SerializedName("isSeparateEarthPitsForAcDcandLaProvided")
    @Expose
    private boolean isSeparateEarthPitsForAcDcandLaProvided;
    /**
     * The AC and DC earthing lengths and sizes come as two independent pairs. Setting one side
     * never changes the other, and both stay 0.0 if their keys are absent.
     */
    @SerializedName("acEarthingCableLengthInMeter")
    @Expose
    private double acEarthingCableLengthInMeter;
    @SerializedName("dcEarthingCableLengthInMeter")
    @Expose
    private double dcEarthingCableLengthInMeter;
    @SerializedName("acEarthingCableSizeInSqMM")
    @Expose
    private double acEarthingCableSizeInSqMM;
    @SerializedName("dcEarthingCableSizeInSqMM")
    @Expose
    private double dcEarthingCableSizeInSqMM;
    /**
     * Unit in the name is metres, unlike the structure measurements below, which are in
     * millimetres.
     */
    @SerializedName("earthElectrodeSizeInMeter")
    @Expose
    private double earthElectrodeSizeInMeter;
    /**
     * Earth pit checklist flags. They default to false when not sent.
     */
    @SerializedName("isEarthPitProperlyCoveredWithChemicalCompound")
    @Expose
    private boolean isEarthPitProperlyCoveredWithChemicalCompound;
    @SerializedName("isEarthWireProperlyConnectedWithElectrodes")
    @Expose
    private boolean isEarthWireProperlyConnectedWithElectrodes;
    /**
     * Free-text remark for the earthing section. It is null when absent.
     */
    @SerializedName("earthingProtectionComments")
    @Expose
    private String earthingProtectionComments;
    /**
     * Unit in the name is microns. It is kept as a raw double with no rounding.
     */
    @SerializedName("zincCoatingMaterialUsedInMicron")
    @Expose
    private double zincCoatingMaterialUsedInMicron;
    /**
     * Structure dimensions are in millimetres, while lengths elsewhere in this object are in
     * metres. A 2.5 m height belongs here as 2500.0, and mixing the two scales goes unnoticed
     * because no field checks its range.
     */
    @SerializedName("structureHeightInMM")
    @Expose
    private double structureHeightInMM;
    @SerializedName("structureWidthInMM")
    @Expose
    private double structureWidthInMM;
    @SerializedName("structureDepthInMM")
    @Expose
    private double structureDepthInMM;
    /**
     * Material thickness, also in millimetres.
     */
    @SerializedName("thicknessOfStructureMaterialInMM")
    @Expose
    private double thicknessOfStructureMaterialInMM;
    /**
     * Structure checklist flags. Each is independent of the numeric dimensions above.
     */
    @SerializedName("isStructureStrongToWithstandNormalWindSpeed")
    @Expose
    private boolean isStructureStrongToWithstandNormalWindSpeed;
    /**
     * Free text rather than a fixed set of choices. Any string, including an empty one or null, is
     * accepted.
     */
    @SerializedName("materialOfNuts")
    @Expose
    private String materialOfNuts;
    @SerializedName("isStructureEarthingProvided")
    @Expose
    private boolean isStructureEarthingProvided;
    @SerializedName("isStructureCapableToBearPanelWeight")
    @Expose
    private boolean isStructureCapableToBearPanelWeight;
    /**
     * The key and accessors keep the lowercase "structure" inside the name exactly as written. The
     * JSON key must match that case for Gson to fill the field.
     */
    @SerializedName("isGroutingTostructureProvided")
    @Expose
    private boolean isGroutingTostructureProvided;
    @SerializedName("isStructureAffectedByShadow")
    @Expose
    private boolean isStructureAffectedByShadow;
    /**
     * Free-text remark for the structure section. It is null when absent.
     */
    @SerializedName("structureSpecificationComments")
    @Expose
    private String structureSpecificationComments;
    /**
     * No unit appears in the name, and nothing compares this value with totalPVCapacity. Any ratio
     * check between the two has to be done by callers.
     */
    @SerializedName("totalInverterCapacity")
    @Expose
    private double totalInverterCapacity;
    /**
     * Inverter checklist flags. isMpptConnectorsConnected and isMpptConnectorsConnectedWithPanel
     * are separate keys and are never derived from each other.
     */
    @SerializedName("isMpptConnectorsConnected")
    @Expose
    private boolean isMpptConnectorsConnected;
    @SerializedName("isInverterMounted")
    @Expose
    private boolean isInverterMounted;
    @SerializedName("isMarkingAvailable")
    @Expose
    private boolean isMarkingAvailable;
    @SerializedName("isAcConnectorConnected")
    @Expose
    private boolean isAcConnectorConnected;
    @SerializedName("isIndicationLedWorking")
    @Expose
    private boolean isIndicationLedWorking;
    @SerializedName("isMpptConnectorsConnectedWithPanel")
    @Expose
    private boolean isMpptConnectorsConnectedWithPanel;
    /**
     * Unlike most flags in this section, the name reads as a finding. As with the other flags, the
     * code only stores it.
     */
    @SerializedName("isUnsafeConnectionObserved")
    @Expose
    private boolean isUnsafeConnectionObserved;
    /**
     * Free-text remark for the inverter section. It is null when absent.
     */
    @SerializedName("inverterSpecificationComments")
    @Expose
    private String inverterSpecificationComments;
    /**
     * Capacity value stored as given. It is not checked against the inverter capacity.
     */
    @SerializedName("totalPVCapacity")
    @Expose
    private double totalPVCapacity;
    @SerializedName("isMc4ConnectorsConnected")
    @Expose
    private boolean isMc4ConnectorsConnected;
    /**
     * A plain double with no unit in its name and no range check, so out-of-range angles are
     * stored unchanged.
     */
    @SerializedName("tiltAngle")
    @Expose
    private double tiltAngle;
    @SerializedName("isPVModuleMounted")
    @Expose
    private boolean isPVModuleMounted;
    /**
     * Free-text remark for the PV module section. It is null when absent.
     */
    @SerializedName("pvModuleComments")
    @Expose
    private String pvModuleComments;
    /**
     * The explicit null matches the default, and Gson's no-argument construction keeps it when the
     * key is missing. getAssetInformation can therefore return null rather than an empty list, and
     * callers must check before iterating.
     */
    @SerializedName("assetInformation")
    @Expose
    private List<AssetInformation> assetInformation = null;

    /**
     * Error fields sit alongside the inspection data in the same JSON object. A payload can carry
     * both readings and error values at once, and this class does not make them exclusive.
     */
    @SerializedName("errorData")
    @Expose
    private boolean errorData;

    /**
     * Numeric and text error fields are kept separately. No code here derives one from the other
     * or keeps them consistent.
     */
    @SerializedName("errorCodeEnumsValue")
    @Expose
    private int errorCodeEnumsValue;

    /**
     * The accessor is declared above its field, which Java allows. The field it reads is declared
     * just below.
     */
    public String getErrorCodeEnums() {
        return errorCodeEnums;
    }

    public void setErrorCodeEnums(String errorCodeEnums) {
        this.errorCodeEnums = errorCodeEnums;
    }

    /**
     * Text form of the error code. It is null when absent.
     */
    @SerializedName("errorCodeEnums")
    @Expose
    private String errorCodeEnums;

    public int getErrorCodeEnumsValue() {
        return errorCodeEnumsValue;
    }

    public void setErrorCodeEnumsValue(int errorCodeEnumsValue) {
        this.errorCodeEnumsValue = errorCodeEnumsValue;
    }

    /**
     * Uses the isX accessor form, while every inspection flag in this class uses getIsX. Tools
     * that discover boolean properties by naming convention will report them under different
     * property names.
     */
    public boolean isErrorData() {
        return errorData;
    }

    public void setErrorData(boolean errorData) {
        this.errorData = errorData;
    }

    /**
     * Returns 0 when the JSON had no siteId key, which callers cannot tell apart from a real id of
     * 0.
     */
    public int getSiteId() {
        return siteId;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public double getPhaseWireLengthInMeter() {
        return phaseWireLengthInMeter;
    }

    public void setPhaseWireLengthInMeter(double phaseWireLengthInMeter) {
        this.phaseWireLengthInMeter = phaseWireLengthInMeter;
    }

    public double getNeutralWireLengthInMeter() {
        return neutralWireLengthInMeter;
    }

    public void setNeutralWireLengthInMeter(double neutralWireLengthInMeter) {
        this.neutralWireLengthInMeter = neutralWireLengthInMeter;
    }

    public double getEarthingLengthInMeter() {
        return earthingLengthInMeter;
    }

    public void setEarthingLengthInMeter(double earthingLengthInMeter) {
        this.earthingLengthInMeter = earthingLengthInMeter;
    }

    public boolean getIsWiresRoutedInsideRPVCPipe() {
        return isWiresRoutedInsideRPVCPipe;
    }

    public void setIsWiresRoutedInsideRPVCPipe(boolean isWiresRoutedInsideRPVCPipe) {
        this.isWiresRoutedInsideRPVCPipe = isWiresRoutedInsideRPVCPipe;
    }

    /**
     * Reads isPipesProperlyFixed despite the longer accessor name.
     */
    public boolean getIsPipesProperlyFixedWithSeddle() {
        return isPipesProperlyFixed;
    }

    /**
     * Writes the same isPipesProperlyFixed field, which is sent under that key.
     */
    public void setIsPipesProperlyFixedWithSeddle(boolean isPipesProperlyFixed) {
        this.isPipesProperlyFixed = isPipesProperlyFixed;
    }

    public boolean getIsACDBMountedProperly() {
        return isACDBMountedProperly;
    }

    public void setIsACDBMountedProperly(boolean isACDBMountedProperly) {
        this.isACDBMountedProperly = isACDBMountedProperly;
    }

    public boolean getIsVisibleWireJointsWithoutInsulation() {
        return isVisibleWireJointsWithoutInsulation;
    }

    public void setIsVisibleWireJointsWithoutInsulation(boolean isVisibleWireJointsWithoutInsulation) {
        this.isVisibleWireJointsWithoutInsulation = isVisibleWireJointsWithoutInsulation;
    }

    public boolean getIsWarningMarkingProvidedOnACDB() {
        return isWarningMarkingProvidedOnACDB;
    }

    public void setIsWarningMarkingProvidedOnACDB(boolean isWarningMarkingProvidedOnACDB) {
        this.isWarningMarkingProvidedOnACDB = isWarningMarkingProvidedOnACDB;
    }

    public boolean getIsSPDInstalledInsideACDB() {
        return isSPDInstalledInsideACDB;
    }

    public void setIsSPDInstalledInsideACDB(boolean isSPDInstalledInsideACDB) {
        this.isSPDInstalledInsideACDB = isSPDInstalledInsideACDB;
    }

    public boolean getIsACDBProtectedFromDirectSunlight() {
        return isACDBProtectedFromDirectSunlight;
    }

    public void setIsACDBProtectedFromDirectSunlight(boolean isACDBProtectedFromDirectSunlight) {
        this.isACDBProtectedFromDirectSunlight = isACDBProtectedFromDirectSunlight;
    }

    public boolean getIsOpenWiresRoutedInsideFlexiblePipeNearACDB() {
        return isOpenWiresRoutedInsideFlexiblePipeNearACDB;
    }

    public void setIsOpenWiresRoutedInsideFlexiblePipeNearACDB(boolean isOpenWiresRoutedInsideFlexiblePipeNearACDB) {
        this.isOpenWiresRoutedInsideFlexiblePipeNearACDB = isOpenWiresRoutedInsideFlexiblePipeNearACDB;
    }

    public String getWiringSpecificationsComments() {
        return wiringSpecificationsComments;
    }

    public void setWiringSpecificationsComments(String wiringSpecificationsComments) {
        this.wiringSpecificationsComments = wiringSpecificationsComments;
    }

    /**
     * Reads the isLightningArresterInstalled field. The accessor spelling differs from both the
     * field and the key.
     */
    public boolean getIsLighteningArrestorInstalled() {
        return isLightningArresterInstalled;
    }

    /**
     * Writes isLightningArresterInstalled, which Gson sends under that key, not under the spelling
     * of this method.
     */
    public void setIsLighteningArrestorInstalled(boolean isLightningArresterInstalled) {
        this.isLightningArresterInstalled = isLightningArresterInstalled;
    }

    public double getLaLengthInMeter() {
        return laLengthInMeter;
    }

    public void setLaLengthInMeter(double laLengthInMeter) {
        this.laLengthInMeter = laLengthInMeter;
    }

    public double getLaSizeInSqMM() {
        return laSizeInSqMM;
    }

    public void setLaSizeInSqMM(double laSizeInSqMM) {
        this.laSizeInSqMM = laSizeInSqMM;
    }

    public double getDistanceOfLaFromMountedStructureInMeter() {
        return distanceOfLaFromMountedStructureInMeter;
    }

    public void setDistanceOfLaFromMountedStructureInMeter(double distanceOfLaFromMountedStructureInMeter) {
        this.distanceOfLaFromMountedStructureInMeter = distanceOfLaFromMountedStructureInMeter;
    }

    public double getEarthingCableSizeOfInSqMM() {
        return earthingCableSizeOfInSqMM;
    }

    public void setEarthingCableSizeOfInSqMM(double earthingCableSizeOfInSqMM) {
        this.earthingCableSizeOfInSqMM = earthingCableSizeOfInSqMM;
    }

    public double getEarthingCableLengthInMeter() {
        return earthingCableLengthInMeter;
    }

    public void setEarthingCableLengthInMeter(double earthingCableLengthInMeter) {
        this.earthingCableLengthInMeter = earthingCableLengthInMeter;
    }

    public boolean getIsSeparateEarthingForLaProvided() {
        return isSeparateEarthingForLaProvided;
    }

    public void setIsSeparateEarthingForLaProvided(boolean isSeparateEarthingForLaProvided) {
        this.isSeparateEarthingForLaProvided = isSeparateEarthingForLaProvided;
    }

    public boolean getIsLaProperlyMountedOnGround() {
        return isLaProperlyMountedOnGround;
    }

    public void setIsLaProperlyMountedOnGround(boolean isLaProperlyMountedOnGround) {
        this.isLaProperlyMountedOnGround = isLaProperlyMountedOnGround;
    }

    /**
     * Reads the field serialized as lightningProtectionComments.
     */
    public String getLightingProtectionComments() {
        return lighteningProtectionComments;
    }

    /**
     * Stores the text in the field serialized as lightningProtectionComments. A null argument is
     * stored as null.
     */
    public void setLightingProtectionComments(String lighteningProtectionComments) {
        this.lighteningProtectionComments = lighteningProtectionComments;
    }

    public boolean getIsEarthingToArrayStructureProvided() {
        return isEarthingToArrayStructureProvided;
    }

    public void setIsEarthingToArrayStructureProvided(boolean isEarthingToArrayStructureProvided) {
        this.isEarthingToArrayStructureProvided = isEarthingToArrayStructureProvided;
    }

    public boolean getIsEarthingToInverterProvided() {
        return isEarthingToInverterProvided;
    }

    public void setIsEarthingToInverterProvided(boolean isEarthingToInverterProvided) {
        this.isEarthingToInverterProvided = isEarthingToInverterProvided;
    }

    public boolean getIsEarthingToLaProvided() {
        return isEarthingToLaProvided;
    }

    public void setIsEarthingToLaProvided(boolean isEarthingToLaProvided) {
        this.isEarthingToLaProvided = isEarthingToLaProvided;
    }

    /**
     * Returns the raw count, which may be 0 because the key was absent.
     */
    public int getNumberOfEarthingElectrodes() {
        return numberOfEarthingElectrodes;
    }

    public void setNumberOfEarthingElectrodes(int numberOfEarthingElectrodes) {
        this.numberOfEarthingElectrodes = numberOfEarthingElectrodes;
    }

    public int getNumberOfEarthingPits() {
        return numberOfEarthingPits;
    }

    public void setNumberOfEarthingPits(int numberOfEarthingPits) {
        this.numberOfEarthingPits = numberOfEarthingPits;
    }

    public boolean getIsSeparateEarthPitsForAcDcandLaProvided() {
        return isSeparateEarthPitsForAcDcandLaProvided;
    }

    public void setIsSeparateEarthPitsForAcDcandLaProvided(boolean isSeparateEarthPitsForAcDcandLaProvided) {
        this.isSeparateEarthPitsForAcDcandLaProvided = isSeparateEarthPitsForAcDcandLaProvided;
    }

    public double getAcEarthingCableLengthInMeter() {
        return acEarthingCableLengthInMeter;
    }

    public void setAcEarthingCableLengthInMeter(double acEarthingCableLengthInMeter) {
        this.acEarthingCableLengthInMeter = acEarthingCableLengthInMeter;
    }

    public double getDcEarthingCableLengthInMeter() {
        return dcEarthingCableLengthInMeter;
    }

    public void setDcEarthingCableLengthInMeter(double dcEarthingCableLengthInMeter) {
        this.dcEarthingCableLengthInMeter = dcEarthingCableLengthInMeter;
    }

    public double getAcEarthingCableSizeInSqMM() {
        return acEarthingCableSizeInSqMM;
    }

    public void setAcEarthingCableSizeInSqMM(double acEarthingCableSizeInSqMM) {
        this.acEarthingCableSizeInSqMM = acEarthingCableSizeInSqMM;
    }

    public double getDcEarthingCableSizeInSqMM() {
        return dcEarthingCableSizeInSqMM;
    }

    public void setDcEarthingCableSizeInSqMM(double dcEarthingCableSizeInSqMM) {
        this.dcEarthingCableSizeInSqMM = dcEarthingCableSizeInSqMM;
    }

    public double getEarthElectrodeSizeInMeter() {
        return earthElectrodeSizeInMeter;
    }

    public void setEarthElectrodeSizeInMeter(double earthElectrodeSizeInMeter) {
        this.earthElectrodeSizeInMeter = earthElectrodeSizeInMeter;
    }

    public boolean getIsEarthPitProperlyCoveredWithChemicalCompound() {
        return isEarthPitProperlyCoveredWithChemicalCompound;
    }

    public void setIsEarthPitProperlyCoveredWithChemicalCompound(boolean isEarthPitProperlyCoveredWithChemicalCompound) {
        this.isEarthPitProperlyCoveredWithChemicalCompound = isEarthPitProperlyCoveredWithChemicalCompound;
    }

    public boolean getIsEarthWireProperlyConnectedWithElectrodes() {
        return isEarthWireProperlyConnectedWithElectrodes;
    }

    public void setIsEarthWireProperlyConnectedWithElectrodes(boolean isEarthWireProperlyConnectedWithElectrodes) {
        this.isEarthWireProperlyConnectedWithElectrodes = isEarthWireProperlyConnectedWithElectrodes;
    }

    public String getEarthingProtectionComments() {
        return earthingProtectionComments;
    }

    public void setEarthingProtectionComments(String earthingProtectionComments) {
        this.earthingProtectionComments = earthingProtectionComments;
    }

    public double getZincCoatingMaterialUsedInMicron() {
        return zincCoatingMaterialUsedInMicron;
    }

    public void setZincCoatingMaterialUsedInMicron(double zincCoatingMaterialUsedInMicron) {
        this.zincCoatingMaterialUsedInMicron = zincCoatingMaterialUsedInMicron;
    }

    /**
     * Returns millimetres. Divide by 1000 before comparing with the metre-based lengths in this
     * object.
     */
    public double getStructureHeightInMM() {
        return structureHeightInMM;
    }

    public void setStructureHeightInMM(double structureHeightInMM) {
        this.structureHeightInMM = structureHeightInMM;
    }

    public double getStructureWidthInMM() {
        return structureWidthInMM;
    }

    public void setStructureWidthInMM(double structureWidthInMM) {
        this.structureWidthInMM = structureWidthInMM;
    }

    public double getStructureDepthInMM() {
        return structureDepthInMM;
    }

    public void setStructureDepthInMM(double structureDepthInMM) {
        this.structureDepthInMM = structureDepthInMM;
    }

    public double getThicknessOfStructureMaterialInMM() {
        return thicknessOfStructureMaterialInMM;
    }

    public void setThicknessOfStructureMaterialInMM(double thicknessOfStructureMaterialInMM) {
        this.thicknessOfStructureMaterialInMM = thicknessOfStructureMaterialInMM;
    }

    public boolean getIsStructureStrongToWithstandNormalWindSpeed() {
        return isStructureStrongToWithstandNormalWindSpeed;
    }

    public void setIsStructureStrongToWithstandNormalWindSpeed(boolean isStructureStrongToWithstandNormalWindSpeed) {
        this.isStructureStrongToWithstandNormalWindSpeed = isStructureStrongToWithstandNormalWindSpeed;
    }

    public String getMaterialOfNuts() {
        return materialOfNuts;
    }

    public void setMaterialOfNuts(String materialOfNuts) {
        this.materialOfNuts = materialOfNuts;
    }

    public boolean getIsStructureEarthingProvided() {
        return isStructureEarthingProvided;
    }

    public void setIsStructureEarthingProvided(boolean isStructureEarthingProvided) {
        this.isStructureEarthingProvided = isStructureEarthingProvided;
    }

    public boolean getIsStructureCapableToBearPanelWeight() {
        return isStructureCapableToBearPanelWeight;
    }

    public void setIsStructureCapableToBearPanelWeight(boolean isStructureCapableToBearPanelWeight) {
        this.isStructureCapableToBearPanelWeight = isStructureCapableToBearPanelWeight;
    }

    public boolean getIsGroutingTostructureProvided() {
        return isGroutingTostructureProvided;
    }

    public void setIsGroutingTostructureProvided(boolean isGroutingTostructureProvided) {
        this.isGroutingTostructureProvided = isGroutingTostructureProvided;
    }

    public boolean getIsStructureAffectedByShadow() {
        return isStructureAffectedByShadow;
    }

    public void setIsStructureAffectedByShadow(boolean isStructureAffectedByShadow) {
        this.isStructureAffectedByShadow = isStructureAffectedByShadow;
    }

    public String getStructureSpecificationComments() {
        return structureSpecificationComments;
    }

    public void setStructureSpecificationComments(String structureSpecificationComments) {
        this.structureSpecificationComments = structureSpecificationComments;
    }

    /**
     * Returns the stored value with no unit attached. Compare it with getTotalPVCapacity only if
     * both are known to share a unit.
     */
    public double getTotalInverterCapacity() {
        return totalInverterCapacity;
    }

    public void setTotalInverterCapacity(double totalInverterCapacity) {
        this.totalInverterCapacity = totalInverterCapacity;
    }

    public boolean getIsMpptConnectorsConnected() {
        return isMpptConnectorsConnected;
    }

    public void setIsMpptConnectorsConnected(boolean isMpptConnectorsConnected) {
        this.isMpptConnectorsConnected = isMpptConnectorsConnected;
    }

    public boolean getIsInverterMounted() {
        return isInverterMounted;
    }

    public void setIsInverterMounted(boolean isInverterMounted) {
        this.isInverterMounted = isInverterMounted;
    }

    public boolean getIsMarkingAvailable() {
        return isMarkingAvailable;
    }

    public void setIsMarkingAvailable(boolean isMarkingAvailable) {
        this.isMarkingAvailable = isMarkingAvailable;
    }

    public boolean getIsAcConnectorConnected() {
        return isAcConnectorConnected;
    }

    public void setIsAcConnectorConnected(boolean isAcConnectorConnected) {
        this.isAcConnectorConnected = isAcConnectorConnected;
    }

    public boolean getIsIndicationLedWorking() {
        return isIndicationLedWorking;
    }

    public void setIsIndicationLedWorking(boolean isIndicationLedWorking) {
        this.isIndicationLedWorking = isIndicationLedWorking;
    }

    public boolean getIsMpptConnectorsConnectedWithPanel() {
        return isMpptConnectorsConnectedWithPanel;
    }

    public void setIsMpptConnectorsConnectedWithPanel(boolean isMpptConnectorsConnectedWithPanel) {
        this.isMpptConnectorsConnectedWithPanel = isMpptConnectorsConnectedWithPanel;
    }

    public boolean getIsUnsafeConnectionObserved() {
        return isUnsafeConnectionObserved;
    }

    public void setIsUnsafeConnectionObserved(boolean isUnsafeConnectionObserved) {
        this.isUnsafeConnectionObserved = isUnsafeConnectionObserved;
    }

    public String getInverterSpecificationComments() {
        return inverterSpecificationComments;
    }

    public void setInverterSpecificationComments(String inverterSpecificationComments) {
        this.inverterSpecificationComments = inverterSpecificationComments;
    }

    public double getTotalPVCapacity() {
        return totalPVCapacity;
    }

    public void setTotalPVCapacity(double totalPVCapacity) {
        this.totalPVCapacity = totalPVCapacity;
    }

    public boolean getIsMc4ConnectorsConnected() {
        return isMc4ConnectorsConnected;
    }

    public void setIsMc4ConnectorsConnected(boolean isMc4ConnectorsConnected) {
        this.isMc4ConnectorsConnected = isMc4ConnectorsConnected;
    }

    /**
     * Returns the angle exactly as stored, with no normalisation to any range.
     */
    public double getTiltAngle() {
        return tiltAngle;
    }

    public void setTiltAngle(double tiltAngle) {
        this.tiltAngle = tiltAngle;
    }

    public boolean getIsPVModuleMounted() {
        return isPVModuleMounted;
    }

    public void setIsPVModuleMounted(boolean isPVModuleMounted) {
        this.isPVModuleMounted = isPVModuleMounted;
    }

    public String getPvModuleComments() {
        return pvModuleComments;
    }

    public void setPvModuleComments(String pvModuleComments) {
        this.pvModuleComments = pvModuleComments;
    }

    /**
     * Returns the stored list reference itself, not a copy, so changes a caller makes to it show
     * up in this object and in its next serialization. It may also return null.
     */
    public List<AssetInformation> getAssetInformation() {
        return assetInformation;
    }

    /**
     * Keeps the caller's list reference without copying. Later changes the caller makes to that
     * list change this object, and passing null makes the getter return null again.
     */
    public void setAssetInformation(List<AssetInformation> assetInformation) {
        this.assetInformation = assetInformation;
    }

}
