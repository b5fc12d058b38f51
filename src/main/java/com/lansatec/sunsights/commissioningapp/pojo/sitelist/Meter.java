/*
 * Holds a meter's MAC address, as Gson maps it from the site list and as it travels in a Parcel.
 * Its parcel form is that one string, read and written in matching order.
 */
package com.lansatec.sunsights.commissioningapp.pojo.sitelist;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Meter implements Parcelable {

    @SerializedName("meterMac")
    @Expose
    private String meterMac;

    /**
     * Protected, so outside this package new instances come from Gson or CREATOR, not from a
     * public constructor.
     */
    protected Meter(Parcel in) {
        meterMac = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(meterMac);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by the name CREATOR when Gateway's readList rebuilds each Meter.
     */
    public static final Creator<Meter> CREATOR = new Creator<Meter>() {
        @Override
        public Meter createFromParcel(Parcel in) {
            return new Meter(in);
        }

        @Override
        public Meter[] newArray(int size) {
            return new Meter[size];
        }
    };

    public String getMeterMac() {
        return meterMac;
    }

    public void setMeterMac(String meterMac) {
        this.meterMac = meterMac;
    }

}
