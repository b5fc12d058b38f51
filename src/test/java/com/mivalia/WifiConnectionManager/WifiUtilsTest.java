/*
 * Checks that WifiUtils stores and reads back Wi-Fi and access point details, and that no Wi-Fi
 * details are found at first or after storing nulls with false.
 */
package com.mivalia.WifiConnectionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WifiUtilsTest {

    @Test
    public void storesAndReadsBackWifiAndApDetails() {
        Context context = RuntimeEnvironment.getApplication();
        WifiUtils wifiUtils = new WifiUtils();
        assertNull(wifiUtils.getStoredWifiDetails(context));

        wifiUtils.storeWifiDetails(context, "HomeNet", "secret123", "WPA2", true);
        wifiUtils.storeApModeDetails(context, "GatewayAP", "ap-pass", true);
        WifiUtils wifi = wifiUtils.getStoredWifiDetails(context);
        WifiUtils ap = wifiUtils.getStoredApModeDetails(context);
        assertEquals("HomeNet secret123 WPA2", wifi.getWifiSSID() + " " + wifi.getWifiPassword() + " " + wifi.getWifiSecurityType());
        assertEquals("GatewayAP ap-pass", ap.getApModeName() + " " + ap.getApModePassword());

        // Storing nulls with false makes the read return null again rather than an object of empty
        // fields.
        wifiUtils.storeWifiDetails(context, null, null, null, false);
        assertNull(wifiUtils.getStoredWifiDetails(context));
    }
}
