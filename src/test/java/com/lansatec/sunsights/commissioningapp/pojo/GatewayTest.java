package com.lansatec.sunsights.commissioningapp.pojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lansatec.sunsights.commissioningapp.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GatewayTest {

    @Test
    public void readsAGatewayLabelAndReportsAFailedParse() {
        Gateway gateway = CommonUtils.getInstance().getGatewayInfo();
        assertTrue(gateway.setSourceAsJSON(
                "{\"SN\":\"SN0001\",\"STA\":\"b4e62dd2b0e1\",\"BT\":\"b4e62dd2b0e2\",\"ZB\":\"00124b0001\",\"TL\":\"7c01\"}"));
        assertEquals("SN0001 b4e62dd2b0e1 b4e62dd2b0e2 00124b0001 7c01", gateway.getSerialNumber() + " "
                + gateway.getStationMAC() + " " + gateway.getBluetoothMAC() + " " + gateway.getZigbeeMAC() + " "
                + gateway.getTeelinkMAC());
        assertTrue(gateway.isParsedQR());

        assertFalse(gateway.setSourceAsJSON("{\"SN\":\"SN0002\"}"));
        assertFalse(gateway.isParsedQR());
        assertFalse(gateway.setSourceAsJSON("not json"));
    }
}
