/*
 * Holds one network under a sitelist Gateway: its MAC, its type, an inverter count and the
 * inverters themselves, mapped from JSON by Gson. Inverter does not implement Parcelable. So the
 * inverter list, with each inverter's nested MPPT and module lists, travels through the Parcel as
 * one JSON string made by Gson. The constructor turns that string back into objects, and the two
 * must agree on order and encoding.
 */
package com.lansatec.sunsights.commissioningapp.pojo.sitelist;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.lansatec.sunsights.commissioningapp.pojo.pvmodulespecification.Inverter;

import java.util.List;

public class Network implements Parcelable {

    @SerializedName("networkMac")
    @Expose
    private String networkMac;
    @SerializedName("type")
    @Expose
    private String type;
    /**
     * This count is sent alongside the inverters list, and nothing here keeps it equal to the list
     * size.
     */
    @SerializedName("inverterCount")
    @Expose
    private int inverterCount;
    /**
     * Null when the key is absent. A null list becomes the JSON text "null" in writeToParcel and
     * reads back as null.
     */
    @SerializedName("inverters")
    @Expose
    private List<Inverter> inverters = null;

    /**
     * Reads networkMac, type, inverterCount and the inverters (as JSON) in the same order that
     * writeToParcel writes them, so the two methods must change together.
     */
    protected Network(Parcel in) {
        networkMac = in.readString();
        type = in.readString();
        inverterCount = in.readInt();
        // The anonymous TypeToken subclass captures List<Inverter>. Gson then builds Inverter
        // objects rather than generic maps.
        inverters = new Gson().fromJson(in.readString(), new TypeToken<List<Inverter>>() {
        }.getType());
    }

    public List<Inverter> getInverters() {
        return inverters;
    }

    public void setInverters(List<Inverter> inverters) {
        this.inverters = inverters;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(networkMac);
        dest.writeString(type);
        dest.writeInt(inverterCount);
        // Uses a plain Gson instance, which ignores @Expose and writes every non-transient field.
        dest.writeString(new Gson().toJson(inverters));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by the name CREATOR when Gateway's readList rebuilds each Network.
     */
    public static final Parcelable.Creator<Network> CREATOR = new Parcelable.Creator<Network>() {
        @Override
        public Network createFromParcel(Parcel in) {
            return new Network(in);
        }

        @Override
        public Network[] newArray(int size) {
            return new Network[size];
        }
    };

    public String getNetworkMac() {
        return networkMac;
    }

    public void setNetworkMac(String networkMac) {
        this.networkMac = networkMac;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getInverterCount() {
        return inverterCount;
    }

    public void setInverterCount(int inverterCount) {
        this.inverterCount = inverterCount;
    }

}
