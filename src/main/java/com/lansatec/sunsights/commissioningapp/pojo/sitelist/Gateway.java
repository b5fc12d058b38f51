/*
 * Holds a gateway from the site list. Gson fills it from JSON, and it is passed between Android
 * components as a Parcelable. The Parcel constructor reads values in exactly the order
 * writeToParcel writes them. That order differs from the field declaration order, so both methods
 * must change together. The networks and meters lists are written as a presence byte followed by
 * the list, which keeps null apart from empty. Each Network and Meter element then parcels itself
 * through its own CREATOR.
 */
package com.lansatec.sunsights.commissioningapp.pojo.sitelist;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Gateway implements Parcelable {

    @SerializedName("macId")
    @Expose
    private String macId;
    @SerializedName("networks")
    @Expose
    private List<Network> networks = null;
    @SerializedName("meters")
    @Expose
    private List<Meter> meters = null;
    @SerializedName("cloudId")
    @Expose
    private String cloudId;
    @SerializedName("gatewayCategory")
    @Expose
    private int gatewayCategory;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * Public and primitive, unlike the other fields. getActive and setActive box and unbox it, so
     * setActive(null) throws NullPointerException.
     */
    @SerializedName("active")
    @Expose
    public boolean active;
    @SerializedName("espType")
    @Expose
    private String espType;
    @SerializedName("espFwVersion")
    @Expose
    private String espFwVersion;
    @SerializedName("gatewayInterface")
    @Expose
    private String gatewayInterface;
    /**
     * A primitive int that reads as 0 when the key is absent.
     */
    @SerializedName("firmwareValidTill")
    @Expose
    private int firmwareValidTill;
    @SerializedName("firmwareAvailable")
    @Expose
    private boolean firmwareAvailable;

    public String getGatewayInterface() {
        return gatewayInterface;
    }

    public void setGatewayInterface(String gatewayInterface) {
        this.gatewayInterface = gatewayInterface;
    }

    public String getEspFwVersion() {
        return espFwVersion;
    }

    public void setEspFwVersion(String espFwVersion) {
        this.espFwVersion = espFwVersion;
    }

    public String getEspType() {
        return espType;
    }

    public void setEspType(String espType) {
        this.espType = espType;
    }

    /**
     * Returns the primitive field autoboxed as Boolean, so the result is never null.
     */
    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }
    /**
     * Reads in this order: cloudId, macId, name, the networks flag and list, the meters flag and
     * list, gatewayCategory, firmwareValidTill, gatewayInterface, espFwVersion, espType, active,
     * then firmwareAvailable. Any mismatch with writeToParcel shifts every later read.
     */
    protected Gateway(Parcel in) {
        cloudId = in.readString();
        macId = in.readString();
        name = in.readString();
        // Only 0x01 means a list follows. An empty list was written with 0x01, so it comes back as
        // an empty list, while a written null comes back as null.
        if (in.readByte() == 0x01) {
            networks = new ArrayList<Network>();
            // The Network class loader lets readList find Network's CREATOR for each element that
            // writeList stored.
            in.readList(networks, Network.class.getClassLoader());
        } else {
            networks = null;
        }
        if (in.readByte() == 0x01) {
            meters = new ArrayList<Meter>();
            in.readList(meters, Meter.class.getClassLoader());
        } else {
            meters = null;
        }
        gatewayCategory = in.readInt();
        firmwareValidTill = in.readInt();
        gatewayInterface = in.readString();
        espFwVersion = in.readString();
        espType = in.readString();
        // Any nonzero byte reads as true. writeToParcel only writes 0x01 or 0x00.
        active=in.readByte()!=0x00;
        firmwareAvailable=in.readByte()!=0x00;

    }

    /**
     * Ignores flags and writes the fields in the order the Parcel constructor reads them.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cloudId);
        dest.writeString(macId);
        dest.writeString(name);
        // A null list writes only the 0x00 flag and nothing after it, so the reader must skip
        // readList in that case.
        if (networks == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            // writeList stores each Network through its own writeToParcel, and that nests the
            // inverters as JSON.
            dest.writeList(networks);
        }
        if (meters == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(meters);
        }
        dest.writeInt(gatewayCategory);
        dest.writeInt(firmwareValidTill);
        dest.writeString(gatewayInterface);
        dest.writeString(espFwVersion);
        dest.writeString(espType);
        dest.writeByte((byte)(active?0x01:0x00));
        dest.writeByte((byte)(firmwareAvailable?0x01:0x00));
    }

    /**
     * Returns 0 because nothing written here is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by the name CREATOR when it unparcels a Gateway, so the
     * field must keep that name and stay public static.
     */
    public static final Parcelable.Creator<Gateway> CREATOR = new Parcelable.Creator<Gateway>() {
        @Override
        public Gateway createFromParcel(Parcel in) {
            return new Gateway(in);
        }

        @Override
        public Gateway[] newArray(int size) {
            // Used by the framework to build typed arrays when it reads Gateway arrays.
            return new Gateway[size];
        }
    };

    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public String getMacId() {
        return macId;
    }

    public void setMacId(String macId) {
        this.macId = macId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Network> getNetworks() {
        return networks;
    }

    public void setNetworks(List<Network> networks) {
        this.networks = networks;
    }

    public List<Meter> getMeters() {
        return meters;
    }

    public void setMeters(List<Meter> meters) {
        this.meters = meters;
    }

    public int getGatewayCategory() {
        return gatewayCategory;
    }

    public void setGatewayCategory(int gatewayCategory) {
        this.gatewayCategory = gatewayCategory;
    }
    public int getFirmwareValidTill() {
        return firmwareValidTill;
    }

    public void setFirmwareValidTill(int firmwareValidTill) {
        this.firmwareValidTill = firmwareValidTill;
    }

    public boolean getFirmwareAvailable() {
        return firmwareAvailable;
    }

    public void setFirmwareAvailable(boolean firmwareAvailable) {
        this.firmwareAvailable = firmwareAvailable;
    }

}
