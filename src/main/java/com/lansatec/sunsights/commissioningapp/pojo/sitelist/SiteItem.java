/*
 * Holds one site record as the server's site-list JSON sends it, and lets that record travel
 * between Android components as a Parcelable. Gson fills the fields by their serialized names. The
 * Parcel constructor and writeToParcel must read and write the same fields in the same order,
 * because a Parcel stores values by position only. The gateway list is sent behind a presence
 * byte, so null and empty lists stay distinct after a round trip.
 */
package com.lansatec.sunsights.commissioningapp.pojo.sitelist;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SiteItem implements Parcelable {


    @SerializedName("siteId")
    @Expose
    private int siteId;
    @SerializedName("ownerName")
    @Expose
    private String ownerName;
    @SerializedName("siteName")
    @Expose
    private String siteName;
    @SerializedName("address")
    @Expose
    private String address;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("pinCode")
    @Expose
    private String pinCode;
    @SerializedName("area")
    @Expose
    private int area;
    @SerializedName("installationCapacity")
    @Expose
    private double installationCapacity;
    @SerializedName("currentInstallation")
    @Expose
    private double currentInstallation;
    @SerializedName("installationDate")
    @Expose
    private int installationDate;
    @SerializedName("investment")
    @Expose
    private int investment;
    @SerializedName("latitude")
    @Expose
    private double latitude;
    @SerializedName("longitude")
    @Expose
    private double longitude;
    @SerializedName("timeOffset")
    @Expose
    private int timeOffset;
    @SerializedName("siteInstallationType")
    @Expose
    private int siteInstallationType;
    /**
     * Stays null if the JSON has no gateways key, and the parcel code keeps that null rather than
     * turning it into an empty list.
     */
    @SerializedName("gateways")
    @Expose
    private ArrayList<Gateway> gateways;

    @SerializedName("userFeedbackExists")
    @Expose
    private boolean userFeedbackExists;

    @SerializedName("siteApproved")
    @Expose
    private boolean siteApproved;

    @SerializedName("siteInspectionEnable")
    @Expose
    private boolean siteInspectionEnable;


    @SerializedName(value="applicationNumber")
    @Expose
    private String applicationNumber;


    @SerializedName("userContactNo")
    @Expose
    private String userContactNo;

    public boolean getSiteInspectionEnable() {
        return siteInspectionEnable;
    }

    public void setSiteInspectionEnable(boolean siteInspectionEnable) {
        this.siteInspectionEnable = siteInspectionEnable;
    }

    public String getUserContactNo() {
        return userContactNo;
    }

    public void setUserContactNo(String userContactNo) {
        this.userContactNo = userContactNo;
    }

    public String getApplicationNumber() {
        return applicationNumber;
    }

    public void setApplicationNumber(String applicationNumber) {
        this.applicationNumber = applicationNumber;
    }

    /**
     * Leaves every field at its Java default: zero, false or null. Values come later from the
     * setters or from Gson.
     */
    public SiteItem() {
    }

    /**
     * Reads back exactly what writeToParcel wrote, in the same sequence. If a field is added or
     * moved on only one side, every later read is shifted and gets the wrong value.
     */
    protected SiteItem(Parcel in) {
        siteId = in.readInt();
        ownerName = in.readString();
        siteName = in.readString();
        address = in.readString();
        city = in.readString();
        pinCode = in.readString();
        area = in.readInt();
        installationCapacity = in.readDouble();
        currentInstallation = in.readDouble();
        installationDate = in.readInt();
        investment = in.readInt();
        latitude = in.readDouble();
        longitude = in.readDouble();
        timeOffset = in.readInt();
        siteInstallationType = in.readInt();
        // The presence byte decides null versus a list. Only 0x01 rebuilds a list, so an empty
        // list written as 0x01 with no entries returns empty, not null.
        if (in.readByte() == 0x01) {
            gateways = new ArrayList<>();
            // Gateway's class loader lets readList create Gateway entries from the parcel data.
            in.readList(gateways, Gateway.class.getClassLoader());
        } else {
            gateways = null;
        }
        // Each boolean takes one byte, and any nonzero byte reads as true.
        userFeedbackExists = in.readByte() != 0x00;
        siteApproved = in.readByte() != 0x00;
        siteInspectionEnable = in.readByte() != 0x00;
        applicationNumber = in.readString();
        userContactNo = in.readString();
    }

    /**
     * The flags argument is ignored. The write order here is the contract the Parcel constructor
     * follows.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(siteId);
        dest.writeString(ownerName);
        dest.writeString(siteName);
        dest.writeString(address);
        dest.writeString(city);
        dest.writeString(pinCode);
        dest.writeInt(area);
        dest.writeDouble(installationCapacity);
        dest.writeDouble(currentInstallation);
        dest.writeInt(installationDate);
        dest.writeInt(investment);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(timeOffset);
        dest.writeInt(siteInstallationType);
        // Writes 0x00 alone for a null list, or 0x01 followed by the list, matching the check in
        // the constructor.
        if (gateways == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(gateways);
        }
        dest.writeByte((byte) (userFeedbackExists ? 0x01 : 0x00));
        dest.writeByte((byte) (siteApproved ? 0x01 : 0x00));
        dest.writeByte((byte) (siteInspectionEnable ? 0x01 : 0x00));
        dest.writeString(applicationNumber);
        dest.writeString(userContactNo);
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the written values are file descriptors.
        return 0;
    }

    /**
     * Android uses this to rebuild a SiteItem from a Parcel, and it uses newArray when it
     * unparcels typed arrays.
     */
    public static final Parcelable.Creator<SiteItem> CREATOR = new Parcelable.Creator<SiteItem>() {
        @Override
        public SiteItem createFromParcel(Parcel in) {
            return new SiteItem(in);
        }

        @Override
        public SiteItem[] newArray(int size) {
            return new SiteItem[size];
        }
    };

    public int getSiteId() {
        return siteId;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPinCode() {
        return pinCode;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public int getArea() {
        return area;
    }

    public void setArea(int area) {
        this.area = area;
    }

    public double getInstallationCapacity() {
        return installationCapacity;
    }

    /**
     * Takes an int and widens it to double, so 5 becomes 5.0. A fractional capacity can only
     * arrive through Gson or the parcel.
     */
    public void setInstallationCapacity(int installationCapacity) {
        this.installationCapacity = installationCapacity;
    }

    public double getCurrentInstallation() {
        return currentInstallation;
    }

    /**
     * Same int-to-double widening as setInstallationCapacity.
     */
    public void setCurrentInstallation(int currentInstallation) {
        this.currentInstallation = currentInstallation;
    }

    public int getInstallationDate() {
        return installationDate;
    }

    public void setInstallationDate(int installationDate) {
        this.installationDate = installationDate;
    }

    public int getInvestment() {
        return investment;
    }

    public void setInvestment(int investment) {
        this.investment = investment;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getTimeOffset() {
        return timeOffset;
    }

    public void setTimeOffset(int timeOffset) {
        this.timeOffset = timeOffset;
    }

    public int getSiteInstallationType() {
        return siteInstallationType;
    }

    public void setSiteInstallationType(int siteInstallationType) {
        this.siteInstallationType = siteInstallationType;
    }

    /**
     * Returns the stored list itself, so anything the caller changes in it changes this item too.
     */
    public ArrayList<Gateway> getGateways() {
        return gateways;
    }

    /**
     * Null is allowed here, and writeToParcel encodes it with the 0x00 presence byte.
     */
    public void setGateways(ArrayList<Gateway> gateways) {
        this.gateways = gateways;
    }

    public boolean getUserFeedbackExists() {
        return userFeedbackExists;
    }

    public void setUserFeedbackExists(boolean userFeedbackExists) {
        this.userFeedbackExists = userFeedbackExists;
    }

    public boolean getSiteApproved() {
        return siteApproved;
    }

    public void setSiteApproved(boolean siteApproved) {
        this.siteApproved = siteApproved;
    }

}
