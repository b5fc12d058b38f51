/*
 * Builds a Network from JSON with Gson, writes it to a Parcel and reads it back through CREATOR,
 * checking that the network MAC and the nested inverter list are kept.
 */
package com.lansatec.sunsights.commissioningapp.pojo.sitelist;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    @Test
    public void aNetworkKeepsItsInvertersThroughAParcel() {
        Network network = new Gson().fromJson("{\"networkMac\":\"00124B0001010101\",\"inverterCount\":1,"
                + "\"inverters\":[{\"inverterMac\":\"00124B00010A0001\",\"manufacturerName\":\"Voltaire\"}]}", Network.class);
        Parcel parcel = Parcel.obtain();
        network.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, so it is set back to 0 before
        // reading, or createFromParcel would read nothing.
        parcel.setDataPosition(0);

        Network copy = Network.CREATOR.createFromParcel(parcel);
        assertEquals("00124B0001010101", copy.getNetworkMac());
        assertEquals("Voltaire", copy.getInverters().get(0).getManufacturerName());
    }
}
